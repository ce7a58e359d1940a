// Stand-in for Minecraft's ClientboundContainerSetSlotPacket.
package net.minecraft.network.protocol.game;

/**
 * Has no state id, which Minecraft's packet carries.
 */
public record ClientboundContainerSetSlotPacket(int containerId, int slot, net.minecraft.world.item.ItemStack item) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleContainerSetSlot(this);
	}
}
