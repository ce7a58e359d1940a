package com.evvelio.client.render;

import com.mojang.math.Axis;
import com.evvelio.block.Machine;
import com.evvelio.client.arcade.Sprites;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Procedural 3D bodies, one per {@link Machine.Shape}, built from boxes, discs,
 * wedges and text drawn on a {@link Canvas}.
 */
public final class MachineModel {

    /** Top-face height of the table felt. */
    static final float FELT_Y = 0.865f;

    private MachineModel() {}

    /**
     * CABINET and TOWER share one body, and any other shape draws nothing.
     */
    public static void render(Machine m, St s, Canvas c) {
        switch (m.shape()) {
            case CABINET, TOWER -> cabinet(m, s, c);
            case WHEEL -> wheel(m, s, c);
            case TABLE -> table(m, s, c);
            case TANK -> tank(m, s, c);
            case CRATE -> crate(m, s, c);
            case PEDESTAL -> pedestal(m, s, c);
            case ARCADE -> arcade(m, s, c);
            default -> {}
        }
    }

    // shared dressing ----------------------------------------------------

    /** Uppercased, translated game name (ROOT locale). */
    static String title(Machine m) {
        // Attract games take their name from the arcade.slots.<game>.name key.
        if (ArcadeAttract.handles(m))
            return Component.translatable("arcade.slots." + ArcadeAttract.game(m) + ".name")
                    .getString().toUpperCase(Locale.ROOT);
        // Games other than attract games take their name from the item.slots.<game> key.
        return Component.translatable("item.slots." + m.game()).getString().toUpperCase(Locale.ROOT);
    }

    /** The lit-bulb border: a chase whose speed follows the machine state,
     *  and a fast cycling colour wave on a win. */
    static int bulbColor(Machine m, St s, int i, int count) {
        if (s.winning()) {
            // On a win, neighbouring bulbs are one colour apart and the wave advances 12 steps per
            // unit of s.t. For example, t = 0.5 and i = 1 give phase 7, and 7 mod 4 = 3 picks the
            // red entry. The count argument is not used.
            int phase = (int) (s.t * 12f) + i;
            int[] cols = {0xffffe070, -1, m.accent(), 0xffff5a5a};
            return cols[Math.floorMod(phase, cols.length)];
        }
        float speed = s.busy ? 14f : s.inUse ? 7f : 3.5f;
        // Every third bulb is lit, and the chase advances speed steps per unit of s.t. floorMod
        // keeps the result non-negative.
        boolean lit = Math.floorMod(i + (int) (s.t * speed), 3) == 0;
        return lit ? 0xfffff0b0 : 0xff6a5528;
    }

    /**
     * A bulb counts as lit whenever its colour differs from the unlit colour that bulbColor
     * returns. If that colour changes, this test must change with it. Every win colour counts as
     * lit.
     */
    static boolean lit(int col) {
        return col != 0xff6a5528;
    }

    /** A row of marquee bulbs along x0..x1 at height y. */
    static void bulbRow(Machine m, St s, Canvas c, float x0, float x1, float y, float r, int count, int offset) {
        for (int i = 0; i < count; i++) {
            float x = x0 + (x1 - x0) * (i + 0.5f) / count;
            // The offset shifts a row's chase phase. Offsets 0 and 4 differ by 1 mod 3, so the top
            // and bottom rows never light the same bulbs at the same time.
            int col = bulbColor(m, s, i + offset, count);
            if (lit(col)) c.halo(x, y, r * 2.6f, Canvas.alpha(col, 0.35f));
            c.disc(x, y, r, col);
            c.disc(x - r * 0.3f, y + r * 0.3f, r * 0.35f, Canvas.alpha(-1, lit(col) ? 0.8f : 0.25f));
        }
    }

    /** A column of bulbs along y0..y1 at x. */
    static void bulbCol(Machine m, St s, Canvas c, float x, float y0, float y1, float r, int count, int offset) {
        for (int i = 0; i < count; i++) {
            float y = y0 + (y1 - y0) * (i + 0.5f) / count;
            int col = bulbColor(m, s, i + offset, count);
            if (lit(col)) c.halo(x, y, r * 2.6f, Canvas.alpha(col, 0.35f));
            c.disc(x, y, r, col);
        }
    }

    // CABINET / TOWER ----------------------------------------------------

