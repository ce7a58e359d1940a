/*
 * Procedurally animates every machine's display face and its table-top props, rebuilding each
 * frame only from the snapshot's clocks (t, busyAge), its busy and inUse flags and its per-machine
 * rand values, with no state kept between frames. screen and felt first let ArcadeAttract or
 * CasinoAttract claim a machine, then choose a painter by the machine's game id. props does the
 * same for the 3D felt-height dressing. Pseudo-random outcomes come from hash(round, index), which
 * returns the same value for the same pair, so a round number cut from the clock fixes mines,
 * draws, cards and shuffles for that whole round; openRank turns those values into a reveal order.
 * The 3D helpers push and pop the Canvas pose stack and leave it balanced.
 */
package com.evvelio.client.render;

import com.mojang.math.Axis;
import com.evvelio.block.Machine;
import com.evvelio.client.arcade.Sprites;
import com.evvelio.game.Reels;

import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Per-game painters. Each {@code screen(...)} draws oriented to the diegetic face in normalized
 * coordinates. Everything is time-driven by the baked age and the synced snapshot.
 */
public final class Painters {

    private Painters() {}

    /**
     * Indexed 0..12 by card(), which takes the rank as (idx / 4) mod 13.
     */
    static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    /**
     * Indexed by idx mod 4 in card(); card() draws indices 1 and 2 in red and the other two in
     * near-black.
     */
    static final String[] SUITS = {"\u2660", "\u2665", "\u2666", "\u2663"};

    /**
     * Fractional part that stays in [0, 1) for negative input too: frac(2.75) = 0.75, frac(-0.25)
     * = -0.25 - (-1) = 0.75.
     */
    static float frac(float v) { return v - (float) Math.floor(v); }

    /**
     * Smoothstep over a clamped input, so callers may pass raw progress outside 0..1: ease(0.25) =
     * 0.0625 * 2.5 = 0.15625, ease(0.5) = 0.5, and any t <= 0 gives 0.
     */
    static float ease(float t) {
        t = Math.max(0f, Math.min(1f, t));
        return t * t * (3f - 2f * t);
    }

    /**
     * Builds a new one-item stack on each call, so the painters allocate their item stacks again
     * every frame.
     */
    static ItemStack st(Item i) { return new ItemStack(i); }

    /** Attract content for the game (or arcade cabinet) a machine is. */
    static void screen(Machine m, St s, Canvas c, float w, float h) {
        // The attract handlers take precedence and return early, so machines they claim skip both
        // the game switch and the win overlay below.
        if (ArcadeAttract.handles(m)) { ArcadeAttract.screen(m, s, c, w, h); return; }
        if (CasinoAttract.handles(m)) { CasinoAttract.felt(m, s, c, w, h); return; }
        switch (m.game()) {
            case "slot_machine" -> slots(m, s, c, w, h);
            case "minefield" -> mines(m, s, c, w, h);
            case "crash_rocket" -> crash(m, s, c, w, h);
            case "nether_tower" -> tower(m, s, c, w, h);
            case "redstone_drop" -> plinko(m, s, c, w, h);
            case "ender_lottery" -> keno(m, s, c, w, h);
            case "villager_showdown" -> rps(m, s, c, w, h);
            case "scratch_map" -> scratch(m, s, c, w, h);
            case "traders_deal" -> deal(m, s, c, w, h);
            case "creeper_invaders" -> invaders(m, s, c, w, h);
            // Unknown game ids fall back to the machine title centered in the accent color, so a
            // new id still shows something.
            default -> c.text(MachineModel.title(m), w / 2f, h / 2f, 0.06f, m.accent());
        }
        // Win overlay.
        if (s.winning()) {
            // Pulse factor between 0 and 1 at 16 rad/s; it drives both the tint strength and the
            // text blend toward white.
            float a = 0.5f + 0.5f * (float) Math.sin(s.t * 16f);
            c.rect(0, 0, w, h, Canvas.alpha(0xFFFFE07A, 0.10f * a), Canvas.alpha(0xFFFFE07A, 0.10f * a), true);
            // winTier 2 and above picks the larger headline; arcade machines phrase wins as score
            // rankings instead.
            String msg = m.isArcade()
                    ? (s.winTier >= 2 ? "NEW HIGH SCORE" : "TOP TEN!")
                    : (s.winTier >= 2 ? "BIG WIN" : "WINNER");
            // Text size is capped at 0.08 and shrunk to fit 90% of the face width: with w = 1 and
            // a width of 15 at size 1, the size is 0.9 / 15 = 0.06. The max(1, ...) keeps an empty
            // or zero-width message from dividing by zero.
            c.text(msg, w / 2f, h * 0.82f, Math.min(0.08f, w * 0.9f / Math.max(1f, c.textWidth(msg, 1f))),
                    Canvas.mix(0xFFFFE07A, 0xFFFFFFFF, a));
        }
    }

    // -------------------------------------------------------------- slots

    static final float SPIN_TIME = 3.4f;

    /**
     * Three reels side by side, each a window of item icons bent onto a cylinder; position on the
     * reel is measured in symbol units and chosen from busy, busyAge and t.
     */
    static void slots(Machine m, St s, Canvas c, float w, float h) {
        Reels.Symbol[] sym = Reels.Symbol.values();
        float pad = 0.030f;
        float gap = 0.020f;
        // Reel width after two outer pads and two gaps: with w = 1, (1 - 0.06 - 0.04) / 3 = 0.3.
        float rw = (w - pad * 2 - gap * 2) / 3f;
        float ry0 = 0.05f, ry1 = h - 0.05f, rh = ry1 - ry0;
        // Frame.
        c.rect(pad - 0.01f, ry0 - 0.01f, w - pad + 0.01f, ry1 + 0.01f, 0xFFE3B341);
        for (int r = 0; r < 3; r++) {
            float x0 = pad + r * (rw + gap);
            c.rect(x0, ry0, x0 + rw, ry1, 0xFFB8B8B8, 0xFFB8B8B8, true);     // silver track
            c.rect(x0, ry0 + rh * 0.25f, x0 + rw, ry1 - rh * 0.25f, 0xFFF4F4F4, 0xFFF4F4F4, true); // lit band

            // Scroll position in symbol units. Idle scrolls slowly; spinning decelerates per reel.
            float stop = 1.0f + r * 0.45f;                 // when this reel lands
            // Each reel lands at its own time: stop is 1.0, 1.45 and 1.9 s after the spin starts,
            // so the reels stop left to right.
            float pos;
            // While spinning a reel moves 14 symbols per second from a per-reel offset taken from
            // s.rand(r).
            if (s.busy && s.busyAge < stop) {
                pos = s.rand(r) * 6 + s.busyAge * 14f;     // fast blur
            } else if (s.busy) {
                // After its stop time the reel holds the floor of where the blur reached: with
                // s.rand(0) = 0.5, reel 0 blurs to 3 + 14 = 17 at 1.0 s and stays at 17, so the
                // jump is under one symbol.
                pos = (float) Math.floor(s.rand(r) * 6 + stop * 14f); // land on a symbol boundary
            } else {
                // Idle reels advance one symbol every 9 seconds, staggered by 0.13 of that period
                // (about 1.17 s) per reel.
                pos = (float) Math.floor(s.rand(r + 10) * 6 + s.t / 9f + r * 0.13f);
                float f = frac(s.t / 9f + r * 0.13f);
                // For the first 5% of each idle step (0.45 s) the position is pulled back by up to
                // 0.3 symbol and released linearly, so the step glides: at f = 0 it is 0.3 back,
                // at f = 0.025 it is 0.15 back.
                if (f < 0.05f) pos -= (1f - f / 0.05f) * 0.3f; // little drift between shows
            }
            // base picks which symbols are shown and off is the sub-symbol scroll that moves them
            // between slots.
            float base = (float) Math.floor(pos);
            float off = pos - base;
            // Draw a window of symbols around the stop, bending onto a cylinder.
            for (int k = -2; k <= 2; k++) {
                // k runs -2..2 so a partial symbol can enter at either edge while off moves the
                // window by up to one slot.
                float slot = k + off;              // -2..2 in symbol units, centered
                float yy = 0.5f - slot * 0.36f;    // normalized screen-y (0.5 = center)
                // Slots more than 0.05 beyond the reel are dropped: with off = 0, k = 2 gives yy =
                // 0.5 - 0.72 = -0.22 and is skipped, leaving three symbols.
                if (yy < -0.05f || yy > 1.05f) continue;
                float ang = (yy - 0.5f) * 2.4f;    // wrap onto a cylinder
                float sy = (float) Math.cos(ang);  // foreshorten
                // Symbols turned too far round the cylinder (cos at most 0.15) are skipped rather
                // than drawn as thin slivers; with off = 0.5, k = -2 gives yy = 1.04 and
                // cos(1.296) ≈ 0.27, so it is still drawn.
                if (sy <= 0.15f) continue;
                // floorMod keeps the index valid when base - k is negative, wrapping round the
                // symbol list.
                Reels.Symbol sb = sym[Math.floorMod((int) base - k, sym.length)];
                // The vertical place uses sin of the cylinder angle, so symbols bunch toward the
                // reel ends while sy squashes their height.
                float cy = ry0 + rh * (0.5f + (float) Math.sin(ang) * 0.42f);
                // Icon size is the smaller of the reel width and a third of its height, leaving
                // 20% margin.
                float sz = Math.min(rw, rh / 3f) * 0.80f;
                c.item(new ItemStack(sb.icon()), x0 + rw / 2f, cy, sz, 1f, sy, true);
            }
            // Top/bottom shading for the 3D roll illusion.
            c.rect(x0, ry1 - rh * 0.18f, x0 + rw, ry1, 0x00000000, 0x88000000, true);
            // Dark-to-clear gradients at both reel ends complete the rolling-drum look over the
            // icons.
            c.rect(x0, ry0, x0 + rw, ry0 + rh * 0.18f, 0x88000000, 0x00000000, true);
        }
        // Center win line.
        int line = s.winning() ? Canvas.mix(0xFFFF3030, 0xFFFFE07A, 0.5f + 0.5f * (float) Math.sin(s.t * 20f))
                : 0xCCFF3030;
        // The payline is a thin bar through the reel centers; when winning its color oscillates at
        // 20 rad/s between two colors, otherwise it is a fixed translucent color.
        c.rect(pad - 0.02f, ry0 + rh / 2 - 0.004f, w - pad + 0.02f, ry0 + rh / 2 + 0.004f, line);
        // Two small triangles at the screen edges point inward at the payline.
        c.tri(0, ry0 + rh / 2 + 0.025f, 0, ry0 + rh / 2 - 0.025f,
                pad - 0.005f, ry0 + rh / 2, 0xFFFFE07A);
        c.tri(w, ry0 + rh / 2 + 0.025f, w, ry0 + rh / 2 - 0.025f,
                w - pad + 0.005f, ry0 + rh / 2, 0xFFFFE07A);
    }

