// Stand-in for Minecraft's LevelRenderer: only the light lookup; the stand-in has no lighting, so all is lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
	/** Packed light: block light in the low 16 bits and sky light in the high 16, each level times 16. */
	public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
		return 15 << 20 | 15 << 4;
	}
}
