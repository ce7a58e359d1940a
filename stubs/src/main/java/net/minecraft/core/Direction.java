// Stand-in for Minecraft's Direction: the six faces of a block, with their unit steps.
package net.minecraft.core;

import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
	DOWN(-1, new Vec3i(0, -1, 0)),
	UP(-1, new Vec3i(0, 1, 0)),
	NORTH(2, new Vec3i(0, 0, -1)),
	SOUTH(0, new Vec3i(0, 0, 1)),
	WEST(1, new Vec3i(-1, 0, 0)),
	EAST(3, new Vec3i(1, 0, 0));

	// Horizontal directions by their 2D value, which counts clockwise seen from above, starting south.
	private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

	private final int data2d;
	private final Vec3i normal;

	Direction(int data2d, Vec3i normal) {
		this.data2d = data2d;
		this.normal = normal;
	}

	public Vec3i getNormal() {
		return normal;
	}

	public Direction getOpposite() {
		return switch (this) {
			case DOWN -> UP;
			case UP -> DOWN;
			case NORTH -> SOUTH;
			case SOUTH -> NORTH;
			case WEST -> EAST;
			case EAST -> WEST;
		};
	}

	public Direction getCounterClockWise() {
		if (data2d < 0) throw new IllegalStateException("No counter-clockwise turn of " + this);
		return BY_2D[(data2d + 3) & 3];
	}

	public float toYRot() {
		return (data2d & 3) * 90.0f;
	}

	public String getName() {
		return getSerializedName();
	}

	@Override
	public String getSerializedName() {
		return name().toLowerCase(java.util.Locale.ROOT);
	}
}
