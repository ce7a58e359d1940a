// Stand-in for Minecraft's ClientboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

/**
 * Minecraft's packet targets ClientCommonPacketListener, not the game listener.
 */
public record ClientboundCustomPayloadPacket(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
	@Override
	public void handle(net.minecraft.network.protocol.game.ClientGamePacketListener listener) {
		listener.handleCustomPayload(this);
	}
}
