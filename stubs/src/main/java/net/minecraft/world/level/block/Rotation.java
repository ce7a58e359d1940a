// Stand-in for Minecraft's Rotation: a quarter-turn rotation about the vertical axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
	NONE(0),
	CLOCKWISE_90(3),
	CLOCKWISE_180(2),
	COUNTERCLOCKWISE_90(1);

	private final int counterClockwiseTurns;

	Rotation(int counterClockwiseTurns) {
		this.counterClockwiseTurns = counterClockwiseTurns;
	}

	public Direction rotate(Direction d) {
		if (d == Direction.UP || d == Direction.DOWN) return d;
		for (int i = 0; i < counterClockwiseTurns; i++) d = d.getCounterClockWise();
		return d;
	}
}
