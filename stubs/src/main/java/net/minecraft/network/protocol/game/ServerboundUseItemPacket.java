// Stand-in for Minecraft's ServerboundUseItemPacket.
package net.minecraft.network.protocol.game;

/**
 * Lacks Minecraft's sequence number.
 */
public record ServerboundUseItemPacket(net.minecraft.world.InteractionHand hand) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handleUseItem(this);
	}
}
