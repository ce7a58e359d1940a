// Stand-in for Minecraft's SoundInstance: one sound being (or about to be) played.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
	ResourceLocation getLocation();

	SoundSource getSource();

	/** Whether it may start while its volume is zero. */
	default boolean canStartSilent() {
		return false;
	}
}
