package com.evvelio.client.ui;

import com.evvelio.client.render.Canvas;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Flat GUI shapes built from fills. Colours are ARGB. Angles are degrees with 0° straight up,
 * turning clockwise, so arc, tickRing and pointer all line up.
 *
 * <p>A pixel belongs to a shape when its centre does, so shapes at fractional positions stay
 * true to their geometry.
 */
public final class Draw {

    private Draw() { }

    /** Rounded panel: a 1 px border and a top-to-bottom gradient inside it. */
    public static void card(GuiGraphics g, int x1, int y1, int x2, int y2, int radius, int border, int top, int bottom) {
        int w = x2 - x1, h = y2 - y1;
        if (w <= 0 || h <= 0) return;
        // The radius can't exceed half the shorter side, and the inside is rounded one less.
        int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
        // Rows from m to h - m are straight-sided and drawn as one block.
        int m = Math.max(r, 1);
        int ih = h - 2;
        for (int row = 0; row < h; row++) {
            int y = y1 + row;
            if (row == m && m < h - m) {
                int end = h - m;
                g.fill(x1, y, x1 + 1, y1 + end, border);
                g.fill(x2 - 1, y, x2, y1 + end, border);
                g.fillGradient(x1 + 1, y, x2 - 1, y1 + end,
                        lerpColor(top, bottom, (row - 1f) / ih), lerpColor(top, bottom, (end - 1f) / ih));
                row = end - 1;
                continue;
            }
            int out = inset(r, Math.min(row, h - 1 - row));
            if (row == 0 || row == h - 1) {
                g.fill(x1 + out, y, x2 - out, y + 1, border);
                continue;
            }
            int in = Math.max(out + 1, 1 + inset(r - 1, Math.min(row - 1, h - 2 - row)));
            g.fill(x1 + out, y, x1 + in, y + 1, border);
            g.fill(x2 - in, y, x2 - out, y + 1, border);
            // Each corner row takes the gradient colour at its centre.
            g.fill(x1 + in, y, x2 - in, y + 1, lerpColor(top, bottom, (row - 0.5f) / ih));
        }
    }

    /**
     * Columns left out at a corner of radius r, on row i counted from the edge. For r = 6 the
     * rows lose 4, 2, 1, 1 and then no pixels.
     */
    private static int inset(int r, int i) {
        if (r <= 0 || i >= r) return 0;
        double dy = r - i - 0.5;
        double span = Math.sqrt(r * r - dy * dy);
        return Math.max(0, (int) Math.ceil(r - span - 0.5));
    }

    /** Pointy-top hexagon lattice with side {@code cell}, clipped to the box. */
    public static void hexGrid(GuiGraphics g, int x1, int y1, int x2, int y2, float cell, int argb) {
        if (cell < 2) return;
        float w = (float) Math.sqrt(3) * cell, pitch = cell * 1.5f;
        int rows = (int) Math.ceil((y2 - y1) / pitch) + 1;
        int cols = (int) Math.ceil((x2 - x1) / w) + 1;
        for (int j = 0; j <= rows; j++) {
            for (int i = -1; i <= cols; i++) {
                // Odd rows shift half a hexagon right, so the rows interlock.
                float cx = x1 + i * w + (j % 2 == 1 ? w / 2 : 0), cy = y1 + j * pitch;
                // Each hexagon draws its two upper edges and its left side; its neighbours
                // draw the other three, so no edge is drawn twice. The slanted edges own the
                // corners, so the side leaves out its end rows.
                float lx = cx - w / 2, uy = cy - cell / 2, ly = cy + cell / 2;
                line(g, lx, uy, cx, cy - cell, argb, x1, y1, x2, y2);
                line(g, cx, cy - cell, cx + w / 2, uy, argb, x1, y1, x2, y2);
                int sx = (int) Math.floor(lx);
                int sy0 = Math.max(y1, (int) Math.floor(uy) + 1), sy1 = Math.min(y2, (int) Math.floor(ly));
                if (sx >= x1 && sx < x2 && sy0 < sy1) g.fill(sx, sy0, sx + 1, sy1, argb);
            }
        }
    }