    // ------------------------------------------------------------- minefield
    // Cycles rounds: an unseen per-round mine placement, then a wave of cells sweeps open, ending on
    // a boom.
    static void mines(Machine m, St s, Canvas c, float w, float h) {
        // A 5 x 5 square board centered in the face; each round is 14 clock units, and the clock
        // runs faster while busy or in use.
        int n = 5;
        float size = Math.min(w, h) - 0.04f;
        float cell = size / n;
        float x0 = (w - size) / 2f, y0 = (h - size) / 2f;
        float speed = s.busy ? 6f : (s.inUse ? 3f : 1.6f);
        float clock = s.t * speed;
        // round fixes the hashed mine position and opening order; inRound's whole part counts
        // cells opened so far.
        int round = (int) (clock / 14f);
        float inRound = clock % 14f;
        int revealed = (int) inRound;                     // cells uncovered so far this round
        // The mine is the cell with opening rank 3..11 (hash is below 1, so int(hash * 9) is
        // 0..8).
        int mineAt = 3 + (int) (hash(round, 1) * 9f);     // which cell is the mine (stable per round)
        for (int i = 0; i < n * n; i++) {
            int gx = i % n, gy = i / n;
            float cx = x0 + gx * cell, cy = y0 + gy * cell;
            // Each cell opens in a randomized order this round. This is 25 x 25 hash calls per
            // frame.
            int rank = openRank(round, i, n * n, 7);
            // Cells open in rank order up to and including the mine and never past it: with mineAt
            // = 5 and revealed = 6, ranks 0..5 are open.
            boolean open = rank < Math.min(revealed, mineAt + 1);
            boolean mine = rank == mineAt;
            int col = open ? (mine ? 0xFF7A1010 : 0xFF0E2A1A) : 0xFF2F8A55;
            c.rect(cx + 0.006f, cy + 0.006f, cx + cell - 0.006f, cy + cell - 0.006f, col, Canvas.dark(col, 0.25f), true);
            if (open) {
                if (mine) {
                    float b = 0.5f + 0.5f * (float) Math.sin(s.t * 18f);
                    c.halo(cx + cell / 2, cy + cell / 2, cell, Canvas.alpha(0xFFFF4020, 0.5f * b));
                    c.item(st(Items.TNT), cx + cell / 2, cy + cell / 2, cell * 0.70f, 1f, 1f, true);
                } else {
                    c.item(st(Items.EMERALD), cx + cell / 2, cy + cell / 2, cell * 0.70f, 1f, 1f, true);
                }
            }
        }
        // revealed reaches 13 in every round and mineAt is at most 11, so every round ends in the
        // red boom tint.
        boolean boom = revealed > mineAt;
        if (boom) c.rect(0, 0, w, h, Canvas.alpha(0xFFFF2010, 0.18f), Canvas.alpha(0xFFFF2010, 0.18f), true);
    }

    // ------------------------------------------------------------- crash rocket
    static void crash(Machine m, St s, Canvas c, float w, float h) {
        // Vertical gradient background followed by a 5 x 5 grid of faint lines.
        c.rect(0, 0, w, h, 0xFF0A1230, 0xFF101A40, true);
        // Faint grid.
        for (int i = 1; i < 5; i++) {
            c.rect(0, h * i / 5f - 0.002f, w, h * i / 5f + 0.002f, 0x22FFFFFF);
            c.rect(w * i / 5f - 0.002f, 0, w * i / 5f + 0.002f, h, 0x22FFFFFF);
        }
        // Each round lasts 7 clock units; busy speeds the clock up by 1.6x.
        float speed = s.busy ? 1.6f : 1f;
        float period = 7f;
        float clock = s.t * speed;
        int round = (int) (clock / period);
        float tau = clock % period;
        // Crash time is 1.5..5.5 units into the round, leaving at least 1.5 units to show the
        // crash state.
        float crashAt = 1.5f + hash(round, 3) * 4.0f;              // inside the visible window
        float tt = Math.min(tau, crashAt);
        // The multiplier freezes at the crash time: crashAt = 3.5 gives exp(1.12) ≈ 3.06, shown as
        // "3.06x" until the next round.
        float mult = (float) Math.exp(0.32 * tt);                  // the "x" multiplier, shared for both
        // maxT is 5.5, the largest possible crash time, so the trail's x never passes w - 0.05 and
        // its y never passes h - 0.06.
        float maxT = 5.5f;
        float maxM = (float) Math.exp(0.32 * maxT);
        // The rocket and its trail move by the SAME (tt, mult): the rocket is always at the trail tip.
        // It stops where the trail stops, and the curve flattens with the multiplier instead of clipping.
        float px = 0f, py = 0f;
        int steps = 30;
        float lx = 0.03f, ly = 0.04f;
        // The trail is 30 straight segments sampled along the same exponential as the multiplier,
        // from the start point up to tt.
        for (int i = 1; i <= steps; i++) {
            float ti = tt * i / steps;
            float x = 0.03f + (w - 0.08f) * ti / maxT;
            // Height is scaled to the multiplier's growth, exp(0.32 t) - 1, over its range at
            // maxT, so the curve bends upward as the multiplier climbs.
            float y = 0.04f + (h - 0.10f) * ((float) Math.exp(0.32 * ti) - 1f) / (maxM - 1f);
            // The whole trail turns red once the round has passed its crash time.
            c.line(lx, ly, x, y, 0.012f, tau > crashAt ? 0xFFFF4040 : 0xFFFF9A2A);
            lx = x; ly = y;
        }
        px = lx; py = ly;   // rocket sits at the trail tip
        // While flying, the rocket item sits at the trail tip, tilted about -45 degrees with a
        // sway of 20 degrees.
        if (tau <= crashAt) {
            c.halo(px, py, 0.06f, 0x88FFB040);
            // The pose is pushed so the translate and rotate apply to the rocket only and are
            // undone before the text.
            c.ps.pushPose();
            c.ps.translate(px, py, 0f);
            c.ps.mulPose(Axis.ZP.rotationDegrees(-45f + 20f * (float) Math.sin(tau)));
            c.item(st(Items.FIREWORK_ROCKET), 0, 0, 0.09f, 1f, 1f, true);
            c.ps.popPose();
            c.text(String.format("%.2fx", mult), w / 2f, h - 0.06f, 0.07f, 0xFFFFFFFF);
        } else {
            // Explosion grows over a third of a unit after the crash: e goes 0 to 1, the halo
            // widens from 0.05 to 0.17 and fades to 40% alpha.
            float e = Math.min(1f, (tau - crashAt) * 3f);
            c.halo(px, py, 0.05f + e * 0.12f, Canvas.alpha(0xFFFF6020, 1f - e * 0.6f));
            c.text("CRASHED", w / 2f, h / 2f, 0.07f, 0xFFFF4A4A);
            c.text(String.format("%.2fx", mult), w / 2f, h - 0.06f, 0.06f, 0xFFFF8A8A);
        }
    }

    // ------------------------------------------------------------- nether tower
    static void tower(Machine m, St s, Canvas c, float w, float h) {
        // A 9-row by 3-column tower climbed one level per clock unit; a round is 11 units so the
        // outcome is held for a moment.
        c.rect(0, 0, w, h, 0xFF2A0606, 0xFF120202, true);     // dark cobbled wall
        int rows = 9, cols = 3;
        float cw = (w - 0.06f) / cols, rh = (h - 0.08f) / rows;
        float speed = s.busy ? 3f : (s.inUse ? 1.6f : 0.9f);
        float clock = s.t * speed;
        // round fixes the failing level and each row's skull column.
        int round = (int) (clock / (rows + 2));
        float in = clock % (rows + 2);
        int level = (int) in;                                   // completed levels this round
        // fail is 2..12, so it can lie past the nine rows; then the climb reaches the top and
        // shows as cashed out.
        int fail = 2 + (int) (hash(round, 9) * (rows + 2));     // failing level (0-based, may be beyond)
        for (int r = 0; r < rows; r++) {
            // The skull column is chosen per row and round; it is only shown on rows already
            // passed.
            int skull = (int) (hash(round, r * 5 + 1) * cols);
            for (int k = 0; k < cols; k++) {
                float x = 0.03f + k * cw, y = 0.04f + r * rh;
                // Rows below both the current level and the failing level count as passed.
                boolean passed = r < Math.min(level, fail);
                // The current row pulses until the climb passes the failing level. With fail = 4,
                // level 5 leaves rows 0..3 passed, no current row, and the busted tint.
                boolean current = (r == Math.min(level, fail)) && level <= fail;
                int col;
                if (passed) col = k == skull ? 0xFF3A1010 : 0xFFFF7A1E;
                else if (current) col = Canvas.mix(0xFF5A1A0A, 0xFFFFB050, 0.5f + 0.5f * (float) Math.sin(s.t * 10f));
                else col = 0xFF4A1410;
                c.rect(x + 0.006f, y + 0.005f, x + cw - 0.006f, y + rh - 0.005f, col, Canvas.dark(col, 0.3f), true);
                if (passed && k == skull)
                    c.item(st(Items.WITHER_SKELETON_SKULL), x + cw / 2, y + rh / 2, rh * 0.75f, 1f, 1f, true);
                if (passed && k != skull)
                    c.item(st(Items.GOLD_NUGGET), x + cw / 2, y + rh / 2, rh * 0.6f, 1f, 1f, true);
            }
            // Level multiplier on the right.
            String mult = String.format("%.1fx", Math.pow(1.45, r + 1));
            // Row multiplier 1.45^(r+1), right-aligned: the top row, r = 8, reads about 28.3x. It
            // turns gold once that level is reached.
            c.text(mult, w - 0.015f - c.textWidth(mult, 0.028f) / 2f, 0.04f + r * rh + rh / 2, 0.028f,
                    r < level ? 0xFFFFE07A : 0x88FFB080);
        }
        // Busted wins over cashed out because it is checked first; level can only exceed fail when
        // fail is at most 9.
        if (level > fail) c.rect(0, 0, w, h, 0x33FF0000, 0x33FF0000, true); // busted
        else if (level >= rows) c.rect(0, 0, w, h, 0x33FFE07A, 0x33FFE07A, true); // cashed out top
    }

