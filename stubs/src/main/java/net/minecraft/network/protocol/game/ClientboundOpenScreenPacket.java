// Stand-in for Minecraft's ClientboundOpenScreenPacket.
package net.minecraft.network.protocol.game;

/**
 * Minecraft's packet is a class with getters getContainerId, getType and getTitle.
 */
public record ClientboundOpenScreenPacket(int containerId, net.minecraft.world.inventory.MenuType<?> type, net.minecraft.network.chat.Component title) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleOpenScreen(this);
	}
}
