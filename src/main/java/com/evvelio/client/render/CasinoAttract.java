/*
 * Paints a table game's betting layout onto the screen face and animates the matching props on the
 * table top. Both entry points take the same `CasinoRules.index` of the machine's game and branch
 * on it. The index 0–9 selects one layout in `felt` and one prop group in `props`. In `props`,
 * each prop group reads a shared phase `t` in [0,1) and a `round` counter derived from the `St`
 * clock. The `round` counter is fed to `Painters.hash` so dice faces, cards and digits change once
 * per cycle rather than every frame.
 */
package com.evvelio.client.render;

import com.mojang.math.Axis;
import com.evvelio.block.Machine;
import com.evvelio.expansion.casino.CasinoRules;

/**
 * Table-game artwork: the betting layout painted on the screen face and the animated
 * props (dice, wheel, counters, cards, chips) on the table top.
 */
final class CasinoAttract {
    /**
     * Packed colours with an opaque alpha byte, used by both the layout and the props.
     */
    private static final int GOLD = 0xFFF4D88F, WHITE = 0xFFE7E1CC, RED = 0xFFA33C3B,
            DARK = 0xFF14282C;

    static boolean handles(Machine m) {
        // Membership test against the rules' id set.
        return CasinoRules.IDS.contains(m.game());
    }

