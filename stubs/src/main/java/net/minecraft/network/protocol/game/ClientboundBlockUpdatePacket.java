// Stand-in for Minecraft's ClientboundBlockUpdatePacket.
package net.minecraft.network.protocol.game;

public record ClientboundBlockUpdatePacket(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState blockState) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleBlockUpdate(this);
	}
}
