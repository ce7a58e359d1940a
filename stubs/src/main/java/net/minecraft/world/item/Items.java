// Stand-in for Minecraft's Items: the vanilla items the mod names and those the stand-in's recipes and tags use, registered as minecraft:<name>, plus a block item for every vanilla block the stand-in has.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class Items {
	public static final Item AIR = register("air", new BlockItem(Blocks.AIR, new Item.Properties()));
	public static final Item AMETHYST_SHARD = item("amethyst_shard", new Item.Properties());
	public static final Item BARRIER = item("barrier", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item BEDROCK = item("bedrock", new Item.Properties());
	public static final Item BLAZE_ROD = item("blaze_rod", new Item.Properties());
	public static final Item BONE = item("bone", new Item.Properties());
	public static final Item BOWL = item("bowl", new Item.Properties());
	public static final Item CHAIN_COMMAND_BLOCK = item("chain_command_block", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item COAL = item("coal", new Item.Properties());
	public static final Item COBBLESTONE = item("cobblestone", new Item.Properties());
	/**
	 * COD and the other foods here carry no food properties, so eating them is not modelled,
	 * unlike Minecraft.
	 */
	public static final Item COD = item("cod", new Item.Properties());
	public static final Item COMMAND_BLOCK = item("command_block", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item COMMAND_BLOCK_MINECART = item("command_block_minecart", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	public static final Item COMPASS = item("compass", new Item.Properties());
	public static final Item COOKED_COD = item("cooked_cod", new Item.Properties());
	public static final Item COPPER_INGOT = item("copper_ingot", new Item.Properties());
	public static final Item DANDELION = item("dandelion", new Item.Properties());
	public static final Item DEBUG_STICK = item("debug_stick", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	public static final Item DIAMOND = item("diamond", new Item.Properties());
	public static final Item DIRT = item("dirt", new Item.Properties());
	public static final Item EMERALD = item("emerald", new Item.Properties());
	public static final Item EMERALD_BLOCK = item("emerald_block", new Item.Properties());
	public static final Item ENCHANTED_BOOK = item("enchanted_book", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
	public static final Item ENCHANTED_GOLDEN_APPLE = item("enchanted_golden_apple", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item ENDER_EYE = item("ender_eye", new Item.Properties());
	public static final Item ENDER_PEARL = item("ender_pearl", new Item.Properties().stacksTo(16));
	public static final Item END_PORTAL_FRAME = item("end_portal_frame", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item FEATHER = item("feather", new Item.Properties());
	public static final Item FIREWORK_ROCKET = item("firework_rocket", new Item.Properties());
	public static final Item FURNACE = item("furnace", new Item.Properties());
	public static final Item GHAST_TEAR = item("ghast_tear", new Item.Properties());
	public static final Item GLASS_BOTTLE = item("glass_bottle", new Item.Properties());
	public static final Item GOLDEN_APPLE = item("golden_apple", new Item.Properties().rarity(Rarity.RARE));
	public static final Item GOLD_INGOT = item("gold_ingot", new Item.Properties());
	public static final Item GOLD_NUGGET = item("gold_nugget", new Item.Properties());
	public static final Item GRAVEL = item("gravel", new Item.Properties());
	public static final Item GUNPOWDER = item("gunpowder", new Item.Properties());
	public static final Item HEART_OF_THE_SEA = item("heart_of_the_sea", new Item.Properties().rarity(Rarity.UNCOMMON));
	public static final Item HONEY_BOTTLE = item("honey_bottle", new Item.Properties().craftRemainder(GLASS_BOTTLE).stacksTo(16));
	/**
	 * Minecraft's iron axe and sword also have tool and attack attributes; here they only have
	 * durability and a stack size of one.
	 */
	public static final Item IRON_AXE = item("iron_axe", new Item.Properties().durability(250));
	public static final Item IRON_INGOT = item("iron_ingot", new Item.Properties());
	public static final Item IRON_SWORD = item("iron_sword", new Item.Properties().durability(250));
	public static final Item JIGSAW = item("jigsaw", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item KNOWLEDGE_BOOK = item("knowledge_book", new Item.Properties().stacksTo(1).rarity(Rarity.EPIC));
	public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item.Properties());
	public static final Item LEATHER = item("leather", new Item.Properties());
	public static final Item LEATHER_BOOTS = item("leather_boots", new Item.Properties().durability(65));
	public static final Item LIGHT = item("light", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item LILY_PAD = item("lily_pad", new Item.Properties());
	public static final Item MAP = item("map", new Item.Properties());
	public static final Item NAME_TAG = item("name_tag", new Item.Properties());
	public static final Item NAUTILUS_SHELL = item("nautilus_shell", new Item.Properties());
	/**
	 * Minecraft makes netherite items fire-resistant; these properties have no such flag, so
	 * nothing here sets it.
	 */
	public static final Item NETHERITE_INGOT = item("netherite_ingot", new Item.Properties());
	public static final Item NETHERITE_SCRAP = item("netherite_scrap", new Item.Properties());
	public static final Item NETHERRACK = item("netherrack", new Item.Properties());
	public static final Item OAK_LEAVES = item("oak_leaves", new Item.Properties());
	public static final Item OAK_LOG = item("oak_log", new Item.Properties());
	public static final Item OAK_SAPLING = item("oak_sapling", new Item.Properties());
	public static final Item PAPER = item("paper", new Item.Properties());
	public static final Item PUFFERFISH = item("pufferfish", new Item.Properties());
	public static final Item QUARTZ = item("quartz", new Item.Properties());
	public static final Item RAW_GOLD = item("raw_gold", new Item.Properties());
	public static final Item REDSTONE = item("redstone", new Item.Properties());
	public static final Item REPEATING_COMMAND_BLOCK = item("repeating_command_block", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item SADDLE = item("saddle", new Item.Properties().stacksTo(1));
	public static final Item SALMON = item("salmon", new Item.Properties());
	public static final Item SAND = item("sand", new Item.Properties());
	public static final Item SHEARS = item("shears", new Item.Properties().durability(238));
	public static final Item SHIELD = item("shield", new Item.Properties().durability(336));
	public static final Item SLIME_BALL = item("slime_ball", new Item.Properties());
	public static final Item SMOKER = item("smoker", new Item.Properties());
	public static final Item SPAWNER = item("spawner", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item STICK = item("stick", new Item.Properties());
	public static final Item STRING = item("string", new Item.Properties());
	public static final Item STRUCTURE_BLOCK = item("structure_block", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item STRUCTURE_VOID = item("structure_void", new Item.Properties().rarity(Rarity.EPIC));
	public static final Item SUGAR = item("sugar", new Item.Properties());
	public static final Item SUGAR_CANE = item("sugar_cane", new Item.Properties());
	public static final Item TNT = item("tnt", new Item.Properties());
	public static final Item TOTEM_OF_UNDYING = item("totem_of_undying", new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON));
	public static final Item TRIDENT = item("trident", new Item.Properties().durability(250).rarity(Rarity.EPIC));
	public static final Item TROPICAL_FISH = item("tropical_fish", new Item.Properties());
	public static final Item WHEAT = item("wheat", new Item.Properties());
	public static final Item WHITE_WOOL = item("white_wool", new Item.Properties());
	public static final Item WITHER_SKELETON_SKULL = item("wither_skeleton_skull", new Item.Properties().rarity(Rarity.UNCOMMON));

	static {
		// Every other vanilla block gets a plain block item under its own id.
		for (Block block : BuiltInRegistries.BLOCK) {
			ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
			if (id.getNamespace().equals("minecraft") && !Item.BY_BLOCK.containsKey(block)) {
				register(id.getPath(), new BlockItem(block, new Item.Properties()));
			}
		}
	}

	/** A block item when the stand-in has a block of that name, else a plain item. */
	private static Item item(String name, Item.Properties properties) {
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
		if (BuiltInRegistries.BLOCK.containsKey(id)) return register(name, new BlockItem(BuiltInRegistries.BLOCK.get(id), properties));
		return register(name, new Item(properties));
	}

	private static Item register(String name, Item item) {
		return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", name), item);
	}
}
