// Stand-in for Minecraft's ServerboundSetCarriedItemPacket.
package net.minecraft.network.protocol.game;

/**
 * Minecraft's packet is a class read through getSlot(), not a record.
 */
public record ServerboundSetCarriedItemPacket(int slot) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handleSetCarriedItem(this);
	}
}