    // ------------------------------------------------------------- plinko
    static void plinko(Machine m, St s, Canvas c, float w, float h) {
        // A peg triangle with 10 rows, 11 payout bins along the bottom and balls launched one per
        // clock unit falling through it.
        c.rect(0, 0, w, h, 0xFF1A0505, 0xFF2E0A0A, true);
        int rows = 10;
        float top = h - 0.08f, bottom = 0.14f;
        float dy = (top - bottom) / rows, dx = (w - 0.08f) / (rows + 1);
        for (int r = 0; r < rows; r++) {
            // Row r holds r + 3 pegs centered on the face, so each peg row widens by one, from 3
            // to 12.
            int n = r + 3;
            for (int k = 0; k < n; k++) {
                float x = w / 2 + (k - (n - 1) / 2.0f) * dx, y = top - r * dy;
                c.disc(x, y, 0.008f, 0xFFDADAE0);
            }
        }
        // Slots, colored by payout.
        int bins = rows + 1;
        // Payouts, symmetric, one per bin, low in the middle and high at the edges.
        float[] mults = {10, 4, 2, 1.2f, 0.6f, 0.4f, 0.6f, 1.2f, 2, 4, 10};
        float bw = (w - 0.04f) / bins, bins0 = 0.02f;
        // rate sets both launches per second and how many balls can be in flight at once.
        float rate = s.busy ? 2.8f : (s.inUse ? 1.4f : 0.7f);
        float clock = s.t * rate;
        float fall = 3.2f;
        // Marks the bins where a landed ball currently rests; they are drawn white below.
        int[] hit = new int[bins];
        // Only balls launched within the last fall + 0.6 s are considered. Ball b was launched b
        // whole clock units ago.
        for (int b = 0; b <= (int) ((fall + 0.6f) * rate); b++) {
            // Ball b was launched at integer clock value floor(clock) - b; with rate 0.7 only b =
            // 0..2 are tried, each up to 3.8 s old.
            float start = (float) Math.floor(clock) - b;
            float age = (clock - start) / rate;            // seconds into this ball's drop
            if (age < 0 || age > fall + 0.6f) continue;
            // The launch time doubles as the ball id, so its hashed left/right path stays the same
            // for its whole fall.
            int id = (int) start;
            // prog runs 0..10 peg rows over fall seconds; step is the last row passed and sub the
            // progress to the next.
            float prog = Math.min(1f, age / fall) * rows;
            int step = (int) prog;
            float sub = prog - step;
            float x = 0, y;
            // column position from path bits
            int pos = 0;
            // pos counts the rightward bounces so far, one hash per row; the ball's x is its
            // offset from the center of that row.
            for (int r = 0; r < Math.min(step, rows); r++) if (hash(id, r) >= 0.5f) pos++;
            float xi = (pos - step / 2.0f) * dx;
            // xn is the x after the next bounce; the ball eases between xi and xn. Past the last
            // row xn stays xi.
            float xn = xi; if (step < rows) xn = (pos + (hash(id, step) < 0.5f ? 0 : 1) - (step + 1) / 2.0f) * dx;
            x = w / 2 + xi + (xn - xi) * ease(sub);
            // Between pegs the sine term lifts the ball a quarter row, giving a hop; it is zero
            // once all rows are passed.
            y = top + dy * 0.6f - prog * dy - (float) Math.sin(sub * Math.PI) * (step < rows ? -dy * 0.25f : 0);
            // A landed ball rests just below the bins' tops and lights the bin it landed in; the
            // clamp keeps pos within 0..10.
            if (age >= fall) { y = bottom - 0.04f; hit[Math.max(0, Math.min(bins - 1, pos))] = 1; }
            c.halo(x, y, 0.035f, 0x66FF2020);
            c.disc(x, y, 0.014f, 0xFFFF3030);
        }
        for (int i = 0; i < bins; i++) {
            float x = bins0 + i * bw;
            // t is the distance from the middle bin over half the bin count: i = 5 gives 0 and i =
            // 0 gives 5 / 5.5 ≈ 0.91, shading from the first color toward the second.
            float t = Math.abs(i - bins / 2.0f + 0.5f) / (bins / 2.0f);
            int col = Canvas.mix(0xFFFFCC33, 0xFFFF3030, t);
            if (hit[i] == 1) col = 0xFFFFFFFF;
            c.rect(x + 0.003f, 0.03f, x + bw - 0.003f, 0.11f, col, Canvas.dark(col, 0.35f), true);
            // Whole payouts print without a decimal ("10"), others as floats ("1.2").
            c.text((mults[i] == (int) mults[i] ? String.valueOf((int) mults[i]) : String.valueOf(mults[i])),
                    x + bw / 2, 0.07f, 0.020f, 0xFF200000);
        }
    }

    // ------------------------------------------------------------- ender lottery
    static void keno(Machine m, St s, Canvas c, float w, float h) {
        // A 40-number grid with up to ten numbers drawn per 14-unit round and a readout of the
        // latest draw.
        c.rect(0, 0, w, h, 0xFF16062A, 0xFF0A0214, true);
        int cols = 8, rows = 5;
        float cw = (w - 0.04f) / cols, ch = (h - 0.12f) / rows;
        float speed = s.busy ? 5f : (s.inUse ? 2.5f : 1.2f);
        float clock = s.t * speed;
        // drawn counts 0..13 draw steps in the round; only the first ten become draws, and the
        // rest of the round holds the result.
        int round = (int) (clock / 14f), drawn = (int) (clock % 14f);
        for (int i = 0; i < cols * rows; i++) {
            // Rows are flipped so numbers 1-8 sit in the row with the largest y, which is the top
            // as canvas y grows upward.
            int gx = i % cols, gy = rows - 1 - i / cols;
            float x = 0.02f + gx * cw, y = 0.02f + gy * ch;
            int order = 0;
            boolean hit = false;
            // Draw d lights cell int(hash * 40); two draws may land on the same cell, which then
            // stays lit.
            for (int d = 0; d < Math.min(drawn, 10); d++) if ((int) (hash(round, d) * 40) == i) hit = true;
            int col = hit ? 0xFFC86BFF : 0xFF2A1048;
            c.rect(x + 0.004f, y + 0.004f, x + cw - 0.004f, y + ch - 0.004f, col, Canvas.dark(col, 0.3f), true);
            c.text(String.valueOf(i + 1), x + cw / 2, y + ch / 2, ch * 0.40f, hit ? 0xFFFFFFFF : 0xFF8A6AB0);
        }
        // Latest draw readout + spinner.
        int last = drawn > 0 ? ((int) (hash(round, Math.min(drawn, 10) - 1) * 40)) + 1 : 0;
        // The readout shows the latest draw as its 1-based number, or "-" before the first draw of
        // a round.
        c.disc(w / 2, h - 0.05f, 0.04f, 0xFF7A2AC8);
        c.text(last == 0 ? "-" : String.valueOf(last), w / 2, h - 0.05f, 0.035f, 0xFFFFFFFF);
        // The eye and pearl are scaled in x by a cosine, so they seem to turn in place, out of
        // step by one radian.
        c.item(st(Items.ENDER_EYE), w / 2 - 0.12f, h - 0.05f, 0.06f, (float) Math.cos(s.t * 3f), 1f, true);
        c.item(st(Items.ENDER_PEARL), w / 2 + 0.12f, h - 0.05f, 0.06f, (float) Math.cos(s.t * 3f + 1f), 1f, true);
    }

    // ------------------------------------------------------------- villager showdown
    static void rps(Machine m, St s, Canvas c, float w, float h) {
        // Two stages show rock, paper and scissors items for the player (left) and villager
        // (right).
        c.rect(0, 0, w, h, 0xFF1C3A22, 0xFF0C1E10, true);
        // Rock, paper, scissors as simple item stand-ins.
        ItemStack[] it = {st(Items.COBBLESTONE), st(Items.PAPER), st(Items.SHEARS)};
        float speed = s.busy ? 10f : 2.5f;
        // While busy both hands cycle fast, the right one 1.37x faster and offset by one, so the
        // pairs keep changing.
        int a = (int) (s.t * speed) % 3, b = (int) (s.t * speed * 1.37f + 1) % 3;
        // Idle hands hold a hashed pair for each 3-second round instead of cycling.
        if (!s.busy) {
            int round = (int) (s.t / 3f);
            a = (int) (hash(round, 1) * 3); b = (int) (hash(round, 2) * 3);
        }
        // The two items bob in opposite directions by up to 0.01.
        float bob = (float) Math.sin(s.t * 6f) * 0.01f;
        // Two stages.
        c.rect(0.03f, 0.08f, w / 2 - 0.06f, h - 0.08f, 0xFF2E6B3A, 0xFF1A4022, true);
        c.rect(w / 2 + 0.06f, 0.08f, w - 0.03f, h - 0.08f, 0xFF6B2E2E, 0xFF401A1A, true);
        c.item(it[a], w / 4, h / 2 + bob, Math.min(w, h) * 0.32f, 1f, 1f, true);
        c.item(it[b], 3 * w / 4, h / 2 - bob, Math.min(w, h) * 0.32f, 1f, 1f, true);
        c.disc(w / 2, h / 2, 0.05f, 0xFFFFE07A);
        c.text("VS", w / 2, h / 2, 0.04f, 0xFF3A2000);
        c.text("YOU", w / 4, 0.045f, 0.03f, 0xFFB0FFB0);
        c.text("VILLAGER", 3 * w / 4, 0.045f, 0.03f, 0xFFFFB0B0);
    }

    // ------------------------------------------------------------- scratch
    static void scratch(Machine m, St s, Canvas c, float w, float h) {
        // A ticket with a 3 x 3 grid whose cells are scratched off one per clock unit in a hashed
        // order each 12-unit round.
        c.rect(0, 0, w, h, 0xFF0E3A3A, 0xFF062020, true);
        float tw = w * 0.86f, th = h * 0.84f, x0 = (w - tw) / 2, y0 = (h - th) / 2;
        c.rect(x0, y0, x0 + tw, y0 + th, 0xFFF0E2B8, 0xFFD8C690, true);
        c.text("SCRATCH MAP", w / 2, y0 + th - 0.04f, 0.035f, 0xFF6A3A10);
        ItemStack[] prizes = {st(Items.DIAMOND), st(Items.EMERALD), st(Items.GOLD_INGOT),
                st(Items.MAP), st(Items.COMPASS), st(Items.IRON_INGOT)};
        float speed = s.busy ? 5f : (s.inUse ? 2f : 1f);
        float clock = s.t * speed;
        // shown reaches 9 at clock 9, so the last three units of each round show the fully
        // revealed ticket.
        int round = (int) (clock / 12f), shown = (int) (clock % 12f);
        float gw = (tw - 0.06f) / 3f, gh = (th - 0.12f) / 3f;
        for (int i = 0; i < 9; i++) {
            float x = x0 + 0.03f + (i % 3) * gw, y = y0 + 0.03f + (i / 3) * gh;
            // Salt 0 gives this grid its own hashed order; the prize hash uses i + 30 so it does
            // not repeat the order values.
            int rank = openRank(round, i, 9, 0);
            boolean open = rank < shown;
            if (open) {
                c.rect(x + 0.006f, y + 0.006f, x + gw - 0.006f, y + gh - 0.006f, 0xFFFFF6DC, 0xFFFFF6DC, true);
                // Prize per cell is one of six items, fixed for the round.
                c.item(prizes[(int) (hash(round, i + 30) * prizes.length)],
                        x + gw / 2, y + gh / 2, gh * 0.75f, 1f, 1f, true);
            } else {
                c.rect(x + 0.006f, y + 0.006f, x + gw - 0.006f, y + gh - 0.006f, 0xFFC8CCD2, 0xFF8E949C, true);
                // scratch streak
                float sh = frac(s.t * 0.6f + i * 0.1f);
                // A thin light streak sweeps each covered cell once every 1/0.6 ≈ 1.67 s, out of
                // phase by 0.1 per cell, and its right edge is clamped to the cell.
                c.rect(x + 0.006f + (gw - 0.012f) * sh, y + 0.006f, x + 0.006f + Math.min(gw - 0.012f, (gw - 0.012f) * sh + 0.01f),
                        y + gh - 0.006f, 0x55FFFFFF, 0x55FFFFFF, true);
            }
        }
    }

    // ------------------------------------------------------------- traders deal
    static void deal(Machine m, St s, Canvas c, float w, float h) {
        // 18 briefcases in a 6 x 3 grid opened one per clock unit over a 22-unit round, with a
        // flashing offer banner.
        c.rect(0, 0, w, h, 0xFF0A1C34, 0xFF050E1C, true);
        int cols = 6, rows = 3;
        float cw = (w - 0.08f) / cols, ch = (h - 0.16f) / rows;
        float speed = s.busy ? 4f : (s.inUse ? 2f : 1f);
        float clock = s.t * speed;
        // All 18 cases are open from opened = 18, leaving four units with every value shown before
        // the next round.
        int round = (int) (clock / 22f), opened = (int) (clock % 22f);
        for (int i = 0; i < cols * rows; i++) {
            float x = 0.04f + (i % cols) * cw, y = 0.04f + (i / cols) * ch;
            int rank = openRank(round, i, cols * rows, 0);
            boolean open = rank < opened;
            int col = open ? 0xFF2A2A30 : 0xFF8A5A2A;
            // Briefcase.
            c.rect(x + 0.01f, y + 0.008f, x + cw - 0.01f, y + ch - 0.02f, col, Canvas.dark(col, 0.3f), true);
            c.rect(x + cw / 2 - 0.02f, y + ch - 0.02f, x + cw / 2 + 0.02f, y + ch - 0.01f, 0xFFB0B0B0);
            if (open) {
                // Case values are powers of two from 1 to 256: hash 0.7 gives int(6.3) = 6, so 64,
                // which draws in the highlight color.
                int val = (int) Math.pow(2, (int) (hash(round, i + 40) * 9));
                c.text(String.valueOf(val), x + cw / 2, y + ch / 2 - 0.005f, ch * 0.32f,
                        val >= 64 ? 0xFF3BE07A : 0xFF9AA0AA);
            } else {
                c.text(String.valueOf(i + 1), x + cw / 2, y + ch / 2 - 0.005f, ch * 0.30f, 0xFFFFE0A0);
            }
        }
        // Banker offer pulse.
        float blink = 0.5f + 0.5f * (float) Math.sin(s.t * 5f);
        // The banner blends at most halfway toward white, pulsing at 5 rad/s.
        c.text("DEAL  OR  NO DEAL?", w / 2, h - 0.055f, 0.045f, Canvas.mix(0xFF3BE07A, 0xFFFFFFFF, blink * 0.5f));
        c.item(st(Items.EMERALD), 0.08f, h - 0.055f, 0.06f, 1f, 1f, true);
        c.item(st(Items.EMERALD), w - 0.08f, h - 0.055f, 0.06f, 1f, 1f, true);
    }

