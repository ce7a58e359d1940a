/*
 * Procedural pixel art for the arcade: sprites are written as character rows, turned into
 * horizontal color runs once when the class loads, and then drawn through the engine's Canvas by
 * one renderer per game. The render method matches the concrete engine type and hands its public
 * state (positions, grids, timers) to the matching private renderer. Renderers build each frame
 * from shared backdrops (stars, cave, forest) and primitives (rect, panel, stone, ball, rotate,
 * meter), then overlay game objects. Animation is driven only by each game's tick counter, so no
 * drawing state is kept between frames. Static fields that depend on other static fields must stay
 * below them, because Java initializes them in source order.
 */
package com.evvelio.arcade.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Procedural pixel art and every game's self-contained renderer.
 *
 * <p>All sprites are defined once as row strings; horizontal spans of the same
 * color are merged into runs. Two-frame cycles animate the walkers and
 * creatures.</p>
 */
public final class ArcadeArt {

    private ArcadeArt() { }

    // =====================================================================
    //  Palette
    // =====================================================================

    private static final int INK = 0xff101718;
    private static final int PAPER = 0xffe6e7cf;
    private static final int MOSS = 0xff477b45;
    private static final int LEAF = 0xff82b65b;
    private static final int COPPER = 0xffba7845;
    private static final int CREAM = 0xfff2d17b;
    private static final int STONE = 0xff626b6d;
    private static final int WATER = 0xff234b65;
    private static final int TEAL = 0xff55bbb2;
    private static final int EMBER = 0xffd75f4f;

    // =====================================================================
    //  Sprite model
    // =====================================================================

    /** A horizontal color run within a sprite. */
    public record Run(int x, int y, int length, int color) { }

    /** An immutable pixel-art sprite as merged horizontal runs. */
    public record Sprite(int width, int height, List<Run> runs) { }

    /**
     * Builds a recolored copy by swapping the accent and the two shades that pixels derives from
     * it (factors 0.62 and 1.35), so 'a', 'b' and 'h' pixels all follow the new accent. Runs of
     * any other color are copied unchanged. Positions and sizes are kept, and the result list is
     * wrapped with List.copyOf like the source sprite's.
     */
    private static Sprite tint(Sprite sprite, int oldAccent, int newAccent) {
        List<Run> out = new ArrayList<>();
        for (Run r : sprite.runs) {
            int color = r.color;
            if (color == oldAccent) color = newAccent;
            else if (color == shade(oldAccent, 0.62f)) color = shade(newAccent, 0.62f);
            else if (color == shade(oldAccent, 1.35f)) color = shade(newAccent, 1.35f);
            out.add(new Run(r.x, r.y, r.length, color));
        }
        return new Sprite(sprite.width, sprite.height, List.copyOf(out));
    }

    /**
     * Scales each RGB channel by the factor, truncating toward zero and capping at 255, and always
     * sets alpha to fully opaque. Factors below 1 darken and factors above 1 lighten. For example,
     * a channel of 128 times 1.35 gives 172, and 200 times 1.35 gives 270, which is capped at 255.
     */
    private static int shade(int c, float factor) {
        return 0xff000000
                | (Math.min(255, (int) (((c >> 16) & 255) * factor)) << 16)
                | (Math.min(255, (int) (((c >> 8) & 255) * factor)) << 8)
                | Math.min(255, (int) ((c & 255) * factor));
    }

    /**
     * Legend: K outline, W/Y/C paper-cream-copper, S skin, G leaf, g moss,
     * T teal, a accent, b dark accent, h light accent, D stone, R ember,
     * B brown.
     */
    private static Sprite pixels(int accent, String... rows) {
        // Scans each row left to right and groups each stretch of identical characters into one
        // run, so "..BBBBB..." becomes a single run at x=2, length 5, in the brown color. Rows may
        // have different lengths; the sprite width is the longest row and the height is the row
        // count.
        List<Run> runs = new ArrayList<>();
        int width = 0;
        for (int y = 0; y < rows.length; y++) {
            String row = rows[y];
            width = Math.max(width, row.length());
            for (int x = 0; x < row.length(); ) {
                char ch = row.charAt(x);
                // end moves past every repeat of the current character, so after the color lookup
                // x jumps straight to the next different character.
                int end = x + 1;
                while (end < row.length() && row.charAt(end) == ch) end++;
                int color = switch (ch) {
                    case 'K' -> INK;
                    case 'W' -> PAPER;
                    case 'Y' -> CREAM;
                    case 'C' -> COPPER;
                    case 'S' -> 0xffc79a75;
                    case 'G' -> LEAF;
                    case 'g' -> MOSS;
                    case 'T' -> TEAL;
                    case 'a' -> accent;
                    case 'b' -> shade(accent, 0.62f);
                    case 'h' -> shade(accent, 1.35f);
                    case 'D' -> STONE;
                    case 'R' -> EMBER;
                    case 'B' -> 0xff704d36;
                    // Any character outside the legend, such as '.', maps to 0 and is treated as a
                    // transparent gap.
                    default -> 0;
                };
                // Zero is the sentinel for "draw nothing", so a legend color or accent that
                // evaluates to exactly 0 would also vanish.
                if (color != 0) runs.add(new Run(x, y, end - x, color));
                x = end;
            }
        }
        // List.copyOf gives an unmodifiable run list, so the shared sprite constants cannot be
        // changed by renderers.
        return new Sprite(width, rows.length, List.copyOf(runs));
    }

    // =====================================================================
    //  Sprite library (shared characters, rendered many ways)
    // =====================================================================

    // Tiny explorer; the two frames form the walk cycle.
    private static final Sprite[] WALK = {
            pixels(0xff477f9b, "..BBBBB...", ".BCCCCC...", ".BSSSKS...", "..SSSS....",
                    ".KaaaaaK..", "SKaahaaKS.", "SKaaaaaKS.", "..ababa...",
                    "..bbbbb...", "..bb.bb...", "..bb.bb...", ".KK..KK..."),
            pixels(0xff477f9b, "..BBBBB...", ".BCCCCC...", ".BSSSKS...", "..SSSS....",
                    ".KaaaaaK..", "SKaahaaKS.", "SKaaaaaKS.", "..ababa...",
                    "..bbbbb...", ".bb...bb..", ".bb...bb..", ".KK...KK..")};

    /**
     * Same body as the walk frames, with a cream helmet in place of the brown hair rows.
     */
    private static final Sprite MINER = pixels(0xffb4a14b, "..YYYYY...", ".YYWYYYY..", ".YSSSKS...",
            "..SSSS....", ".KaaaaaK..", "SKaahaaKS.", "SKaaaaaKS.", "..ababa...",
            "..bbbbb...", "..bb.bb...", "..bb.bb...", ".KK..KK...");

    /**
     * The two beetle frames differ only in the antenna and leg rows, so switching between them
     * makes the creature appear to scuttle.
     */
    private static final Sprite[] BEETLE = {
            pixels(0xff6caa4f, "..K...K...", ".KaaaaaK..", "KaahbaaaK.", "KahabaaaK.",
                    "KaaabaaaK.", ".KaaaaaK..", "K..K.K..K.", ".K.....K.."),
            pixels(0xff6caa4f, ".K.....K..", ".KaaaaaK..", "KaahbaaaK.", "KahabaaaK.",
                    "KaaabaaaK.", ".KaaaaaK..", ".K.K.K.K..", "K.......K.")};

    /**
     * The first frame has the wings raised and the second has them spread low; cave_wings switches
     * between them every 3 ticks.
     */
    private static final Sprite[] BAT = {
            pixels(0xff9a7caa, "K...........K", "KaK.......KaK", "KaaaK...KaaaK", ".KaaaKaKaaaK.",
                    "..KaaWaWaaK..", "....KaaaK....", ".....KbK.....", ".....K.K....."),
            pixels(0xff9a7caa, ".............", ".............", ".....KaK.....", "....KaWaK....",
                    "KKaaaWaWaaaKK", ".KaaaaaaaaaK.", "..KKKaaaKKK..", ".....KbK.....")};

    private static final Sprite FROG = pixels(0xff69a754, "..aK...Ka..", ".ahWa.aWha.",
            "KaKKa.aKKaK", "KaaaaaaaaaK", ".KagggggaK.", "aaKaaaaaKaa", "a..KaaaK..a",
            "..aa...aa..");
    private static final Sprite APPLE = pixels(0xffc94f43, "....gB...", "...gB....", ".aaKaaa..",
            "ahaaaaab.", "ahaaaaab.", ".aaaaab..", "..aaab...");

    private static final Sprite GEM = pixels(0xff51b8b1, "...aaa...", "..ahhha..", ".ahWhaaa.",
            "ahhhhaabb", ".aaahaab.", "..aaaab..", "...abb...", "....b....");
    private static final Sprite SLIME = pixels(0xff7ebf55, ".aaaaaa.", "ahhhhhaa", "ahKaaKaa",
            "ahaaaaaa", "aaggggaa", ".aaaaaa.");

    private static final Sprite SNAKE = pixels(0xff82b85d, ".aaaaaa.", "ahhhhhha", "ahKaaKaa",
            "ahKaaKaa", "aaaaaaab", "abbbbbbb", ".bbbbbb.");
    /**
     * Each animated mob below keeps two frames that differ only in the bottom rows (legs or
     * flames), so alternating them reads as walking or flickering.
     */
    private static final Sprite[] CREEPER = {
            pixels(0xff62aa4b, "ahaaaaha", "aKKaaKKa", "aKKabKKa", "abaKKaaa", "aaKKKKab", "aaKaaKaa", "baaaaaab", ".aa..aa.", "aa....aa"),
            pixels(0xff62aa4b, "ahaaaaha", "aKKaaKKa", "aKKabKKa", "abaKKaaa", "aaKKKKab", "aaKaaKaa", "baaaaaab", ".aa..aa.", ".aa..aa.")};

    private static final Sprite[] SKELETON = {
            pixels(0xffd4d5c3, ".baaaab.", "aaaaaaaa", "aKKaaKKa", "aKKaaKKa", "aaaKKaaa", ".aKaaKa.", "..baab..", ".a.aa.a.", "a..aa..a"),
            pixels(0xffd4d5c3, ".baaaab.", "aaaaaaaa", "aKKaaKKa", "aKKaaKKa", "aaaKKaaa", ".aKaaKa.", "..baab..", "a..aa..a", ".a.aa.a.")};

    private static final Sprite[] BLAZE = {
            pixels(0xffd9a739, ".aaaaaa.", "aCaaaaCa", "aKKaaKKa", "aaaCCaaa", "aCaRRaCa", ".aaaaaa.", "C.C..C.C", ".C.CC.C.", "C..C..C."),
            pixels(0xffd9a739, ".aaaaaa.", "aCaaaaCa", "aKKaaKKa", "aaaCCaaa", "aCaRRaCa", ".aaaaaa.", ".C.CC.C.", "C.C..C.C", ".C..C..C")};

