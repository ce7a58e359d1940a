package com.evvelio.client.arcade;

import java.util.ArrayList;
import java.util.List;

/**
 * Mob, projectile and effect sprites as palette pixel art, written as ASCII
 * rows with one character per pixel.
 *
 * <p>A sprite is a list of {@link Run}s: horizontal spans of one palette colour
 * on one row.
 */
public final class Sprites {

    private Sprites() {}

    /** A horizontal span of a single colour: columns [x, x+len) on row y. */
    public record Run(int x, int y, int len, int argb) {}

    /** Builds a sprite from ASCII rows; the width is that of the longest row. */
    public record Sprite(int w, int h, List<Run> runs) {
        /**
         * Runs split wherever the character changes, not the colour, so two letters with the same
         * colour give two adjacent runs. Rows may differ in length, and the cells a shorter row
         * lacks stay transparent. No rows gives a 0x0 sprite with no runs, and a null row throws.
         */
        public static Sprite of(String... rows) {
            List<Run> runs = new ArrayList<>();
            int w = 0;
            for (int y = 0; y < rows.length; y++) {
                String r = rows[y];
                w = Math.max(w, r.length());
                int x = 0;
                while (x < r.length()) {
                    int col = color(r.charAt(x));
                    int start = x;
                    while (x < r.length() && r.charAt(x) == r.charAt(start)) x++;
                    // Transparent spans are consumed but emit no run, so drawing only touches
                    // opaque pixels.
                    if (col != 0) runs.add(new Run(start, y, x - start, col));
                }
            }
            // copyOf gives an unmodifiable list, so one holder of a shared sprite cannot change
            // its runs.
            return new Sprite(w, rows.length, List.copyOf(runs));
        }
    }

    /** Per-character legend. Any character not listed (e.g. '.') is transparent. */
    public static int color(char ch) {
        // Every listed colour has a full alpha byte and is therefore non-zero, which lets 0 serve
        // as the transparent marker. Matching is case-sensitive, so 'G' and 'g' are different
        // colours.
        return switch (ch) {
            // creeper
            case 'G' -> 0xFF5DBB4A; // green
            case 'g' -> 0xFF3B8A30; // green shadow
            case 'L' -> 0xFF9BE57F; // green light
            case 'K' -> 0xFF0E140E; // face
            // skeleton
            case 'W' -> 0xFFE8E8DE; // bone
            case 'w' -> 0xFFB2B2A6; // bone shadow
            case 'D' -> 0xFF35353A; // dark
            // blaze
            case 'Y' -> 0xFFFFD84A; // hot
            case 'O' -> 0xFFF08A1C; // hotter
            case 'R' -> 0xFFB0480E; // hot shadow
            // golem
            case 'U' -> 0xFFE58C1E; // pumpkin
            case 'u' -> 0xFFA65A12; // pumpkin shadow
            case 'S' -> 0xFFF6FAFF; // snow
            case 's' -> 0xFFC4D2E2; // snow shadow
            case 'B' -> 0xFF7A5230; // wood
            case 'P' -> 0xFF5A78B8; // phantom
            case 'p' -> 0xFF33467A; // phantom shadow
            case 'E' -> 0xFFA8FF5A; // glow eye
            default -> 0;
        };
    }

    /* Mob frames: two animation frames per mob. */

    public static final Sprite[] CREEPER = {
            Sprite.of(
                    "GLGGGGLG",
                    "GKKGGKKG",
                    "GKKGgKKG",
                    "GgGKKGGG",
                    "GGKKKKGg",
                    "GGKGGKGG",
                    "gGGGGGGg",
                    ".GG..GG.",
                    "GG....GG"),
            Sprite.of(
                    "GLGGGGLG",
                    "GKKGGKKG",
                    "GKKGgKKG",
                    "GgGKKGGG",
                    "GGKKKKGg",
                    "GGKGGKGG",
                    "gGGGGGGg",
                    ".GG..GG.",
                    ".GG..GG.")
    };

    /**
     * The two frames differ only in the bottom two rows, so the body stays still while the legs
     * alternate.
     */
    public static final Sprite[] SKELETON = {
            Sprite.of(
                    ".wWWWWw.",
                    "WWWWWWWW",
                    "WDDWWDDW",
                    "WDDWWDDW",
                    "WWWDDWWW",
                    ".WDWWDW.",
                    "..wWWw..",
                    ".W.WW.W.",
                    "W..WW..W"),
            Sprite.of(
                    ".wWWWWw.",
                    "WWWWWWWW",
                    "WDDWWDDW",
                    "WDDWWDDW",
                    "WWWDDWWW",
                    ".WDWWDW.",
                    "..wWWw..",
                    "W..WW..W",
                    ".W.WW.W.")
    };

    public static final Sprite[] BLAZE = {
            Sprite.of(
                    ".YYYYYY.",
                    "YOYYYYOY",
                    "YKKYYKKY",
                    "YYYOOYYY",
                    "YOYRRYOY",
                    ".YYYYYY.",
                    "O.O..O.O",
                    ".O.OO.O.",
                    "O..O..O."),
            Sprite.of(
                    ".YYYYYY.",
                    "YOYYYYOY",
                    "YKKYYKKY",
                    "YYYOOYYY",
                    "YOYRRYOY",
                    ".YYYYYY.",
                    ".O.OO.O.",
                    "O.O..O.O",
                    ".O..O..O")
    };