    // ----------------------------------------------------------- creeper invaders
    // A 168-wide virtual playfield: a swarm of invaders steps back and forth, a golem picks them off
    // one by one with snowballs, three bunkers sit above the ground line and a phantom crosses up top.
    /** Draw one pixel-art sprite at a virtual pixel, at virtual resolution 168 wide. */
    static void pix(Canvas c, Sprites.Sprite sp, float vx, float vy, float u, float h) {
        // Positions snap to whole virtual pixels. Virtual y counts down from the top, so each run
        // is flipped to canvas y as h - y*u, one u tall.
        int ix = Math.round(vx), iy = Math.round(vy);
        for (Sprites.Run r : sp.runs())
            c.flatRect((ix + r.x()) * u, h - (iy + r.y()) * u - u,
                    (ix + r.x() + r.len()) * u, h - (iy + r.y()) * u, r.argb(), true);
    }

    static void leftText(Canvas c, String t, float x, float cy, float th, int col) {
        // c.text centers on x, so shifting by half the width makes x the left edge.
        c.text(t, x + c.textWidth(t, th) / 2f, cy, th, col);
    }

    /**
     * A 168-pixel-wide virtual arcade screen: playfield sprites, then scanlines, then text,
     * separated by layer steps. Idle shows the high-score table periodically, and live play shows
     * the player and score.
     */
    static void invaders(Machine m, St s, Canvas c, float w, float h) {
        c.rect(0, 0, w, h, 0xFF1B1020, 0xFF04060C, true);
        // One virtual pixel is w/168 in canvas units; vh is the face height in virtual pixels.
        float u = w / 168f, vh = h / u;            // virtual px -> normalized
        // Live play needs both busy and a player name; busy with an empty name still runs the idle
        // attract.
        boolean playing = s.busy && !s.player.isEmpty();
        // The table shows for 7 of every 20 seconds (13..20) when idle and s.item is false.
        boolean showTable = !playing && !s.item && (s.t % 20f) >= 13f; // idle shows the table periodically
        // Text height is eight virtual pixels.
        float th = 8f * u;
        c.nextLayer();

        if (!showTable) {
        // Everything below is virtual pixels through 'pix' (nearest-snapped, hard pixel edges).
        float T = playing ? s.t * 1.7f : s.t;
        // Live play runs the swarm 1.7x faster and four pixels lower.
        float top = playing ? 26f : 22f;

        // --- marching swarm (8 cols x 4 rows), each invader with its own dive time ---
        float loopT = T % 12f;                 // formation wraps every 12s and re-forms at top
        // Each 12-unit loop is a new round with new hit times, and it matches invFormX's 12-unit
        // period so the march restarts with the loop.
        int round = (int) Math.floor(T / 12f);
        // 99 and -1 are sentinels meaning no next victim or no victim yet; 84 is the screen's
        // center x.
        float nextT = 99f, nextX = 84f, nextY = top, prevT = -1f, prevX = 84f;
        for (int r = 0; r < 4; r++)
            for (int col = 0; col < 8; col++) {
                // Unique id per invader per round, so hit times reshuffle every loop.
                int cid = round * 97 + r * 8 + col;
                // tk spans 0.6..13.6, so invaders with tk of 12 or more survive the whole loop.
                float tk = 0.6f + hash(cid, s.seed & 0x3FF) * 13.0f; // loop time when THIS one is hit
                // X is where this invader will be at its hit time, the spot the golem aims for,
                // not where it is drawn now.
                float X = invFormX(Math.max(0f, T - loopT + tk)) + (col * 12 + 2);
                float Y = top + r * 11;
                // Alive until its hit time; living ones march with the formation and animate.
                if (loopT < tk) {
                    // Row 0 uses sprite 0, row 1 sprite 1, and rows 2 and 3 sprite 4.
                    int sp = r == 0 ? 0 : r == 1 ? 1 : 4;
                    // The two animation frames alternate every third of a time unit.
                    pix(c, Sprites.invader(sp)[(int) (T * 3f) & 1], invFormX(T) + (col * 12 + 2), Y, u, h);
                    // The alive invader with the earliest hit time is the next target; its bottom
                    // center (X + 4, Y + 8) is where the snowball ends.
                    if (tk < nextT) { nextT = tk; nextX = X + 4f; nextY = Y + 8f; }
                } else {
                    // A hit invader shows a two-frame burst for 0.3 units, then disappears.
                    if (loopT - tk < 0.30f)
                        pix(c, Sprites.BURST[(int) ((loopT - tk) * 7f) & 1], invFormX(T) + (col * 12 + 2), Y + 1f, u, h);
                    // Among hit invaders the latest one is where the golem last stood.
                    if (tk > prevT) { prevT = tk; prevX = X + 4f; }
                }
            }

        // --- the cannon (golem) slides to its next victim, which you see it shoot ---
        float gy = vh - 17f;
        // With no target left the golem stays put; otherwise it eases from the last kill to the
        // next target and arrives 0.45 units before the hit. With prevT = 2 and nextT = 5 the move
        // spans 2..4.55, so at loopT 3.275 it is halfway. The 0.05 floor keeps the divisor
        // positive.
        float gx = nextT > 90f ? prevX
                : prevX + (nextX - prevX)
                * ease((loopT - Math.max(0f, prevT)) / Math.max(0.05f, (nextT - 0.45f) - Math.max(0f, prevT)));
        // The sprite is offset five pixels left so gx is its center.
        pix(c, Sprites.GOLEM, gx - 5f, gy, u, h);
        // The snowball flies for the last 0.45 units: nextT = 5 and loopT = 4.7 give p = 1 -
        // 0.3/0.45 ≈ 0.33 of the way from just above the golem to the target.
        if (nextT < 90f && nextT - loopT < 0.45f) {       // snowball flying up to its kill
            float p = 1f - (nextT - loopT) / 0.45f;
            pix(c, Sprites.SNOWBALL, nextX - 1f, gy - 3f + (nextY - gy + 3f) * p, u, h);
        }

        // --- three bunkers (pixel silhouette, drawn row by row in runs) ---
        for (int b = 0; b < 3; b++) {
            // Bunkers at x = 30, 73 and 116, 40 pixels above the bottom, each 16 rows of the
            // BUNKER pattern.
            float bx = 30f + b * 43f, by = vh - 40f;
            for (int yy = 0; yy < 16; yy++) {
                String row = Sprites.BUNKER[yy];
                // Each run of consecutive 'X' cells becomes one rectangle instead of one per
                // pixel; any other character is a gap.
                for (int xx = 0; xx < row.length(); ) {
                    if (row.charAt(xx) != 'X') { xx++; continue; }
                    int x0 = xx;
                    while (xx < row.length() && row.charAt(xx) == 'X') xx++;
                    // Same y flip as pix: virtual row by + yy becomes a one-u band under y1; the
                    // top two rows get the lighter shade.
                    float y1 = h - (by + yy) * u;
                    c.flatRect((bx + x0) * u, y1 - u, (bx + xx) * u, y1,
                            yy < 2 ? 0xFF969696 : 0xFF7B7B7E, true);
                }
            }
        }
        // --- ground line ---
        c.flatRect(0, h - (vh - 4f) * u, w, h - (vh - 5f) * u, 0xFF3B8A30, true);
        // --- mystery ship crossing up top on a timer ---
        if (!playing && T % 15f < 5f) {
            // Idle only, for the first 5 of every 15 units: x sweeps from -16 to 168 so the ship
            // enters and leaves fully offscreen.
            float px = -16f + (T % 15f) / 5f * 184f;
            pix(c, Sprites.PHANTOM[(int) (T * 5f) & 1], px, 13f, u, h);
        }

        } // end play field
        // The new layer puts the scanlines over the playfield, and the text is drawn after them.
        c.nextLayer();
        // CRT scanlines (applied before text, so over the sprites)
        for (float y = 0; y < vh; y += 3f)
            c.flatRect(0, h - (y + 1) * u, w, h - y * u, 0x22000000, true);

        // The live score uses locale grouping separators, with the name above it.
        if (playing) {
            c.text(s.player.toUpperCase(Locale.ROOT), w / 2, h - 6 * u, th, 0xFFFFC94A);
            c.text(String.format("%,d", s.live), w / 2, h - 16 * u, th, 0xFFFFFFFF);
        } else if (showTable) {
            c.text("HIGH SCORES", w / 2, h - 9 * u, 10f * u, 0xFF5DBB4A);
            // With no scores, "BE THE FIRST!" blinks half a second on, half off.
            if (s.scores.isEmpty()) {
                c.text("NO SCORES YET", w / 2, h - 50 * u, th, 0xFFFFFFFF);
                if ((int) (s.t * 2f) % 2 == 0)
                    c.text("BE THE FIRST!", w / 2, h - 66 * u, th, 0xFFFFC94A);
            } else {
                String[] place = {"1ST", "2ND", "3RD", "4TH", "5TH"};
                // At most five rows, 15 pixels apart, with the first place in gold.
                for (int i = 0; i < Math.min(5, s.scores.size()); i++) {
                    float cy = h - (25 + i * 15f) * u;
                    int col = i == 0 ? 0xFFFFC94A : 0xFFFFFFFF;
                    leftText(c, place[i], 10f * u, cy, th, i == 0 ? 0xFFFFC94A : 0xFF9C8C78);
                    String name = s.scores.get(i).name();
                    // Names are cut to 10 characters to keep them clear of the right-aligned
                    // score.
                    if (name.length() > 10) name = name.substring(0, 10);
                    leftText(c, name.toUpperCase(Locale.ROOT), 38f * u, cy, th, col);
                    String sc = String.format("%,d", s.scores.get(i).score());
                    // Right-aligns the score eight pixels from the right edge.
                    c.text(sc, w - 8f * u - c.textWidth(sc, th) / 2f, cy, th,
                            i == 0 ? 0xFFFFC94A : 0xFF6CE36C);
                }
            }
        } else {
            // The first score entry is read as the top score, and 0 is shown when there are none.
            int topScore = s.scores.isEmpty() ? 0 : s.scores.get(0).score();
            // The prompt alternates in: 2 of every 5 seconds show "PLAY FOR HIGH SCORE" unless
            // s.item is set; the rest show the six-digit zero-padded high score.
            if (!s.item && (s.t % 5f) >= 3f)
                c.text("PLAY FOR HIGH SCORE", w / 2, h - 6 * u, 7f * u, 0xFFFFC94A);
            else
                c.text("HI-SCORE " + String.format("%06d", topScore), w / 2, h - 6 * u, 7f * u, 0xFF9C8C78);
        }
    }

