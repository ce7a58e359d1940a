// Stand-in for Minecraft's ServerboundContainerClosePacket.
package net.minecraft.network.protocol.game;

/**
 * Minecraft's packet is a class read through getContainerId(), not a record.
 */
public record ServerboundContainerClosePacket(int containerId) implements net.minecraft.network.protocol.Packet<ServerGamePacketListener> {
	@Override
	public void handle(ServerGamePacketListener listener) {
		listener.handleContainerClose(this);
	}
}
