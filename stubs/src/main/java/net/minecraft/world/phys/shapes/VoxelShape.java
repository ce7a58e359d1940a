// Stand-in for Minecraft's VoxelShape: a block's outline, here one box in block units (0..1).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
	private final AABB bounds;

	protected VoxelShape(AABB bounds) {
		this.bounds = bounds;
	}
}
