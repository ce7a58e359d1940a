// Stand-in for Minecraft's BlockAndTintGetter: a block source that renderers can read (no tints or light kept).
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