    /** The swarm's formation X: steps back and forth in 2-pixel steps, three steps per time unit. */
    static float invFormX(float T) {
        // Triangle wave over 36 steps, 12 time units per full sweep: ph 0..18 moves right and
        // 18..36 back, so X spans 18..54. T = 4 gives k = 12 and X = 42; T = 7 gives ph = 21 and X
        // = 18 + 15 * 2 = 48.
        int k = (int) (T * 3f);
        int ph = Math.floorMod(k, 36);
        return 18f + (ph < 18 ? ph : 36 - ph) * 2;
    }

    // ----------------------------------------------------------- felt/prop machines
    // These are the diegetic table games: felt markings plus procedural set pieces (dice, cards,
    // shells, racing pigs, chips).

    static float wheelSpeed(St s) {
        // Spin speed in degrees per second: 900 * k^2 as k falls from 1 to 0 over 3.4 s. At
        // busyAge 1.7, k = 0.5 gives 225. It is exactly the rate of change of the busy spin in
        // wheelAngle.
        if (!s.busy) return 0;
        float k = Math.max(0f, 1f - s.busyAge / 3.4f);
        return 900f * k * k;
    }

    /**
     * Idle drift runs at 6 deg/s (14 while in use) from a per-machine offset; the result is
     * negated so the wheel turns the other way.
     */
    static float wheelAngle(St s) {
        // Idle drift; while busy, a decelerating spin from where the idle drift was.
        float idle = s.t * (s.inUse ? 14f : 6f) + s.rand(1) * 360f;
        if (!s.busy) return -idle;
        float a = Math.min(s.busyAge, 3.4f);
        float k = 1f - a / 3.4f;
        // Total spin eases from 0 to 1020 degrees over 3.4 s and then holds: at 1.7 s, 1020 * (1 -
        // 0.125) = 892.5.
        float spun = 1020f * (1f - k * k * k);
        // Idle angle at the moment busy began, so the spin continues from where the drift left off
        // instead of jumping.
        float startIdle = (s.t - s.busyAge) * (s.inUse ? 14f : 6f) + s.rand(1) * 360f;
        return -(startIdle + spun);
    }

    /**
     * Flat felt markings per table game, drawn in the same normalized face coordinates as screen.
     */
    static void felt(Machine m, St s, Canvas c, float w, float h) {
        if (CasinoAttract.handles(m)) { CasinoAttract.felt(m, s, c, w, h); return; }
        int line = 0x99FFF6D8;
        switch (m.game()) {
            case "bone_dice" -> {
                // pass line + circle
                c.ring(w / 2, h / 2, Math.min(w, h) * 0.38f, Math.min(w, h) * 0.38f + 0.008f, line);
                c.rect(0.06f, 0.06f, w - 0.06f, 0.068f, line); c.rect(0.06f, h - 0.068f, w - 0.06f, h - 0.06f, line);
                c.text("PASS LINE", w * 0.25f, 0.12f, 0.05f, 0xCCFFF6D8);
                c.text("DON'T PASS", w * 0.75f, 0.12f, 0.05f, 0xCCFFF6D8);
                c.text("BONE DICE", w / 2, h - 0.14f, 0.07f, 0xFFFFE07A);
                for (int i = 0; i < 6; i++) {
                    // Six boxes centered from 0.18w to 0.82w, 0.128w apart, each 0.1 wide.
                    float x = w * (0.18f + i * 0.128f);  // continuous row of bet boxes
                    c.rect(x - 0.05f, h * 0.42f, x + 0.05f, h * 0.58f, 0x44000000, 0x44000000, false);
                    // The bet boxes read 4, 5, 6, 8, 9, 10. The +1 after i = 2 skips 7.
                    c.text(String.valueOf(4 + i + (i > 2 ? 1 : 0)), x, h / 2, 0.05f, 0xFFFFF6D8);
                }
            }
            case "hi_lo" -> {
                c.text("HIGHER", w * 0.82f, h * 0.62f, 0.05f, 0xCC8AFF8A);
                c.text("LOWER", w * 0.82f, h * 0.38f, 0.05f, 0xCCFF8A8A);
                // The two arrows pulse in opposite phase, one brightening as the other dims.
                float p = 0.5f + 0.5f * (float) Math.sin(s.t * 4f);
                c.tri(w * 0.82f - 0.06f, h * 0.70f, w * 0.82f + 0.06f, h * 0.70f, w * 0.82f, h * 0.80f,
                        Canvas.mix(0xFF2A6A2A, 0xFF5AFF5A, p));
                c.tri(w * 0.82f - 0.06f, h * 0.30f, w * 0.82f + 0.06f, h * 0.30f, w * 0.82f, h * 0.20f,
                        Canvas.mix(0xFF6A2A2A, 0xFFFF5A5A, 1f - p));
                c.rect(w * 0.36f, h * 0.18f, w * 0.64f, h * 0.82f, 0x22FFFFFF, 0x22FFFFFF, false);
                c.text("HI-LO", w * 0.18f, h * 0.15f, 0.06f, 0xFFFFE07A);
            }
            case "shell_game" -> {
                // The ring spans 0.84 of the width so the cups' path fits inside it.
                c.ring(w / 2, h / 2, w * 0.42f, w * 0.42f + 0.008f, line);
                c.text("FIND THE PEARL", w / 2, 0.08f, 0.04f, 0xCCFFF6D8);
            }
            case "pig_derby" -> track(m, s, c, w, h);
            case "twenty_one" -> {
                // Dealer arc with five betting boxes.
                for (int i = 0; i < 5; i++) {
                    // Five rings at -60..60 degrees on an arc of radius 0.75h centered at (w/2,
                    // 0.95h): the middle sits at 0.2h and the ends at 0.575h, 0.65h to each side.
                    float a = -60 + i * 30;
                    float x = w / 2 + (float) Math.sin(Math.toRadians(a)) * h * 0.75f;
                    float y = h * 0.95f - (float) Math.cos(Math.toRadians(a)) * h * 0.75f;
                    c.ring(x, y, 0.075f, 0.083f, line);
                }
                c.text("BLACKJACK PAYS 3 TO 2", w / 2, h * 0.58f, 0.045f, 0xFFFFE07A);
                c.text("DEALER STANDS ON 17", w / 2, h * 0.49f, 0.035f, 0xCCFFF6D8);
            }
            case "piglin_poker" -> {
                c.ring(w / 2, h / 2, Math.min(w, h) * 0.46f, Math.min(w, h) * 0.46f + 0.010f, 0xFFE3B341);
                c.text("PIGLIN POKER", w / 2, h * 0.30f, 0.08f, 0xFFFFE07A);
            }
            case "hoglin_baccarat" -> {
                // Three zones each 0.26 of the width: left, centered, and right, all from 0.12h to
                // 0.52h.
                float zw = w * 0.26f;
                c.rect(w * 0.06f, h * 0.12f, w * 0.06f + zw, h * 0.52f, 0x553060FF, 0x553060FF, false);
                c.rect(w / 2 - zw / 2, h * 0.12f, w / 2 + zw / 2, h * 0.52f, 0x5530C060, 0x5530C060, false);
                c.rect(w * 0.94f - zw, h * 0.12f, w * 0.94f, h * 0.52f, 0x55FF3040, 0x55FF3040, false);
                c.text("PLAYER", w * 0.06f + zw / 2, h * 0.20f, 0.05f, 0xFF9AB8FF);
                c.text("TIE 8:1", w / 2, h * 0.20f, 0.05f, 0xFF8AFFB0);
                c.text("BANKER", w * 0.94f - zw / 2, h * 0.20f, 0.05f, 0xFFFF9AA0);
                c.text("HOGLIN BACCARAT", w / 2, h * 0.86f, 0.06f, 0xFFFFE07A);
            }
        }
    }

    /** Pig derby oval: dirt band between inner and outer radius, rails, and a finish checkerboard. */
    static void track(Machine m, St s, Canvas c, float w, float h) {
        float cx = w / 2, cy = h / 2;
        // The oval is two half-annuli joined by straights 0.36w long; pigs() places its lanes with
        // these same ratios.
        float rIn = h * 0.16f, rOut = h * 0.44f, half = w * 0.18f;
        int dirt = 0xFF8A6238, rail = 0xFFFFFFFF;
        // The two wedges cover 180..360 and 0..180 degrees as the left and right curves; the two
        // rectangles are the straights between them.
        c.wedge(cx - half, cy, rIn, rOut, 180f, 180f, dirt, dirt, false);       // left curve
        c.wedge(cx + half, cy, rIn, rOut, 0f, 180f, dirt, dirt, false);
        c.rect(cx - half, cy + rIn, cx + half, cy + rOut, dirt, dirt, false);
        c.rect(cx - half, cy - rOut, cx + half, cy - rIn, dirt, dirt, false);
        // Rails are 0.012-wide bands at both the inner and outer radius, following curves and
        // straights alike.
        for (float r : new float[]{rIn, rOut}) {
            c.wedge(cx - half, cy, r - 0.006f, r + 0.006f, 180f, 180f, rail, rail, false);
            c.wedge(cx + half, cy, r - 0.006f, r + 0.006f, 0f, 180f, rail, rail, false);
            c.rect(cx - half, cy + r - 0.006f, cx + half, cy + r + 0.006f, rail);
            c.rect(cx - half, cy - r - 0.006f, cx + half, cy - r + 0.006f, rail);
        }
        for (int i = 0; i < 8; i++) {                   // finish checkerboard on the straight
            // The checkerboard spans the band between cy - rOut and cy - rIn in eight squares, two
            // columns wide, at x = cx; trackPos starts its lap at this line.
            float y0 = cy - rOut + (rOut - rIn) * i / 8f, y1 = cy - rOut + (rOut - rIn) * (i + 1) / 8f;
            c.rect(cx - 0.02f, y0, cx, y1, i % 2 == 0 ? 0xFFFFFFFF : 0xFF111111);
            c.rect(cx, y0, cx + 0.02f, y1, i % 2 == 1 ? 0xFFFFFFFF : 0xFF111111);
        }
        c.text("PIG DERBY", cx, cy, 0.09f, 0xFFFFE07A);
    }

    /** Point on the derby oval at parametric {@code u} (0..1 is one lap), plus heading. */
    static float[] trackPos(float w, float h, float u, float r) {
        // Returns {x, y, heading in degrees} for lane radius r on the same stadium as track().
        // frac lets u run past one lap.
        float half = w * 0.18f, cx = w / 2, cy = h / 2;
        float straight = 2 * half, curve = (float) Math.PI * r;
        // Lap length: with w = 1 and r = 0.2, straights 0.36 and curves 0.628 give 1.977. Then u =
        // 0.25 lands 0.314 into the right curve, at angle π/2, the rightmost point with heading 0.
        float total = 2 * straight + 2 * curve;
        float d = frac(u) * total;
        // The lap starts mid-way along the lower straight at the finish line, heading +x (90
        // degrees).
        if (d < half) return new float[]{cx + d, cy - r, 90f};
        d -= half;
        float ang = d / r;
        // The right curve turns the heading from 90 down to -90 degrees.
        if (d < curve)
            return new float[]{cx + half + (float) Math.sin(ang) * r, cy - (float) Math.cos(ang) * r, 90f - (float) Math.toDegrees(ang)};
        d -= curve;
        // The upper straight runs back toward -x.
        if (d < straight) return new float[]{cx + half - d, cy + r, -90f};
        d -= straight; ang = d / r;
        if (d < curve)
            return new float[]{cx - half - (float) Math.sin(ang) * r, cy + (float) Math.cos(ang) * r, -90f - (float) Math.toDegrees(ang)};
        d -= curve;
        // The last half of the lower straight returns to the start, so u = 1 meets u = 0.
        return new float[]{cx - half + d, cy - r, 90f};
    }

