package com.evvelio.arcade.engine;

import java.util.Set;

/**
 * A small arcade game drawn with blocks.
 *
 * Engines never see a screen or an inventory: input comes in through
 * {@link #step(int)} and the picture goes out through a {@link Canvas}.
 *
 * Coordinates run 0..{@link #WIDTH} by 0..{@link #HEIGHT} with y down.
 * The random source is seeded and private, so the same inputs replay the
 * same run.
 */
public abstract class ArcadeEngine {

    // --- input bits for step(int) ---
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int UP = 4;
    public static final int DOWN = 8;
    public static final int ACTION = 16;
    /** A second action button. */
    public static final int ALT = 32;

    public static final int WIDTH = 320;
    public static final int HEIGHT = 180;
    /** Ten minutes at 20 ticks a second; the run ends here. */
    public static final int MAX_TICKS = 12000;

    private static final Set<String> IDS = Set.of(
            "slime_breaker", "copper_paddles", "orchard_snake", "beetle_barrage", "sky_siege",
            "void_drifter", "minecart_dash", "iceway_rally",
            "river_hopper", "lantern_labyrinth", "deep_digger", "gem_gardener", "barrel_ascent",
            "moon_lander", "cave_wings", "shield_command", "redstone_defense", "tankworks",
            "deepwater_patrol", "blast_cellar", "crate_keeper", "block_foundry", "crystal_columns",
            "bubble_bastion",
            "prism_swap", "rune_pairs", "note_rails", "burrow_bonk",
            "glow_cycles", "circuit_weaver");

    protected final String id;
    private long random;

    protected int ticks;
    protected int score;
    protected int lives = 3;
    protected int stage = 1;
    protected int input;
    protected int previous;
    /** Brief invulnerability after a hit so one contact cannot drain every life. */
    protected int invulnerable;
    protected boolean ended;
    /** A one-line hint for the player. */
    protected String hint = "";

    // A small shared palette keeps the games visually one family.
    protected static final int WHITE = 0xFFE9F1ED;
    protected static final int CYAN = 0xFF54D6D3;
    protected static final int GREEN = 0xFF9BDD78;
    protected static final int GOLD = 0xFFFFD166;
    protected static final int RED = 0xFFFF6B77;
    protected static final int BLUE = 0xFF7C9BF2;
    protected static final int PURPLE = 0xFFBD8DF3;
    protected static final int DARK = 0xFF27324B;

    protected ArcadeEngine(String id, long seed) {
        this.id = id;
        this.random = seed == 0 ? 7640891576956012809L : seed;
    }

    public static boolean isKnownGame(String id) {
        return id != null && IDS.contains(id);
    }

    public static Set<String> gameIds() {
        return IDS;
    }

    /** Build a game by its item id (no "slots:" prefix). */
    public static ArcadeEngine create(String id, long seed) {
        if (!isKnownGame(id)) throw new IllegalArgumentException("Unknown arcade game: " + id);
        return ArcadeGames.create(id, seed);
    }

    /**
     * Advance one tick with a button mask. This is the only way the world
     * moves; replaying the same masks replays the same run.
     */
    public final void step(int buttons) {
        if ((buttons & ~0x3F) != 0) throw new IllegalArgumentException("Invalid arcade input");
        if (ended) return;

        previous = input;
        input = buttons;
        ticks++;
        if (invulnerable > 0) invulnerable--;

        update();

        // Keep the score within 0..100,000,000.
        score = Math.max(0, Math.min(score, 100_000_000));
        if (ticks >= MAX_TICKS || lives <= 0) ended = true;
    }

    /** Advance the world by one tick. */
    protected abstract void update();

    /** Paint the world. */
    protected abstract void draw(Canvas g);

    /**
     * Clear the screen, then paint the authored art if the game has any,
     * otherwise fall back to {@link #draw(Canvas)}.
     */
    public final void render(Canvas g, float partialTick) {
        g.fill(0, 0, WIDTH, HEIGHT, 0xFF101728);
        if (!ArcadeArt.render(this, g)) draw(g);
        // Blink a marker while invulnerable.
        if (invulnerable > 0 && ticks % 6 < 3) g.text("!", WIDTH - 15, 5, GOLD);
    }

    // ---- state the HUD and the menu read ----

    public final String gameId() {
        return id;
    }

    public final int ticks() {
        return ticks;
    }

    public final int score() {
        return score;
    }

    public final int lives() {
        return lives;
    }

    public final int stage() {
        return stage;
    }

    public final boolean gameOver() {
        return ended;
    }

    public final String hint() {
        return hint;
    }

    // ---- input and chance, for the games to use ----

    protected final boolean held(int button) {
        return (input & button) != 0;
    }

    protected final boolean pressed(int button) {
        return (input & button) != 0 && (previous & button) == 0;
    }

    protected final int horizontal() {
        return (held(RIGHT) ? 1 : 0) - (held(LEFT) ? 1 : 0);
    }

    protected final int vertical() {
        return (held(DOWN) ? 1 : 0) - (held(UP) ? 1 : 0);
    }

    /** Seeded xorshift: the only randomness a run may use. */
    protected final int next(int bound) {
        if (bound <= 0) return 0;
        random ^= random << 13;
        random ^= random >>> 7;
        random ^= random << 17;
        return (int) Long.remainderUnsigned(random, bound);
    }

    protected final float unit() {
        return next(1_000_000) / 1_000_000f;
    }

    protected final void hit() {
        if (invulnerable == 0) {
            lives--;
            invulnerable = 35;
        }
    }

    protected final void points(int amount) {
        score += Math.max(0, amount);
    }

    /**
     * True when the button is new this tick, or is held and the tick count is
     * a multiple of {@code rate}.
     */
    protected final boolean repeat(int button, int rate) {
        return pressed(button) || (held(button) && ticks % rate == 0);
    }

    // ---- geometry helpers ----

    protected static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    protected static float wrap(float value, float span) {
        return (value % span + span) % span;
    }

    protected static boolean near(float ax, float ay, float bx, float by, float radius) {
        float dx = ax - bx;
        float dy = ay - by;
        return dx * dx + dy * dy < radius * radius;
    }

    protected static boolean overlaps(float ax, float ay, float aw, float ah,
                                      float bx, float by, float bw, float bh) {
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }

    // ---- drawing, in game-pixel space ----

    protected static void box(Canvas g, float x, float y, float w, float h, int color) {
        g.fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), color);
    }

    protected static void dot(Canvas g, float x, float y, int size, int color) {
        box(g, x - size, y - size, size * 2 + 1, size * 2 + 1, color);
    }

    /**
     * The drawing surface, in game pixels.
     */
    public interface Canvas {
        void fill(int x1, int y1, int x2, int y2, int color);

        void line(int x1, int y1, int x2, int y2, int color);

        void text(String text, int x, int y, int color);

        /** Paint authored art as horizontal runs; gaps show what is behind. */
        default void sprite(ArcadeArt.Sprite sprite, float x, float y, float scale) {
            for (ArcadeArt.Run run : sprite.runs()) {
                fill(Math.round(x + run.x() * scale), Math.round(y + run.y() * scale),
                        Math.round(x + (run.x() + run.length()) * scale),
                        Math.round(y + (run.y() + 1) * scale), run.color());
            }
        }
    }
}
