package com.evvelio.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Fixed anchor prices that recipe pricing starts from, and the items that can never be bet.
 * The scale matches ItemValues' fallbacks: a plain block is worth 2, a diamond 256.
 */
final class BaseValues {

    /**
     * Tag prices, read in order: an item in several tags takes the first one's price. Items
     * priced in fill() keep that price.
     */
    static final Map<TagKey<Item>, Double> TAGS;

    static {
        Map<TagKey<Item>, Double> t = new LinkedHashMap<>();
        tag(t, "logs", 4);
        tag(t, "wool", 8);
        tag(t, "sand", 1);
        tag(t, "leaves", 1);
        tag(t, "saplings", 2);
        tag(t, "small_flowers", 2);
        tag(t, "fishes", 6);
        TAGS = Collections.unmodifiableMap(t);
    }

    // Creative-only and technical items: nobody can gather them, so nobody may stake them.
    private static final Set<Item> CREATIVE_ONLY = Set.of(
            Items.BEDROCK, Items.BARRIER, Items.LIGHT, Items.STRUCTURE_VOID,
            Items.COMMAND_BLOCK, Items.CHAIN_COMMAND_BLOCK, Items.REPEATING_COMMAND_BLOCK,
            Items.COMMAND_BLOCK_MINECART, Items.STRUCTURE_BLOCK, Items.JIGSAW,
            Items.DEBUG_STICK, Items.KNOWLEDGE_BOOK, Items.SPAWNER, Items.END_PORTAL_FRAME);

    private BaseValues() { }

    static boolean isBlacklisted(Item item) {
        return CREATIVE_ONLY.contains(item);
    }

    /** Raw materials: everything crafted or smelted from them is priced by ItemValues. */
    static void fill(Map<Item, Double> out) {
        // Common ground and stone.
        out.put(Items.DIRT, 1.0);
        out.put(Items.COBBLESTONE, 1.0);
        out.put(Items.GRAVEL, 1.0);
        out.put(Items.NETHERRACK, 1.0);
        // Farming and mob drops.
        out.put(Items.WHEAT, 2.0);
        out.put(Items.SUGAR_CANE, 2.0);
        out.put(Items.FEATHER, 3.0);
        out.put(Items.STRING, 4.0);
        out.put(Items.BONE, 4.0);
        out.put(Items.LEATHER, 8.0);
        out.put(Items.GUNPOWDER, 8.0);
        out.put(Items.SLIME_BALL, 16.0);
        out.put(Items.ENDER_PEARL, 32.0);
        out.put(Items.BLAZE_ROD, 48.0);
        out.put(Items.GHAST_TEAR, 96.0);
        // Minerals. Ores and raw metals take the value of what they smelt into.
        out.put(Items.COAL, 8.0);
        out.put(Items.COPPER_INGOT, 6.0);
        out.put(Items.REDSTONE, 12.0);
        out.put(Items.QUARTZ, 12.0);
        out.put(Items.AMETHYST_SHARD, 12.0);
        out.put(Items.LAPIS_LAZULI, 16.0);
        out.put(Items.IRON_INGOT, 32.0);
        out.put(Items.GOLD_INGOT, 64.0);
        out.put(Items.EMERALD, 128.0);
        out.put(Items.DIAMOND, 256.0);
        // An ingot is 4 scrap and 4 gold.
        out.put(Items.NETHERITE_SCRAP, 512.0);
    }

    private static void tag(Map<TagKey<Item>, Double> t, String path, double value) {
        t.put(TagKey.create(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("minecraft", path)), value);
    }
}