    /** Felt-height dressing for the table machines. */
    static void props(Machine m, St s, Canvas c) {
        if (CasinoAttract.handles(m)) { CasinoAttract.props(m, s, c); return; }
        // World-space dressing over the table: W and D span the table in x and z, and FELT_Y is
        // the felt height.
        float W = m.width(), D = m.depth(), y = MachineModel.FELT_Y;
        switch (m.game()) {
            case "bone_dice" -> {
                // Busy runs the roll clock from busyAge so a throw starts when play starts; idle
                // re-rolls every 6 s.
                float period = s.busy ? 2.2f : 6f;          // re-roll timer => real face sequence
                float clock = s.busy ? s.busyAge : s.t;
                int round = (int) (clock / period);
                float tau = clock % period;
                // The throw takes 1.3 s, then the dice rest showing their faces until the period
                // ends.
                float roll = Math.min(1f, tau / 1.3f);
                for (int i = 0; i < 2; i++) {
                    // Each die's face 1..6 is fixed per round, so it stays the same for every
                    // frame of that throw.
                    int face = 1 + (int) (hash(round, i) * 6f);
                    float ex = W * (0.55f + i * 0.13f), ez = D * (0.42f + i * 0.12f);
                    float sx = 0.25f, sz = D * 0.8f;
                    float e = ease(roll);
                    float x = sx + (ex - sx) * e, z = sz + (ez - sz) * e;
                    // Three bounces that shrink as the roll nears its end and stop at roll = 1.
                    float hop = (float) Math.abs(Math.sin(roll * Math.PI * 3)) * (1f - roll) * 0.18f;
                    // Spin decays to zero with e, so at rest only the yaw salt is left and the
                    // hashed face points up.
                    die(c, x, y + 0.055f + hop, z, 0.055f, (1f - e) * 900f + i * 40, (1f - e) * 720f, face, i * 33 + face * 7);
                }
                chips(c, W - 0.25f, y, 0.25f, 4, 0xFFD23B3B); chips(c, W - 0.15f, y, 0.25f, 6, 0xFF2E7DD6);
            }
            case "hi_lo" -> {
                // Six stacked slabs form the shoe, with the top one in a different color.
                for (int i = 0; i < 6; i++)                          // concealed shoe
                    c.box(0.22f, y + i * 0.006f, D / 2 - 0.12f, 0.38f, y + i * 0.006f + 0.005f, D / 2 + 0.12f, Canvas.WHITE,
                            i == 5 ? 0xFF2244AA : 0xFFF0F0F0);
                // A new card per period flips face up during the first 20% of it.
                float period = s.busy ? 1.6f : 3.5f, tau = (s.t % period) / period;
                int round = (int) (s.t / period);
                float flip = tau < 0.2f ? tau / 0.2f : 1f;
                card(c, W * 0.5f, y + 0.012f, D / 2, 0.30f, flip, (int) (hash(round, 1) * 52), 0f);
                // The previous round's card lies face up beside it, turned -12 degrees.
                card(c, W * 0.5f - 0.18f, y + 0.008f, D / 2 + 0.02f, 0.26f, 1f, (int) (hash(round - 1, 1) * 52), -12f);
            }
            case "shell_game" -> shells(m, s, c, y);
            case "pig_derby" -> pigs(m, s, c, y);
            case "twenty_one" -> {
                // Cards appear 0.45 s apart from 0.5 s and slide 0.4 s from the shoe at (W - 0.28,
                // 0.26).
                float period = s.busy ? 4f : 8f;
                int round = (int) (s.t / period);
                float tau = s.t % period;
                c.box(W - 0.38f, y, 0.16f, W - 0.18f, y + 0.12f, 0.36f, Canvas.PANEL, 0xFF3A2A20);
                c.box(W - 0.36f, y + 0.12f, 0.18f, W - 0.20f, y + 0.13f, 0.34f, Canvas.WHITE, 0xFF2244AA);
                for (int i = 0; i < 6; i++) {
                    float appear = 0.5f + i * 0.45f;
                    if (tau < appear) continue;
                    float e = ease((tau - appear) / 0.4f);
                    // Cards 2 and 5 go to the dealer; cards 0, 1, 3 and 4 go to two player spots,
                    // the second card at each offset by 0.06 and nearer the dealer.
                    boolean dealer = i % 3 == 2;
                    float tx = dealer ? W / 2 - 0.08f + (i / 3) * 0.16f : W / 2 - 0.30f + (i % 3) * 0.30f + (i / 3) * 0.06f;
                    float tz = dealer ? 0.30f : D - 0.30f - (i / 3) * 0.04f;
                    float x = (W - 0.28f) + (tx - (W - 0.28f)) * e, z = 0.26f + (tz - 0.26f) * e;
                    // The dealer's second card stays face down until 75% of the period: 6 s when
                    // idle, 3 s when busy.
                    card(c, x, y + 0.004f + i * 0.0015f, z, 0.17f, dealer && i == 5 && tau < period * 0.75f ? 0f : e,
                            (int) (hash(round, i) * 52), (hash(round, i + 9) - 0.5f) * 14f);
                }
                chips(c, 0.30f, y, D - 0.25f, 5, 0xFF111111); chips(c, 0.42f, y, D - 0.22f, 3, 0xFFD23B3B); chips(c, 0.30f, y, 0.25f, 8, 0xFF3B555A);
            }
            case "piglin_poker" -> {
                float period = s.busy ? 5f : 10f;           // deal, flop, turn, river, then next hand
                int round = (int) (s.t / period);
                float tau = s.t % period;
                for (int i = 0; i < 5; i++) {
                    // Flop cards turn at 1.0, 1.3 and 1.6 s, the turn at 4.6 s and the river at
                    // 5.8 s of a 10 s period, scaled to shorter periods. ease clamps earlier times
                    // to 0, which is face down.
                    float flip = ease((tau * 10f / period - 1f - i * (i < 3 ? 0.3f : 1.2f)) / 0.4f);
                    // Five community cards 0.18 apart, each with its own hashed index for the
                    // hand.
                    card(c, W / 2 - 0.36f + i * 0.18f, y + 0.004f, D / 2 + 0.05f, 0.16f, flip, (int) (hash(round, i) * 52), 0f);
                }
                for (int i = 0; i < 4; i++) {               // player ring around the table
                    // Four seats at 45, 135, 225 and 315 degrees, radius 0.62, each with 3..8
                    // chips and a nugget beside them.
                    float a = (float) Math.toRadians(45 + i * 90);
                    float px = W / 2 + (float) Math.sin(a) * 0.62f, pz = D / 2 + (float) Math.cos(a) * 0.62f;
                    chips(c, px, y, pz, 3 + (int) (hash(i, 2) * 6), i % 2 == 0 ? 0xFFE3B341 : 0xFF111111);
                    c.item3d(st(Items.GOLD_NUGGET), px + 0.1f, y + 0.02f, pz, 0.18f, i * 90f, c.light);
                }
                // Rotating -90 about X lays the flat pot disc onto the felt; resetLayer follows
                // the new pose.
                c.ps.pushPose(); c.ps.translate(W / 2, y + 0.005f, D / 2 + 0.30f); c.ps.mulPose(Axis.XP.rotationDegrees(-90f));
                c.resetLayer();
                int pot = 0xFFE3B341; c.disc(0, 0, 0.06f, pot, false);
                c.ps.popPose();
                // The ingot spins at 20 degrees per second above the pot.
                c.item3d(st(Items.GOLD_INGOT), W / 2, y + 0.04f, D / 2 + 0.32f, 0.25f, s.t * 20f, Canvas.FULL);
            }
            case "hoglin_baccarat" -> {
                float period = s.busy ? 4f : 8f;            // deal, reveal, settle, repeat
                int round = (int) (s.t / period);
                float tau = s.t % period;
                // Same 0.09 felt inset as pigs(): felt x maps to 0.09 + x and felt y to z = D -
                // 0.09 - y.
                float w = W - 0.18f, d = D - 0.18f;
                for (int i = 0; i < 4; i++) {               // alternating P-B-P-B deal
                    boolean player = i % 2 == 0;
                    // The four cards flip 0.6 s apart from 0.6 s, each taking 0.35 s.
                    float flip = ease((tau - 0.6f - i * 0.6f) / 0.35f);
                    // Felt x 0.19w and 0.81w are the centers of the PLAYER and BANKER zones that
                    // felt() draws.
                    float cx = 0.09f + (player ? w * 0.19f : w * 0.81f) + (i / 2 == 0 ? -0.06f : 0.06f);
                    // Felt height 0.36 falls inside the zones' 0.12..0.52 band.
                    float cz = (D - 0.09f) - d * 0.36f;
                    card(c, cx, y + 0.004f, cz, 0.15f, flip, (int) (hash(round, i) * 52), (i / 2 == 0 ? -6f : 6f));
                }
                chips(c, W / 2, y, 0.22f, 6, 0xFFE3B341);   // tie bets in the neutral middle
            }
        }
    }

    /**
     * A stack of n chips 0.012 apart; each is a square slab plus a slightly wider white stripe
     * through its middle.
     */
    static void chips(Canvas c, float x, float y, float z, int n, int col) {
        for (int i = 0; i < n; i++) {
            float yy = y + i * 0.012f;
            // Every other chip is lightened by 0.15 so the layers read apart.
            int cc = i % 2 == 0 ? col : Canvas.light(col, 0.15f);
            c.box(x - 0.04f, yy, z - 0.04f, x + 0.04f, yy + 0.011f, z + 0.04f, Canvas.WHITE, cc);
            c.box(x - 0.042f, yy + 0.003f, z - 0.02f, x + 0.042f, yy + 0.008f, z + 0.02f, Canvas.WHITE, 0xFFFFFFFF);
        }
    }

    /**
     * Draws a playing card lying flat at (x, y, z); flip = 1 is face up, 0 face down, and values
     * between turn the card over.
     */
    static void card(Canvas c, float x, float y, float z, float len, float flip, int idx, float yaw) {
        float wdt = len * 0.7f;
        c.ps.pushPose(); c.ps.translate(x, y, z); c.ps.mulPose(Axis.YP.rotationDegrees(yaw));
        // The card lifts by up to 0.05 mid-turn, so it clears the felt while rotating.
        float lift = (float) Math.sin(flip * Math.PI) * 0.05f; c.ps.translate(0, lift, 0);
        // Rolls (1 - flip) * 180 degrees about the length axis: flip 0 puts the face side
        // underneath.
        c.ps.mulPose(Axis.ZP.rotationDegrees((1f - flip) * 180f));
        c.box(-wdt / 2, -0.002f, -len / 2, wdt / 2, 0.002f, len / 2, Canvas.WHITE, 0xFFF4F4F0);
        // The face is drawn on the top side of the slab, 0.0005 above it, rotated into the drawing
        // plane.
        c.ps.pushPose(); c.ps.translate(-wdt / 2, 0.0025f, len / 2); c.ps.mulPose(Axis.XP.rotationDegrees(-90f));
        c.resetLayer();
        // idx 37 gives suit 1 (red) and rank 9, "10"; floorMod keeps any int in range.
        int suit = Math.floorMod(idx, 4), rank = Math.floorMod(idx / 4, 13);
        int col = suit == 1 || suit == 2 ? 0xFFD02020 : 0xFF151515;
        c.rect(0.006f, 0.006f, wdt - 0.006f, len - 0.006f, 0xFFFFFFFF, 0xFFF0F0F0, false);
        c.text(RANKS[rank], wdt * 0.25f, len * 0.82f, len * 0.16f, col);
        c.text(SUITS[suit], wdt / 2, len * 0.42f, len * 0.34f, col);
        c.ps.popPose();
        // The back is drawn on the underside, facing down, with a ring motif.
        c.ps.pushPose(); c.ps.translate(-wdt / 2, -0.0025f, -len / 2); c.ps.mulPose(Axis.XP.rotationDegrees(90f));
        c.resetLayer();
        c.rect(0.006f, 0.006f, wdt - 0.006f, len - 0.006f, 0xFF2244AA, 0xFF1A3380, false);
        c.ring(wdt / 2, len / 2, wdt * 0.22f, wdt * 0.28f, 0xFFE3B341);
        // Pops the back pose and then the card's own pose, leaving the stack as it was.
        c.ps.popPose(); c.ps.popPose();
    }

