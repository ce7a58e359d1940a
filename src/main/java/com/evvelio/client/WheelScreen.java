/*
 * Plays a 20-segment prize wheel on the client. The risk chips and the spin button send actions,
 * and the server's "spin" message supplies the winning segment, risk, multiplier, payout, wager
 * and duration. That message sets a start and end angle, and drawGameBackground then eases the
 * wheel between them on wall-clock time. It ticks a sound each time a new segment passes the
 * pointer and plays a result sound when the wheel stops. While the animation runs, busy() stays
 * true, so controls remain locked even if the menu is already idle.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.WheelMenu;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public class WheelScreen extends GameScreen<WheelMenu> {

    /**
     * Sets the wheel centre and ring radii in panel-relative pixels; 20 segments of 18 degrees
     * make one full turn.
     */
    private static final int CX = 56;
    private static final int CY = 53;
    private static final int R_OUT = 30;
    private static final int R_IN = 11;
    private static final float SEG_DEG = 18f;
    private static final String[] RISK_KEYS = {"gui.slots.risk.low", "gui.slots.risk.medium", "gui.slots.risk.high"};

    private final StyledButton[] riskButtons = new StyledButton[3];

    /**
     * Holds the current drawn rotation in degrees. It grows during each spin and is reduced modulo
     * 360 when the next spin starts.
     */
    private float angle;

    private float startAngle;
    private float endAngle;
    private long spinStart;
    private long spinMillis;
    private boolean spinning;
    /**
     * Holds the segment last seen under the pointer, so the tick sound plays once per segment
     * change rather than once per frame.
     */
    private int lastTickSegment = -1;

    /**
     * Stays -1 until the first spin result arrives; the foreground uses this to show the ready
     * state.
     */
    private int resultSegment = -1;
    private int resultRisk;
    private int payout;
    private int wager;
    private double resultMult;

    public WheelScreen(WheelMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        for (int i = 0; i < 3; i++) {
            int r = i;
            riskButtons[i] = addRenderableWidget(StyledButton.chip(
                    x + PANEL_X1 + 4 + i * 21, y + 18 + 15, 20, 13,
                    Component.translatable(RISK_KEYS[i] + ".short"), riskColor(i),
                    b -> sendAction(WheelMenu.ACTION_SET_RISK, r)));
        }
    }

    private static int riskColor(int r) {
        return r == 0 ? GREEN : r == 1 ? GOLD : RED;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // A risk chip is disabled while anything is running, and also when its risk is already
        // selected.
        for (int i = 0; i < 3; i++) riskButtons[i].active = !busy() && menu.risk() != i;
    }

    @Override
    protected void onMainButton() {
        sendAction(WheelMenu.ACTION_SPIN, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        return Component.translatable(busy() ? "gui.slots.spinning" : "gui.slots.spin");
    }

    @Override
    protected boolean mainButtonActive() {
        return !busy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        // Includes the local animation, so the controls stay locked until the wheel visibly stops.
        return menu.isBusy() || spinning;
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("spin")) {
            resultSegment = nbt.getInt("segment");
            resultRisk = nbt.getInt("risk");
            resultMult = nbt.getDouble("mult");
            payout = nbt.getInt("payout");
            wager = nbt.getInt("wager");
            // The duration arrives in 50 ms game ticks, e.g. 60 ticks spins for 3000 ms.
            spinMillis = nbt.getInt("ticks") * 50L;
            spinStart = Util.getMillis();
            startAngle = angle % 360f;
            float jitter = (float) ((Math.random() - 0.5) * SEG_DEG * 0.7);
            // Segment i spans angle + i*18 to angle + (i+1)*18 and the pointer sits at 0, so
            // rotating to minus the segment's centre brings that segment under the pointer. The
            // jitter of up to 6.3 degrees either way (0.35 of a segment) keeps the stop inside the
            // segment. Segment 3 with no jitter targets -63.
            float target = -(resultSegment * SEG_DEG + SEG_DEG / 2f) + jitter;
            // Computes the forward distance to the target, normalised to 0..360 because Java's %
            // keeps the sign, then adds five full turns. From 0 to -63 the delta is 297 and the
            // end angle is 2097, which segmentAt maps back to segment 3.
            float delta = (((target - startAngle) % 360f) + 360f) % 360f;
            endAngle = startAngle + 360f * 5f + delta;
            spinning = true;
            play(SoundEvents.LEVER_CLICK, 1f);
        }
    }

    private static int segmentColor(double base) {
        if (base <= 0) return 0xFF2B2630;
        if (base < 1.4) return 0xFF2E8B8B;
        if (base < 1.55) return 0xFF3FA34D;
        if (base < 1.8) return 0xFF7CC242;
        if (base < 2.5) return 0xFF3E7BD6;
        if (base < 5) return 0xFF9B4FD6;
        return 0xFFFFB627;
    }

    private static int segmentAt(float rot) {
        // Inverts the rotation to find which segment start lies under the pointer at 0. The final
        // % 20 keeps float rounding near 360 inside 0..19.
        float a = ((-rot % 360f) + 360f) % 360f;
        return (int) (a / SEG_DEG) % 20;
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float partialTick) {
        if (spinning) {
            // Progress runs from 0 to 1 on wall-clock time, then a cubic ease-out slows the wheel
            // into its stop. Halfway through the time, the wheel has covered 0.875 of the
            // distance.
            float t = Math.min(1f, (Util.getMillis() - spinStart) / (float) spinMillis);
            float eased = 1f - (float) Math.pow(1f - t, 3);
            angle = startAngle + (endAngle - startAngle) * eased;
            int seg = segmentAt(angle);
            if (seg != lastTickSegment) {
                lastTickSegment = seg;
                play(SoundEvents.NOTE_BLOCK_HAT.value(), 1.6f);
            }
            // Once stopped, the sound follows multiplier tiers: a fanfare from 10x, a level-up
            // from 1x, an orb pickup for any positive value, and a low bass for zero.
            if (t >= 1f) {
                spinning = false;
                if (resultMult >= 10) play(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1f);
                else if (resultMult >= 1) play(SoundEvents.PLAYER_LEVELUP, 1.2f);
                else if (resultMult > 0) play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1f);
                else play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f);
            }
        }

        float cx = x + CX, cy = y + CY;
        // While a spin animates, or while the menu is still busy after a result, the wheel keeps
        // the layout the result came from. Otherwise it previews the selected risk.
        int risk = (!spinning && (resultSegment < 0 || !busy())) ? menu.risk() : resultRisk;
        double[] wheel = WheelMenu.WHEELS[risk];

        Draw.disc(g, cx, cy, R_OUT + 4, 0xFF3A2410);
        Draw.tickRing(g, cx, cy, R_OUT + 1, R_OUT + 3.5f, angle, 20, 1, 0xFFC9962E, 0xFFFFE08A);

        for (int i = 0; i < 20; i++) {
            int c = segmentColor(wheel[i]);
            // The winning segment blinks only after the wheel stops, and only while the shown
            // wheel is the one it was won on, so switching risk clears the highlight.
            boolean won = !spinning && resultSegment == i && risk == resultRisk;
            if (won) c = blink(c, WHITE);
            // Each arc is inset 0.4 degrees at both ends, leaving 0.8 degree gaps between
            // segments; its second colour is 35% darker.
            Draw.arc(g, cx, cy, R_IN, R_OUT, angle + i * SEG_DEG + 0.4f, SEG_DEG - 0.8f, c, Draw.lerpColor(c, 0xFF000000, 0.35f));
        }

        Draw.disc(g, cx, cy, R_IN - 1, 0xFF1A120E);
        Draw.arc(g, cx, cy, 9, 10, 0, 360, 0xFFC9962E);

        // Two stacked pointers at angle 0, a wider white one under a narrower red one, form an
        // outlined marker.
        Draw.pointer(g, cx, cy, R_OUT - 6, R_OUT + 7, 0, 5f, WHITE);
        Draw.pointer(g, cx, cy, R_OUT - 4, R_OUT + 6, 0, 3.5f, 0xFFE8463A);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        String centre;
        int color;
        if (spinning) {
            centre = "...";
            color = DIM;
        } else if (resultSegment < 0) {
            centre = "?";
            color = DIM;
        } else {
            centre = mult(resultMult);
            color = resultMult >= 1 ? GREEN : resultMult > 0 ? GOLD : RED;
        }
        // Text longer than four characters is shrunk to fit inside the hub.
        centeredScaled(g, centre, CX, CY + 1, centre.length() > 4 ? 0.6f : 1f, color);

        Component banner;
        if (spinning) {
            banner = Component.translatable("gui.slots.good_luck").copy().withStyle(s -> s.withColor(DIM));
        } else if (resultSegment < 0) {
            banner = Component.translatable("gui.slots.wheel_ready").copy().withStyle(s -> s.withColor(DIM));
        } else if (payout > 0) {
            banner = Component.translatable("gui.slots.won_items", payout).copy()
                    .withStyle(s -> s.withColor(resultMult >= 1 ? GREEN : GOLD));
        } else {
            banner = Component.translatable("gui.slots.lose", wager).copy().withStyle(s -> s.withColor(RED));
        }

        int rx = 123;
        g.drawString(font, Component.translatable("gui.slots.result"),
                rx - font.width(Component.translatable("gui.slots.result")) / 2, 30, DIM, false);
        if (!spinning && resultSegment >= 0) {
            centeredScaled(g, mult(resultMult), rx, 47, 1.25f, resultMult >= 1 ? GREEN : resultMult > 0 ? GOLD : RED);
            // Shows the net change with a sign: a wager of 10 with a payout of 15 shows "+5", and
            // a payout of 4 shows "-6".
            String delta = (payout - wager >= 0 ? "+" : "") + (payout - wager);
            centeredScaled(g, delta, rx, 62, 1f, payout - wager >= 0 ? GREEN : RED);
        } else {
            centeredScaled(g, spinning ? "..." : "-", rx, 47, 1.25f, DIM);
        }
        g.pose().pushPose();
        g.pose().translate(rx, 76, 0);
        g.pose().scale(0.75f, 0.75f, 1f);
        // The banner is drawn at 0.75 scale around a translated origin, so a half-width offset in
        // scaled units centres it on x 123.
        g.drawString(font, banner, -font.width(banner) / 2, 0, WHITE, true);
        g.pose().popPose();

        int tx = 163;
        g.drawString(font, Component.translatable("gui.slots.risk"), tx, 23, GOLD, false);
        int risk = menu.risk();
        g.drawString(font, Component.translatable(RISK_KEYS[risk]), tx, 49, riskColor(risk), false);

        double rtp = ClientSlots.rtp;
        // The descending comparator lists the largest multipliers first. merge groups equal
        // multipliers and counts how many of the 20 segments carry each one.
        Map<Double, Integer> counts = new TreeMap<>((a, b) -> Double.compare(b, a));
        for (double m : WheelMenu.WHEELS[risk]) counts.merge(m, 1, Integer::sum);
        int rowY = 62;
        for (Map.Entry<Double, Integer> e : counts.entrySet()) {
            double base = e.getKey();
            g.fill(tx, rowY + 1, tx + 6, rowY + 7, segmentColor(base));
            double shown = base * rtp;
            // Shown multipliers are scaled by the return-to-player factor, with two decimals below
            // 10x and one above. A zero base prints "0x".
            String label = base <= 0 ? "0x"
                    : shown < 10 ? String.format("%.2fx", shown) : String.format("%.1fx", shown);
            g.drawString(font, label, tx + 9, rowY, base <= 0 ? DIM : WHITE, false);
            String chance = e.getValue() + "/20";
            g.pose().pushPose();
            // The chance text is right-aligned to x 220 at 0.75 scale, so its width is scaled
            // before being subtracted.
            g.pose().translate(220 - font.width(chance) * 0.75f, rowY + 1.5f, 0);
            g.pose().scale(0.75f, 0.75f, 1f);
            g.drawString(font, chance, 0, 0, DIM, false);
            g.pose().popPose();
            // Hovering a row across the panel shows its odds as the count out of 20; for example,
            // 4 segments pass 0.2 to oneIn.
            if (isHovering(PANEL_X1, rowY - 2, 66, 11, mouseX, mouseY)) {
                hoveredTip = Component.translatable("gui.slots.odds", oneIn(e.getValue() / 20.0));
            }
            rowY += 11;
        }

        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), 191, 129, DIM);
    }
}