    private static final Sprite GOLEM = pixels(0xffd9dcd2, "...CCCCC...", "..CCCCCCC..",
            "..CKCCCKC..", "..CCCCCCC..", "..CKKKKKC..", "...BBBBB...", "B..aaaaa..B",
            ".BaaahaaaB.", "..aaaaaaa..", ".aaaabaaaa.", "..ab...ba..");

    private static final Sprite GHOST = pixels(0xffd6d0d3, "..aaaaaa..", ".ahhhhhha.",
            "aaaaaaaaaa", "aaKKaaKKaa", "aaKKaaKKaa", "aaaaKKaaaa", "aaKaaaaKaa",
            "aaaaKKaaaa", ".ababbaba.", ".a.a..a.a.", "a..a..a..a");

    private static final Sprite SHIP = pixels(0xff6fa5b3, ".....W.....", "....aWa....",
            "....ahaa...", "...aTTaaa..", "...aTTaba..", "..aaaaaaba.", ".aaababaab.",
            "aaaabaaabaa", "KaaabbbbaaK", "KKaa...aaKK", "..K.....K..");

    private static final Sprite LANDER = pixels(0xffe0b76a, "....aaaa....", "...ahhhaa...",
            "..aTTTTaaa..", "..aTTTTaba..", "..aaaaaaba..", ".KbbbbbbbbK.",
            "K..aaaaaa..K", "K..bbbbbb..K", "K..........K", "KK........KK");

    private static final Sprite CAR = pixels(0xff5ca7af, "..KKKKKKK..", ".KaaaaaaaK.",
            "KahhhhhhaaK", "KaaTTTTTaaK", "KaaTTTTTaaK", "KKaaaaaaaKK", "KKabbbbbaKK",
            "KKabbbbbaKK", "KKabbbbbaKK", "KaabbbbbaaK", "KaWWaaaWWaK", "KaabbbbbaaK",
            "KKaaaaaaaKK", "KKabbbbbaKK", "KKabbbbbaKK", ".KaaaaaaaK.", "..KKKKKKK..");

    /**
     * Pixel rows identical to CAR with a different accent, so the player and traffic cars share a
     * shape but differ in color.
     */
    private static final Sprite RED_CAR = pixels(0xffbd5c4a, "..KKKKKKK..", ".KaaaaaaaK.",
            "KahhhhhhaaK", "KaaTTTTTaaK", "KaaTTTTTaaK", "KKaaaaaaaKK", "KKabbbbbaKK",
            "KKabbbbbaKK", "KKabbbbbaKK", "KaabbbbbaaK", "KaWWaaaWWaK", "KaabbbbbaaK",
            "KKaaaaaaaKK", "KKabbbbbaKK", "KKabbbbbaKK", ".KaaaaaaaK.", "..KKKKKKK..");

    private static final Sprite CAR_SIDE = pixels(0xffbc6651, ".....aaaaaaa.......",
            "....aTTaTTTTa......", "...aTTTaTTTTTa.....", ".KaaaaaaaaaaaaaaK..",
            "KahhhhhhhhhhaaaWaK.", "KaaaaabbbbbbaaaWaK.", ".KKKKbbbbbbbbKKKK..",
            "..KDDK......KDDK...", "..KDKK......KDKK...");

    private static final Sprite FUEL = pixels(0xff6eae6a, "..aaaaa....", ".abbbbaK...",
            ".a...aK....", ".aaaaaaaK..", "ahaaaaaaaK.", "aabbaaabaK.", "aaabaaabaK.",
            "aabbaaabaK.", "aaaabaaabK.", "abbbbbbbaK.", "KaaaaaaaK..", ".KKKKKKK...");

    private static final Sprite TANK = pixels(0xff6faaa1, "KDDK...KDDK", "KDgK.a.KgDK",
            "KDDK.a.KDDK", "KDgKaWaKgDK", "KDDKaaaKDDK", "KDgKaTaKgDK", "KDDKaTaKDDK",
            "KDgKaaaKgDK", "KDDKabaKDDK", "KDgKbbbKgDK", "KDDKbbbKDDK", ".KKKKKKKKK.");

    /**
     * Same rows as TANK with a different accent, for the opposing tanks.
     */
    private static final Sprite ENEMY_TANK = pixels(0xffb76450, "KDDK...KDDK", "KDgK.a.KgDK",
            "KDDK.a.KDDK", "KDgKaWaKgDK", "KDDKaaaKDDK", "KDgKaTaKgDK", "KDDKaTaKDDK",
            "KDgKaaaKgDK", "KDDKabaKDDK", "KDgKbbbKgDK", "KDDKbbbKDDK", ".KKKKKKKKK.");

    private static final Sprite SUB = pixels(0xff609d9b, "........KKaK.........",
            "........KaaK.........", ".....KKKaaaKKK.......", "..KKKahhhhhhaaaKK....",
            "KaaaahaaaaaaaaaaaaK..", "aahaaTKaaTKaaTKaaaWK.", "KaaaaTKaaTKaaTKaaabK.",
            "..KKaaaaaaaaaaabKK...", ".....KKbbbbbbbKK.....", "........KKKKK........");

    private static final Sprite MINE = pixels(0xff7f7c9d, "....K....", ".K.aaa.K.",
            "..aaaaa..", ".aaaWaaa.", "KaaaKaaaK", ".aaaaaaa.", "..aaaaa..", ".K.aaa.K.",
            "....K....");

    private static final Sprite BOMB = pixels(0xff4c535c, ".....CY..", "....B....",
            "..KDDDK..", ".KDDDDDK.", "KDhDDDDDK", "KDhhDDDDK", "KDDDDDDDK", ".KDDDDDK.",
            "..KKKKK..");

    private static final Sprite MUSHROOM = pixels(0xff9c647c, "..aaaaa..", ".aaWWaaa.",
            "aaWaWWaaa", "aaaWWaaaa", ".bbbbbbb.", "...WWb...", "...WWb...", "..WWWWb..");

    private static final Sprite HOUSE = pixels(0xff9c7661, "......R......", ".....RRR.....",
            "....RRRRR....", "...RCRRRRR...", "..RRRRCRRRR..", ".RRRRRRRRRRR.",
            "..aaahaaaaa..", "..aYYaaYYaa..", "..aYYaaYYaa..", "..aaaaaabbb..",
            "..aaKKaabbb..", "..aaKKaabbb..", "..aaKKaabbb..");

    private static final Sprite TOWER = pixels(0xff777f77, ".aa..aa..aa.", ".ahaaahaaah.",
            ".aaaaaaaaaa.", "..abbbbbba..", "..aaRRRaba..", "..aaRYRaba..", "..aaRRRaba..",
            "..aaaaaaba..", "..aaTTTaba..", "..aaTTTaba..", "..aaaaaaaa..", ".KbbbbbbbbK.",
            "KaaaaaaaaaaK");

    /**
     * Two arrow shapes with identical rows and different accents; the note renderer picks one by
     * lane parity.
     */
    private static final Sprite[] NOTES = {
            pixels(0xff64b4b0, "...a...", "..aaa..", ".aaaaa.", "aaaWaaa", "...a...", "...a...", "...a..."),
            pixels(0xffb38aa9, "...a...", "..aaa..", ".aaaaa.", "aaaWaaa", "...a...", "...a...", "...a...")};

    private static final Sprite BIKE = pixels(0xff62c3bd, ".K...K.", ".aK.Ka.", ".aaaaa.",
            "..aWa..", "..aaa..", ".abbba.", ".a...a.", ".K...K.");

    /** One representative emblem per game id. */
    public static Sprite emblem(String id) {
        // Maps a game id string to a shared sprite, using the first frame of animated characters.
        // Ids that are not listed fall back to GEM, and a null id throws NullPointerException as
        // with any String switch.
        return switch (id) {
            case "slime_breaker", "copper_paddles", "bubble_bastion" -> SLIME;
            case "orchard_snake" -> APPLE;
            case "beetle_barrage", "deep_digger", "blast_cellar", "burrow_bonk" -> BEETLE[0];
            case "sky_siege" -> CREEPER[0];
            case "rune_pairs" -> SKELETON[0];
            case "void_drifter" -> SHIP;
            case "minecart_dash" -> MINER;
            case "iceway_rally" -> CAR;
            case "river_hopper" -> FROG;
            case "lantern_labyrinth" -> GHOST;
            case "glow_cycles" -> BIKE;
            case "gem_gardener", "crystal_columns", "prism_swap" -> GEM;
            case "barrel_ascent", "crate_keeper" -> WALK[0];
            case "moon_lander" -> LANDER;
            case "cave_wings" -> BAT[0];
            case "shield_command" -> HOUSE;
            case "redstone_defense", "circuit_weaver" -> TOWER;
            case "tankworks" -> TANK;
            case "deepwater_patrol" -> SUB;
            case "note_rails" -> NOTES[0];
            default -> GEM;
        };
    }

    // =====================================================================
    //  Drawing primitives tuned for the Canvas
    // =====================================================================

    private static void sprite(ArcadeEngine.Canvas g, Sprite s, float x, float y) {
        // Every unscaled draw goes through here with scale 1, so x and y are the top-left corner.
        g.sprite(s, x, y, 1f);
    }

    private static void center(ArcadeEngine.Canvas g, Sprite s, float cx, float cy) {
        // Shifts by half the sprite size using float division. An 11-wide sprite centered at cx=60
        // is drawn from x=54.5, and Canvas decides how to place the half pixel.
        sprite(g, s, cx - s.width / 2f, cy - s.height / 2f);
    }