    /**
     * A cube with pips on all six faces; top sets the upward number and rx, ry add tumbling.
     */
    static void die(Canvas c, float x, float y, float z, float half, float rx, float ry, int top, int salt) {
        c.ps.pushPose(); c.ps.translate(x, y, z); c.ps.mulPose(Axis.YP.rotationDegrees(ry + salt));
        c.ps.mulPose(Axis.XP.rotationDegrees(rx));
        c.box(-half, -half, -half, half, half, half, Canvas.WHITE, 0xFFF4EFE4);
        // Opposite faces sum to seven; the four sides depend on which face is up.
        int[] side = {2, 3, 5, 4};
        // Each side array puts opposite numbers on opposite faces (2 and 5, 3 and 4, or 1 and 6),
        // keeping every pair summing to seven.
        if (top == 2 || top == 5) side = new int[]{1, 3, 6, 4};
        if (top == 3 || top == 4) side = new int[]{1, 2, 6, 5};
        pipFace(c, half, top, 0);                 // top
        // The bottom shows the face opposite the top.
        pipFace(c, half, 7 - top, 1);             // bottom
        for (int i = 0; i < 4; i++) pipFace(c, half, side[i], 2 + i);
        c.ps.popPose();
    }

    /**
     * Turns to one cube face (0 top, 1 bottom, 2..5 sides) and draws n pips there.
     */
    private static void pipFace(Canvas c, float h, int n, int face) {
        c.ps.pushPose();
        switch (face) {
            case 0 -> c.ps.mulPose(Axis.XP.rotationDegrees(-90f)); case 1 -> c.ps.mulPose(Axis.XP.rotationDegrees(90f));
            case 2 -> {} case 3 -> c.ps.mulPose(Axis.YP.rotationDegrees(90f));
            case 4 -> c.ps.mulPose(Axis.YP.rotationDegrees(180f)); case 5 -> c.ps.mulPose(Axis.YP.rotationDegrees(-90f));
        }
        // Pushes out just past the surface so the pips are not hidden by the cube's faces.
        c.ps.translate(0, 0, h + 0.0005f); c.resetLayer();
        float o = h * 0.5f, r = h * 0.18f;
        // Pips sit at half the half-size from center; any n other than 1..5 draws the six-pip
        // layout.
        float[][] pts = switch (n) {
            case 1 -> new float[][]{{0, 0}};
            case 2 -> new float[][]{{-o, -o}, {o, o}};
            case 3 -> new float[][]{{-o, -o}, {0, 0}, {o, o}};
            case 4 -> new float[][]{{-o, -o}, {o, o}, {-o, o}, {o, -o}};
            case 5 -> new float[][]{{-o, -o}, {o, o}, {-o, o}, {o, -o}, {0, 0}};
            default -> new float[][]{{-o, -o}, {o, o}, {-o, o}, {o, -o}, {-o, 0}, {o, 0}};
        };
        // A single pip is drawn red, all others dark.
        for (float[] p : pts) c.disc(p[0], p[1], r, n == 1 ? 0xFFC01818 : 0xFF141414, false);
        c.ps.popPose();
    }

    /**
     * Three cups; one cycle step per clock unit, the pearl glowing under cup 0.
     */
    static void shells(Machine m, St s, Canvas c, float y) {
        // 24-step cycle: shells swap in pairs, then the pearl shell (cup 0) lifts to reveal.
        float speed = s.busy ? 2.4f : (s.inUse ? 1.4f : 0.8f);
        float clock = s.t * speed;
        int swapIdx = (int) clock;
        float sub = clock - swapIdx;
        int[] pos = {0, 1, 2};
        // Cup positions are not stored. They are rebuilt every frame by replaying this cycle's
        // swaps from the identity. Only steps 0 to 19 swap; 20 to 23 reveal.
        for (int i = 0; i < Math.min(swapIdx % 24, 20); i++) {
            // a is a slot 0..2, and b adds 1 or 2 to it mod 3, so a swap always pairs two
            // different slots.
            int a = (int) (hash(swapIdx / 24, i) * 3), b = (a + 1 + (int) (hash(swapIdx / 24, i + 50) * 2)) % 3;
            int ia = -1, ib = -1; for (int k = 0; k < 3; k++) { if (pos[k] == a) ia = k; if (pos[k] == b) ib = k; }
            // Swapping exchanges whichever cups sit at slots a and b.
            pos[ia] = b; pos[ib] = a;
        }
        int phase = swapIdx % 24;
        boolean reveal = phase >= 20;
        // The swap for the current step is hashed the same way, so the moving cups match the next
        // replayed swap.
        int a = (int) (hash(swapIdx / 24, phase) * 3f), b = (a + 1 + (int) (hash(swapIdx / 24, phase + 50) * 2f)) % 3;
        for (int cup = 0; cup < 3; cup++) {
            float slot = pos[cup];
            float x = 0.22f + slot * 0.28f, z = 0.5f;
            float lift = 0;
            // Cups at the two swapping slots ease toward each other's slot and arc 0.14 out to
            // opposite sides in z so they pass without overlap.
            if (!reveal && (pos[cup] == a || pos[cup] == b)) {
                int to = pos[cup] == a ? b : a;
                float e = ease(sub);
                float tx = 0.22f + to * 0.28f;
                x += (tx - x) * e; z += (pos[cup] == a ? 1 : -1) * (float) Math.sin(e * Math.PI) * 0.14f;
            }
            // In reveal steps 20 and 21 cup 0 rises 0.12 and comes back down over two units; steps
            // 22 and 23 rest.
            if (reveal && cup == 0) lift = (float) Math.sin(Math.min(1f, (phase - 20 + sub) / 2f) * Math.PI) * 0.12f;
            // The pearl follows cup 0's x and z, so it stays under that cup through every swap.
            if (cup == 0) c.glowBox(x - 0.025f, y, z - 0.025f, x + 0.025f, y + 0.05f, z + 0.025f, 0xFFFFF4E0); // pearl
            // Stacked-box shell with a gold trim band.
            int col = 0xFFB3202A;
            c.box(x - 0.09f, y + lift, z - 0.09f, x + 0.09f, y + lift + 0.06f, z + 0.09f, Canvas.PANEL, col);
            c.box(x - 0.075f, y + lift + 0.06f, z - 0.075f, x + 0.075f, y + lift + 0.13f, z + 0.075f, Canvas.PANEL, Canvas.light(col, 0.05f));
            c.box(x - 0.055f, y + lift + 0.13f, z - 0.055f, x + 0.055f, y + lift + 0.17f, z + 0.055f, Canvas.PANEL, Canvas.light(col, 0.10f));
            c.box(x - 0.092f, y + lift + 0.02f, z - 0.092f, x + 0.092f, y + lift + 0.035f, z + 0.092f, Canvas.TRIM, 0xFFE3B341);
        }
    }

    /**
     * Four pigs run the oval lanes from trackPos, their speed set by busy and inUse, with flags at
     * the finish line.
     */
    static void pigs(Machine m, St s, Canvas c, float y) {
        // Four pigs on the oval, each with its own speed + wobble and a colored saddle.
        float W = m.width(), D = m.depth();
        // The oval is fitted to the table less a 0.09 margin on each side.
        float w = W - 0.18f, h = D - 0.18f;
        float rIn = h * 0.16f, rOut = h * 0.44f;
        int[] saddle = {0xFFD23B3B, 0xFF2E7DD6, 0xFF3B555A, 0xFFE0A526};
        float speed = s.busy ? 0.32f : (s.inUse ? 0.14f : 0.06f);
        for (int i = 0; i < 4; i++) {
            // Lane i sits at the middle of the i-th quarter of the dirt band.
            float r = rIn + (rOut - rIn) * (i + 0.5f) / 4f;
            float wob = (float) Math.sin(s.t * (0.7f + i * 0.3f) + i) * 0.03f;
            // u is in laps: pig i runs 3% faster per index, wobbles ±0.03 lap and starts up to 0.1
            // lap apart.
            float u = s.t * speed * (1f + i * 0.03f) + wob + s.rand(i) * 0.1f;
            float[] p = trackPos(w, h, u, r);
            // Felt y is flipped into z, so felt y = 0 is the far edge D - 0.09.
            float px = 0.09f + p[0], pz = D - 0.09f - p[1];
            // The hop rate rises with running speed.
            float hop = (float) Math.abs(Math.sin(s.t * (speed * 90f + 4f) + i)) * 0.02f;
            c.ps.pushPose(); c.ps.translate(px, y + hop, pz); c.ps.mulPose(Axis.YP.rotationDegrees(p[2]));
            // Box-model pig (faces +z) with a saddle cloth on its back.
            int pink = 0xFFF2A3B4;
            c.box(-0.05f, 0.030f, -0.08f, 0.05f, 0.11f, 0.06f, Canvas.WHITE, pink);   // body
            c.box(-0.04f, 0.05f, 0.06f, 0.04f, 0.12f, 0.12f, Canvas.WHITE, pink);    // head
            c.box(-0.022f, 0.060f, 0.12f, 0.022f, 0.085f, 0.13f, Canvas.WHITE, 0xFFE07890); // snout
            c.box(-0.052f, 0.085f, -0.03f, 0.052f, 0.115f, 0.03f, Canvas.WHITE, saddle[i]);  // saddle cloth
            // Front and back legs on each side swing opposite ways, giving a diagonal gait.
            float leg = (float) Math.sin(s.t * 20f * (speed * 3f + 0.5f) + i) * 0.015f;
            c.box(-0.045f, 0.000f, -0.07f + leg, -0.02f, 0.03f, -0.045f + leg, Canvas.WHITE, pink);
            c.box(0.02f, 0.000f, -0.07f - leg, 0.045f, 0.03f, -0.045f - leg, Canvas.WHITE, pink);
            c.box(-0.045f, 0.000f, 0.02f - leg, -0.02f, 0.03f, 0.045f - leg, Canvas.WHITE, pink);
            c.box(0.02f, 0.000f, 0.02f + leg, 0.045f, 0.03f, 0.045f + leg, Canvas.WHITE, pink);
            c.glowBox(-0.030f, 0.090f, 0.121f, -0.015f, 0.105f, 0.123f, 0xFF111111);     // eye
            c.glowBox(0.015f, 0.090f, 0.121f, 0.030f, 0.105f, 0.123f, 0xFF111111);
            c.ps.popPose();
        }
        // Flag poles on both sides of the finish line.
        float fx = 0.09f + w / 2;
        // Poles stand just inside the inner rail and just outside the outer rail, at the finish
        // line's x.
        for (float side : new float[]{rIn - 0.02f, rOut + 0.02f}) {
            // The felt y is cy - side, the lower straight where the finish checkerboard lies,
            // mapped to z.
            float fz = D - 0.09f - (h / 2 - side);
            c.box(fx - 0.008f, y, fz - 0.008f, fx + 0.008f, y + 0.22f, fz + 0.008f, Canvas.WHITE, 0xFFDDDDDD);
            float wave = (float) Math.sin(s.t * 6f + side * 10f) * 0.01f;
            // The flags switch color while the machine is winning.
            c.glowBox(fx, y + 0.15f, fz - 0.003f, fx + 0.08f, y + 0.21f + wave, fz + 0.003f, s.winning() ? 0xFFFFE07A : 0xFFFF3A3A);
        }
    }

