// Stand-in for Minecraft's ServerboundUseItemOnPacket.
package net.minecraft.network.protocol.game;

/**
 * Lacks Minecraft's sequence number.
 */
public record ServerboundUseItemOnPacket(net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hitResult) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handleUseItemOn(this);
	}
}
