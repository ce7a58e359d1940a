// Stand-in for Minecraft's ClientboundPlayerPositionPacket.
package net.minecraft.network.protocol.game;

/**
 * Lacks the teleport id and relative-movement flags of Minecraft's packet.
 */
public record ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleMovePlayer(this);
	}
}
