/*
 * Builds the registry of machine specs, keyed by game id, once in the static initializer. Each add
 * call passes game, shape, width, depth, height, two colours and a light value straight into a
 * Machine. The LinkedHashMap keeps entries in listing order for anything that iterates ALL, and
 * CasinoMachineBlockEntity.machine falls back to the slot_machine entry from it.
 */
package com.evvelio.block;

import java.util.LinkedHashMap;
import java.util.Map;

/** The cabinet register. */
public final class Machines {
    /**
     * A repeated game id would replace the earlier entry, since put overwrites.
     */
    public static final Map<String, Machine> ALL = new LinkedHashMap<>();

    private static void add(String game, Machine.Shape shape, int w, int d, int h, int body, int accent, int light) {
        ALL.put(game, new Machine(game, shape, w, d, h, body, accent, light));
    }

    static {
        // ---- Casino floor ------------------------------------------------------
        add("slot_machine",      Machine.Shape.CABINET,  1, 1, 2, 0xFFB3202A, 0xFFFFC94A, 11);
        // The tallest spec: 2 wide, 1 deep and 3 high makes six cells and uses the full PX and PY
        // ranges of CasinoMachineBlock.
        add("fortune_wheel",     Machine.Shape.WHEEL,    2, 1, 3, 0xFF4A1E78, 0xFFFFC94A, 12);
        add("minefield",         Machine.Shape.CABINET,  1, 1, 2, 0xFF1F5E3A, 0xFF5DFF9A, 10);
        add("crash_rocket",      Machine.Shape.CABINET,  1, 1, 2, 0xFF1A2752, 0xFFFF8A2A, 10);
        add("bone_dice",         Machine.Shape.TABLE,    2, 1, 1, 0xFF1F7A43, 0xFFF2E6C8, 8);
        add("nether_tower",      Machine.Shape.TOWER,    1, 1, 3, 0xFF5A1414, 0xFFFF6A1E, 12);
        add("hi_lo",             Machine.Shape.TABLE,    2, 1, 1, 0xFF1D4E9E, 0xFFFFFFFF, 8);
        add("shell_game",        Machine.Shape.TABLE,    1, 1, 1, 0xFF8E1F2A, 0xFFE7C27A, 7);
        add("redstone_drop",     Machine.Shape.TOWER,    1, 1, 3, 0xFF3A0B0B, 0xFFFF2A2A, 12);
        // 2 wide and 2 deep gives four cells in one layer, each with the 14-pixel table shape.
        add("pig_derby",         Machine.Shape.TABLE,    2, 2, 1, 0xFF3F8A2E, 0xFFFFA4C4, 8);
        add("ender_lottery",     Machine.Shape.CABINET,  1, 1, 2, 0xFF2A0F44, 0xFFC86BFF, 10);
        add("lucky_cast",        Machine.Shape.TANK,     2, 1, 1, 0xFF6B4A2B, 0xFF4FC3FF, 9);
        add("twenty_one",        Machine.Shape.TABLE,    2, 1, 1, 0xFF17673A, 0xFFFFD35A, 8);
        // CRATE and PEDESTAL specs here are single-cell machines with the inset and column shapes.
        add("loot_crate",        Machine.Shape.CRATE,    1, 1, 1, 0xFF7A5230, 0xFFFFD35A, 10);
        add("duel_coin",         Machine.Shape.PEDESTAL, 1, 1, 1, 0xFFE8E2D6, 0xFFFFC94A, 9);
        add("villager_showdown", Machine.Shape.CABINET,  1, 1, 2, 0xFF5B3A1E, 0xFF3BE07A, 10);
        add("piglin_poker",      Machine.Shape.TABLE,    2, 2, 1, 0xFF7E1420, 0xFFFFC94A, 8);
        add("hoglin_baccarat",   Machine.Shape.TABLE,    2, 1, 1, 0xFF5E1830, 0xFFFFD35A, 8);
        add("scratch_map",       Machine.Shape.CABINET,  1, 1, 2, 0xFF136B6B, 0xFFFFE07A, 10);
        add("traders_deal",      Machine.Shape.CABINET,  2, 1, 2, 0xFF14365E, 0xFF3BE07A, 11);
        // The only ARCADE entry, so it alone gets the arcade menu, saved high scores and the
        // record tooltip.
        add("creeper_invaders",  Machine.Shape.ARCADE,   1, 1, 2, 0xFF1C2620, 0xFF6BE36B, 10);

        // ---- Travellers arc ---------------------------------------------------
        add("ember_point",       Machine.Shape.TABLE,    2, 2, 1, 0xFF382C20, 0xFFFFB960, 9);
        add("triad_cauldron",    Machine.Shape.TABLE,    2, 1, 1, 0xFF243B34, 0xFF96D3AB, 9);
        add("lantern_roulette",  Machine.Shape.TABLE,    2, 2, 1, 0xFF193D32, 0xFFEAC36F, 10);
        add("pebble_sweep",      Machine.Shape.TABLE,    1, 1, 1, 0xFF2A4151, 0xFFB5D7E8, 8);
        add("between_gates",     Machine.Shape.TABLE,    2, 1, 1, 0xFF483229, 0xFFE0B68C, 8);
        add("community_copper",  Machine.Shape.TABLE,    2, 2, 1, 0xFF264439, 0xFFDE9D70, 9);
        add("split_tiles",       Machine.Shape.TABLE,    2, 1, 1, 0xFF243941, 0xFFB7E2E0, 8);
        add("staged_stakes",     Machine.Shape.TABLE,    2, 1, 1, 0xFF403149, 0xFFD8A8D9, 9);
        add("three_card_guild",  Machine.Shape.TABLE,    2, 1, 1, 0xFF273D50, 0xFF96C8EF, 9);
        add("lucky_cinders",     Machine.Shape.TABLE,    1, 1, 1, 0xFF4B302A, 0xFFFFA379, 10);
    }

    /**
     * No instances are made; the class exists only for its static map.
     */
    private Machines() {}
}