    /** Betting layout painted onto the screen face, in panel coordinates. */
    static void felt(Machine m, St s, Canvas c, float w, float h) {
        // An index outside 0–9 matches no case below, so only the accent bars and the title are
        // drawn.
        int game = CasinoRules.index(m.game());
        c.rect(0.025f, 0.025f, w - 0.025f, 0.035f, Canvas.alpha(m.accent(), 0.65f));
        c.rect(0.025f, h - 0.035f, w - 0.025f, h - 0.025f, Canvas.alpha(m.accent(), 0.65f));
        // Title size is capped by width: a 1-wide panel gives 1/18 ≈ 0.056, while a 2-wide panel
        // hits the 0.07 cap.
        c.text(MachineModel.title(m), w / 2f, h * 0.90f, Math.min(0.07f, w / 18f), m.accent());
        switch (game) {
            case 0 -> { // craps: pass line ring and the six point boxes
                c.ring(w / 2f, h * 0.5f, Math.min(w, h) * 0.34f, Math.min(w, h) * 0.345f, WHITE);
                c.text("PASS LINE", w / 2f, h * 0.18f, 0.065f, GOLD);
                for (int i = 0; i < 6; i++) {
                    // Six boxes at a 0.128w step run from 0.18w to 0.82w. Each box is drawn 0.075
                    // either side of its centre.
                    float x = w * (0.18f + i * 0.128f);
                    c.rect(x - 0.075f, h * 0.64f, x + 0.075f, h * 0.75f, 0x5021231A);
                    c.text(Integer.toString(new int[]{4, 5, 6, 8, 9, 10}[i]), x, h * 0.7f, 0.055f, WHITE);
                }
            }
            case 1 -> { // sic bo: small / big and triple rings
                c.text("SMALL", w * 0.2f, h * 0.28f, 0.06f, WHITE);
                c.text("BIG", w * 0.8f, h * 0.28f, 0.06f, WHITE);
                c.text("ANY TRIPLE", w / 2f, h * 0.75f, 0.055f, GOLD);
                for (int i = 0; i < 3; i++) {
                    c.ring(w * (0.35f + i * 0.15f), h * 0.5f, 0.09f, 0.098f, Canvas.alpha(WHITE, 0.6f));
                }
            }
            case 2 -> { // roulette: number grid, red/black, zero
                for (int n = 1; n <= 36; n++) {
                    // The 36 numbers fill 12 columns of 3 rows: (n-1)/3 is the column and (n-1)%3
                    // is the row. For example, n=1 sits at column 0 row 0, n=4 at column 1 row 0,
                    // and n=36 at column 11 row 2, ending near 0.93w.
                    float x = w * 0.44f + ((n - 1) / 3) * w * 0.041f;
                    float y = h * 0.2f + ((n - 1) % 3) * h * 0.17f;
                    // Even numbers use `DARK` and odd numbers use `RED`, matching the pocket
                    // colours on the wheel in `roulette`.
                    c.rect(x, y, x + w * 0.037f, y + h * 0.15f, n % 2 == 0 ? DARK : RED);
                    c.text(Integer.toString(n), x + w * 0.018f, y + h * 0.075f, 0.032f, WHITE);
                }
                c.text("0", w * 0.4f, h * 0.44f, 0.06f, GOLD);
                c.text("RED  /  BLACK", w * 0.68f, h * 0.78f, 0.045f, WHITE);
            }
            case 3 -> { // fan tan: four numbered position rings
                for (int i = 0; i < 4; i++) {
                    // i%2 picks the left or right column and i/2 picks the row. The rings land at
                    // (0.18w,0.23h), (0.82w,0.23h), (0.18w,0.69h) and (0.82w,0.69h).
                    float x = w * (0.18f + (i % 2) * 0.64f), y = h * (0.23f + (i / 2) * 0.46f);
                    c.ring(x, y, 0.09f, 0.1f, GOLD);
                    c.text(Integer.toString(i + 1), x, y, 0.08f, WHITE);
                }
                c.text("FAN TAN", w / 2f, h * 0.5f, 0.06f, GOLD);
            }
            case 4 -> { // low / between / high, split by two bars
                c.text("BETWEEN", w / 2f, h * 0.17f, 0.065f, GOLD);
                c.rect(w * 0.27f, h * 0.28f, w * 0.29f, h * 0.7f, WHITE);
                c.rect(w * 0.71f, h * 0.28f, w * 0.73f, h * 0.7f, WHITE);
                c.text("LOW", w * 0.15f, h * 0.6f, 0.045f, WHITE);
                c.text("HIGH", w * 0.85f, h * 0.6f, 0.045f, WHITE);
            }
            case 5 -> { // table ring, five community slots, ante and play lines
                c.ring(w / 2f, h / 2f, Math.min(w, h) * 0.38f, Math.min(w, h) * 0.39f, GOLD);
                for (int i = 0; i < 5; i++) {
                    // Five 0.08w slots at a 0.10w step span 0.25w to 0.73w.
                    float x = w * 0.25f + i * w * 0.10f;
                    c.rect(x, h * 0.43f, x + w * 0.08f, h * 0.62f, 0x403C2818);
                }
                c.text("COMMUNITY", w / 2f, h * 0.28f, 0.07f, GOLD);
                c.text("ANTE   /   PLAY", w / 2f, h * 0.15f, 0.055f, WHITE);
            }
            case 6 -> { // low / high boxes with the mod-10 rule
                for (int i = 0; i < 2; i++) {
                    // Two 0.30w boxes cover 0.12w–0.42w and 0.58w–0.88w, and each label is centred
                    // at +0.15w.
                    float x = w * (0.12f + i * 0.46f);
                    c.rect(x, h * 0.23f, x + w * 0.30f, h * 0.74f, 0x403F8A91);
                    c.text(i == 0 ? "LOW" : "HIGH", x + w * 0.15f, h * 0.31f, 0.06f, WHITE);
                }
                c.text("MOD 10", w / 2f, h * 0.12f, 0.055f, GOLD);
            }
            case 7 -> { // three numbered rings, take back / ride
                for (int i = 0; i < 3; i++) {
                    float x = w * (0.26f + i * 0.24f);
                    c.ring(x, h * 0.2f, 0.08f, 0.09f, GOLD);
                    c.text(Integer.toString(i + 1), x, h * 0.2f, 0.06f, WHITE);
                }
                c.text("TAKE BACK   /   RIDE", w / 2f, h * 0.75f, 0.055f, WHITE);
            }
            case 8 -> { // qualification line, ante and play
                c.text("QUEEN HIGH TO QUALIFY", w / 2f, h * 0.75f, 0.045f, WHITE);
                c.text("ANTE", w * 0.22f, h * 0.2f, 0.06f, GOLD);
                c.text("PLAY", w * 0.78f, h * 0.2f, 0.06f, GOLD);
            }
            case 9 -> { // dice bowl ring, 1=100 and 5=50 labels
                c.ring(w / 2f, h * 0.48f, Math.min(w, h) * 0.31f, Math.min(w, h) * 0.32f, GOLD);
                c.text("1 = 100", w * 0.24f, h * 0.16f, 0.045f, WHITE);
                c.text("5 = 50", w * 0.76f, h * 0.16f, 0.045f, WHITE);
                c.text("KEEP  /  ROLL", w / 2f, h * 0.78f, 0.05f, GOLD);
            }
        }
    }

