// Stand-in for Minecraft's ClientboundGameEventPacket.
package net.minecraft.network.protocol.game;

/**
 * Minecraft's packet carries an event type and a float, not a game mode.
 */
public record ClientboundGameEventPacket(net.minecraft.world.level.GameType gameMode) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleGameEvent(this);
	}
}
