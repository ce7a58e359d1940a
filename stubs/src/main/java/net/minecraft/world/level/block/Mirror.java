// Stand-in for Minecraft's Mirror: a reflection of a structure in a vertical plane.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
	NONE,
	/** Reflects north and south. */
	LEFT_RIGHT,
	/** Reflects east and west. */
	FRONT_BACK;

	/** The rotation that has the same effect as this mirror on a block facing {@code d}. */
	public Rotation getRotation(Direction d) {
		boolean alongZ = d == Direction.NORTH || d == Direction.SOUTH;
		boolean alongX = d == Direction.EAST || d == Direction.WEST;
		if (this == LEFT_RIGHT && alongZ || this == FRONT_BACK && alongX) return Rotation.CLOCKWISE_180;
		return Rotation.NONE;
	}
}
