// Stand-in for Minecraft's GameType: the player's game mode.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
	SURVIVAL,
	CREATIVE,
	ADVENTURE,
	SPECTATOR;

	/** Lower-case name, as typed in commands and stored in save files. */
	public String getName() {
		return name().toLowerCase(Locale.ROOT);
	}

	public static GameType byName(String name, GameType fallback) {
		for (GameType t : values()) if (t.getName().equals(name)) return t;
		return fallback;
	}
}
