// Stand-in for Minecraft's ClientboundContainerSetDataPacket.
package net.minecraft.network.protocol.game;

public record ClientboundContainerSetDataPacket(int containerId, int id, int value) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleContainerSetData(this);
	}
}
