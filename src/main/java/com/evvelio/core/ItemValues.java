/*
 * Prices every registered item for betting by combining fixed anchor values with a recipe walk
 * that repeatedly relaxes each recipe's output to the cheapest input cost, and falls back to a
 * rarity-based guess for anything still unpriced. The price table is built lazily on the first
 * lookup, using whichever level is passed then, and is cached until invalidate clears it. Anchors
 * come from BaseValues, item tags and config overrides, and those items are never repriced by
 * recipes. Lookups then apply the global and per-item config multipliers, and stack prices also
 * scale down with durability damage.
 */
package com.evvelio.core;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ItemValues {

    private static final Logger LOG = LoggerFactory.getLogger("Slots/Values");
    private static final double COOK_COST = 0.5;
    private static final int MAX_PASSES = 32;
    /**
     * Shared price cache, read without locking; volatile publishes a fully built map to other
     * threads, and null means it must be rebuilt.
     */
    private static volatile Map<Item, Double> table;

    private ItemValues() { }

    public static void invalidate() { table = null; }

    public static String id(Item item) {
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
        // Unregistered items get an empty id, which matches no prefix, blacklist entry or
        // multiplier key.
        return key == null ? "" : key.toString();
    }

    public static boolean isBlacklisted(Item item) {
        if (item == Items.AIR || item instanceof SpawnEggItem) return true;
        if (BaseValues.isBlacklisted(item)) return true;
        String id = id(item);
        // The whole "slots:" namespace is excluded, along with ids listed in the config blacklist.
        return id.startsWith("slots:") || SlotsConfig.blacklist.contains(id);
    }

    public static double unitValue(Level level, Item item) {
        if (item == Items.AIR) return 0;
        Double v = table(level).get(item);
        // Table values are raw; multipliers apply on every lookup, so multiplier edits never need
        // a rebuild. Example: raw 10, global 2, per-item 0.5 gives 10.
        double raw = v != null ? v : fallback(item);
        return raw * SlotsConfig.globalValueMultiplier
                * SlotsConfig.valueMultipliers.getOrDefault(id(item), 1.0);
    }

    public static double stackValue(Level level, ItemStack stack) {
        if (stack.isEmpty()) return 0;
        double v = unitValue(level, stack.getItem()) * stack.getCount();
        if (stack.isDamageableItem() && stack.getMaxDamage() > 0) {
            // Durability scales value linearly with a 5% floor: 30 damage of 100 keeps 0.7 of the
            // value, and a nearly broken tool still keeps 0.05.
            v *= Math.max(0.05, 1.0 - (double) stack.getDamageValue() / stack.getMaxDamage());
        }
        return v;
    }

    public static List<Item> catalog(Level level) {
        List<Item> out = new ArrayList<>();
        for (Item it : BuiltInRegistries.ITEM) {
            if (!isBlacklisted(it)) out.add(it);
        }
        Map<Item, Double> cache = new HashMap<>();
        // Sorts cheapest first with ties broken by id, giving a stable order; the cache computes
        // each item's price once instead of on every comparison.
        out.sort((a, b) -> {
            int c = Double.compare(cache.computeIfAbsent(a, i -> unitValue(level, i)),
                    cache.computeIfAbsent(b, i -> unitValue(level, i)));
            return c != 0 ? c : id(a).compareTo(id(b));
        });
        return out;
    }

    private static double fallback(Item item) {
        Rarity r = item.getDefaultInstance().getRarity();
        return switch (r) {
            case UNCOMMON -> 48;
            case RARE -> 240;
            case EPIC -> 1200;
            // Only items absent from the table reach this: common block items get 2.0, other
            // common items 6.0, and higher rarities get fixed larger values.
            default -> item instanceof BlockItem ? 2.0 : 6.0;
        };
    }

    private static Map<Item, Double> table(Level level) {
        Map<Item, Double> t = table;
        if (t == null) {
            // Double-checked locking, so only one thread builds the table while the others wait
            // and reuse it.
            synchronized (ItemValues.class) {
                t = table;
                if (t == null) {
                    try {
                        t = compute(level);
                    } catch (Throwable ex) {
                        LOG.error("Item pricing failed, using anchors only", ex);
                        // A failed build caches the anchors alone, and it is not retried until
                        // invalidate is called.
                        t = new HashMap<>(anchors());
                    }
                    table = t;
                }
            }
        }
        return t;
    }

    private static Map<Item, Double> anchors() {
        Map<Item, Double> a = new HashMap<>();
        BaseValues.fill(a);
        for (Map.Entry<TagKey<Item>, Double> e : BaseValues.TAGS.entrySet()) {
            for (Holder<Item> h : BuiltInRegistries.ITEM.getTagOrEmpty(e.getKey())) {
                // putIfAbsent lets direct base values beat tag values, and the first tag seen wins
                // when an item is in several tags.
                a.putIfAbsent(h.value(), e.getValue());
            }
        }
        // Config overrides win over base and tag values
        for (var e : SlotsConfig.valueOverrides.entrySet()) {
            ResourceLocation rl = ResourceLocation.tryParse(e.getKey());
            if (rl != null) BuiltInRegistries.ITEM.getOptional(rl).ifPresent(it -> a.put(it, e.getValue()));
        }
        return a;
    }

    private static Map<Item, Double> compute(Level level) {
        long start = System.nanoTime();
        Map<Item, Double> anchor = anchors();
        Map<Item, Double> val = new HashMap<>(anchor);
        Set<Item> fixed = new HashSet<>(anchor.keySet());

        List<Rec> recs = collect(level);
        for (int pass = 0; pass < MAX_PASSES; pass++) {
            boolean changed = false;
            for (Rec r : recs) {
                // Anchored items keep their fixed price even when a recipe would make them
                // cheaper.
                if (fixed.contains(r.out)) continue;
                double cost = cost(r, val);
                if (cost <= 0) continue;
                Double cur = val.get(r.out);
                // Only strictly cheaper costs replace a price, so passes converge; the loop stops
                // after a pass with no change, or after 32 passes for long or cyclic chains.
                if (cur == null || cost < cur - 1e-6) {
                    val.put(r.out, cost);
                    changed = true;
                }
            }
            if (!changed) break;
        }

        // Unpriced cooking inputs take the value of what they cook into
        for (Rec r : recs) {
            if (!r.cooking || r.inputs.isEmpty()) continue;
            Double outV = val.get(r.out);
            if (outV == null) continue;
            for (ItemStack s : r.inputs.get(0).getItems()) {
                Item in = s.getItem();
                if (!val.containsKey(in)) {
                    // Example: an output priced 3 from a one-item smelt gives its raw input 3,
                    // floored at the cooking cost of 0.5.
                    val.put(in, Math.max(COOK_COST, outV * r.count));
                }
            }
        }

        LOG.info("Priced {} items from {} recipes in {} ms", val.size(), recs.size(),
                (System.nanoTime() - start) / 1_000_000);
        return val;
    }

    private static double cost(Rec r, Map<Item, Double> val) {
        // Starts from the recipe's extra cost, which is 0.5 for cooking recipes.
        double sum = r.extra;
        int used = 0;
        for (Ingredient ing : r.inputs) {
            // Empty slots, such as gaps in a shaped grid, cost nothing.
            if (ing.isEmpty()) continue;
            double best = Double.MAX_VALUE;
            Item bestItem = null;
            for (ItemStack s : ing.getItems()) {
                Double v = val.get(s.getItem());
                if (v != null && v < best) {
                    best = v;
                    bestItem = s.getItem();
                }
            }
            // One unpriceable slot makes the whole recipe unpriceable for this pass; -1 tells
            // compute to skip it.
            if (bestItem == null) return -1;
            // Crafting remnants (buckets, bowls) come back - only the difference is spent
            ItemStack rem = bestItem.getCraftingRemainingItem() == null
                    ? ItemStack.EMPTY : new ItemStack(bestItem.getCraftingRemainingItem());
            if (!rem.isEmpty()) {
                Double rv = val.get(rem.getItem());
                if (rv != null) best = Math.max(0, best - rv);
            }
            sum += best;
            used++;
        }
        // Per-unit cost: inputs 2 and 6 yielding 4 items give (2+6)/4 = 2.
        return used == 0 ? -1 : sum / Math.max(1, r.count);
    }

    private static List<Rec> collect(Level level) {
        List<Rec> out = new ArrayList<>();
        RegistryAccess access = level.registryAccess();
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            Recipe<?> recipe = holder.value();
            ItemStack result;
            try {
                // A result that throws while resolving skips that recipe instead of aborting the
                // scan.
                result = recipe.getResultItem(access);
            } catch (Throwable ex) {
                continue;
            }
            if (result == null || result.isEmpty()) continue;
            List<Ingredient> inputs = new ArrayList<>(recipe.getIngredients());
            // Recipes with no listed ingredients are retried as smithing recipes, and dropped if
            // that finds nothing.
            if (inputs.isEmpty()) inputs = smithingInputs(recipe);
            if (inputs.isEmpty()) continue;
            boolean cooking = recipe instanceof AbstractCookingRecipe;
            out.add(new Rec(result.getItem(), result.getCount(), inputs,
                    cooking ? COOK_COST : 0, cooking));
        }
        return out;
    }

    // Smithing recipes report no ingredients; read their Ingredient fields reflectively, skipping the template.
    private static List<Ingredient> smithingInputs(Recipe<?> recipe) {
        List<Ingredient> list = new ArrayList<>();
        Class<?> c = recipe.getClass();
        // Only classes whose name contains "smithing" are inspected; other ingredient-less recipes
        // yield an empty list.
        if (!c.getName().toLowerCase().contains("smithing")) return list;
        // Walks up the class hierarchy, because inherited Ingredient fields are declared on
        // superclasses.
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != Ingredient.class) continue;
                try {
                    f.setAccessible(true);
                    Ingredient ing = (Ingredient) f.get(recipe);
                    if (!f.getName().toLowerCase().contains("template") && ing != null) list.add(ing);
                } catch (Throwable ignored) { }
            }
        }
        return list;
    }

    /**
     * One priced recipe: output item and count, input slots, a flat extra cost, and whether it is
     * a cooking recipe.
     */
    private record Rec(Item out, int count, List<Ingredient> inputs, double extra, boolean cooking) { }
}
