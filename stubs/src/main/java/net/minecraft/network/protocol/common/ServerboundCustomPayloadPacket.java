// Stand-in for Minecraft's ServerboundCustomPayloadPacket.
package net.minecraft.network.protocol.common;

/**
 * Minecraft's packet targets ServerCommonPacketListener, not the game listener.
 */
public record ServerboundCustomPayloadPacket(net.minecraft.network.protocol.common.custom.CustomPacketPayload payload) implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ServerGamePacketListener> {
	@Override
	public void handle(net.minecraft.network.protocol.game.ServerGamePacketListener listener) {
		listener.handleCustomPayload(this);
	}
}
