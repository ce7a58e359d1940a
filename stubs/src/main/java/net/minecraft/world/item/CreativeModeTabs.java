// Stand-in for Minecraft's CreativeModeTabs: a few vanilla tabs, registered ahead of any mod's.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
	public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = register("building_blocks", "Building Blocks",
			output -> vanillaItems(output, true));
	public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients", "Ingredients",
			output -> vanillaItems(output, false));
	/**
	 * Minecraft's search tab gathers the other tabs' items; this takes every registered item but
	 * air.
	 */
	public static final ResourceKey<CreativeModeTab> SEARCH = register("search", "Search Items",
			output -> BuiltInRegistries.ITEM.forEach(item -> {
				if (item != Items.AIR) output.accept(item);
			}));

	/**
	 * Minecraft picks these tabs' items by hand; here being a block item or not splits them.
	 */
	private static void vanillaItems(CreativeModeTab.Output output, boolean blocks) {
		for (Item item : BuiltInRegistries.ITEM) {
			if (item != Items.AIR && item instanceof BlockItem == blocks
					&& BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("minecraft")) output.accept(item);
		}
	}

	private static ResourceKey<CreativeModeTab> register(String name, String title, Consumer<CreativeModeTab.Output> items) {
		ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", name);
		Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id, CreativeModeTab.builder()
				.title(Component.literal(title)).displayItems(items).build());
		return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
	}
}