    private static void rect(ArcadeEngine.Canvas g, float x, float y, float w, float h, int c) {
        // Rounds the two corners separately instead of the width, so a rect at x=10.4 with w=3
        // spans 10 to 13, while x=10.6 spans 11 to 14. This keeps adjacent float-positioned rects
        // butted together without gaps.
        g.fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + h), c);
    }

    private static void outline(ArcadeEngine.Canvas g, int x, int y, int w, int h, int c) {
        // Lines are inclusive at both ends, so the box occupies exactly w by h pixels with its
        // edges at x..x+w-1 and y..y+h-1.
        g.line(x, y, x + w - 1, y, c);
        g.line(x, y + h - 1, x + w - 1, y + h - 1, c);
        g.line(x, y, x, y + h - 1, c);
        g.line(x + w - 1, y, x + w - 1, y + h - 1, c);
    }

    /** Shaded panel: dark border, fill, top highlight, and right shade. */
    private static void panel(ArcadeEngine.Canvas g, int x, int y, int w, int h, int c) {
        // Order matters: the full rect at 0.48 shade becomes the one-pixel border once the inner
        // fill covers all but the edge, and the highlight and right shade are then drawn over the
        // fill.
        rect(g, x, y, w, h, shade(c, 0.48f));
        rect(g, x + 1, y + 1, w - 2, h - 2, c);
        g.line(x + 1, y + 1, x + w - 2, y + 1, shade(c, 1.35f));
        g.line(x + w - 2, y + 1, x + w - 2, y + h - 2, shade(c, 0.72f));
    }

    /** Beveled stone brick. */
    private static void stone(ArcadeEngine.Canvas g, int x, int y, int w, int h, int c) {
        panel(g, x, y, w, h, c);
        // A mortar line every 5 pixels starting 3 pixels down. For h=9 that gives rows 3 and 8.
        for (int row = 3; row < h; row += 5) {
            g.line(x + 1, y + row, x + w - 2, y + row, shade(c, 0.72f));
            // The vertical seam shifts by row*7 within the brick to stagger the joints. For w=28,
            // row 3 gives 21 % 24 = 21 and row 8 gives 56 % 24 = 8. Math.max(1, ...) avoids a
            // modulo by zero or by a negative number for bricks 4 pixels wide or less.
            int seam = x + 2 + (row * 7) % Math.max(1, w - 4);
            g.line(seam, y + row - 3, seam, y + row - 1, shade(c, 0.60f));
        }
    }

    /** Wooden crate with banding; green when it is ready. */
    private static void crate(ArcadeEngine.Canvas g, int x, int y, int w, int h, boolean ready) {
        // ready switches the base from copper to moss. The crate renderer passes true when a crate
        // sits on a goal square.
        int c = ready ? MOSS : COPPER;
        panel(g, x, y, w, h, c);
        outline(g, x + 2, y + 2, w - 4, h - 4, shade(c, 0.65f));
        // Two parallel diagonals one pixel apart, one lighter and one darker, make the cross-brace
        // look beveled.
        g.line(x + 3, y + 3, x + w - 4, y + h - 4, shade(c, 1.3f));
        g.line(x + 4, y + 3, x + w - 3, y + h - 4, shade(c, 0.7f));
    }

    /** Grass turf tile (w x h) with a darker sod base and leaf tufts. */
    private static void grass(ArcadeEngine.Canvas g, int x, int y, int w, int h) {
        // Layer order: sod fill, a 3-pixel moss top, a one-pixel leaf edge, then moss tufts every
        // 9 pixels and lighter soil specks every 13 pixels.
        rect(g, x, y, w, h, 0xff4c4131);
        rect(g, x, y, w, 3, MOSS);
        g.line(x, y, x + w - 1, y, LEAF);
        for (int i = 4; i < w; i += 9) rect(g, x + i, y + 3, 2, 2, MOSS);
        for (int i = 3; i < w; i += 13) rect(g, x + i, y + 6, 2, 1, 0xff80603e);
    }

    /** Night sky with twinkling stars. */
    private static void stars(ArcadeEngine.Canvas g, int tick) {
        // Always fills the whole 320x180 screen first, so callers use it as the bottom layer.
        rect(g, 0, 0, 320, 180, 0xff0b1420);
        for (int i = 0; i < 48; i++) {
            // Star positions come from i alone through modular arithmetic, so the field is the
            // same on every frame and only the brightness changes.
            int x = (i * 67 + 19) % 320;
            int y = (i * 37 + 11) % 180;
            // A star is bright when (i + tick/12) % 9 is 0. Every 12 ticks the bright set moves to
            // the next ninth of the stars.
            int c = (i + tick / 12) % 9 == 0 ? 0xffa6c9c6 : 0xff334751;
            // Every seventh star is 2 pixels wide.
            rect(g, x, y, i % 7 == 0 ? 2 : 1, 1, c);
        }
        // Seven faint horizontal streaks stepping down and to the right, starting at (186, 15).
        for (int i = 0; i < 7; i++) {
            rect(g, 186 + i * 9, 15 + i * 3, 18, 1, 0xff182c3a);
        }
    }

    /** Cave backdrop: dark stone stalactites and faint veins. */
    private static void cave(ArcadeEngine.Canvas g, int tick) {
        // Draws a 16-pixel-wide ceiling column for each x step, plus a darker drip under it.
        rect(g, 0, 0, 320, 180, 0xff171d20);
        for (int x = 0; x < 320; x += 16) {
            // The ceiling height mixes x with a multiply and an XOR, so neighbouring columns
            // differ while staying fixed from frame to frame. Because x is never negative, the
            // modulo yields 0 to 18, so the height is 8 to 26.
            int top = 8 + (((x * 17) ^ 0x2b) % 19);
            rect(g, x, 0, 16, top, 0xff293337);
            rect(g, x + 4, top, 7, 5, 0xff222c30);
            // Only every third column (x divisible by 48) gets a long vein line and a small bright
            // speck.
            if (x % 48 == 0) {
                rect(g, x + 3, 20, 1, 130, 0xff30393b);
                rect(g, x + 5, 40, 2, 2, 0xff42606a);
            }
        }
    }

    /** Forest backdrop: layered trunks and canopy. */
    private static void forest(ArcadeEngine.Canvas g) {
        // Fills the screen, then draws nine trees 42 pixels apart starting off-screen at x=-18,
        // with tree heights varying through (i*13) % 27.
        rect(g, 0, 0, 320, 180, 0xff152827);
        for (int i = 0; i < 9; i++) {
            int x = i * 42 - 18;
            int y = 35 + (i * 13) % 27;
            rect(g, x + 13, y + 20, 5, 130, 0xff23392e);
            // Each of the four canopy tiers is 10 pixels wider and starts 5 pixels further left
            // than the one above. Tier 0 spans x+12 to x+21 and tier 3 spans x-3 to x+36, so every
            // tier is centered near x+16.5, over the trunk.
            for (int row = 0; row < 4; row++) {
                rect(g, x + 12 - row * 5, y + row * 9, 9 + row * 10, 12, 0xff203b30);
            }
        }
        // Ground tufts every 20 pixels, with heights jittered by x % 9.
        for (int x = 0; x < 320; x += 20) {
            rect(g, x, 160 + (x % 9), 10, 2, 0xff2c4834);
        }
    }

    // =====================================================================
    //  Game renderers
    // =====================================================================

    private static void gem(ArcadeEngine.Canvas g, int x, int y, int color) {
        // Looks the color up in JEWELS and draws the matching pre-built gem sprite. A color that
        // is not in the table keeps the default index 1; TEAL is not in JEWELS, so callers passing
        // TEAL get JEWEL_SPRITES[1].
        int variant = 1;
        for (int i = 0; i < JEWELS.length; i++) {
            if (JEWELS[i] == color) {
                variant = i;
                break;
            }
        }
        sprite(g, JEWEL_SPRITES[variant], x, y);
    }

    /**
     * Index order matters: falling-block and bubble grids store these indexes as cell values and
     * columns and bubbles look colors up directly by value, while block clamps to index 7.
     */
    private static final int[] JEWELS = {
            0xff263b3b, 0xff58b8b1, 0xffd9b653, 0xffad7fa6, 0xff7cae55, 0xffcf6a57,
            0xff608db5, 0xffc79054};

    /**
     * Must stay below JEWELS, because static initializers run in source order and makeGems reads
     * JEWELS.
     */
    private static final Sprite[] JEWEL_SPRITES = makeGems();

    /**
     * Red copy of both beetle frames, made by swapping the beetle's accent for EMBER; burrow_bonk
     * draws it for holes holding 1.
     */
    private static final Sprite[] RED_BEETLE = {
            tint(BEETLE[0], 0xff6caa4f, EMBER),
            tint(BEETLE[1], 0xff6caa4f, EMBER)};
    private static final Sprite ENEMY_SUB = tint(SUB, 0xff609d9b, 0xffbd6e56);

    /**
     * Builds one gem per JEWELS entry from the same rows as GEM, so JEWEL_SPRITES[i] always uses
     * JEWELS[i] as its accent and both arrays have the same length.
     */
    private static Sprite[] makeGems() {
        Sprite[] result = new Sprite[JEWELS.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = pixels(JEWELS[i], "...aaa...", "..ahhha..", ".ahWhaaa.",
                    "ahhhhaabb", ".aaahaab.", "..aaaab..", "...abb...", "....b....");
        }
        return result;
    }

    private static void ball(ArcadeEngine.Canvas g, float cx, float cy, int radius, int c) {
        // Draws a filled circle as one horizontal strip per row, each half as wide as the circle
        // at that row. For radius 3, row 0 spans 7 pixels and rows -3 and 3 span 1 pixel.
        for (int row = -radius; row <= radius; row++) {
            // The integer cast floors the half width. For radius 3 and row 2, sqrt(5) is about
            // 2.24, which gives a half width of 2 and a strip 5 wide.
            int half = (int) Math.sqrt(radius * radius - row * row);
            // Rows above -radius/3 use the lighter shade and rows below radius/3 the darker one,
            // using integer division. For radius 3 that means rows -3 and -2 are light, -1 to 1
            // are the base color, and 2 and 3 are dark. For radius 1 or 2 the cut is 0, so only
            // the center row keeps the base color.
            rect(g, cx - half, cy + row, half * 2 + 1, 1,
                    row < -radius / 3 ? shade(c, 1.3f) : row > radius / 3 ? shade(c, 0.65f) : c);
        }
        // A one-pixel glint up and to the left of center. For radius 3 it sits at (cx-1, cy-1).
        rect(g, cx - radius / 3, cy - radius / 2, 1, 1, PAPER);
    }

    private static void rotate(ArcadeEngine.Canvas g, Sprite sprite, float cx, float cy, float radians) {
        // Rotates each pixel of the sprite about its center and draws it as a separate 1x1 rect,
        // so any angle works at scale 1. An angle of 0 reproduces the sprite unrotated, centered
        // on (cx, cy).
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        for (Run run : sprite.runs) {
            for (int i = 0; i < run.length; i++) {
                // Pixel coordinates are taken relative to the sprite center so that the rotation
                // pivots there instead of at the top-left corner.
                float x = run.x + i - sprite.width / 2f;
                float y = run.y - sprite.height / 2f;
                // Standard 2D rotation in screen space, where y points down, so positive radians
                // turn clockwise. Callers that add π/2 to atan2 headings do so because the sprites
                // are drawn facing up. Moving right (atan2 = 0) then turns the nose (0, -1) to (1,
                // 0).
                rect(g, cx + x * cos - y * sin, cy + x * sin + y * cos, 1, 1, run.color);
            }
        }
    }

    private static void person(ArcadeEngine.Canvas g, float cx, float bottom, int tick) {
        // The walk frame alternates every 5 ticks. cx is used as the sprite's left edge and bottom
        // + 2 as its top edge.
        sprite(g, WALK[(tick / 5) & 1], cx, bottom + 2);
    }

    private static void selection(ArcadeEngine.Canvas g, int x, int y, int w, int h, int tick) {
        // Draws a box 2 pixels outside the target that alternates between cream and paper every 8
        // ticks.
        outline(g, x - 2, y - 2, w + 4, h + 4, (tick / 8) % 2 == 0 ? CREAM : PAPER);
    }

    private static void meter(ArcadeEngine.Canvas g, int value, int max, int x, int y, int w, int color) {
        rect(g, x, y, w, 5, INK);
        // The fill width is (w - 2) times value/max, clamped to 0..1. value 50, max 100 and w 50
        // give a fill 24 pixels wide. The float division means values above max or below 0 never
        // overflow the frame.
        rect(g, x + 1, y + 1, (w - 2) * Math.max(0f, Math.min(1f, value / (float) max)), 3, color);
    }

    /** Dispatches rendering by the engine's concrete type. */
    static boolean render(ArcadeEngine game, ArcadeEngine.Canvas g) {
        // A pattern switch on the runtime engine type: each case calls the matching renderer.
        // Subclass order matters only if one game type extends another, and a null game throws
        // NullPointerException because there is no null case.
        switch (game) {
            case ArcadeGames.Breaker a -> breaker(a, g);
            case ArcadeGames.Paddles a -> paddles(a, g);
            case ArcadeGames.Snake a -> snake(a, g);
            case ArcadeGames.Beetles a -> beetles(a, g);
            case ArcadeGames.Siege a -> siege(a, g);
            case ArcadeGames.Drifter a -> drifter(a, g);
            case ArcadeGames.Minecart a -> minecart(a, g);
            case ArcadeGames.Rally a -> rally(a, g);
            case ArcadeGames.Hopper a -> hopper(a, g);
            case ArcadeGames.Labyrinth a -> labyrinth(a, g);
            case ArcadeGames.Digger a -> digger(a, g);
            case ArcadeGames.Gardener a -> gardener(a, g);
            case ArcadeGames.Barrels a -> barrels(a, g);
            case ArcadeGames.Lander a -> lander(a, g);
            case ArcadeGames.Wings a -> wings(a, g);
            case ArcadeGames.Shield a -> shield(a, g);
            case ArcadeGames.Defense a -> defense(a, g);
            case ArcadeGames.Tanks a -> tanks(a, g);
            case ArcadeGames.Submarine a -> submarine(a, g);
            case ArcadeGames.Bomber a -> bomber(a, g);
            case ArcadeGames.Crates a -> crates(a, g);
            case ArcadeGames.Foundry a -> foundry(a, g);
            case ArcadeGames.Columns a -> columns(a, g);
            case ArcadeGames.Bubbles a -> bubbles(a, g);
            case ArcadeGames.Match a -> match(a, g);
            case ArcadeGames.Pairs a -> pairs(a, g);
            case ArcadeGames.Notes a -> notes(a, g);
            case ArcadeGames.Bonk a -> bonk(a, g);
            case ArcadeGames.Cycles a -> cycles(a, g);
            case ArcadeGames.Pipes a -> pipes(a, g);
            // Engines without a renderer here draw nothing and the method reports false.
            default -> { return false; }
        }
        return true;
    }

    // ----- Brick Breaker -----

    private static void breaker(ArcadeGames.Breaker a, ArcadeEngine.Canvas g) {
        // Draws 60 bricks in 10 columns and 6 rows, 30 pixels apart horizontally and 12
        // vertically. Brick 23 sits at x = 10 + 3*30 = 100, y = 15 + 2*12 = 39. Values of 0 or
        // below are skipped, 1 and 2 get their own colors, and 3 or more share the third.
        cave(g, a.ticks);
        for (int i = 0; i < 60; i++) {
            if (a.bricks[i] <= 0) continue;
            int x = 10 + (i % 10) * 30;
            int y = 15 + (i / 10) * 12;
            stone(g, x, y, 28, 9, a.bricks[i] == 1 ? 0xff4c784e : a.bricks[i] == 2 ? 0xff687a76 : 0xffa07854);
            // Every seventh brick index gets two ink dots as eyes.
            if (i % 7 == 0) {
                rect(g, x + 11, y + 3, 2, 2, INK);
                rect(g, x + 17, y + 3, 2, 2, INK);
            }
        }
        // The paddle is 50 wide at y=154, with a leaf highlight inset by 3 pixels along its top.
        panel(g, (int) a.paddle, 154, 50, 6, 0xff659a67);
        rect(g, a.paddle + 3, 155, 44, 1, LEAF);
        ball(g, a.x, a.y, 3, LEAF);
    }

    // ----- Copper Paddles -----

    private static void paddles(ArcadeGames.Paddles a, ArcadeEngine.Canvas g) {
        // Court with a dashed center line every 14 pixels. The player paddle (py) is on the left
        // at x=9 and the ai paddle on the right at x=304, both 36 tall.
        rect(g, 0, 0, 320, 180, 0xff17282a);
        outline(g, 4, 4, 312, 172, 0xff395451);
        for (int y = 8; y < 180; y += 14) rect(g, 159, y, 2, 6, 0xff48605a);
        panel(g, 9, (int) a.py, 7, 36, 0xff7eb0a3);
        panel(g, 304, (int) a.ai, 7, 36, COPPER);
        // Two rivet dots per paddle, at offsets 4 and 28.
        for (int y = 4; y < 34; y += 24) {
            rect(g, 11, a.py + y, 2, 2, PAPER);
            rect(g, 306, a.ai + y, 2, 2, CREAM);
        }
        ball(g, a.x, a.y, 3, CREAM);
    }

    // ----- Orchard Snake -----

    private static void snake(ArcadeGames.Snake a, ArcadeEngine.Canvas g) {
        // The board is 30 columns of 10-pixel cells. Cell index p maps to column p % 30 and row p
        // / 30, so p=65 is drawn at x = 11 + 5*10 = 61, y = 11 + 2*10 = 31.
        forest(g);
        panel(g, 8, 8, 304, 164, 0xff3e5939);
        rect(g, 10, 10, 300, 160, 0xff203c2b);
        // Faint floor specks on the cells where (i*13) % 17 is 0, so the pattern is fixed.
        for (int i = 0; i < 480; i++) {
            if ((i * 13) % 17 == 0) {
                rect(g, 12 + (i % 30) * 10, 13 + (i / 30) * 10, 2, 1, 0xff2c4c32);
            }
        }
        // The tail is drawn from the end back to index 0, so the head, drawn last, is on top of
        // any segment it overlaps.
        for (int i = a.tail.size() - 1; i >= 0; i--) {
            int p = a.tail.get(i);
            int x = 11 + (p % 30) * 10;
            int y = 11 + (p / 30) * 10;
            if (i == 0) {
                // The head is rotated toward its direction (dx, dy). The + π/2 accounts for the
                // SNAKE sprite facing up, as in rotate.
                rotate(g, SNAKE, x + 4, y + 4, (float) Math.atan2(a.dy, a.dx) + (float) Math.PI / 2f);
            } else {
                panel(g, x, y, 8, 8, 0xff5b984c);
                rect(g, x + 2, y + 2, 2, 1, LEAF);
            }
        }
        // The apple uses the same column and row mapping, but 1 pixel higher than the body cells
        // because its sprite is 7 rows tall.
        sprite(g, APPLE, 11 + (a.apple % 30) * 10, 10 + (a.apple / 30) * 10);
    }

    // ----- Beetle Barrage -----

    private static void beetles(ArcadeGames.Beetles a, ArcadeEngine.Canvas g) {
        // Mushrooms fill a 16 by 8 grid (128 slots) with 20 by 16 pixel cells, so slot 20 is drawn
        // at (85, 17).
        forest(g);
        rect(g, 0, 147, 320, 33, 0xff24362f);
        for (int i = 0; i < 128; i++) {
            if (a.mushrooms[i]) sprite(g, MUSHROOM, (i % 16) * 20 + 5, (i / 16) * 16 + 1);
        }
        for (ArcadeGames.Body b : a.bugs) {
            // All bugs share the same frame, switching every 5 ticks.
            center(g, BEETLE[(a.ticks / 5) & 1], b.x, b.y);
        }
        for (ArcadeGames.Body b : a.shots) {
            // Each shot is a 5-pixel cream streak with a 3-pixel copper base.
            rect(g, b.x, b.y, 1, 5, CREAM);
            rect(g, b.x - 1, b.y + 4, 3, 1, 0xffb77e4f);
        }
        center(g, GOLEM, a.px, 165);
    }

    // ----- Siege -----

    private static void siege(ArcadeGames.Siege a, ArcadeEngine.Canvas g) {
        // Enemy positions are relative to the formation: the shared shift and descent move the
        // whole group. Frames alternate every 8 ticks.
        stars(g, a.ticks);
        int frame = (a.ticks / 8) & 1;
        for (ArcadeGames.Body e : a.enemies) {
            // kind 0 draws a blaze, kinds 1 and 2 a skeleton, and any higher kind a creeper. The
            // -6, -5 offset roughly centers the 1.35-scaled sprite on the body position.
            Sprite[] mob = e.kind == 0 ? BLAZE : e.kind < 3 ? SKELETON : CREEPER;
            g.sprite(mob[frame], e.x + a.shift - 6, e.y + a.descent - 5, 1.35f);
        }
        for (ArcadeGames.Body b : a.shots) {
            // kind 0 shots are small paper balls; any other kind is a larger ember ball with a
            // copper trail above it.
            if (b.kind == 0) ball(g, b.x, b.y, 1, PAPER);
            else {
                ball(g, b.x, b.y, 2, EMBER);
                rect(g, b.x, b.y - 5, 1, 3, COPPER);
            }
        }
        for (int i = 0; i < 4; i++) {
            if (a.cover[i] > 0) {
                // Cover height is half of the remaining value, but never less than 2, so a cover
                // with value 1 still shows.
                int h = Math.max(2, a.cover[i] / 2);
                stone(g, 43 + i * 70, 137, 24, h, 0xff6c8064);
            }
        }
        center(g, GOLEM, a.px, 166);
        if (a.shieldTicks > 0) {
            // While the shield timer runs, two teal frames surround the golem.
            outline(g, (int) a.px - 10, 154, 21, 22, TEAL);
            outline(g, (int) a.px - 12, 157, 25, 15, 0xff356f77);
        }
        // The cooldown in ticks is shown as whole seconds rounded up at 20 ticks per second. A
        // cooldown of 21 gives 40 / 20 = 2, shown as "X 2s", and 20 gives "X 1s".
        g.text(a.shieldCooldown == 0 ? "X READY" : "X " + (a.shieldCooldown + 19) / 20 + "s", 5, 172, TEAL);
    }

    // ----- Void Drifter -----

    private static void drifter(ArcadeGames.Drifter a, ArcadeEngine.Canvas g) {
        stars(g, a.ticks);
        for (ArcadeGames.Body r : a.rocks) {
            // Rock size comes from kind, 4 pixels of radius per step. The upper half is drawn
            // lighter and the lower half darker, as in ball but with no middle band.
            int radius = r.kind * 4;
            for (int row = -radius; row <= radius; row++) {
                int half = (int) Math.sqrt(radius * radius - row * row);
                rect(g, r.x - half, r.y + row, half * 2 + 1, 1, row < 0 ? 0xff7c817a : 0xff555e5e);
            }
            rect(g, r.x - radius / 2, r.y - radius / 3, 3, 2, 0xff3e494b);
            rect(g, r.x + radius / 3, r.y + radius / 4, 2, 2, 0xffa0a08c);
        }
        for (ArcadeGames.Body b : a.shots) ball(g, b.x, b.y, 1, CREAM);
        // The ship heading is the engine's angle; + π/2 turns the up-facing sprite to point along
        // it.
        rotate(g, SHIP, a.x, a.y, a.angle + (float) Math.PI / 2f);
        // While UP is held, a flame is drawn 9 pixels behind the ship, opposite the heading,
        // flickering between cream and ember each tick.
        if (a.held(ArcadeEngine.UP)) {
            float ex = a.x - (float) Math.cos(a.angle) * 9;
            float ey = a.y - (float) Math.sin(a.angle) * 9;
            ball(g, ex, ey, 2, (a.ticks & 1) == 0 ? CREAM : EMBER);
        }
    }

    // ----- Minecart Dash -----

    private static void minecart(ArcadeGames.Minecart a, ArcadeEngine.Canvas g) {
        cave(g, a.ticks);
        for (int x = -30; x < 350; x += 24) {
            // The sleepers scroll left 3 pixels per tick and wrap every 24 pixels. Starting at
            // x=-30 and ending at 350 covers the edges while they scroll.
            int xx = x - (a.ticks * 3) % 24;
            crate(g, xx, 149, 19, 5, false);
        }
        rect(g, 0, 145, 320, 2, 0xffa6a9a1);
        rect(g, 0, 156, 320, 2, 0xff626d6e);
        for (ArcadeGames.Body b : a.obstacles) {
            // kind 0 is a low crate on the track, kind 1 a raised crate hung from a post above,
            // and any other kind a dark gap cut through the rails.
            if (b.kind == 0) {
                crate(g, (int) b.x, 128, 12, 17, false);
            } else if (b.kind == 1) {
                crate(g, (int) b.x, 107, 24, 20, false);
                rect(g, b.x + 3, 0, 2, 107, 0xff564a3c);
            } else {
                rect(g, b.x, 145, 34, 14, 0xff080f14);
                rect(g, b.x, 159, 34, 3, 0xff41546a);
            }
        }
        // The miner is not drawn while held(ArcadeEngine.DOWN). The cart still is.
        if (!a.held(ArcadeEngine.DOWN)) sprite(g, MINER, 48, a.y - 22);
        // The cart body and wheels follow a.y even while the miner is hidden.
        panel(g, 42, (int) a.y - 10, 22, 10, 0xff8b9392);
        rect(g, 44, a.y - 8, 18, 2, 0xffb1bab1);
        ball(g, 47, a.y + 2, 3, 0xff4c555b);
        ball(g, 60, a.y + 2, 3, 0xff4c555b);
        // The two wheel glints alternate every 2 ticks, in opposite phase, to suggest spinning.
        rect(g, 46, a.y + 2, 2, 1, a.ticks % 4 < 2 ? CREAM : STONE);
        rect(g, 59, a.y + 2, 2, 1, a.ticks % 4 < 2 ? STONE : CREAM);
    }

    // ----- Iceway Rally -----

    private static void rally(ArcadeGames.Rally a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff344c52);
        for (int x = 0; x < 320; x += 18) {
            // Snow columns are drawn only outside the road edges (x < 65 or x > 254), every 18
            // pixels.
            if (x < 65 || x > 254) {
                rect(g, x, 0, 8, 180, 0xff496368);
                for (int y = 0; y < 180; y += 23) rect(g, x, y, 3, 2, 0xffabc4bc);
            }
        }
        rect(g, 67, 0, 186, 180, 0xff263a43);
        rect(g, 66, 0, 2, 180, 0xffc0d5cb);
        rect(g, 252, 0, 2, 180, 0xffc0d5cb);
        for (int i = -1; i < 8; i++) for (int lane = 1; lane < 5; lane++) {
            // Lane dashes scroll down by ticks*speed wrapped to the 30-pixel pitch, so a higher
            // speed scrolls them faster. Starting at i = -1 fills the strip above the first dash.
            rect(g, 68 + lane * 36, i * 30 + a.ticks * a.speed % 30, 1, 10, 0xff819c9c);
        }
        for (ArcadeGames.Body b : a.traffic) {
            // Traffic of kind 1 is a fuel can; everything else is a red car. All are drawn at 1.35
            // scale, offset to sit on the body position.
            g.sprite(b.kind == 1 ? FUEL : RED_CAR, b.x - 7, b.y - 12, 1.35f);
        }
        g.sprite(CAR, a.x - 7, 138, 1.35f);
        // The flame under the player car shows only while UP is held.
        if (a.held(ArcadeEngine.UP)) rect(g, a.x - 2, 161, 4, 2, (a.ticks % 4 < 2) ? CREAM : COPPER);
        // Fuel is read against a maximum of 100.
        meter(g, (int) a.fuel, 100, 5, 10, 50, LEAF);
        g.text("FUEL", 5, 19, PAPER);
    }

    // ----- River Hopper -----

    private static void hopper(ArcadeGames.Hopper a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff365940);
        rect(g, 0, 6, 320, 76, WATER);
        // Ripples in the river band shift right by up to 8 pixels as ticks advance, in steps of 3
        // ticks.
        for (int y = 12; y < 82; y += 12) {
            for (int x = 0; x < 320; x += 27) rect(g, x + (a.ticks / 3) % 9, y, 10, 1, 0xff345d73);
        }
        rect(g, 0, 85, 320, 13, 0xff5a7744);
        rect(g, 0, 100, 320, 64, 0xff343a3a);
        for (int y = 100; y < 160; y += 16) for (int x = 3; x < 320; x += 24) {
            rect(g, x, y, 10, 1, 0xff6b7267);
        }
        // Rows 1 to 4 are road lanes at y = 166 - r*16 (row 1 at 150), each with cars every 96
        // pixels scrolled by offsets[r].
        for (int r = 1; r <= 4; r++) {
            for (int i = -2; i < 5; i++) {
                float x = i * 96 - a.offsets[r] % 96;
                g.sprite(CAR_SIDE, x, 166 - r * 16, 1.5f);
            }
        }
        // Rows 6 to 9 are river lanes whose logs are 160 pixels apart, 96 wide, and read offsets[r
        // - 1], meaning indexes 5 to 8. The i loop starts at -2 so scrolled logs still cover the
        // left edge.
        for (int r = 6; r <= 9; r++) {
            for (int i = -2; i < 4; i++) {
                float x = i * 160 - a.offsets[r - 1] % 160;
                float y = 166 - r * 16;
                panel(g, (int) x, (int) y, 96, 12, 0xff805c3d);
                for (int k = 8; k < 90; k += 17) g.line((int) x + k, (int) y + 5, (int) x + k + 10, (int) y + 5, 0xffb79159);
                ball(g, x + 3, y + 6, 4, 0xffaf905c);
            }
        }
        // Five goal pads 64 pixels apart along the top. A filled goal shows a frog.
        for (int i = 0; i < 5; i++) {
            panel(g, 8 + i * 64, 0, 42, 10, MOSS);
            if (a.goals[i]) g.sprite(FROG, 23 + i * 64, 1, 1f);
        }
        // The frog's column px and row come from the same 16-pixel lanes, so row 0 is the bank at
        // y=166.
        sprite(g, FROG, a.px * 16 + 2, 166 - a.row * 16);
    }

    // ----- Lantern Labyrinth -----

    private static void labyrinth(ArcadeGames.Labyrinth a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff122021);
        for (int i = 0; i < 220; i++) {
            // The board is 20 columns by 11 rows of 16-pixel cells. Value 1 is a wall, 2 a pellet,
            // and 3 a lantern whose flame alternates every 6 ticks.
            int x = (i % 20) * 16, y = (i / 20) * 16;
            int c = a.board[i];
            if (c == 1) stone(g, x + 1, y + 1, 14, 14, 0xff496b69);
            else if (c == 2) ball(g, x + 8, y + 8, 1, CREAM);
            else if (c == 3) {
                panel(g, x + 4, y + 3, 8, 10, COPPER);
                rect(g, x + 6, y + 5, 4, 5, a.ticks % 12 < 6 ? CREAM : 0xffd59a4b);
            }
        }
        person(g, a.px * 16 + 3, a.py * 16, a.ticks);
        for (ArcadeGames.Body b : a.ghosts) {
            // Ghost positions are in cell units (floats), scaled by 16 and centered in the cell.
            center(g, GHOST, b.x * 16f + 8, b.y * 16f + 8);
            // While power is above zero, every ghost gets a teal frame.
            if (a.power > 0) outline(g, (int) b.x * 16 + 2, (int) b.y * 16 + 1, 12, 13, TEAL);
        }
    }

    // ----- Deep Digger -----

    private static void digger(ArcadeGames.Digger a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff171d1c);
        for (int i = 0; i < 220; i++) {
            int x = (i % 20) * 16, y = (i / 20) * 16;
            // Cell values: 3 is solid rock and skips the dirt, any other positive value is dirt, 2
            // adds a gem, and 0 is an empty tunnel.
            int c = a.dirt[i];
            if (c == 3) { stone(g, x, y, 16, 16, 0xff758077); continue; }
            if (c > 0) {
                rect(g, x, y, 16, 16, 0xff71543b);
                g.line(x, y, x + 15, y, 0xff8d6945);
                rect(g, x + 3, y + 4, 2, 1, 0xffaa8053);
                rect(g, x + 11, y + 11, 2, 1, 0xff4a3b2e);
                if (c == 2) gem(g, x + 4, y + 4, TEAL);
            }
        }
        for (ArcadeGames.Body b : a.enemies) {
            // An enemy's age both enlarges it (scale 1 + age*0.13) and moves it up and left by age
            // pixels, so it grows outward from its cell.
            g.sprite(BEETLE[(a.ticks / 5) & 1], b.x * 16f + 2 - b.age, b.y * 16f + 3 - b.age, 1 + b.age * 0.13f);
        }
        sprite(g, MINER, a.px * 16 + 3, a.py * 16 + 1);
        // While held(ArcadeEngine.ACTION) a tool is drawn reaching into the cell to the right.
        if (a.held(ArcadeEngine.ACTION)) {
            g.line(a.px * 16 + 7, a.py * 16 + 8, a.px * 16 + 20, a.py * 16 + 8, COPPER);
            rect(g, a.px * 16 + 17, a.py * 16 + 5, 3, 6, CREAM);
        }
    }

    // ----- Gem Gardener -----

    private static void gardener(ArcadeGames.Gardener a, ArcadeEngine.Canvas g) {
        forest(g);
        // Each ledge is a float array read as x, y, and width; the turf is always 9 pixels tall.
        for (float[] p : a.ledges) grass(g, (int) p[0], (int) p[1], (int) p[2], 9);
        // All gems blink together between two teals every 12 ticks and are drawn centered on their
        // bodies.
        for (ArcadeGames.Body b : a.gems) gem(g, (int) b.x - 4, (int) b.y - 4, (a.ticks / 12) % 2 == 0 ? TEAL : 0xff69b8b2);
        for (ArcadeGames.Body b : a.bugs) center(g, BEETLE[(a.ticks / 5) & 1], b.x + 5, b.y + 5);
        // The exit door turns copper, with a cream knob, once the gem list is empty.
        panel(g, 12, 18, 12, 18, a.gems.isEmpty() ? COPPER : 0xff45504a);
        rect(g, 14, 20, 8, 15, 0xff1a2e27);
        if (a.gems.isEmpty()) rect(g, 20, 27, 2, 2, CREAM);
        person(g, a.x, a.y, a.ticks);
    }

    // ----- Barrel Ascent -----

    private static void barrel(ArcadeEngine.Canvas g, float cx, float cy, int tick) {
        // The barrel is a ball with two dark hoops. The cream stripe shifts between cx-2 and cx as
        // tick % 3 cycles, so barrels appear to roll.
        ball(g, cx, cy, 5, 0xff9b703f);
        rect(g, cx - 4, cy - 3, 8, 1, 0xff414b4a);
        rect(g, cx - 4, cy + 2, 8, 1, 0xff414b4a);
        rect(g, cx - 1 + (tick % 3) - 1, cy - 2, 1, 4, CREAM);
    }

    private static void barrels(ArcadeGames.Barrels a, ArcadeEngine.Canvas g) {
        cave(g, a.ticks);
        for (int i = 0; i < 5; i++) {
            // Five floors. Ladder i rises from floor i up to floor i+1, so its height floors[i] -
            // floors[i+1] is positive only when the higher floor has the smaller y.
            panel(g, 0, a.floors[i], 320, 4, 0xff785948);
            for (int x = 6; x < 320; x += 24) rect(g, x, a.floors[i] + 1, 2, 1, CREAM);
            if (i < 4) {
                int x = a.ladders[i];
                rect(g, x, a.floors[i + 1], 2, a.floors[i] - a.floors[i + 1], COPPER);
                rect(g, x + 10, a.floors[i + 1], 2, a.floors[i] - a.floors[i + 1], COPPER);
                // Rungs every 5 pixels, starting 3 pixels below the upper floor.
                for (int y = a.floors[i + 1] + 3; y < a.floors[i]; y += 5) rect(g, x + 2, y, 8, 1, CREAM);
            }
        }
        // Barrels get half the tick rate, which slows the rolling stripe.
        for (ArcadeGames.Body b : a.barrels) barrel(g, b.x, b.y, a.ticks / 2);
        person(g, a.x, a.y, a.ticks);
        panel(g, 290, 6, 15, 18, COPPER);
        rect(g, 293, 9, 9, 15, 0xff182725);
        rect(g, 299, 14, 2, 2, CREAM);
    }

    // ----- Moon Lander -----

    private static void lander(ArcadeGames.Lander a, ArcadeEngine.Canvas g) {
        stars(g, a.ticks);
        for (int x = 0; x < 320; x += 8) {
            // The ground is 8-pixel stone columns following a sine wave of amplitude 3 around
            // y=164.
            int y = 164 + (int) (Math.sin(x * 0.07) * 3);
            stone(g, x, y, 8, 20, 0xff5d686d);
        }
        panel(g, a.padX, 163, a.padW, 4, MOSS);
        g.text("LAND", a.padX + 3, 171, LEAF);
        rotate(g, LANDER, a.x, a.y, a.angle);
        // The flame shows when UP or ACTION is held and fuel remains. It sits 9 to 10 pixels under
        // the lander's base along its tilt, so at angle 0 it is straight below at (x, y + 10).
        if ((a.held(ArcadeEngine.UP) || a.held(ArcadeEngine.ACTION)) && a.fuel > 0) {
            float ex = a.x - (float) Math.sin(a.angle) * 9;
            float ey = a.y + (float) Math.cos(a.angle) * 10;
            ball(g, ex, ey, 2, a.ticks % 4 < 2 ? CREAM : EMBER);
        }
        meter(g, (int) a.fuel, 100, 5, 7, 60, CREAM);
        // Locale.ROOT fixes the decimal point to '.', so "DESCENT 1.5" looks the same under any
        // default locale.
        g.text("DESCENT " + String.format(Locale.ROOT, "%.1f", a.vy), 5, 16, PAPER);
    }

    // ----- Cave Wings -----

    private static void wings(ArcadeGames.Wings a, ArcadeEngine.Canvas g) {
        cave(g, a.ticks);
        for (ArcadeGames.Body b : a.gates) {
            // The gap shrinks by 2 pixels per stage from 64, with a floor of 38. Stage 5 gives 54,
            // and stage 13 or later gives 38.
            float gap = Math.max(38, 64 - a.stage * 2);
            // The upper pillar runs from the top to gap/2 above the gate center and the lower one
            // from gap/2 below to the screen bottom at 180, each with a moss lip.
            stone(g, (int) b.x, 0, 22, (int) (b.y - gap / 2), 0xff4d6566);
            stone(g, (int) b.x, (int) (b.y + gap / 2), 22, (int) (180 - b.y - gap / 2), 0xff4d6566);
            rect(g, b.x - 1, b.y - gap / 2 - 3, 24, 3, MOSS);
            rect(g, b.x - 1, b.y + gap / 2, 24, 3, MOSS);
        }
        // The bat stays at x=60 and only y changes. Its wings switch every 3 ticks, faster than
        // the walkers.
        center(g, BAT[(a.ticks / 3) & 1], 60, a.y);
    }

    // ----- Shield Command -----

    private static void shield(ArcadeGames.Shield a, ArcadeEngine.Canvas g) {
        stars(g, a.ticks);
        // Ground tiles every 16 pixels, their tops raised by 0 to 3 pixels through (x % 13) / 4.
        for (int x = 0; x < 320; x += 16) grass(g, x, 177 - (x % 13) / 4, 16, 8);
        for (ArcadeGames.Body m : a.missiles) {
            // A missile's trail runs from its position back 14 steps along its velocity, so faster
            // missiles leave longer trails.
            g.line((int) (m.x - m.vx * 14), (int) (m.y - m.vy * 14), (int) m.x, (int) m.y, 0xffab6849);
            ball(g, m.x, m.y, 1, EMBER);
        }
        for (ArcadeGames.Body b : a.interceptors) {
            rect(g, b.x, b.y, 1, 4, TEAL);
            ball(g, b.x, b.y, 1, PAPER);
        }
        for (ArcadeGames.Body b : a.bursts) {
            // A burst ring grows 2 pixels per tick of age up to 18, drawn as 30 dots 12 degrees
            // apart. It is cream before age 12 and copper after, with a paper core while age is
            // under 8.
            int r = Math.min(18, b.age * 2);
            for (int angle = 0; angle < 360; angle += 12) {
                double rad = Math.toRadians(angle);
                rect(g, b.x + (float) Math.cos(rad) * r, b.y + (float) Math.sin(rad) * r, 2, 2,
                        b.age < 12 ? CREAM : COPPER);
            }
            if (b.age < 8) ball(g, b.x, b.y, Math.max(1, r / 3), PAPER);
        }
        // Five cities 65 pixels apart. A destroyed city (false) leaves its slot empty.
        for (int i = 0; i < 5; i++) if (a.cities[i]) sprite(g, HOUSE, 24 + i * 65, 158);
        center(g, TOWER, 160, 173);
        int x = (int) a.aimX, y = (int) a.aimY;
        // Crosshair arms run from 3 to 7 pixels out, leaving the aim point itself clear.
        g.line(x - 7, y, x - 3, y, TEAL); g.line(x + 3, y, x + 7, y, TEAL);
        g.line(x, y - 7, x, y - 3, TEAL); g.line(x, y + 3, x, y + 7, TEAL);
        g.text("CHARGES " + a.ammunition, 5, 5, CREAM);
    }

    // ----- Redstone Defense -----

    private static void defense(ArcadeGames.Defense a, ArcadeEngine.Canvas g) {
        forest(g);
        for (int y = 0; y < 3; y++) {
            // Three horizontal paths, 51 pixels apart, with light edging every 17 pixels.
            rect(g, 0, 35 + y * 51, 320, 15, 0xff6b6048);
            for (int x = 0; x < 320; x += 17) rect(g, x, 39 + y * 51, 5, 1, 0xff9a8b63);
        }
        for (int i = 0; i < 18; i++) {
            // Tower slots form a grid of 6 columns and 3 rows with a 51-pixel pitch. Slot 8 sits
            // at x = 23 + 2*51 = 125, y = 13 + 51 = 64.
            int x = 23 + (i % 6) * 51;
            int y = 13 + (i / 6) * 51;
            if (a.towers[i] > 0) {
                g.sprite(TOWER, x + 1, y, 1.25f);
                // One cream dot per tower level, 4 pixels apart.
                for (int j = 0; j < a.towers[i]; j++) rect(g, x + 3 + j * 4, y + 18, 2, 2, CREAM);
                // A freshly fired tower shows a beam to the first live mob in range.
                if (a.cooldowns[i] > 14) for (ArcadeGames.Body b : a.mobs)
                    if (b.hp > 0 && ArcadeEngine.near(b.x, b.y, x + 7, y + 10, 60f)) {
                        g.line(x + 7, y + 6, (int) b.x, (int) b.y, EMBER);
                        break;
                    }
            } else {
                // An empty slot shows a stone base with a plus sign.
                stone(g, x, y + 7, 16, 9, 0xff43534b);
                rect(g, x + 7, y + 9, 2, 5, 0xff779377);
                rect(g, x + 5, y + 11, 6, 1, 0xff779377);
            }
        }
        for (ArcadeGames.Body b : a.mobs) {
            center(g, CREEPER[(a.ticks / 5) & 1], b.x, b.y);
            // The health bar's maximum is 2 + stage/2 in integer division, so stage 3 gives 3. It
            // is drawn 8 pixels above the mob.
            meter(g, b.hp, 2 + a.stage / 2, (int) b.x - 5, (int) b.y - 8, 10, EMBER);
        }
        // The cursor reuses the slot grid mapping, 16 by 19 to cover the tower sprite.
        selection(g, 23 + a.cx * 51, 13 + a.cy * 51, 16, 19, a.ticks);
        g.text("ENERGY " + a.energy, 5, 168, CREAM);
    }

    // ----- Tankworks -----

    private static void tanks(ArcadeGames.Tanks a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff27322e);
        for (int x = 0; x < 320; x += 16) for (int y = 0; y < 180; y += 16) {
            rect(g, x + 2, y + 5, 2, 1, 0xff3f4940); rect(g, x + 10, y + 12, 1, 2, 0xff1c2827);
        }
        // Walls are a 10 by 8 grid of 32 by 22 pixel blocks. Index 13 is drawn at (96, 22).
        for (int i = 0; i < 80; i++) if (a.walls[i]) stone(g, (i % 10) * 32, (i / 10) * 22, 31, 21, 0xff6b7469);
        for (ArcadeGames.Body e : a.enemies) {
            // Enemy tanks always turn to face the player, using atan2 from the enemy to the player
            // plus π/2 for the up-facing sprite.
            rotate(g, ENEMY_TANK, e.x, e.y, (float) Math.atan2(a.y - e.y, a.x - e.x) + (float) Math.PI / 2f);
        }
        for (ArcadeGames.Body b : a.shots) {
            ball(g, b.x, b.y, 1, b.kind == 0 ? CREAM : EMBER);
            // A one-pixel copper trail is drawn one velocity step behind each shot.
            rect(g, b.x - b.vx, b.y - b.vy, 1, 1, COPPER);
        }
        // The player's face code picks a quarter turn of the up-facing sprite: 0 turns it to the
        // left, 1 to the right, 2 leaves it facing up, and any other value turns it to face down.
        rotate(g, TANK, a.x, a.y,
                a.face == 0 ? -1.5707964f : a.face == 1 ? 1.5707964f : a.face == 2 ? 0f : (float) Math.PI);
    }

    // ----- Deepwater Patrol -----

    private static void submarine(ArcadeGames.Submarine a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff152f41);
        rect(g, 0, 0, 320, 24, 0xff315e70);
        // Surface foam shifts right by up to 6 pixels as ticks advance.
        for (int x = 0; x < 320; x += 17) rect(g, x + a.ticks / 3 % 7, 24, 10, 1, TEAL);
        for (int i = 0; i < 15; i++) {
            int x = (i * 37 + 10) % 320;
            // Bubbles rise through the screen as ticks/2 increases and wrap every 180 pixels.
            int y = (i * 53 + a.ticks / 2) % 180;
            outline(g, x, y, 2, 3, 0xff315568);
        }
        for (int x = 0; x < 320; x += 12) {
            rect(g, x, 176 - (x % 7), 12, 7, 0xff334d49);
            // Every third seabed tile (x divisible by 36) grows a column of weed.
            if (x % 36 == 0) for (int y = 160; y < 178; y += 4) rect(g, x + 2 + y % 3, y, 2, 4, MOSS);
        }
        for (ArcadeGames.Body b : a.hazards) {
            // kind 1 hazards are enemy subs drawn at 1.1 scale; any other kind is a centered mine.
            if (b.kind == 1) g.sprite(ENEMY_SUB, b.x - 12, b.y - 5, 1.1f);
            else center(g, MINE, b.x, b.y);
        }
        for (ArcadeGames.Body t : a.torpedoes) {
            panel(g, (int) t.x, (int) t.y - 1, 7, 3, CREAM);
            rect(g, t.x - 3, t.y, 2, 1, TEAL);
        }
        center(g, SUB, a.x, a.y);
        meter(g, (int) a.oxygen, 100, 5, 5, 75, LEAF);
    }

    // ----- Bomber -----

    private static void bomber(ArcadeGames.Bomber a, ArcadeEngine.Canvas g) {
        cave(g, a.ticks);
        // The arena is 15 columns by 11 rows of 16-pixel cells, starting at x=40. Cell values: 1
        // is a stone pillar, 2 a breakable crate, and 3 the exit, which turns moss once no enemies
        // remain.
        for (int i = 0; i < 165; i++) {
            int x = 40 + (i % 15) * 16;
            int y = 2 + (i / 15) * 16;
            int c = a.map[i];
            rect(g, x, y, 16, 16, 0xff29322c);
            if (c == 1) stone(g, x, y, 15, 15, 0xff5a706a);
            if (c == 2) crate(g, x, y, 15, 15, false);
            if (c == 3) {
                panel(g, x + 2, y + 2, 12, 13, a.enemies.isEmpty() ? MOSS : 0xff41697c);
                rect(g, x + 5, y + 4, 6, 11, 0xff111d20);
            }
        }
        for (ArcadeGames.Body b : a.bombs) {
            // Bombs, flames and enemies use cell coordinates mapped to cell centers: 48 + x*16, 10
            // + y*16.
            center(g, BOMB, 48 + b.x * 16f, 10 + b.y * 16f);
            // The fuse spark blinks on for 3 ticks out of every 6 of the bomb's own age.
            if (b.age % 6 < 3) rect(g, 49 + b.x * 16f, 4 + b.y * 16f, 2, 2, CREAM);
        }
        for (ArcadeGames.Body f : a.flames) {
            ball(g, 48 + f.x * 16f, 10 + f.y * 16f, 6, EMBER);
            // The flame core alternates cream and copper each tick inside a fixed ember ball.
            ball(g, 48 + f.x * 16f, 10 + f.y * 16f, 3, (a.ticks & 1) == 0 ? CREAM : COPPER);
        }
        for (ArcadeGames.Body e : a.enemies) {
            center(g, BEETLE[(a.ticks / 4) & 1], 48 + e.x * 16f, 10 + e.y * 16f);
        }
        person(g, 44 + a.px * 16, 3 + a.py * 16, a.ticks);
    }

    // ----- Crate Keeper -----

    private static void crates(ArcadeGames.Crates a, ArcadeEngine.Canvas g) {
        cave(g, a.ticks);
        for (int i = 0; i < 96; i++) {
            // The level is 12 columns by 8 rows of 16 by 18 pixel cells, starting at x=64. In the
            // floor array, '#' is a wall and '.' a goal; any other character is plain floor.
            int x = 64 + (i % 12) * 16;
            int y = 16 + (i / 12) * 18;
            if (a.floor[i] == '#') stone(g, x, y, 15, 17, 0xff5d6e68);
            else {
                panel(g, x, y, 15, 17, 0xff343e35);
                if (a.floor[i] == '.') {
                    outline(g, x + 4, y + 5, 7, 7, CREAM);
                    rect(g, x + 6, y + 7, 3, 3, 0xff776c42);
                }
            }
            // A crate on a goal square is drawn in its ready (moss) color.
            if (a.crates[i]) crate(g, x + 1, y + 2, 13, 13, a.floor[i] == '.');
        }
        person(g, 67 + a.px * 16, 18 + a.py * 18, a.ticks);
        g.text("MOVES " + a.moves, 65, 165, CREAM);
    }

    // ----- Shared falling-block grid (Foundry + Columns) -----

    private static void fallingGrid(ArcadeGames.Falling a, ArcadeEngine.Canvas g) {
        cave(g, a.ticks);
        // The well is centered horizontally: 10 columns give x = (320 - 100) / 2 = 110, and 8
        // columns give 120. The foundry and columns renderers draw their pieces at these same
        // fixed offsets.
        int x = (320 - a.cols * 10) / 2;
        panel(g, x - 3, 8, a.cols * 10 + 6, a.rows * 10 + 8, 0xff5e726a);
        rect(g, x, 12, a.cols * 10, a.rows * 10, 0xff132320);
        for (int yy = 0; yy < a.rows; yy++) for (int xx = 0; xx < a.cols; xx++) {
            rect(g, x + xx * 10, 12 + yy * 10, 9, 9, 0xff192b25);
            // Cells are stored row by row, xx + yy*cols. Only positive values draw a block.
            if (a.grid[xx + yy * a.cols] > 0) block(g, x + xx * 10, 12 + yy * 10, a.grid[xx + yy * a.cols]);
        }
    }

    private static void block(ArcadeEngine.Canvas g, int x, int y, int color) {
        // Cell values above 7 are clamped to the last JEWELS entry so they never index past the
        // table.
        panel(g, x, y, 9, 9, JEWELS[Math.min(7, color)]);
        rect(g, x + 3, y + 3, 3, 3, shade(JEWELS[Math.min(7, color)], 0.85f));
    }

    // ----- Foundry -----

    private static void foundry(ArcadeGames.Foundry a, ArcadeEngine.Canvas g) {
        fallingGrid(a, g);
        for (int i = 0; i < 4; i++) {
            // Each of the four cells is offset from the pivot (px, py) by the shape's rotated cell
            // offsets.
            int x = a.px + a.cellX(i, a.rotation);
            int y = a.py + a.cellY(i, a.rotation);
            // Cells still above the well (y < 0) are skipped. The piece color is shape + 1, so
            // shape 0 avoids color 0, which the grid treats as empty.
            if (y >= 0) block(g, 110 + x * 10, 12 + y * 10, a.shape + 1);
        }
        g.text("NEXT", 228, 20, CREAM);
        panel(g, 226, 31, 46, 43, 0xff35483d);
        // The preview reads the next shape's unrotated offsets as x, y pairs from SHAPES, so the
        // four cells use indexes 0 to 7.
        for (int i = 0; i < 4; i++) block(g, 230 + ArcadeGames.Foundry.SHAPES[a.nextShape][i * 2] * 10,
                35 + ArcadeGames.Foundry.SHAPES[a.nextShape][i * 2 + 1] * 10, a.nextShape + 1);
        g.text("ROWS =", 228, 91, PAPER);
        g.text("POINTS", 228, 102, LEAF);
    }

    // ----- Columns -----

    private static void columns(ArcadeGames.Columns a, ArcadeEngine.Canvas g) {
        fallingGrid(a, g);
        for (int i = 0; i < 3; i++) {
            // The falling piece is three gems stacked from py down; any part still above the well
            // is skipped.
            if (a.py + i >= 0) gem(g, 120 + a.px * 10, 12 + (a.py + i) * 10, JEWELS[a.piece[i]]);
        }
        // Locked cells are drawn again as gem sprites over the blocks from fallingGrid, using 8
        // columns to match the 120 offset.
        for (int i = 0; i < a.grid.length; i++) if (a.grid[i] > 0) gem(g, 120 + (i % 8) * 10, 12 + (i / 8) * 10, JEWELS[a.grid[i]]);
        g.text("MATCH 3+", 222, 25, CREAM);
        // Three sample gems in a row illustrate the three-of-a-kind rule.
        gem(g, 232, 45, TEAL); gem(g, 241, 45, TEAL); gem(g, 250, 45, TEAL);
        g.text("ACROSS", 222, 69, PAPER); g.text("DOWN", 222, 82, PAPER); g.text("DIAGONAL", 222, 95, PAPER);
    }

    // ----- Bubbles -----

    private static void bubbles(ArcadeGames.Bubbles a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff142a2d);
        for (int y = 10; y < 180; y += 23) for (int x = 0; x < 320; x += 31) rect(g, x + y % 3 * 7, y, 8, 1, 0xff203b3b);
        panel(g, 50, 0, 5, 155, 0xff6a7d70); panel(g, 265, 0, 5, 155, 0xff6a7d70);
        // gx and gy give each cell's pixel center. Cell values index JEWELS directly, so they must
        // stay within 1 to 7.
        for (int i = 0; i < a.grid.length; i++) if (a.grid[i] > 0) ball(g, a.gx(i), a.gy(i), 6, JEWELS[a.grid[i]]);
        // The aim line runs 24 pixels from the launcher at (160, 165) along angle.
        g.line(160, 165, (int) (160 + Math.cos(a.angle) * 24), (int) (165 + Math.sin(a.angle) * 24), CREAM);
        panel(g, 148, 169, 24, 7, 0xff718d7a);
        ball(g, 160, 165, 5, JEWELS[a.color]);
        // A bubble in flight is drawn only while shot is set, using its kind as the color index.
        if (a.shot != null) ball(g, a.shot.x, a.shot.y, 6, JEWELS[a.shot.kind]);
    }

    // ----- Match -----

    private static void match(ArcadeGames.Match a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff202e29);
        panel(g, 81, 7, 154, 154, 0xff5b705d);
        for (int i = 0; i < 64; i++) {
            // An 8 by 8 board with an 18-pixel pitch. Cell 10 is drawn at (122, 30).
            int x = 86 + (i % 8) * 18;
            int y = 12 + (i / 8) * 18;
            panel(g, x, y, 16, 16, 0xff233f36);
            // Grid values index JEWEL_SPRITES directly, drawn at 1.4 scale, so they must stay
            // within 0 to 7.
            g.sprite(JEWEL_SPRITES[a.grid[i]], x + 2, y + 1, 1.4f);
        }
        selection(g, 86 + a.cx * 18, 12 + a.cy * 18, 16, 16, a.ticks);
        // The picked cell gets a teal frame while selected holds a cell index; a negative value
        // means nothing is picked.
        if (a.selected >= 0) outline(g, 88 + (a.selected % 8) * 18, 14 + (a.selected / 8) * 18, 12, 12, TEAL);
        // The meter measures time against 2400 ticks, which the label shows as 120 seconds.
        meter(g, a.time, 2400, 86, 164, 142, LEAF);
        g.text("TIME " + a.time / 20, 5, 10, CREAM);
    }

    // ----- Rune Pairs -----

    private static void pairs(ArcadeGames.Pairs a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff26312b);
        // Card values index this 12-sprite table and also name the card by letter, so value 2
        // shows the third sprite with the letter 'C'.
        Sprite[] runes = {CREEPER[0], SKELETON[0], BLAZE[0], FROG, APPLE, SLIME, GEM, BEETLE[0], MINE, BOMB, LANDER, BAT[0]};
        for (int i = 0; i < 24; i++) {
            int x = 64 + (i % 6) * 32;
            int y = 13 + (i / 6) * 35;
            // A card shows its face when it is cleared or is one of the two cards currently
            // flipped.
            boolean open = a.cleared[i] || i == a.first || i == a.second;
            panel(g, x, y, 28, 31, open ? 0xffb6aa80 : 0xff49695c);
            outline(g, x + 3, y + 3, 22, 25, open ? 0xffe3d4a3 : 0xff82987b);
            if (open) {
                Sprite s = runes[a.cards[i]];
                center(g, s, x + 14, y + 14);
                g.text("" + (char) ('A' + a.cards[i]), x + 12, y + 23, INK);
            } else for (int yy = 0; yy < 4; yy++) for (int xx = 0; xx < 3; xx++) {
                rect(g, x + 6 + xx * 6, y + 6 + yy * 5, 3, 3, (xx + yy) % 2 == 0 ? 0xffbbaa67 : 0xff2e4d44);
            }
        }
        selection(g, 64 + a.cx * 32, 13 + a.cy * 35, 28, 31, a.ticks);
        g.text("ROOM " + a.stage + "   TIME " + a.time / 20, 65, 162, CREAM);
    }

    // ----- Note Rails -----

    private static void notes(ArcadeGames.Notes a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff172324);
        int[] colors = {TEAL, 0xffad7fa6, LEAF, EMBER};
        for (int lane = 0; lane < 4; lane++) {
            panel(g, 70 + lane * 46, 0, 42, 180, 0xff293c36);
            // Lane lines scroll down 2 pixels per tick and wrap every 18 pixels.
            for (int y = 0; y < 180; y += 18) rect(g, 73 + lane * 46, y + a.ticks * 2 % 18, 36, 1, 0xff334b41);
            g.text(new String[]{"LEFT", "UP", "DOWN", "RIGHT"}[lane], 72 + lane * 46, 168, PAPER);
            outline(g, 78 + lane * 46, 140, 26, 13, colors[lane]);
        }
        // The cream bar at y=146 crosses the middle of the lane targets.
        rect(g, 69, 146, 183, 2, CREAM);
        for (ArcadeGames.Body b : a.notes) {
            // A note's x holds its lane index 0 to 3, which picks the lane's column, color and
            // arrow.
            int lane = (int) b.x;
            panel(g, 78 + lane * 46, (int) b.y, 26, 9, colors[lane]);
            // Arrows alternate between the two NOTES colors by lane parity and turn by lane: lane
            // 0 a quarter turn counter-clockwise, lane 1 unrotated, lane 2 a half turn, and lane 3
            // a quarter turn clockwise.
            rotate(g, NOTES[lane % 2], 91 + lane * 46, b.y + 4,
                    lane == 0 ? -1.5707964f : lane == 1 ? 0 : lane == 2 ? (float) Math.PI : 1.5707964f);
        }
        g.text("CHAIN", 5, 12, CREAM); g.text("" + a.combo, 5, 25, LEAF);
    }

    // ----- Burrow Bonk -----

    private static void bonk(ArcadeGames.Bonk a, ArcadeEngine.Canvas g) {
        forest(g);
        for (int i = 0; i < 9; i++) {
            // Nine burrows in a 3 by 3 grid, 59 pixels apart horizontally and 47 vertically.
            int x = 79 + (i % 3) * 59;
            int y = 23 + (i / 3) * 47;
            panel(g, x, y + 15, 44, 15, 0xff6d573c);
            rect(g, x + 3, y + 18, 38, 9, 0xff101d17);
            grass(g, x - 2, y + 28, 48, 4);
            if (a.holes[i] > 0) {
                // A hole value of 1 shows a red beetle at double scale. Any higher value shows a
                // creeper with a cream and copper cap on top.
                if (a.holes[i] == 1) g.sprite(RED_BEETLE[(a.ticks / 4) & 1], x + 12, y + 3, 2f);
                else {
                    g.sprite(CREEPER[(a.ticks / 6) & 1], x + 14, y + 3, 1.8f);
                    rect(g, x + 7, y + 1, 30, 4, CREAM);
                    rect(g, x + 14, y - 3, 16, 5, COPPER);
                }
            }
        }
        // The cursor uses the burrow grid mapping with cx, cy in 0 to 2.
        selection(g, 79 + a.cx * 59, 23 + a.cy * 47, 44, 30, a.ticks);
        g.text("TIME " + a.time / 20 + "   CHAIN " + a.combo, 80, 169, CREAM);
    }

    // ----- Glow Cycles -----

    private static void cycles(ArcadeGames.Cycles a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff101d22);
        for (int x = 0; x < 320; x += 16) g.line(x, 0, x, 180, 0xff1c2c30);
        for (int y = 0; y < 180; y += 16) g.line(0, y, 320, y, 0xff1c2c30);
        // The trail is a 40-column grid of 8-pixel cells. Value 1 is the player's trail in teal;
        // any other positive value uses ember.
        for (int i = 0; i < a.trail.length; i++) if (a.trail[i] > 0) {
            int x = (i % 40) * 8, y = (i / 40) * 8;
            int c = a.trail[i] == 1 ? TEAL : EMBER;
            rect(g, x, y, 7, 7, shade(c, 0.5f));
            rect(g, x + 2, y + 2, 3, 3, c);
        }
        // Both bikes are rotated toward their travel direction with the same + π/2 correction as
        // rotate's other callers.
        rotate(g, BIKE, a.px * 8 + 3, a.py * 8 + 3, (float) Math.atan2(a.dy, a.dx) + 1.5707964f);
        rotate(g, BIKE, a.ax * 8 + 3, a.ay * 8 + 3, (float) Math.atan2(a.ady, a.adx) + 1.5707964f);
    }

    // ----- Circuit Weaver -----

    private static void pipes(ArcadeGames.Pipes a, ArcadeEngine.Canvas g) {
        rect(g, 0, 0, 320, 180, 0xff1e2e2a);
        for (int i = 0; i < 48; i++) {
            // Tiles form an 8 by 6 grid with a 24 by 25 pixel pitch.
            int x = 64 + (i % 8) * 24, y = 10 + (i / 8) * 25;
            panel(g, x, y, 22, 23, 0xff384c3e);
            int c = a.connected[i] ? TEAL : COPPER;
            int v = a.tiles[i];
            // Tiles connected to the network are drawn in teal, the others in copper.
            rect(g, x + 7, y + 7, 8, 8, shade(c, 0.55f));
            // Each tile value is a bitmask of pipe arms: 1 reaches the top edge, 2 the right, 4
            // the bottom and 8 the left. Value 5 is a vertical straight and 6 an elbow joining
            // right and bottom.
            if ((v & 1) != 0) { rect(g, x + 8, y, 6, 12, shade(c, 0.6f)); rect(g, x + 9, y, 3, 12, c); rect(g, x + 9, y + 2, 3, 1, shade(c, 1.35f)); }
            if ((v & 2) != 0) { rect(g, x + 10, y + 8, 12, 6, shade(c, 0.6f)); rect(g, x + 10, y + 9, 12, 3, c); }
            if ((v & 4) != 0) { rect(g, x + 8, y + 10, 6, 13, shade(c, 0.6f)); rect(g, x + 9, y + 10, 3, 13, c); }
            if ((v & 8) != 0) { rect(g, x, y + 8, 12, 6, shade(c, 0.6f)); rect(g, x, y + 9, 12, 3, c); }
            rect(g, x + 9, y + 9, 3, 3, shade(c, 1.3f));
            // On connected tiles a spark flashes for 2 of every 8 steps, each step 3 ticks long.
            // Adding i shifts the phase by tile, so the flashes ripple across the board.
            if (a.connected[i] && (a.ticks / 3 + i) % 8 < 2) rect(g, x + 10, y + 10, 2, 2, PAPER);
        }
        selection(g, 64 + a.cx * 24, 10 + a.cy * 25, 22, 23, a.ticks);
        g.text("IN >", 25, 19, TEAL); g.text("> OUT", 258, 145, CREAM);
        // The meter measures time against 1800 ticks.
        meter(g, a.time, 1800, 64, 169, 190, LEAF);
    }
}
