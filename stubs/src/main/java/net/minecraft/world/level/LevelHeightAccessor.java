// Stand-in for Minecraft's LevelHeightAccessor: the vertical extent of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
	/** Exclusive: a block at this Y is out of the world. */
	int getMaxBuildHeight();
}