    /**
     * One-pixel line from (ax, ay) up to but not including (bx, by), clipped to the box. Pixels on
     * one row go out as a single fill.
     */
    private static void line(GuiGraphics g, float ax, float ay, float bx, float by, int argb,
                             int x1, int y1, int x2, int y2) {
        float dx = bx - ax, dy = by - ay;
        int n = (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)));
        int runY = Integer.MIN_VALUE, runA = 0, runB = 0;
        for (int k = 0; k <= n; k++) {
            boolean last = k == n;
            int px = 0, py = Integer.MIN_VALUE;
            if (!last) {
                px = (int) Math.floor(ax + dx * k / n);
                py = (int) Math.floor(ay + dy * k / n);
                if (py == runY) {
                    runA = Math.min(runA, px);
                    runB = Math.max(runB, px + 1);
                    continue;
                }
            }
            // The row changed (or the line ended): flush the finished run.
            if (runY >= y1 && runY < y2) {
                int a = Math.max(runA, x1), b = Math.min(runB, x2);
                if (a < b) g.fill(a, runY, b, runY + 1, argb);
            }
            runY = py;
            runA = px;
            runB = px + 1;
        }
    }

    public static void disc(GuiGraphics g, float cx, float cy, float r, int argb) {
        sector(g, cx, cy, 0, r, 0, 360, argb);
    }

    /** Ring sector in one colour. */
    public static void arc(GuiGraphics g, float cx, float cy, float rIn, float rOut, float startDeg, float sweepDeg, int argb) {
        sector(g, cx, cy, rIn, rOut, startDeg, sweepDeg, argb);
    }

    /** Ring sector shaded from {@code inner} at rIn to {@code outer} at rOut, in 1 px bands. */
    public static void arc(GuiGraphics g, float cx, float cy, float rIn, float rOut, float startDeg, float sweepDeg,
                           int inner, int outer) {
        int bands = Math.max(1, (int) Math.ceil(rOut - rIn));
        for (int i = 0; i < bands; i++) {
            float r0 = rIn + (rOut - rIn) * i / bands, r1 = rIn + (rOut - rIn) * (i + 1) / bands;
            sector(g, cx, cy, r0, r1, startDeg, sweepDeg, lerpColor(inner, outer, (i + 0.5f) / bands));
        }
    }

    /**
     * {@code count} ticks around a ring, centred on rotDeg + k * 360 / count. Colours swap every
     * {@code step} ticks: step 1 alternates colA and colB.
     */
    public static void tickRing(GuiGraphics g, float cx, float cy, float rIn, float rOut, float rotDeg,
                                int count, int step, int colA, int colB) {
        if (count <= 0) return;
        float gap = 360f / count;
        // Each tick covers 40% of its spacing.
        float half = gap * 0.2f;
        for (int k = 0; k < count; k++) {
            int col = (k / Math.max(1, step)) % 2 == 0 ? colA : colB;
            sector(g, cx, cy, rIn, rOut, rotDeg + k * gap - half, half * 2, col);
        }
    }

    /**
     * Triangular pointer on the ray at angleDeg: the tip at radius r1, the base at r2,
     * halfWidth to each side. With r1 < r2 it points at the centre.
     */
    public static void pointer(GuiGraphics g, float cx, float cy, float r1, float r2, float angleDeg, float halfWidth, int argb) {
        double a = Math.toRadians(angleDeg);
        float ux = (float) Math.sin(a), uy = (float) -Math.cos(a);
        // (-uy, ux) is the ray turned 90° clockwise.
        float bx = cx + ux * r2, by = cy + uy * r2;
        triangle(g, cx + ux * r1, cy + uy * r1, bx - uy * halfWidth, by + ux * halfWidth,
                bx + uy * halfWidth, by - ux * halfWidth, argb);
    }

    /** Filled triangle, one fill per pixel row. */
    public static void triangle(GuiGraphics g, float x1, float y1, float x2, float y2, float x3, float y3, int argb) {
        float[] xs = {x1, x2, x3}, ys = {y1, y2, y3};
        int top = (int) Math.floor(Math.min(y1, Math.min(y2, y3)));
        int end = (int) Math.ceil(Math.max(y1, Math.max(y2, y3)));
        for (int py = top; py < end; py++) {
            float yc = py + 0.5f;
            float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            for (int e = 0; e < 3; e++) {
                float ax = xs[e], ay = ys[e], bx = xs[(e + 1) % 3], by = ys[(e + 1) % 3];
                // Half-open in y, so a vertex shared by two edges counts once.
                if ((yc >= ay && yc < by) || (yc >= by && yc < ay)) {
                    float x = ax + (bx - ax) * (yc - ay) / (by - ay);
                    lo = Math.min(lo, x);
                    hi = Math.max(hi, x);
                }
            }
            if (lo > hi) continue;
            int a = (int) Math.ceil(lo - 0.5f), b = (int) Math.ceil(hi - 0.5f);
            if (a < b) g.fill(a, py, b, py + 1, argb);
        }
    }

    /** Channel-wise blend, alpha included; t is clamped to 0..1. */
    public static int lerpColor(int from, int to, float t) {
        return Canvas.mix(from, to, t);
    }

    /**
     * Pixels whose centres lie at rIn <= d < rOut from the centre and inside the sweep, one fill
     * per horizontal run.
     */
    private static void sector(GuiGraphics g, float cx, float cy, float rIn, float rOut, float startDeg, float sweepDeg, int argb) {
        if (rOut <= rIn || rOut <= 0 || sweepDeg <= 0) return;
        boolean full = sweepDeg >= 360;
        float in2 = Math.max(0, rIn) * Math.max(0, rIn), out2 = rOut * rOut;
        int top = (int) Math.floor(cy - rOut), bottom = (int) Math.ceil(cy + rOut);
        for (int py = top; py < bottom; py++) {
            float dy = py + 0.5f - cy;
            if (dy * dy >= out2) continue;
            float half = (float) Math.sqrt(out2 - dy * dy);
            int left = (int) Math.floor(cx - half), right = (int) Math.ceil(cx + half);
            int run = Integer.MIN_VALUE;
            for (int px = left; px <= right; px++) {
                float dx = px + 0.5f - cx;
                float d2 = dx * dx + dy * dy;
                boolean inside = px < right && d2 < out2 && d2 >= in2 && (full || within(dx, dy, startDeg, sweepDeg));
                if (inside && run == Integer.MIN_VALUE) {
                    run = px;
                } else if (!inside && run != Integer.MIN_VALUE) {
                    g.fill(run, py, px, py + 1, argb);
                    run = Integer.MIN_VALUE;
                }
            }
        }
    }

    /** Whether the direction (dx, dy) lies in [start, start + sweep), screen y down. */
    private static boolean within(float dx, float dy, float startDeg, float sweepDeg) {
        double angle = Math.toDegrees(Math.atan2(dx, -dy));
        double rel = ((angle - startDeg) % 360 + 360) % 360;
        return rel < sweepDeg;
    }
}
