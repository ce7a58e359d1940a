// Stand-in for Minecraft's Blocks: the few vanilla blocks the flat stand-in world and its items use.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
	public static final Block AIR = register("air");
	public static final Block STONE = register("stone");
	public static final Block GRASS_BLOCK = register("grass_block");
	public static final Block DIRT = register("dirt");
	public static final Block BEDROCK = register("bedrock");
	public static final Block COBBLESTONE = register("cobblestone");
	public static final Block FURNACE = register("furnace");
	public static final Block SMOKER = register("smoker");
	public static final Block TNT = register("tnt");
	public static final Block LILY_PAD = register("lily_pad");
	public static final Block WITHER_SKELETON_SKULL = register("wither_skeleton_skull");

	/**
	 * Each block here is a plain Block with no state properties, unlike Minecraft, where blocks
	 * such as the furnace or TNT have their own classes and states.
	 */
	private static Block register(String path) {
		Block block = new Block(BlockBehaviour.Properties.of());
		Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("minecraft", path), block);
		return block;
	}
}
