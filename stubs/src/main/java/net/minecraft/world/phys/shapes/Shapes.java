// Stand-in for Minecraft's Shapes: makers of block outlines (which keep nothing; see VoxelShape).
package net.minecraft.world.phys.shapes;

public final class Shapes {
	private static final VoxelShape BLOCK = box(0, 0, 0, 1, 1, 1);

	private Shapes() {
	}

	public static VoxelShape block() {
		return BLOCK;
	}

	public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
		return new VoxelShape() {
		};
	}
}