    /** Animated props on the table top, cycling faster while the machine is busy. */
    static void props(Machine m, St s, Canvas c) {
        int game = CasinoRules.index(m.game());
        float w = m.width(), d = m.depth();
        float y = 0.875f;
        // A busy machine animates from the moment it became busy on a short 1.7 s cycle, and an
        // idle one uses the looping clock on 5.2 s.
        float clock = s.busy ? s.busyAge : s.t;
        float period = s.busy ? 1.7f : 5.2f;
        // Worked example: idle at clock 12.0 gives t = 1.6/5.2 ≈ 0.31 and round 2. Busy at
        // `busyAge` 2.0 gives t ≈ 0.18 and round 1.
        float t = (clock % period) / period;
        int round = (int) (clock / period);
        if (game == 0 || game == 1 || game == 9) { // dice come tumbling out
            // Game 0 rolls two dice, while games 1 and 9 roll three.
            int count = game == 0 ? 2 : 3;
            for (int i = 0; i < count; i++) {
                // The dice settle in the first third of each cycle: p reaches 1 at t = 1/3. The
                // |sin| term gives three bounces, and (1-p) makes them shrink. For example, t=0.1
                // gives p=0.3 and a hop of about 0.31 × 0.7 × 0.22 ≈ 0.048. At p=1 the hop and
                // both spin angles reach 0, so the dice rest flat.
                float p = Math.min(1f, t * 3f);
                float hop = (float) Math.abs(Math.sin(p * Math.PI * 3)) * (1 - p) * 0.22f;
                int face = 1 + (int) (Painters.hash(round, i) * 6);
                // The row is centred on the table: three dice sit at -0.19, 0 and +0.19, and two
                // at ±0.095. Alternate dice are pushed back 0.11 in z.
                float x = w * 0.5f + (i - (count - 1) / 2f) * 0.19f;
                float z = d * 0.5f + (i % 2) * 0.11f;
                Painters.die(c, x, y + 0.065f + hop, z, 0.06f, (1 - p) * 540,
                        (1 - p) * 680, face, round + i);
            }
            if (game == 1) { // gold block beside the dice
                c.box(w - 0.30f, y, 0.12f, w - 0.15f, y + 0.12f, 0.27f, Canvas.GOLD_BLOCK,
                        0xFFA5BCA5);
            }
        } else if (game == 2) { // roulette wheel with the ball on it
            roulette(m, s, c, y);
        } else if (game == 3) { // fan tan counters, swept aside late in each round
            for (int i = 0; i < 36; i++) {
                // The 36 counters form a 6×6 grid.
                float x = 0.32f + (i % 6) * 0.06f, z = 0.31f + (i / 6) * 0.055f;
                // Counters stay put until t=0.7, then slide up to about 0.4 to the left by the
                // cycle's end (0.3 × 3.33 ≈ 1).
                float sweep = t > 0.7f ? (t - 0.7f) * 3.33f : 0;
                c.box(x - sweep * 0.4f, y, z, x + 0.04f - sweep * 0.4f, y + 0.028f, z + 0.035f,
                        Canvas.PANEL, Canvas.mix(0xFFE0D5B8, 0xFF88928D, Painters.hash(i, 2)));
            }
            c.box(0.12f, y + 0.04f, 0.20f, 0.16f, y + 0.065f, 0.77f, Canvas.WOOD, 0xFFC3A465);
        } else if (game == 6) { // eight number tiles, digits changing each round
            for (int i = 0; i < 8; i++) {
                float x = w * 0.28f + (i % 4) * 0.24f, z = d * 0.35f + (i / 4) * 0.30f;
                c.box(x, y, z, x + 0.15f, y + 0.07f, z + 0.20f, Canvas.PANEL, WHITE);
                // The pose is pushed so the lay-flat rotation applies only to this digit. It is
                // popped before the next tile's box is drawn.
                c.ps.pushPose();
                // Moves to the centre of the tile's top face, just above its surface at 0.07.
                c.ps.translate(x + 0.075f, y + 0.071f, z + 0.10f);
                c.ps.mulPose(Axis.XP.rotationDegrees(-90));
                c.resetLayer();
                // Digits step by 3 per tile and by 1 per round. At round 0, the tiles read
                // 0,3,6,9,2,5,8,1.
                c.text(Integer.toString((i * 3 + round) % 10), 0, 0, 0.08f, DARK);
                c.ps.popPose();
            }
        } else { // cards: deal a row, flipping them over one after another
            // Game 4 deals 3 cards and game 8 deals 6. Every other index reaching this branch,
            // including 5 and 7, deals 5.
            int n = game == 4 ? 3 : game == 8 ? 6 : 5;
            for (int i = 0; i < n; i++) {
                float x = w * 0.5f + (i - (n - 1) / 2f) * 0.22f, z = d * 0.51f;
                // Each card starts its flip 0.055 of a cycle after the previous one. The ×3 makes
                // each flip's input run over about a third of the cycle.
                float flip = Painters.ease((t - i * 0.055f) * 3f);
                int card = (int) (Painters.hash(round, i) * 52);
                // Each later card is raised by 0.001, so overlapping cards are not drawn at the
                // same height.
                Painters.card(c, x, y + 0.01f + i * 0.001f, z, 0.20f, flip, card, 0);
            }
            if (game == 5) { // two more cards, face up and angled
                Painters.card(c, w * 0.35f, y + 0.008f, d * 0.25f, 0.20f, 1, (int) (Painters.hash(round, 8) * 52), -8);
                Painters.card(c, w * 0.65f, y + 0.008f, d * 0.25f, 0.20f, 1, (int) (Painters.hash(round, 9) * 52), 8);
            }
        }
        // chip stacks; wide tables get a second one
        Painters.chips(c, w - 0.16f, y, d - 0.19f, 5, m.accent());
        // A wide machine gets a second chip stack near the left edge.
        if (w > 1) Painters.chips(c, 0.18f, y, d - 0.18f, 3, 0xFFB89A6A);
    }

