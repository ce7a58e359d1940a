// Stand-in for Minecraft's WorldOpenFlows: creating and opening a singleplayer world.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
	private final Minecraft minecraft;

	public WorldOpenFlows(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	/** The preset's dimensions are asked for as the game does; the stand-in's world is always its flat one. */
	public void createFreshLevel(String levelName, LevelSettings settings, WorldOptions options,
			Function<RegistryAccess, WorldDimensions> dimensionsGetter, Screen lastScreen) {
		dimensionsGetter.apply(RegistryAccess.builtin());
		minecraft.openIntegratedWorld(levelName, settings);
	}
}