    /**
     * The tank interior between heights y0 and y1: kelp, circling fish, rising bubbles, a bobber
     * and a floor glow.
     */
    static void tankInside(Machine m, St s, Canvas c, float y0, float y1) {
        float W = m.width(), D = m.depth();
        for (int i = 0; i < 5; i++) {                             // swaying kelp
            float kx = 0.15f + i * (W - 0.30f) / 4, kz = 0.25f + (i % 2) * 0.4f;
            float hgt = 0.25f + (i % 3) * 0.08f;
            for (int seg = 0; seg < 5; seg++) {
                // Sway grows with segment height and is zero at the base, so the stalk stays
                // rooted.
                float sw = (float) Math.sin(s.t * 1.5f + i + seg * 0.6f) * 0.02f * seg;
                float sy0 = y0 + hgt * seg / 5f, sy1 = y0 + hgt * (seg + 1) / 5f;
                c.box(kx + sw - 0.012f, sy0, kz - 0.012f, kx + sw + 0.012f, sy1, kz + 0.012f, Canvas.WHITE, 0xFF3A8A3A);
            }
        }
        ItemStack[] fish = {st(Items.TROPICAL_FISH), st(Items.COD), st(Items.SALMON), st(Items.PUFFERFISH), st(Items.TROPICAL_FISH)};
        float speed = s.busy ? 2.2f : 1f;
        for (int i = 0; i < fish.length; i++) {                    // swimming fish: lazy ovals
            // Fish circle at rising angular speeds, 2.2x faster while busy; their z radius is 60%
            // of the x one.
            float a = s.t * speed * (0.35f + i * 0.07f) + i * 1.3f;
            float fx = W / 2 + (float) Math.cos(a) * (W / 2 - 0.25f);
            float fz = D / 2 + (float) Math.sin(a) * (D / 2 - 0.25f) * 0.6f;
            float fy = y0 + 0.10f + (i % 3) * 0.12f + (float) Math.sin(s.t * 2f + i) * 0.03f;
            // The yaw follows the angle of the circle.
            float yaw = (float) Math.toDegrees(-a) + 180f;         // fish face their swim direction
            c.item3d(fish[i], fx, fy, fz, 0.22f, yaw, Canvas.FULL);
        }
        for (int i = 0; i < 8; i++) {                              // bubbles
            // Bubbles rise from y0 to 0.06 below y1 over 2.5 s, each 0.13 of a cycle apart; modulo
            // wraps their x within the tank.
            float ph = frac(s.t * 0.4f + i * 0.13f), bx = 0.2f + (i * 0.37f) % (W - 0.4f), bz = 0.3f + (i % 3) * 0.2f;
            float by = y0 + (y1 - y0 - 0.06f) * ph;
            c.box(bx - 0.01f, by, bz - 0.01f, bx + 0.01f, by + 0.02f, bz + 0.01f, Canvas.WHITE, 0x99E8F8FF, Canvas.FULL, true);
        }
        // The bobber dips 0.03 for the last 30% of each 2-second cycle while busy, 0.6 s at a
        // time.
        float bob = (float) Math.sin(s.t * 3f) * 0.010f - (s.busy && frac(s.t * 0.5f) > 0.7f ? 0.03f : 0f); // bobber dips while busy
        float bx = W * 0.7f, bz = D / 2;
        c.box(bx - 0.03f, y1 - 0.08f + bob, bz - 0.03f, bx + 0.03f, y1 - 0.05f + bob, bz + 0.03f, Canvas.WHITE, 0xFFE02020); // bobber
        c.box(bx - 0.03f, y1 - 0.05f + bob, bz - 0.03f, bx + 0.03f, y1 - 0.03f + bob, bz + 0.03f, Canvas.WHITE, 0xFFF4F4F4);
        c.glowBox(W / 2 - 0.06f, y0, D / 2 - 0.06f, W / 2 + 0.06f, y0 + 0.06f, D / 2 + 0.06f, 0xFFC8F0FF);
    }

    // ------------------------------------------------------- supply crate prop
    static float crateOpen(St s) {
        // Returns how far the lid is open, 0..1: it opens over 0.6 s once busy and stays fully
        // open while winning.
        if (s.busy) return ease(Math.min(1f, s.busyAge / 0.6f));
        if (s.winning()) return 1f;
        // The idle 7 s cycle is closed until 4.2 s, opens to 4.9 s, stays open to 6.3 s, then
        // closes by 7 s.
        float ph = frac(s.t / 7f);                       // cycle: closed, open, prize, close
        if (ph < 0.6f) return 0f;
        if (ph < 0.7f) return ease((ph - 0.6f) / 0.1f);
        if (ph < 0.9f) return 1f;
        return ease(1f - (ph - 0.9f) / 0.1f);
    }

    static void cratePrize(Machine m, St s, Canvas c, float open) {
        // cycle of prizes popping out of the lid
        ItemStack[] loot = {st(Items.DIAMOND), st(Items.EMERALD), st(Items.NETHERITE_INGOT),
                st(Items.GOLDEN_APPLE), st(Items.TOTEM_OF_UNDYING), st(Items.GOLD_INGOT)};
        // Each 7 s cycle shows the next loot item, matching crateOpen's idle cycle.
        int idx = (int) (s.t / 7f) % loot.length;
        // While busy the loot shuffles at 8 items per second.
        if (s.busy) idx = (int) (s.t * 8f) % loot.length;
        // The item rises 0.35 as the lid opens, with a slight bob.
        float rise = 0.55f + open * 0.35f + (float) Math.sin(s.t * 2f) * 0.02f;
        // Two translucent light shafts grow with the opening; their alpha is zero when closed.
        c.box(0.30f, 0.55f, 0.30f, 0.70f, 0.55f + open * 0.8f, 0.70f, Canvas.WHITE,
                Canvas.alpha(0xFFFFE07A, 0.18f * open), Canvas.FULL, true);
        c.box(0.40f, 0.55f, 0.40f, 0.60f, 0.55f + open * 1.1f, 0.60f, Canvas.WHITE,
                Canvas.alpha(0xFFFFFFFF, 0.22f * open), Canvas.FULL, true);
        // The item scales with open, so it is zero-sized while the lid is shut, and spins 90
        // degrees per second.
        c.item3d(loot[idx], 0.5f, rise, 0.5f, 0.45f * open, s.t * 90f, Canvas.FULL);
    }

    // ------------------------------------------------------- coin flip prop
    static void coin(Machine m, St s, Canvas c) {
        // Rotation speed about X in degrees per second: 120 idle, 360 in use, 1440 busy.
        float flipSpeed = s.busy ? 1440f : (s.inUse ? 360f : 120f); // deg/sec
        float ang = s.t * flipSpeed;
        // Busy bounces it up to 0.08; idle drifts ±0.01.
        float rise = s.busy ? (float) Math.abs(Math.sin(s.busyAge * 2.5)) * 0.08f : (float) Math.sin(s.t * 1.5f) * 0.01f;
        c.ps.pushPose();
        c.ps.translate(0.5f, 0.78f + rise, 0.5f);
        // A slow yaw of 30 degrees per second is applied before the X rotation.
        c.ps.mulPose(Axis.YP.rotationDegrees(s.t * 30f));      // slow turn
        c.ps.mulPose(Axis.XP.rotationDegrees(ang));            // forward flip
        // chunky block coin (thick + quantized rim segments => voxel look)
        float r = 0.13f, th = 0.012f;
        int gold = 0xFFFFC94A, rim = 0xFFC8962A;
        int segs = 20;
        // Twenty thin boxes placed every 18 degrees around the X axis at radius r form the rim.
        for (int i = 0; i < segs; i++) {
            c.ps.pushPose();
            c.ps.mulPose(Axis.XP.rotationDegrees(360f * i / segs));
            // Each segment is slightly longer than its arc (πr/20 plus 0.002 per half), so
            // neighbors overlap without gaps.
            float hw = (float) (Math.PI * r / segs) + 0.002f;
            c.box(-th, r - 0.004f, -hw, th, r, hw, Canvas.WHITE, rim);   // quantized rim
            c.ps.popPose();
        }
        for (int side = 0; side < 2; side++) {                  // faces
            c.ps.pushPose();
            // Faces sit at ±th along X, turned ±90 about Y so the flat disc and its letter face
            // outward.
            c.ps.mulPose(Axis.YP.rotationDegrees(side == 0 ? 90f : -90f));
            c.ps.translate(0, 0, th);
            c.resetLayer();
            c.disc(0, 0, r, gold, false);
            c.ring(0, 0, r * 0.8f, r * 0.86f, rim);
            c.text(side == 0 ? "H" : "T", 0, 0, r * 0.8f, 0xFF7A5210);
            c.ps.popPose();
        }
        c.ps.popPose();
        // resting pool light under it
        c.ps.pushPose(); c.ps.translate(0.5f, 0.625f, 0.5f); c.ps.mulPose(Axis.XP.rotationDegrees(-90f));
        // The pool light is laid flat at 0.625 and drawn brighter while busy.
        c.resetLayer();
        c.halo(0, 0, 0.20f, Canvas.alpha(m.accent(), s.busy ? 0.6f : 0.3f));
        c.ps.popPose();
    }

    /**
     * Mixes two ints into a float with wrapping int multiplies and xor-shifts. The same (a, b)
     * always gives the same value, which is what keeps each round's outcome stable across frames.
     */
    static float hash(int a, int b) {
        int h = a * 0x27D4EB2D + b * 0x165667B1 + 0x5BD1E995;
        h ^= h >>> 15; h *= 0x2C1B3C6D; h ^= h >>> 12; h *= 0x297A2D39; h ^= h >>> 15;
        // The low 24 bits over 2^24 give a value in [0, 1 - 2^-24], so int(hash * n) is always
        // 0..n-1.
        return (h & 0xFFFFFF) / (float) 0x1000000;
    }

    /**
     * Place of cell i among count cells in this round's hashed opening order: the number of cells
     * with a smaller order value, equal values ranked by cell index, so every rank is used once.
     */
    static int openRank(int round, int i, int count, int salt) {
        // Order values are cut to 0..999, so ties are common and the tie-break below matters; the
        // loop is O(count) per cell, O(count²) per grid.
        int order = (int) (hash(round, i + salt) * 1000), rank = 0;
        for (int j = 0; j < count; j++) {
            int other = (int) (hash(round, j + salt) * 1000);
            // Ties go to the lower index: orders {500, 200, 500} give ranks {1, 0, 2}, a
            // permutation of 0..count-1.
            if (other < order || (other == order && j < i)) rank++;
        }
        return rank;
    }
}
