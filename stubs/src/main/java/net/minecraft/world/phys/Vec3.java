// Stand-in for Minecraft's Vec3: an immutable point or offset in the world.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
	public final double x;
	public final double y;
	public final double z;

	public Vec3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vec3 atLowerCornerOf(Vec3i v) {
		return new Vec3(v.getX(), v.getY(), v.getZ());
	}

	public static Vec3 atCenterOf(Vec3i v) {
		return new Vec3(v.getX() + 0.5, v.getY() + 0.5, v.getZ() + 0.5);
	}

	public static Vec3 atBottomCenterOf(Vec3i v) {
		return new Vec3(v.getX() + 0.5, v.getY(), v.getZ() + 0.5);
	}

	public Vec3 add(Vec3 o) {
		return new Vec3(x + o.x, y + o.y, z + o.z);
	}

	public Vec3 scale(double f) {
		return new Vec3(x * f, y * f, z * f);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
