// Stand-in for Minecraft's ClientboundSystemChatPacket.
package net.minecraft.network.protocol.game;

public record ClientboundSystemChatPacket(net.minecraft.network.chat.Component content, boolean overlay) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleSystemChat(this);
	}
}
