package com.evvelio.client.render;

import com.evvelio.arcade.engine.ArcadeArt;
import com.evvelio.arcade.engine.ArcadeEngine;
import com.evvelio.block.Machine;
import com.evvelio.expansion.Expansion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Arcade cabinets of the expansion games: their machine spec, and the attract mode on the
 * cabinet screen, where each game plays itself on autopilot. Marquee and side art show the
 * game's emblem.
 */
public final class ArcadeAttract {

    private static final String PREFIX = "arcade_";
    private static final int W = ArcadeEngine.WIDTH, H = ArcadeEngine.HEIGHT;
    /** A demo restarts after a minute, so the screen keeps showing the lively early game. */
    private static final int DEMO_TICKS = 1200;
    /** A demo no cabinet has drawn for 5 s is dropped. */
    private static final int IDLE_TICKS = 100;
    /** Engine text is drawn at 0.7 of the font size, as on the arcade screen. */
    private static final float TEXT_SCALE = 0.7f;

    // Cabinet colours, picked by the game's place in ARCADE_IDS: 6 accents by 5 bodies.
    private static final int[] ACCENTS = {0xFF54D6D3, 0xFF9BDD78, 0xFFFFD166, 0xFFFF6B77, 0xFF7C9BF2, 0xFFBD8DF3};
    private static final int[] BODIES = {0xFF1B2A3A, 0xFF2A1B33, 0xFF1C2E22, 0xFF33241A, 0xFF262630};

    /** Directions the autopilot holds; left and right come up twice as often. */
    private static final int[] MOVES = {0, ArcadeEngine.LEFT, ArcadeEngine.RIGHT, ArcadeEngine.UP,
            ArcadeEngine.DOWN, ArcadeEngine.LEFT, ArcadeEngine.RIGHT};

    private static final Map<String, Machine> DEFINITIONS = new HashMap<>();
    /** One running demo per game, shared by every cabinet of that game. */
    private static final Map<String, Demo> DEMOS = new HashMap<>();

    private ArcadeAttract() { }

    /** The 1x1x2 ARCADE machine a cabinet of this game is drawn as. */
    static Machine definition(String arcadeId) {
        return DEFINITIONS.computeIfAbsent(arcadeId, id -> {
            int i = Math.max(0, Expansion.ARCADE_IDS.indexOf(id));
            return new Machine(PREFIX + id, Machine.Shape.ARCADE, 1, 1, 2,
                    BODIES[(i / ACCENTS.length) % BODIES.length], ACCENTS[i % ACCENTS.length], 10);
        });
    }

    /** True for the expansion cabinets; the casino's own ARCADE machine keeps its builtin art. */
    static boolean handles(Machine m) {
        return m.isArcade() && m.game().startsWith(PREFIX) && ArcadeEngine.isKnownGame(game(m));
    }

    /** The arcade id, e.g. "moon_lander" for the machine "arcade_moon_lander". */
    static String game(Machine m) {
        return m.game().startsWith(PREFIX) ? m.game().substring(PREFIX.length()) : m.game();
    }

    /** The demo's latest frame, fitted to the w x h screen (y up) and centred. */
    static void screen(Machine m, St s, Canvas c, float w, float h) {
        Demo d = DEMOS.computeIfAbsent(game(m), Demo::new);
        d.idle = 0;
        if (d.stale) d.paint();
        float k = Math.min(w / W, h / H);
        float ox = (w - W * k) / 2f, top = h - (h - H * k) / 2f;
        // The runs never overlap, so they share one plane just in front of the screen backing.
        c.nextLayer();
        for (int i = 0; i < d.count; i += 5) {
            int[] r = d.rects;
            c.flatRect(ox + r[i] * k, top - r[i + 3] * k, ox + r[i + 2] * k, top - r[i + 1] * k, r[i + 4], true);
        }
        float th = 7 * TEXT_SCALE * k;
        for (Label l : d.labels) {
            // Engine text is placed by its top-left corner; Canvas.text centres it.
            c.text(l.text, ox + l.x * k + c.textWidth(l.text, th) / 2f, top - (l.y + 3.5f * TEXT_SCALE) * k, th, l.color);
        }
    }

    /** The game's emblem either side of the title, where the builtin art puts its creepers. */
    static boolean marquee(Machine m, St s, Canvas c, float w, float h) {
        if (!handles(m)) return false;
        ArcadeArt.Sprite sp = ArcadeArt.emblem(game(m));
        // As wide as the builtin 8-pixel sprite, but never taller than 60% of the marquee.
        float u = Math.min(0.084f / sp.width(), h * 0.6f / sp.height());
        c.nextLayer();
        for (int i = 0; i < 2; i++) {
            float x = i == 0 ? 0.045f : w - 0.045f - sp.width() * u, y = h / 2 + sp.height() * u / 2;
            // Sprite rows count down from the top edge y.
            for (ArcadeArt.Run r : sp.runs())
                c.flatRect(x + r.x() * u, y - (r.y() + 1) * u, x + (r.x() + r.length()) * u, y - r.y() * u, r.color(), true);
        }
        return true;
    }

