// Stand-in for Minecraft's MapColor: the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
	public static final MapColor COLOR_RED = new MapColor();

	private MapColor() {
	}
}
