// Stand-in for Minecraft's LevelReader: a readable level whose chunks may or may not be loaded.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter {
	boolean hasChunkAt(BlockPos pos);
}