    private static void roulette(Machine m, St s, Canvas c, float y) {
        // The wheel is centred at x 0.46 on the machine's mid-depth with radius 0.34. The wooden
        // base extends 0.035 beyond it on every side.
        float cx = 0.46f, cz = m.depth() * 0.5f, r = 0.34f;
        c.box(cx - r - 0.035f, y - 0.005f, cz - r - 0.035f, cx + r + 0.035f, y + 0.035f,
                cz + r + 0.035f, Canvas.WOOD, 0xFF6A4126);
        c.ps.pushPose();
        c.ps.translate(cx, y + 0.04f, cz);
        // Tilts the drawing plane flat so the discs and wedges lie on the table, facing up.
        c.ps.mulPose(Axis.XP.rotationDegrees(-90));
        c.resetLayer();
        c.disc(0, 0, r, 0xFFB6A078);
        // Wheel rotation in degrees: 200°/s while busy and 35°/s idle.
        float angle = s.t * (s.busy ? 200 : 35);
        for (int i = 0; i < 37; i++) {
            // 37 pockets spaced 360/37 degrees apart. Pocket 0 gets its own colour, even pockets
            // use `DARK` and odd pockets use `RED`.
            float start = angle + i * 360f / 37;
            c.wedge(0, 0, r * 0.54f, r * 0.95f, start, 9.02973f, i == 0 ? 0xFF16825B
                            : i % 2 == 0 ? DARK : RED,
                    i == 0 ? 0xFF16825B : i % 2 == 0 ? DARK : RED, true);
        }
        c.disc(0, 0, r * 0.5f, 0xFF6F4B2B);
        c.ring(0, 0, r * 0.48f, r * 0.51f, GOLD);
        // The ball's angle has the opposite sign to the wheel's and moves faster: 380°/s busy,
        // 60°/s idle.
        double a = Math.toRadians(-s.t * (s.busy ? 380 : 60)); // ball counter-rotates
        // At 0.82r, the ball runs over the pocket band, which spans 0.54r to 0.95r.
        c.disc((float) Math.sin(a) * r * 0.82f, (float) Math.cos(a) * r * 0.82f, 0.018f, WHITE);
        c.ps.popPose();
        // The spindle is drawn after `popPose`, so it uses the untilted table coordinates and
        // rises 0.1 above the wheel's hub.
        c.box(cx - 0.025f, y + 0.04f, cz - 0.025f, cx + 0.025f, y + 0.14f, cz + 0.025f,
                Canvas.GOLD_BLOCK, GOLD);
    }
}
