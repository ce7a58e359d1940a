// Stand-in for Minecraft's SoundType: the family of sounds a block makes (the stand-in keeps only its name).
package net.minecraft.world.level.block;

public class SoundType {
	public static final SoundType GLASS = new SoundType("glass");
	public static final SoundType METAL = new SoundType("metal");
	public static final SoundType WOOL = new SoundType("wool");

	private final String name;

	private SoundType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
