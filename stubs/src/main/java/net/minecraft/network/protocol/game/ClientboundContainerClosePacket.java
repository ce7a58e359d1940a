// Stand-in for Minecraft's ClientboundContainerClosePacket.
package net.minecraft.network.protocol.game;

public record ClientboundContainerClosePacket(int containerId) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleContainerClose(this);
	}
}
