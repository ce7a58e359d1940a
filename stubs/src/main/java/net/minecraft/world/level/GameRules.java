// Stand-in for Minecraft's GameRules: the stand-in keeps no rules, only the object a world is created with.
package net.minecraft.world.level;

public class GameRules {
	public GameRules() {
	}
}
