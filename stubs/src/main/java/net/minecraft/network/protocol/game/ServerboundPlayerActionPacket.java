// Stand-in for Minecraft's ServerboundPlayerActionPacket.
package net.minecraft.network.protocol.game;

/**
 * Lacks the action kind and sequence number of Minecraft's packet.
 */
public record ServerboundPlayerActionPacket(net.minecraft.core.BlockPos pos, net.minecraft.core.Direction direction) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handlePlayerAction(this);
	}
}
