// Stand-in for Minecraft's WorldDataConfiguration: data packs and features of a world (the stand-in has one set).
package net.minecraft.world.level;

public record WorldDataConfiguration() {
	public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
