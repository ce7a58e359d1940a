// Stand-in for Minecraft's ServerboundChatCommandPacket.
package net.minecraft.network.protocol.game;

public record ServerboundChatCommandPacket(String command) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handleChatCommand(this);
	}
}
