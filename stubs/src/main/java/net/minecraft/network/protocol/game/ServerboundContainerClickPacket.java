// Stand-in for Minecraft's ServerboundContainerClickPacket.
package net.minecraft.network.protocol.game;

/**
 * Lacks the state id, carried item and changed slots that Minecraft's packet sends.
 */
public record ServerboundContainerClickPacket(int containerId, int slotNum, int buttonNum, net.minecraft.world.inventory.ClickType clickType) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handleContainerClick(this);
	}
}
