package com.evvelio.client.render;

import com.evvelio.arcade.HighScores;

import java.util.List;

/** Per-frame animation inputs for one machine. */
public final class St {
    /** Looping clock, seconds. */
    public float t;
    /** The machine is busy and was used recently. */
    public boolean busy;
    /**
     * A default of 99 s means the machine has not become busy recently.
     */
    public float busyAge = 99f;
    /** The machine was used recently. */
    public boolean inUse;
    /**
     * The 99 s default keeps winning() false until a real win time is set.
     */
    public float winAge = 99f;
    public int winTier;
    public int seed;
    /** True while rendering as an inventory item. */
    public boolean item;
    public List<HighScores.Entry> scores = List.of();
    public String player = "";
    public int live;

    /**
     * Win effects last 3.5 s.
     */
    public boolean winning() { return winAge < 3.5f; }

    /** Deterministic per-machine hash in [0,1). */
    public float rand(int i) {
        // int multiplication wraps, which the mixing relies on.
        int h = seed * 0x9E3779B1 + i * 0x85EBCA6B;
        h = (h ^ (h >>> 15)) * 0x2C1B3C6D;
        h = (h ^ (h >>> 12)) * 0x297A2D39;
        h ^= h >>> 15;
        // 24 bits fit a float mantissa exactly, so the result stays below 1.
        return (h & 0xFFFFFF) / 16_777_216f;
    }

    /** Animation speed multiplier. */
    public float pace() {
        return busy ? 2.6f : inUse ? 1.4f : 1f;
    }
}