    static void cabinet(Machine m, St s, Canvas c) {
        float W = m.width(), H = m.height();
        int body = m.body(), dark = Canvas.dark(body, 0.45f);
        int trim = 0xffe3b341, chrome = 0xffb9c0c8;

        // Plinth and lower body.
        c.box(0.02f, 0, 0.06f, W - 0.02f, 0.08f, 0.98f, Canvas.PANEL, 0xff1c1c22);
        c.box(0.06f, 0.08f, 0.10f, W - 0.06f, 0.84f, 0.94f, Canvas.PANEL, body);
        // The door recess and the chrome tray.
        c.box(0.16f, 0.16f, 0.94f, W - 0.16f, 0.62f, 0.955f, Canvas.PANEL, dark);
        c.box(0.30f, 0.66f, 0.94f, W - 0.30f, 0.70f, 1.00f, Canvas.CHROME, chrome);
        c.box(0.30f, 0.64f, 0.98f, W - 0.30f, 0.70f, 1.00f, Canvas.CHROME, chrome);
        // Button deck: trim ledge, dark top, a row of glowing buttons (the last one is the big one).
        c.box(0.03f, 0.84f, 0.26f, W - 0.03f, 0.94f, 1.00f, Canvas.TRIM, trim);
        c.box(0.05f, 0.94f, 0.30f, W - 0.05f, 0.955f, 0.98f, Canvas.PANEL, 0xff15151a);
        // The button count scales with width: W = 1 gives 3 buttons and W = 2 gives 6. The last
        // one is the big main button.
        int nb = (int) (W * 3f);
        for (int i = 0; i < nb; i++) {
            float bx = 0.12f + (W - 0.24f) * (i + 0.5f) / nb;
            boolean main = i == nb - 1;
            // Buttons are phase-shifted by index, and odd buttons use the inverted pulse, so
            // neighbours alternate. The main button only pulses while in use.
            float pulse = 0.5f + 0.5f * (float) Math.sin(s.t * (s.inUse ? 6 : 2) + i);
            int col = main ? Canvas.mix(0xff7a1010, 0xffff3a3a, s.inUse ? pulse : 0.3f)
                    : Canvas.mix(0xff5a4410, 0xffffd050, (i % 2 == 0 ? pulse : 1 - pulse) * 0.8f);
            float sz = main ? 0.07f : 0.05f;
            c.glowBox(bx - sz, 0.955f, 0.74f - sz, bx + sz, 0.985f, 0.74f + sz, col);
        }

        // Upper body + accent strips (flashing on a win).
        float top = H - 0.30f;
        c.box(0.06f, 0.955f, 0.14f, W - 0.06f, top, 0.86f, Canvas.PANEL, body);
        int strip = Canvas.mix(m.accent(), -1, s.winning() ? 0.5f + 0.5f * (float) Math.sin(s.t * 20f) : 0);
        c.glowBox(0.04f, 0.10f, 0.92f, 0.07f, top, 0.95f, strip);
        c.glowBox(W - 0.07f, 0.10f, 0.92f, W - 0.04f, top, 0.95f, strip);

        // The screen: chrome bezel, screen backing and the painter's content,
        // then a glass gloss triangle in front of it.
        float sx0 = 0.13f, sy0 = 1.06f, sx1 = W - 0.13f, sy1 = top - 0.10f;
        c.box(sx0 - 0.04f, sy0 - 0.04f, 0.86f, sx1 + 0.04f, sy1 + 0.04f, 0.885f, Canvas.CHROME, chrome);
        c.ps.pushPose();
        c.ps.translate(sx0, sy0, 0.886f);
        c.resetLayer();
        c.rectTex(0, 0, sx1 - sx0, sy1 - sy0, Canvas.SCREEN, 0xff20242c, 0xff0c0e12, true);
        // The painter draws in screen-local units, with the origin at the screen's lower-left
        // corner.
        Painters.screen(m, s, c, sx1 - sx0, sy1 - sy0);
        c.ps.popPose();
        c.ps.pushPose();
        c.ps.translate(sx0, sy0, 0.900f);
        c.resetLayer();
        // The gloss triangle covers the screen's top-left corner, from the top edge 0.35 of the
        // way across down to 0.55 of the height. It sits at z 0.900, in front of the screen
        // content at 0.886.
        c.tri(0, sy1 - sy0, (sx1 - sx0) * 0.35f, sy1 - sy0, 0, (sy1 - sy0) * 0.55f, 0x16ffffff);
        c.ps.popPose();

        // Topper with the game name and bulb rows.
        c.box(0.02f, top, 0.08f, W - 0.02f, top + 0.04f, 0.94f, Canvas.TRIM, trim);
        c.box(0.04f, top + 0.04f, 0.12f, W - 0.04f, H - 0.03f, 0.90f, Canvas.PANEL, dark);
        c.box(0.02f, H - 0.03f, 0.08f, W - 0.02f, H, 0.94f, Canvas.TRIM, trim);
        c.ps.pushPose();
        c.ps.translate(0.04f, top + 0.04f, 0.901f);
        c.resetLayer();
        float mw = W - 0.08f, mh = H - 0.07f - top;
        c.rect(0, 0, mw, mh, Canvas.mix(m.body(), 0xff000000, 0.2f), Canvas.mix(m.body(), 0xff000000, 0.6f), true);
        String name = title(m);
        // mh is always 0.23, whatever the height, because top is H - 0.30. With W = 1 and a name 5
        // units wide at size 1, the fit limit is 0.84 / 5 = 0.168, so the height cap of 0.23 *
        // 0.34 ≈ 0.078 wins. max(1f, …) keeps an empty name from dividing by zero.
        float th = Math.min(mh * 0.34f, (mw - 0.08f) / Math.max(1f, c.textWidth(name, 1f)));
        float glowA = 0.55f + 0.45f * (float) Math.sin(s.t * (s.winning() ? 18f : 2.2f));
        // A dark copy of the name is drawn first, offset down and right, to act as a drop shadow
        // under the bright copy.
        c.text(name, mw / 2 + th * 0.06f, mh / 2 - th * 0.06f, th, 0xff2a1a00);
        c.text(name, mw / 2, mh / 2, th, Canvas.mix(m.accent(), -1, glowA * 0.4f));
        // There are 9 bulbs per block of width in each marquee row.
        bulbRow(m, s, c, 0.02f, mw - 0.02f, mh - 0.022f, 0.014f, (int) (W * 9), 0);
        bulbRow(m, s, c, 0.02f, mw - 0.02f, 0.022f, 0.014f, (int) (W * 9), 4);
        c.ps.popPose();

        // Bulb columns bracketing the screen.
        c.ps.pushPose();
        c.ps.translate(0, 0, 0.887f);
        c.resetLayer();
        // There are 10 bulbs per unit of screen height, for example 10 bulbs on a 1.0-tall screen.
        // The two columns use offsets 0 and 2 so their chases do not line up.
        int n = (int) ((sy1 - sy0) * 10);
        bulbCol(m, s, c, sx0 - 0.065f, sy0, sy1, 0.012f, n, 0);
        bulbCol(m, s, c, sx1 + 0.065f, sy0, sy1, 0.012f, n, 2);
        c.ps.popPose();

        // TOWER: a pulsing beacon on top with a rotating halo.
        if (m.shape() == Machine.Shape.TOWER) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(s.t * (s.busy ? 9 : 3));
            c.box(W / 2 - 0.12f, H, 0.38f, W / 2 + 0.12f, H + 0.04f, 0.62f, Canvas.TRIM, trim);
            c.glowBox(W / 2 - 0.08f, H + 0.04f, 0.42f, W / 2 + 0.08f, H + 0.16f, 0.58f,
                    Canvas.mix(Canvas.dark(m.accent(), 0.3f), m.accent(), pulse));
            c.ps.pushPose();
            c.ps.translate(W / 2, H + 0.10f, 0.5f);
            // The halo turns 360° per unit of s.t while busy and 90° otherwise.
            c.ps.mulPose(Axis.YP.rotationDegrees(s.t * (s.busy ? 360 : 90)));
            c.resetLayer();
            c.halo(0, 0, 0.32f, Canvas.alpha(m.accent(), 0.35f * pulse + 0.10f));
            c.ps.popPose();
        }
    }

    // ARCADE - an upright cabinet: control panel, tilted monitor and marquee
    // stacked in one tall body.

    static void arcade(Machine m, St s, Canvas c) {
        float W = m.width();
        int body = m.body(), dark = Canvas.dark(body, 0.45f);
        int trim = 0xffe3b341, chrome = 0xffb9c0c8;
        int neon = Canvas.mix(m.accent(), -1, s.winning() ? 0.5f + 0.5f * (float) Math.sin(s.t * 20f) : 0);

        // Plinth and lower body.
        c.box(0.02f, 0, 0.06f, W - 0.02f, 0.06f, 0.96f, Canvas.PANEL, 0xff1c1c22);
        c.box(0.08f, 0.06f, 0.12f, W - 0.08f, 0.80f, 0.90f, Canvas.PANEL, body);

        // The side panels with their neon edges and side art.
        for (int side = 0; side < 2; side++) {
            float x0 = side == 0 ? 0.02f : W - 0.08f, x1 = x0 + 0.06f;
            c.box(x0, 0.06f, 0.10f, x1, 0.80f, 0.92f, Canvas.PANEL, body);  // body section
            c.box(x0, 0.80f, 0.10f, x1, 0.96f, 0.99f, Canvas.PANEL, body);  // control panel section
            c.box(x0, 0.96f, 0.10f, x1, 1.62f, 0.84f, Canvas.PANEL, body);  // monitor section
            c.box(x0, 1.62f, 0.10f, x1, 1.98f, 0.94f, Canvas.PANEL, body);  // header section
            // Neon border strips framing each section face.
            c.glowBox(x0 + 0.018f, 0.06f, 0.92f, x1 - 0.018f, 0.80f, 0.932f, neon);
            c.glowBox(x0 + 0.018f, 0.80f, 0.99f, x1 - 0.018f, 0.96f, 1.00f, neon);
            c.glowBox(x0 + 0.018f, 0.96f, 0.84f, x1 - 0.018f, 1.62f, 0.852f, neon);
            c.glowBox(x0 + 0.018f, 1.62f, 0.94f, x1 - 0.018f, 1.98f, 0.952f, neon);
            c.ps.pushPose();
            // Both side panels get their art facing outward, offset 0.001 off the panel face. On
            // the left the art runs from the back (z 0.10), and on the right from z 0.84. The art
            // area is 0.74 by 0.66, which spans exactly z 0.10..0.84 and y 0.96..1.62.
            if (side == 0) { c.ps.translate(x0 - 0.001f, 0.96f, 0.10f); c.ps.mulPose(Axis.YP.rotationDegrees(-90f)); }
            else { c.ps.translate(x1 + 0.001f, 0.96f, 0.84f); c.ps.mulPose(Axis.YP.rotationDegrees(90f)); }
            c.resetLayer();
            float sw = 0.74f, sh = 0.66f; // attract side art, or the builtin fallback
            // ArcadeAttract.sideArt returns false when it draws nothing, and the builtin sprite is
            // drawn instead.
            if (!ArcadeAttract.sideArt(m, s, c, body, sw, sh)) sideArt(c, body, sw, sh);
            c.ps.popPose();
        }

        // Front panel with speaker grille and the LED plate.
        c.box(0.16f, 0.12f, 0.90f, W - 0.16f, 0.70f, 0.912f, Canvas.PANEL, dark);
        for (int i = 0; i < 5; i++) // speaker grille
            c.box(0.26f, 0.18f + i * 0.04f, 0.912f, W - 0.26f, 0.196f + i * 0.04f, 0.92f, Canvas.PANEL, Canvas.light(body, 0.12f));
        c.box(0.22f, 0.44f, 0.912f, W - 0.22f, 0.64f, 0.926f, Canvas.CHROME, chrome);
        // LED: the top leaderboard score, or the live score while a player is on.
        c.ps.pushPose();
        c.ps.translate(0.24f, 0.46f, 0.927f);
        c.resetLayer();
        float lw = W - 0.48f, lh = 0.16f;
        c.rect(0, 0, lw, lh, 0xff150004, 0xff0b0c04, true);
        int top = s.scores.isEmpty() ? 0 : s.scores.get(0).score();
        // "%,d" uses the default locale's grouping, so in an English locale 12345 shows as
        // "12,345". An empty score list or a top score of 0 shows "HI-SCORE".
        String led = !s.player.isEmpty() ? String.format("%,d", s.live)
                : top > 0 ? "HI " + String.format("%,d", top) : "HI-SCORE";
        // An attract game in use alternates between PLAYING and the player's name.
        if (ArcadeAttract.handles(m) && s.busy)
            led = ((int) (s.t / 3f)) % 2 == 0 ? "PLAYING" : s.player.toUpperCase(Locale.ROOT);
        float lt = Math.min(0.075f, (lw - 0.04f) / Math.max(1f, c.textWidth(led, 1f)));
        // The colour follows only whether a player name is set, so "PLAYING" can be green or red.
        c.text(led, lw / 2, lh / 2, lt, s.player.isEmpty() ? 0xffff4a3a : 0xff48e33c);
        c.ps.popPose();
        // The tilted control panel.
        c.ps.pushPose();
        c.ps.translate(0, 0.80f, 0.84f);
        // The panel pivots 12° about X around its front edge at y 0.80, z 0.84.
        c.ps.mulPose(Axis.XP.rotationDegrees(12f));
        c.box(0.08f, 0, -0.04f, W - 0.08f, 0.10f, 0.15f, Canvas.PANEL, Canvas.dark(body, 0.25f));
        c.box(0.08f, 0.10f, -0.04f, W - 0.08f, 0.104f, 0.15f, Canvas.PANEL, 0xff15151a);
        c.box(0.08f, 0, 0.15f, W - 0.08f, 0.104f, 0.165f, Canvas.TRIM, trim);
        // The joystick wobbles while the machine is busy.
        c.box(0.21f, 0.104f, 0.015f, 0.33f, 0.116f, 0.115f, Canvas.CHROME, chrome);
        c.ps.pushPose();
        c.ps.translate(0.27f, 0.116f, 0.065f);
        // The stick only tilts while busy, and it is upright otherwise.
        if (s.busy) {
            c.ps.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(s.t * 9f) * 16f));
            c.ps.mulPose(Axis.XP.rotationDegrees((float) Math.cos(s.t * 5.3f) * 9f));
        }
        c.box(-0.008f, 0, -0.008f, 0.008f, 0.050f, 0.008f, Canvas.CHROME, chrome); // shaft
        c.box(-0.024f, 0.050f, -0.017f, 0.024f, 0.082f, 0.017f, Canvas.WHITE, 0xffd02828); // handle
        c.box(-0.017f, 0.043f, -0.024f, 0.017f, 0.089f, 0.024f, Canvas.WHITE, 0xffd02828);
        c.ps.popPose();
        // Two push-buttons that flicker pressed while busy.
        for (int i = 0; i < 2; i++) {
            float bx = 0.55f + i * 0.15f;
            // The buttons flicker at 7 and 5 steps per unit of s.t. A pressed cap drops its top
            // from 0.130 to 0.118.
            boolean pressed = s.busy && Math.floorMod((int) (s.t * (i == 0 ? 7 : 5)) + i, 3) == 0;
            int col = i == 0 ? 0xffe83a30 : 0xfff2c230;
            c.box(bx - 0.048f, 0.104f, 0.017f, bx + 0.048f, 0.114f, 0.113f, Canvas.CHROME, chrome);
            c.glowBox(bx - 0.034f, 0.114f, 0.031f, bx + 0.034f, pressed ? 0.118f : 0.130f, 0.099f,
                    pressed ? Canvas.light(col, 0.35f) : col);
        }
        c.ps.popPose();

        // The shelf under the monitor and the body behind it.
        c.box(0.08f, 0.80f, 0.60f, W - 0.08f, 0.98f, 0.84f, Canvas.PANEL, dark);
        c.box(0.08f, 0.96f, 0.12f, W - 0.08f, 1.62f, 0.60f, Canvas.PANEL, dark);
        // The monitor, leaning back.
        c.ps.pushPose();
        c.ps.translate(0, 0.98f, 0.76f);
        // The monitor leans back 10° around y 0.98, z 0.76.
        c.ps.mulPose(Axis.XP.rotationDegrees(-10f));
        c.box(0.08f, 0, -0.07f, W - 0.08f, 0.64f, 0, Canvas.PANEL, 0xff15151a);
        float sx0 = 0.14f, sy0 = 0.05f, sw = W - 0.28f, sh = 0.54f;
        c.box(sx0 - 0.025f, sy0 - 0.025f, 0, sx0 + sw + 0.025f, sy0 + sh + 0.025f, 0.008f, Canvas.CHROME, chrome);
        c.ps.pushPose();
        c.ps.translate(sx0, sy0, 0.009f);
        c.resetLayer();
        c.rectTex(0, 0, sw, sh, Canvas.SCREEN, 0xff20242c, 0xff0c0e12, true);
        Painters.screen(m, s, c, sw, sh);
        c.ps.popPose();
        // Screen gloss.
        c.ps.pushPose();
        c.ps.translate(sx0, sy0, 0.050f);
        c.resetLayer();
        c.tri(0, sh, sw * 0.35f, sh, 0, sh * 0.55f, 0x16ffffff);
        c.ps.popPose();
        // This second pop closes the tilted monitor pose.
        c.ps.popPose();

        // The cabinet header board (marquee).
        c.box(0.04f, 1.62f, 0.10f, W - 0.04f, 1.66f, 0.94f, Canvas.TRIM, trim);
        c.box(0.08f, 1.66f, 0.12f, W - 0.08f, 1.94f, 0.90f, Canvas.PANEL, dark);
        c.box(0.02f, 1.94f, 0.08f, W - 0.02f, 1.98f, 0.96f, Canvas.TRIM, trim);
        c.box(0.04f, 1.98f, 0.10f, W - 0.04f, 2.0f, 0.94f, Canvas.PANEL, dark);
        c.ps.pushPose();
        c.ps.translate(0.08f, 1.66f, 0.901f);
        c.resetLayer();
        float mw = W - 0.16f, mh = 0.28f;
        c.rect(0, 0, mw, mh, Canvas.mix(body, 0xff000000, 0.1f), Canvas.mix(body, 0xff000000, 0.55f), true);
        // The title splits at the first space only, so "A B C" gives "A" on the top line and "B C"
        // on the bottom.
        String[] words = title(m).split(" ", 2);
        float glowA = 0.55f + 0.45f * (float) Math.sin(s.t * (s.winning() ? 18f : 2.2f));
        if (words.length == 2) { // two-word titles get a two-line marquee
            float th = Math.min(0.066f, (mw - 0.2f) / Math.max(c.textWidth(words[0], 1f), c.textWidth(words[1], 1f)));
            c.text(words[0], mw / 2 + th * 0.07f, mh * 0.64f - th * 0.07f, th, 0xff2a1a00);
            c.text(words[0], mw / 2, mh * 0.64f, th, Canvas.mix(m.accent(), -1, glowA * 0.4f));
            c.text(words[1], mw / 2 + th * 0.07f, mh * 0.35f - th * 0.07f, th, 0xff2a1a00);
            c.text(words[1], mw / 2, mh * 0.35f, th, Canvas.mix(-1, m.accent(), glowA * 0.3f));
        } else {
            float th = Math.min(mh * 0.34f, (mw - 0.2f) / Math.max(1f, c.textWidth(words[0], 1f)));
            c.text(words[0], mw / 2, mh / 2, th, Canvas.mix(m.accent(), -1, glowA * 0.4f));
        }
        // Attract art on the marquee, otherwise two animated sprites flanking the title.
        if (!ArcadeAttract.marquee(m, s, c, mw, mh)) {
            c.nextLayer();
            // The frame flips twice per unit of s.t. The & 1 keeps the index at 0 or 1.
            Sprites.Sprite inv = Sprites.CREEPER[(int) (s.t * 2) & 1];
            float u = 0.0105f;
            for (int i = 0; i < 2; i++) {
                // Each sprite is 8 pixels of size u wide. The right sprite's right edge sits 0.045
                // in from the marquee edge, and iy places the sprite's top 4.5 pixels above
                // centre.
                float ix = i == 0 ? 0.045f : mw - 0.045f - 8 * u, iy = mh / 2 + 4.5f * u;
                for (Sprites.Run r : inv.runs())
                    c.flatRect(ix + r.x() * u, iy - (r.y() + 1) * u, ix + (r.x() + r.len()) * u, iy - r.y() * u, r.argb(), true);
            }
        }
        bulbRow(m, s, c, 0.02f, mw - 0.02f, mh - 0.022f, 0.014f, (int) (W * 9), 0);
        bulbRow(m, s, c, 0.02f, mw - 0.02f, 0.022f, 0.014f, (int) (W * 9), 4);
        c.ps.popPose();
    }

    /** The builtin side art: a pixel-art sprite from {@link Sprites}, tinted
     *  towards the body colour and centred in w x h. */
    static void sideArt(Canvas c, int body, float w, float h) {
        Sprites.Sprite sp = Sprites.CREEPER[0];
        // With the arcade's 0.74 by 0.66 area, px = min(0.0925, 0.0943) * 0.86 ≈ 0.0796. The
        // insets are then ox ≈ 0.052 and oy ≈ 0.052.
        float px = Math.min(w / 8f, h / 7f) * 0.86f; // fit 8x7 pixels, centred
        float ox = (w - px * 8) / 2f, oy = (h - px * 7) / 2f;
        c.nextLayer(); // the art sits proud of the panel
        for (Sprites.Run r : sp.runs()) {
            if (r.y() >= 7) continue; // only the first 7 rows are drawn
            // Mixing can change the alpha, so OR-ing 0xff000000 forces the side art fully opaque.
            int col = Canvas.mix(body, r.argb(), 0.7f) | 0xff000000;
            // Sprite rows count downward, so row 0 is drawn at the top of the 7-row area.
            c.flatRect(ox + r.x() * px, oy + (6 - r.y()) * px, ox + (r.x() + r.len()) * px, oy + (7 - r.y()) * px, col, false);
        }
    }

    // WHEEL --------------------------------------------------------------

    static void wheel(Machine m, St s, Canvas c) {
        float W = m.width();
        int body = m.body(), trim = 0xffe3b341;
        c.box(0.05f, 0, 0.12f, W - 0.05f, 0.10f, 0.92f, Canvas.PANEL, 0xff1c1c22);
        c.box(0.12f, 0.10f, 0.18f, W - 0.12f, 0.62f, 0.86f, Canvas.PANEL, body);
        c.box(0.08f, 0.62f, 0.14f, W - 0.08f, 0.68f, 0.90f, Canvas.TRIM, trim);
        // Accent strips on the base + the chrome post holding the wheel.
        c.glowBox(0.12f, 0.12f, 0.86f, W - 0.12f, 0.15f, 0.875f, m.accent());
        c.glowBox(0.12f, 0.57f, 0.86f, W - 0.12f, 0.60f, 0.875f, m.accent());
        c.box(W / 2 - 0.16f, 0.68f, 0.30f, W / 2 + 0.16f, 1.20f, 0.62f, Canvas.CHROME, 0xffb9c0c8);

        float cx = W / 2, cy = 1.9f, R = 0.92f;
        c.box(cx - 0.12f, cy - 0.12f, 0.30f, cx + 0.12f, cy + 0.12f, 0.50f, Canvas.CHROME, 0xffb9c0c8);
        // Bezel ring + the bulb ring around the rim.
        c.ps.pushPose();
        c.ps.translate(0, 0, 0.50f);
        c.resetLayer();
        c.disc(cx, cy, R + 0.07f, Canvas.dark(body, 0.4f), false);
        c.ring(cx, cy, R + 0.015f, R + 0.07f, trim);
        int nb = 24;
        for (int i = 0; i < nb; i++) {
            // Bulbs are spaced 15° apart, and the 7.5° offset puts each one midway between two
            // steps. With sin on x and cos on y, 0° is straight up and angles run clockwise.
            double a = Math.toRadians(360.0 * i / nb + 7.5);
            float bx = cx + (float) Math.sin(a) * (R + 0.042f), by = cy + (float) Math.cos(a) * (R + 0.042f);
            int col = bulbColor(m, s, i, nb);
            if (lit(col)) c.halo(bx, by, 0.05f, Canvas.alpha(col, 0.4f));
            c.disc(bx, by, 0.018f, col);
        }
        // The prize ring: 16 wedges, each segment a colour + label.
        float ang = Painters.wheelAngle(s);
        c.ps.pushPose();
        c.ps.translate(cx, cy, 0.010f);
        c.ps.mulPose(Axis.ZP.rotationDegrees(ang));
        c.resetLayer();
        int segs = 16;
        // Colours and labels are matched by index, so both arrays need exactly segs entries. Every
        // second segment is a dark "0" slot.
        int[] cols = {0xffd23b3b, 0xff2b2b33, 0xff2e7dd6, 0xff2b2b33, 0xff3bb55a, 0xff2b2b33, 0xffe0a526, 0xff2b2b33,
                0xffd23b3b, 0xff2b2b33, 0xff8e44d6, 0xff2b2b33, 0xff2e7dd6, 0xff2b2b33, 0xff3bb55a, 0xffffd84a};
        String[] labels = {"2x", "0", "3x", "0", "1.5", "0", "5x", "0", "2x", "0", "10x", "0", "3x", "0", "1.5", "50x"};
        // Each wedge is 22.5° wide.
        float seg = 360f / segs;
        for (int i = 0; i < segs; i++)
            c.wedge(0, 0, 0.16f, R, i * seg, seg, Canvas.dark(cols[i], 0.35f), cols[i], true);
        for (int i = 0; i < segs; i++) // spokes
            c.line(0, 0, (float) Math.sin(Math.toRadians(i * seg)) * R, (float) Math.cos(Math.toRadians(i * seg)) * R, 0.012f, trim);
        for (int i = 0; i < segs; i++) { // labels around the ring
            float a = i * seg + seg / 2;
            c.ps.pushPose();
            // Turning by -a puts each label at the middle of its segment along the radius, at 0.74
            // R.
            c.ps.mulPose(Axis.ZP.rotationDegrees(-a));
            c.text(labels[i], 0, R * 0.74f, 0.085f, labels[i].equals("0") ? 0xff8a8a96 : -1);
            c.ps.popPose();
        }
        c.ring(0, 0, R - 0.02f, R, trim);
        c.disc(0, 0, 0.17f, trim);
        c.disc(0, 0, 0.12f, Canvas.dark(body, 0.2f));
        c.text("$", 0, 0, 0.12f, 0xffffe070);
        c.ps.popPose();

        // The pointer above the wheel flaps when the spin runs fast.
        c.resetLayer();
        c.ps.translate(0, 0, 0.03f);
        // The pointer only flaps while the machine is busy and the wheel speed is above 30.
        float flap = s.busy && Painters.wheelSpeed(s) > 30 ? (float) Math.sin(s.t * 60) * 0.02f : 0;
        c.tri(cx - 0.07f + flap, cy + R + 0.13f, cx + 0.07f + flap, cy + R + 0.13f, cx, cy + R - 0.09f, -1);
        c.tri(cx - 0.05f + flap, cy + R + 0.11f, cx + 0.05f + flap, cy + R + 0.11f, cx, cy + R - 0.06f, 0xffe33a3a);
        // This popPose closes the bezel pose pushed before the bulb ring. The pointer is drawn in
        // that pose, offset a further 0.03 in z, so removing this pop or the matching push leaves
        // the pose stack unbalanced.
        c.ps.popPose();

        // Name plate on the base; the title pulses.
        c.ps.pushPose();
        c.ps.translate(0.2f, 0.2f, 0.861f);
        c.resetLayer();
        c.rect(0, 0, W - 0.4f, 0.34f, Canvas.dark(body, 0.2f), Canvas.dark(body, 0.5f), true);
        String name = title(m);
        // With W = 2, the plate text fits a width of 1.5, capped at 0.13 high.
        float th = Math.min(0.13f, (W - 0.5f) / c.textWidth(name, 1f));
        c.text(name, (W - 0.4f) / 2, 0.17f, th, Canvas.mix(m.accent(), -1, 0.3f + 0.3f * (float) Math.sin(s.t * 2)));
        c.ps.popPose();
    }

    // TABLE --------------------------------------------------------------

    static void table(Machine m, St s, Canvas c) {
        float W = m.width(), D = m.depth();
        int wood = 0xff6b4528;
        // A chrome leg on a small foot under each block.
        for (int x = 0; x < m.width(); x++)
            for (int z = 0; z < m.depth(); z++) {
                c.box(x + 0.25f, 0, z + 0.25f, x + 0.75f, 0.06f, z + 0.75f, Canvas.PANEL, 0xff1c1c22);
                c.box(x + 0.38f, 0.06f, z + 0.38f, x + 0.62f, 0.72f, z + 0.62f, Canvas.CHROME, 0xff8e949c);
            }
        // Apron + glowing strips under the rim.
        c.box(0.06f, 0.70f, 0.06f, W - 0.06f, 0.78f, D - 0.06f, Canvas.PANEL, Canvas.dark(m.body(), 0.5f));
        // On a win, the strips cycle through the bulb win colours.
        int glow = s.winning() ? bulbColor(m, s, 0, 1) : Canvas.mix(m.accent(), -1, 0.1f);
        c.glowBox(0.07f, 0.72f, D - 0.075f, W - 0.07f, 0.74f, D - 0.06f, glow);
        c.glowBox(0.07f, 0.72f, 0.06f, W - 0.07f, 0.74f, 0.075f, glow);
        c.glowBox(0.06f, 0.72f, 0.07f, 0.075f, 0.74f, D - 0.07f, glow);
        c.glowBox(W - 0.075f, 0.72f, 0.07f, W - 0.06f, 0.74f, D - 0.07f, glow);
        // Wood rim all around.
        c.box(0, 0.78f, 0, W, 0.875f, 0.09f, Canvas.WOOD, wood);
        c.box(0, 0.78f, D - 0.09f, W, 0.875f, D, Canvas.WOOD, wood);
        c.box(0, 0.78f, 0.09f, 0.09f, 0.875f, D - 0.09f, Canvas.WOOD, wood);
        c.box(W - 0.09f, 0.78f, 0.09f, W, 0.875f, D - 0.09f, Canvas.WOOD, wood);
        // Dark inlay on the rim, then the felt.
        c.box(0.02f, FELT_Y, 0.02f, W - 0.02f, FELT_Y + 0.02f, 0.08f, Canvas.PANEL, 0xff2a1a12);
        c.box(0.02f, FELT_Y, D - 0.08f, W - 0.02f, FELT_Y + 0.02f, D - 0.02f, Canvas.PANEL, 0xff2a1a12);
        c.box(0.02f, FELT_Y, 0.08f, 0.08f, FELT_Y + 0.02f, D - 0.08f, Canvas.PANEL, 0xff2a1a12);
        c.box(W - 0.08f, FELT_Y, 0.08f, W - 0.02f, FELT_Y + 0.02f, D - 0.08f, Canvas.PANEL, 0xff2a1a12);
        c.box(0.09f, 0.78f, 0.09f, W - 0.09f, FELT_Y, D - 0.09f, Canvas.FELT, m.body());

        // The felt top: let the painter dress it, then its props above.
        c.ps.pushPose();
        // The origin goes to the front-left corner of the felt, 0.0005 above its top. Rotating
        // -90° about X maps the painter's +y to world -z, toward the back, and its +z to world up.
        // The W-0.18 by D-0.18 area matches the felt box drawn just above.
        c.ps.translate(0.09f, FELT_Y + 0.0005f, D - 0.09f);
        c.ps.mulPose(Axis.XP.rotationDegrees(-90));
        c.resetLayer();
        Painters.felt(m, s, c, W - 0.18f, D - 0.18f);
        c.ps.popPose();
        Painters.props(m, s, c);
    }

    // TANK ---------------------------------------------------------------

    static void tank(Machine m, St s, Canvas c) {
        float W = m.width(), D = m.depth();
        int wood = 0xff6b4528;
        // Wood base with a trim ledge and an accent strip.
        c.box(0, 0, 0, W, 0.28f, D, Canvas.WOOD, wood);
        c.box(0.02f, 0.28f, 0.02f, W - 0.02f, 0.31f, D - 0.02f, Canvas.TRIM, 0xffe3b341);
        c.glowBox(0.05f, 0.10f, D - 0.005f, W - 0.05f, 0.13f, D + 0.002f, m.accent());
        // Four chrome corner posts.
        float t0 = 0.31f, t1 = 0.86f;
        for (float[] p : new float[][]{{0.02f, 0.02f}, {W - 0.07f, 0.02f}, {0.02f, D - 0.07f}, {W - 0.07f, D - 0.07f}})
            c.box(p[0], t0, p[1], p[0] + 0.05f, t1, p[1] + 0.05f, Canvas.CHROME, 0xff8e949c);
        c.box(0, t1, 0, W, 0.875f, D, Canvas.TRIM, 0xffe3b341); // rim
        c.box(0.07f, t0, 0.07f, W - 0.07f, t0 + 0.05f, D - 0.07f, Canvas.PANEL, 0xffd9c38a); // floor
        // The tank contents are drawn before the translucent water and glass so they show through
        // them.
        Painters.tankInside(m, s, c, t0 + 0.05f, t1);
        // Translucent water with a gentle wave, then the outer glass.
        float wave = (float) Math.sin(s.t * 1.5f) * 0.006f;
        c.box(0.07f, t0 + 0.05f, 0.07f, W - 0.07f, t1 - 0.05f + wave, D - 0.07f, Canvas.WHITE, 0x5530a0ff, Canvas.FULL, true);
        c.box(0.065f, t0, 0.065f, W - 0.065f, t1, D - 0.065f, Canvas.WHITE, 0x22ddf4ff, Canvas.FULL, true);
    }

    // CRATE --------------------------------------------------------------

    static void crate(Machine m, St s, Canvas c) {
        int wood = 0xff8a5a30, band = 0xffe3b341;
        c.box(0.08f, 0, 0.08f, 0.92f, 0.55f, 0.92f, Canvas.WOOD, wood);
        // Bands + the glowing lock on the front face.
        c.box(0.06f, 0.08f, 0.06f, 0.94f, 0.14f, 0.94f, Canvas.TRIM, band);
        c.box(0.06f, 0.42f, 0.06f, 0.94f, 0.48f, 0.94f, Canvas.TRIM, band);
        c.glowBox(0.44f, 0.30f, 0.925f, 0.56f, 0.40f, 0.94f, Canvas.mix(0xff7a5a10, 0xffffd84a, 0.5f + 0.5f * (float) Math.sin(s.t * 3)));

        // The prize comes up out of the crate as the lid hinges open.
        float open = Painters.crateOpen(s);
        // Below 2% open, neither the glow nor the prize is drawn.
        if (open > 0.02f) {
            c.glowBox(0.12f, 0.50f, 0.12f, 0.88f, 0.545f, 0.88f, Canvas.mix(0xff3a2a00, 0xffffe07a, open));
            Painters.cratePrize(m, s, c, open);
        }
        // The lid, hinged on its back edge.
        c.ps.pushPose();
        c.ps.translate(0, 0.55f, 0.08f);
        // The lid swings about its back edge at z 0.08 and reaches 100° when fully open.
        c.ps.mulPose(Axis.XP.rotationDegrees(-open * 100f));
        c.box(0.06f, 0, 0, 0.94f, 0.08f, 0.86f, Canvas.WOOD, Canvas.dark(wood, 0.1f));
        c.box(0.04f, -0.01f, -0.02f, 0.96f, 0.03f, 0.88f, Canvas.TRIM, band);
        c.ps.popPose();
    }

    // PEDESTAL -----------------------------------------------------------

    static void pedestal(Machine m, St s, Canvas c) {
        int stone = 0xffede7da, gold = 0xffe3b341;
        c.box(0.2f, 0, 0.2f, 0.8f, 0.08f, 0.8f, Canvas.PANEL, stone);
        c.box(0.3f, 0.08f, 0.3f, 0.7f, 0.56f, 0.7f, Canvas.PANEL, stone);
        c.box(0.28f, 0.12f, 0.28f, 0.72f, 0.16f, 0.72f, Canvas.TRIM, gold);
        c.box(0.28f, 0.48f, 0.28f, 0.72f, 0.52f, 0.72f, Canvas.TRIM, gold);
        c.box(0.22f, 0.56f, 0.22f, 0.78f, 0.62f, 0.78f, Canvas.TRIM, gold);
        // Accent strip on the front of the column.
        c.glowBox(0.30f, 0.24f, 0.70f, 0.70f, 0.27f, 0.705f, m.accent());
        // The coin is drawn before the translucent glass case.
        Painters.coin(m, s, c);
        // Glass case + its gold cap.
        c.box(0.25f, 0.62f, 0.25f, 0.75f, 0.94f, 0.75f, Canvas.WHITE, 0x22e0f0ff, Canvas.FULL, true);
        c.box(0.24f, 0.92f, 0.24f, 0.76f, 0.94f, 0.76f, Canvas.TRIM, gold);
    }
}
