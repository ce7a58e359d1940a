// Stand-in for Minecraft's SoundManager: nothing is heard; it prints when a sound starts or stops and ticks tickable sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.neoforged.fml.loading.HostConsole;

public class SoundManager {
	private final List<TickableSoundInstance> playing = new ArrayList<>();

	public void play(SoundInstance sound) {
		if (playing.contains(sound) || sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
		HostConsole.println("[sound] start " + sound.getLocation() + " (" + sound.getSource().name().toLowerCase(Locale.ROOT) + ")");
		// A one-off sound is over as soon as it starts; a tickable one plays until it stops.
		if (sound instanceof TickableSoundInstance tickable) playing.add(tickable);
	}

	public boolean isActive(SoundInstance sound) {
		return playing.contains(sound);
	}

	public void stop(SoundInstance sound) {
		if (playing.remove(sound)) HostConsole.println("[sound] stop " + sound.getLocation());
	}

	/** Host: one client tick of the playing sounds. */
	public void tick() {
		for (TickableSoundInstance sound : List.copyOf(playing)) {
			if (!sound.isStopped()) sound.tick();
			if (sound.isStopped()) stop(sound);
		}
	}
}