    /** The emblem, tinted towards the body colour and centred in w x h. */
    static boolean sideArt(Machine m, St s, Canvas c, int body, float w, float h) {
        if (!handles(m)) return false;
        ArcadeArt.Sprite sp = ArcadeArt.emblem(game(m));
        float px = Math.min(w / sp.width(), h / sp.height()) * 0.86f;
        float ox = (w - px * sp.width()) / 2f, oy = (h - px * sp.height()) / 2f;
        c.nextLayer();
        for (ArcadeArt.Run r : sp.runs()) {
            // Opaque like the builtin side art, whatever the mix does to alpha.
            int col = Canvas.mix(body, r.color(), 0.7f) | 0xFF000000;
            float y0 = oy + (sp.height() - 1 - r.y()) * px;
            c.flatRect(ox + r.x() * px, y0, ox + (r.x() + r.length()) * px, y0 + px, col, false);
        }
        return true;
    }

    /** One client tick: every demo steps once; demos nobody draws any more are dropped. */
    public static void tick() {
        for (Iterator<Demo> it = DEMOS.values().iterator(); it.hasNext(); ) {
            Demo d = it.next();
            if (++d.idle > IDLE_TICKS) it.remove();
            else d.step();
        }
    }

    /** Drops every demo; the next frame starts them afresh. */
    public static void clear() {
        DEMOS.clear();
    }

    private record Label(String text, int x, int y, int color) { }

    /** A self-playing run of one game and its last painted frame. */
    private static final class Demo implements ArcadeEngine.Canvas {
        final String id;
        final Random random = new Random();
        ArcadeEngine engine;
        int held;
        int idle;
        boolean stale = true;
        // The frame in game pixels, software-blended, then merged into rects of x0, y0, x1, y1,
        // colour.
        final int[] pixels = new int[W * H];
        int[] rects = new int[512];
        int count;
        final List<Label> labels = new ArrayList<>();

        Demo(String id) {
            this.id = id;
            engine = ArcadeEngine.create(id, random.nextLong());
        }

        void step() {
            if (engine.gameOver() || engine.ticks() >= DEMO_TICKS) engine = ArcadeEngine.create(id, random.nextLong());
            // A new direction every half second and the action button tapped every 6 ticks, so
            // the demo moves and fires the way a player would.
            int t = engine.ticks();
            if (t % 10 == 0) held = MOVES[random.nextInt(MOVES.length)];
            engine.step(held | (t % 6 < 2 ? ArcadeEngine.ACTION : 0));
            stale = true;
        }

        void paint() {
            Arrays.fill(pixels, 0xFF000000);
            labels.clear();
            engine.render(this, 0f);
            count = 0;
            // Same-coloured runs on a row become one rect, and a run matching the one right above
            // it extends that rect downward. prev/cur hold rect index + 1 by run start.
            int[] prev = new int[W], cur = new int[W];
            for (int y = 0; y < H; y++) {
                Arrays.fill(cur, 0);
                int x = 0;
                while (x < W) {
                    int col = pixels[y * W + x], x0 = x;
                    while (x < W && pixels[y * W + x] == col) x++;
                    int idx = prev[x0] - 1;
                    if (idx >= 0 && rects[idx + 2] == x && rects[idx + 4] == col) {
                        rects[idx + 3] = y + 1;
                    } else {
                        idx = add(x0, y, x, y + 1, col);
                    }
                    cur[x0] = idx + 1;
                }
                int[] t = prev;
                prev = cur;
                cur = t;
            }
            stale = false;
        }

        private int add(int x0, int y0, int x1, int y1, int col) {
            if (count + 5 > rects.length) rects = Arrays.copyOf(rects, rects.length * 2);
            int idx = count;
            rects[count++] = x0;
            rects[count++] = y0;
            rects[count++] = x1;
            rects[count++] = y1;
            rects[count++] = col;
            return idx;
        }

        @Override
        public void fill(int x1, int y1, int x2, int y2, int color) {
            int ax = Math.max(0, Math.min(x1, x2)), bx = Math.min(W, Math.max(x1, x2));
            int ay = Math.max(0, Math.min(y1, y2)), by = Math.min(H, Math.max(y1, y2));
            for (int y = ay; y < by; y++)
                for (int x = ax; x < bx; x++) plot(x, y, color);
        }

        @Override
        public void line(int x1, int y1, int x2, int y2, int color) {
            // Stepwise, one pixel per step, as the arcade screen draws lines.
            int dx = Math.abs(x2 - x1), dy = Math.abs(y2 - y1);
            int sx = x1 < x2 ? 1 : -1, sy = y1 < y2 ? 1 : -1;
            int error = dx - dy;
            for (int n = 0; n < 700; n++) {
                if (x1 >= 0 && x1 < W && y1 >= 0 && y1 < H) plot(x1, y1, color);
                if (x1 == x2 && y1 == y2) break;
                int e = error * 2;
                if (e > -dy) { error -= dy; x1 += sx; }
                if (e < dx) { error += dx; y1 += sy; }
            }
        }

        @Override
        public void text(String text, int x, int y, int color) {
            labels.add(new Label(text, x, y, color));
        }

        /** Source-over blend onto the opaque frame, which stays opaque. */
        private void plot(int x, int y, int color) {
            int i = y * W + x;
            pixels[i] = Canvas.mix(pixels[i], color, (color >>> 24) / 255f) | 0xFF000000;
        }
    }
}
