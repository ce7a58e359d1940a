// Stand-in for Minecraft's ClientboundSoundPacket.
package net.minecraft.network.protocol.game;

/**
 * Holds the sound directly and has no seed, while Minecraft's packet holds a Holder and a random
 * seed.
 */
public record ClientboundSoundPacket(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, double x, double y, double z, float volume, float pitch) implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
	@Override
	public void handle(ClientGamePacketListener listener) {
		listener.handleSoundEvent(this);
	}
}
