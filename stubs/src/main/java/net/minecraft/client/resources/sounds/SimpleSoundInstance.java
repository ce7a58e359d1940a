// Stand-in for Minecraft's SimpleSoundInstance: a one-off sound, in the world or on the interface.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
	public SimpleSoundInstance(SoundEvent sound, SoundSource source, float volume, float pitch, RandomSource random,
			double x, double y, double z) {
		super(sound, source, random);
		this.volume = volume;
		this.pitch = pitch;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
		return forUI(sound.value(), pitch);
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
		// Volume 1.0 here; Minecraft's two-argument forUI uses 0.25.
		return forUI(sound, pitch, 1.0f);
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
		// Unlike Minecraft, the sound is not marked listener-relative or unattenuated.
		return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, RandomSource.create(), 0, 0, 0);
	}
}
