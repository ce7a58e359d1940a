/*
 * Holds the mod's common settings as plain static fields that the rest of the mod reads directly.
 * The ModConfigSpec entries below declare each key's comment, default and range. onLoad copies the
 * validated spec values into those fields whenever this spec loads or reloads, then clears the
 * item price cache so prices are rebuilt from the new overrides.
 */
package com.evvelio.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Common config. */
public final class SlotsConfig {

    // Odds
    /** Return-to-player multiplier on every game (<1 = house edge). */
    public static double houseEdge = 0.9;
    /** No single roll is rarer than this. */
    public static double minChance = 0.001;
    /** No single roll is more likely than this. */
    public static double maxChance = 0.9;
    /** How long spinning games animate before paying, in ticks (20 = 1 second). */
    public static int spinTicks = 70;

    // Item values
    public static Map<String, Double> valueOverrides = Map.of();
    /** Multiplies every item's value (including overrides). */
    public static double globalValueMultiplier = 1.0;
    /** Extra per-item multipliers on top of the global one, keyed by item id. */
    public static Map<String, Double> valueMultipliers = Map.of();

    // Rules
    public static Set<String> blacklist = Set.of();
    /** Most items that may go into a single prize. */
    public static int maxTargetCount = 64;

    // Limits (0 = unlimited)
    public static int attemptLimit = 0;
    /**
     * Paired with attemptLimit; either one at 0 disables the limit.
     */
    public static int attemptWindowSeconds = 0;

    // Machine atmosphere
    public static boolean machineSounds = true;
    public static boolean machineWinParticles = true;

    /**
     * Static fields initialise top to bottom, so every define call below runs on B before SPEC is
     * built from it.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    private static final ModConfigSpec.DoubleValue HOUSE_EDGE = B
            .comment("Return-to-player multiplier on every game. 1.0 = fair, 0.9 = 10% house edge.")
            .defineInRange("houseEdge", 0.9, 0.05, 1.5);
    private static final ModConfigSpec.DoubleValue MIN_CHANCE = B
            .comment("Lowest chance any single roll may have (0.001 = 0.1%).")
            .defineInRange("minChance", 0.001, 0.0, 1.0);
    private static final ModConfigSpec.DoubleValue MAX_CHANCE = B
            .comment("Highest chance any single roll may have.")
            .defineInRange("maxChance", 0.9, 0.01, 1.0);
    private static final ModConfigSpec.IntValue SPIN_TICKS = B
            .comment("How long spinning games (slots, wheel) animate before paying, in ticks (20 = 1 second).")
            .defineInRange("spinDurationTicks", 70, 20, 600);

    /**
     * The validator only checks for '='; entries whose value is not a number pass here and are
     * dropped later by parsePairs.
     */
    private static final ModConfigSpec.ConfigValue<List<? extends String>> VALUE_OVERRIDES = B
            .comment("Fixed item values, format 'modid:item=value'. These win over the recipe-based prices.")
            .defineListAllowEmpty("valueOverrides", List.of(), () -> "minecraft:diamond=256",
                    o -> o instanceof String s && s.contains("="));
    private static final ModConfigSpec.DoubleValue GLOBAL_MULT = B
            .comment("Multiplies every item's value, overrides included.")
            .defineInRange("globalValueMultiplier", 1.0, 0.01, 1000.0);
    private static final ModConfigSpec.ConfigValue<List<? extends String>> VALUE_MULTS = B
            .comment("Per-item multipliers on top of globalValueMultiplier, format 'modid:item=factor'.")
            .defineListAllowEmpty("valueMultipliers", List.of(), () -> "minecraft:dirt=0.5",
                    o -> o instanceof String s && s.contains("="));

