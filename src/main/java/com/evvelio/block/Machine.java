package com.evvelio.block;

/** Coded cabinet spec: footprint, height, silhouette, and colours. */
public record Machine(
    String game,
    Machine.Shape shape,
    int width, int depth, int height,
    int body,     // cabinet colour
    int accent,   // trim
    int light) {

    public enum Shape {
        CABINET, TOWER, WHEEL,          // slots
        TABLE, TANK, CRATE, PEDESTAL,   // tables
        ARCADE                          // coin-op cabinets
    }

    /**
     * For example, "slot_machine" gives "slot_machine_machine".
     */
    public String blockId() { return game + "_machine"; }

    /**
     * These four shapes pick the table panel height in onWin.
     */
    public boolean isTable() { return shape == Shape.TABLE || shape == Shape.TANK
        || shape == Shape.CRATE || shape == Shape.PEDESTAL; }

    public boolean isArcade() { return shape == Shape.ARCADE; }

    /** Largest span. */
    public int maxDim() { return Math.max(width, Math.max(depth, height)); }
}
