// Stand-in for Minecraft's AbstractSoundInstance: a sound's id, category, volume, pitch, place and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final ResourceLocation location;
	protected final SoundSource source;
	protected float volume = 1.0f;
	protected float pitch = 1.0f;
	protected double x;
	protected double y;
	protected double z;
	protected boolean looping;
	protected int delay;

	/**
	 * The random argument is ignored; Minecraft keeps it to pick among sound variants.
	 */
	protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
		this.location = sound.getLocation();
		this.source = source;
	}

	@Override
	public ResourceLocation getLocation() {
		return location;
	}

	@Override
	public SoundSource getSource() {
		return source;
	}
}