    /** Frames for a mob by invader row: row 0 blazes, rows 1-2 skeletons,
        the rest creepers. */
    public static Sprite[] invader(int row) {
        // A negative row takes the skeleton branch, since it is not 0 but is below 3.
        return row == 0 ? BLAZE : row < 3 ? SKELETON : CREEPER;
    }

    /**
     * The second frame's two blank top rows emit no runs but still count in the height. Both
     * frames are therefore 16x6 and stay aligned when swapped.
     */
    public static final Sprite[] PHANTOM = {
            Sprite.of(
                    "PP............PP",
                    ".PPP........PPP.",
                    "..pPPPPPPPPPPp..",
                    "...PPEPPPPEPP...",
                    "....pPPPPPPp....",
                    "......pPPp......"),
            Sprite.of(
                    "................",
                    "................",
                    "PPPpPPPPPPPPpPPP",
                    ".pPPPEPPPPEPPPp.",
                    "....pPPPPPPp....",
                    "......pPPp......")
    };

    /** The snow golem: pumpkin head over a snow body with stick arms. */
    public static final Sprite GOLEM = Sprite.of(
            "...UUUUU...",
            "..UUUUUUU..",
            "..UKUUUKU..",
            "..UUUUUUU..",
            "..UKKKKKU..",
            "...uuuuu...",
            "B..SSSSS..B",
            ".BSSSSSSSB.",
            "..SSSSSSS..",
            ".SSSSSSSSS.");

    /** The golem's pumpkin head on its own. */
    public static final Sprite HEAD = Sprite.of(
            ".UUUUU.",
            "UUUUUUU",
            "UKUUUKU",
            "UUUUUUU",
            "UKKKKKU",
            ".uuuuu.");

    /** A two-frame burst. */
    public static final Sprite[] BURST = {
            Sprite.of(
                    "O...Y...O",
                    ".O..Y..O.",
                    "..O.Y.O..",
                    "YYY...YYY",
                    "..O.Y.O..",
                    ".O..Y..O.",
                    "O...Y...O"),
            Sprite.of(
                    ".O.....O.",
                    "O..Y.Y..O",
                    "..Y...Y..",
                    ".Y.....Y.",
                    "..Y...Y..",
                    "O..Y.Y..O",
                    ".O.....O.")
    };

    /** The golem breaking apart, two frames. */
    public static final Sprite[] GOLEM_HIT = {
            Sprite.of(
                    "..U..S..U..",
                    "U..UUSUU..U",
                    ".UUKU.UKUU.",
                    "..UU.O.UU..",
                    "S.S.OYO.S.S",
                    ".SSS.O.SSS.",
                    "S.SSS.SSS.S",
                    ".SSSSSSSSS."),
            Sprite.of(
                    "S....U....S",
                    "..U.....U..",
                    "U...O.O...U",
                    "..S..Y..S..",
                    ".S..YOY..S.",
                    "S...S.S...S",
                    ".SS.S.S.SS.",
                    ".SSSSSSSSS.")
    };

    /** Snowball projectile. */
    public static final Sprite SNOWBALL = Sprite.of("SS", "Ss", "ss");

    /** Arrow projectile. */
    public static final Sprite ARROW = Sprite.of(
            "W", "B", "B", "B", "B", "D");

    /** Fireball frames. */
    public static final Sprite[] FIREBALL = {
            Sprite.of(".O.", "OYO", ".O."),
            Sprite.of("O.O", ".Y.", "O.O")
    };

    /** Spark frames. */
    public static final Sprite[] SPARK = {
            Sprite.of("L..", ".L.", "..L", ".L.", "L.."),
            Sprite.of("..L", ".L.", "L..", ".L.", "..L")
    };

    /** Bunker shape mask: 'X' marks a solid cell, '.' an empty one. */
    public static final String[] BUNKER = {
            "....XXXXXXXXXXXXXX....",
            "...XXXXXXXXXXXXXXXX...",
            "..XXXXXXXXXXXXXXXXXX..",
            ".XXXXXXXXXXXXXXXXXXXX.",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXXXXXXXXXXXXXXXX",
            "XXXXXXXX......XXXXXXXX",
            "XXXXXXX........XXXXXXX",
            "XXXXXX..........XXXXXX",
            "XXXXXX..........XXXXXX"
    };

    /** Deterministic per-pixel cobblestone shading: a hash picks one of three
        stone greys or an occasional moss pixel; every fourth row and a
        staggered column every seven form the mortar seams. */
    public static int cobble(int x, int y) {
        // Integer overflow wraps in Java, so these multiplications mix the bits without any error;
        // x = y = 0 gives h = 0.
        int h = x * 73856093 ^ y * 19349663;
        h ^= h >>> 13;
        h *= 0x5bd1e995;
        h ^= h >>> 15;
        // k is the low four bits, 0 to 15. A value of 0 gives moss (1 in 16), and the bands 1-5,
        // 6-10 and 11-15 each pick one grey (5 in 16 each). The origin always has h = 0, so it is
        // always moss.
        int k = h & 15;
        // Moss is tested before the seam, so it can land on mortar lines too.
        if (k == 0) return 0xFF5E7A44; // moss
        // Each band of four rows shifts the seam column by 3. In rows 4-7, seams fall where x is
        // 4, 11, 18 and so on. For negative y, y % 4 is never 3, so no horizontal seams form
        // there.
        boolean seam = (x + (y / 4) * 3) % 7 == 0 || y % 4 == 3;
        if (seam) return 0xFF5E5E62; // mortar
        return k < 6 ? 0xFF8C8C8E : k < 11 ? 0xFF7B7B7E : 0xFF9E9EA0;
    }
}
