// Stand-in for Minecraft's LevelRenderer: only the light lookup; the stand-in has no lighting, so all is lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;

public class LevelRenderer {
	/** Host: block and sky light both at full, packed: block light in the low 16 bits, sky light in the high 16, each level times 16. */
	public static final int FULL_BRIGHT = 15 << 20 | 15 << 4;

	public static int getLightColor(BlockAndTintGetter level, BlockPos pos) {
		return FULL_BRIGHT;
	}
}
