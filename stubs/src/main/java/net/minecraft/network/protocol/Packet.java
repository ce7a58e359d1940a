// Stand-in for Minecraft's Packet: a message that one side hands to the other side's listener.
package net.minecraft.network.protocol;

public interface Packet<T extends PacketListener> {
	void handle(T listener);
}