    private static final ModConfigSpec.ConfigValue<List<? extends String>> BLACKLIST = B
            .comment("Items that can never be bet or won.")
            .defineListAllowEmpty("blacklist", List.of(), () -> "minecraft:dirt", o -> o instanceof String);
    /**
     * Capped at 64, so a prize never asks for more than one full stack of an item.
     */
    private static final ModConfigSpec.IntValue MAX_TARGET = B
            .comment("Most items a single prize may contain.")
            .defineInRange("maxTargetCount", 64, 1, 64);

    private static final ModConfigSpec.IntValue ATTEMPT_LIMIT = B
            .comment("Bets a player may place per window. 0 = unlimited.")
            .defineInRange("attemptLimit", 0, 0, 10000);
    private static final ModConfigSpec.IntValue ATTEMPT_WINDOW = B
            .comment("Length of that window in seconds. 0 = unlimited.")
            .defineInRange("attemptWindowSeconds", 0, 0, 86400);

    private static final ModConfigSpec.BooleanValue MACHINE_SOUNDS = B
            .comment("Play music and win chimes at placed machines. Ctrl-right-click a machine to mute only that machine.")
            .define("machineSounds", true);
    private static final ModConfigSpec.BooleanValue MACHINE_PARTICLES = B
            .comment("Show sparkle particles when someone wins at a placed machine.")
            .define("machineWinParticles", true);

    /**
     * Must stay declared after all the value fields, or their keys would be missing from the built
     * spec.
     */
    public static final ModConfigSpec SPEC = B.build();

    static {
        B.push("odds");
        B.pop();
        B.push("values");
        B.pop();
        B.push("limits");
        B.pop();
        B.push("machines");
        B.pop();
    }

    public static void onLoad(ModConfigEvent event) {
        // Ignores events for other mods' configs and unload events, so the fields keep their last
        // values.
        if (event.getConfig().getSpec() != SPEC || event instanceof ModConfigEvent.Unloading) return;
        houseEdge = HOUSE_EDGE.get();
        minChance = MIN_CHANCE.get();
        // Keeps the range non-empty: with min 0.5 and max 0.2, max becomes 0.5.
        maxChance = Math.max(MAX_CHANCE.get(), minChance);
        spinTicks = SPIN_TICKS.get();
        // Each field gets a fresh unmodifiable collection, so readers see either the old map or
        // the new one, never a half-filled one.
        valueOverrides = Map.copyOf(parsePairs(VALUE_OVERRIDES.get()));
        valueMultipliers = Map.copyOf(parsePairs(VALUE_MULTS.get()));
        blacklist = Set.copyOf(new HashSet<>(BLACKLIST.get()));
        // Guards against a non-positive multiplier by falling back to 1.0.
        globalValueMultiplier = GLOBAL_MULT.get() > 0 ? GLOBAL_MULT.get() : 1.0;
        maxTargetCount = MAX_TARGET.get();
        attemptLimit = ATTEMPT_LIMIT.get();
        attemptWindowSeconds = ATTEMPT_WINDOW.get();
        machineSounds = MACHINE_SOUNDS.get();
        machineWinParticles = MACHINE_PARTICLES.get();
        // Overrides feed the anchor prices, so the cached table must be rebuilt on the next
        // lookup.
        ItemValues.invalidate();
    }

    /**
     * Splits each entry at its first '=' and trims both sides, so "minecraft:dirt = 0.5" gives
     * minecraft:dirt mapped to 0.5.
     */
    public static Map<String, Double> parsePairs(List<? extends String> entries) {
        Map<String, Double> out = new HashMap<>();
        for (String e : entries) {
            int i = e.indexOf('=');
            // Skips entries with no '=' or an empty key before it.
            if (i <= 0) continue;
            try {
                // A later duplicate key overwrites the earlier one, and an unparseable number
                // drops only that entry, so "a=b=3" is skipped.
                out.put(e.substring(0, i).trim(), Double.parseDouble(e.substring(i + 1).trim()));
            } catch (NumberFormatException ignored) { }
        }
        return out;
    }

    private SlotsConfig() { }
}
