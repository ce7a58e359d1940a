/*
 * Client screen for a crash round. The server drives it through event messages, and the screen
 * replays the flight locally from the wall clock. onGameMessage sets the flight state on launch,
 * crash and cash-out. liveMultiplier turns the milliseconds since launch into 50 ms ticks and asks
 * CrashMenu for the multiplier, clamped to the crash point once that is known. The main button
 * sends launch or cash-out actions and the +/- chips step the auto target, while both draw methods
 * read the same fields each frame to plot the curve, the banner and recent history.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.CrashMenu;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Crash. "At 2.34x the rocket explodes." */
public class CrashScreen extends GameScreen<CrashMenu> {
    /**
     * Auto cashout targets in hundredths of a multiplier, so 150 is 1.50x; a target of 0 or less
     * is shown as off. stepAuto moves between neighbouring entries of this table.
     */
    private static final int[] AUTO_STEPS = {0, 110, 125, 150, 200, 300, 500, 1000, 2000, 5000, 10000};

    private static final ItemStack ROCKET = new ItemStack(Items.FIREWORK_ROCKET);
    /**
     * Graph rectangle relative to the screen origin; the background plot and the foreground number
     * both centre on it.
     */
    private static final int GX1 = 18, GY1 = 22, GX2 = 150, GY2 = 80;

    private StyledButton autoMinus, autoPlus;

    /**
     * flying stays true after a cash-out until the animation reaches the crash point, while
     * inRound ends as soon as the server reports a crash or a cash-out.
     */
    private boolean flying;
    private boolean inRound;
    private long launchAt;
    /**
     * -1 marks a point not yet known; the draw code tests both with > 0.
     */
    private double crashAt = -1, cashedAt = -1;
    private int payout, wager;
    /**
     * Empty during flight, then "crash" or "cashed"; it picks the banner text.
     */
    private String result = "";
    private long[] history = new long[0];

    public CrashScreen(CrashMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        // Step buttons for the auto cashout target.
        this.autoMinus = addRenderableWidget(StyledButton.chip(x + PANEL_X1 + 4, y + 33, 14, 13,
                Component.literal("-"), -1, b -> stepAuto(-1)));
        this.autoPlus = addRenderableWidget(StyledButton.chip(x + PANEL_X2 - 18, y + 33, 14, 13,
                Component.literal("+"), -1, b -> stepAuto(1)));
    }

    /**
     * Finds the last table entry not above the current target, moves one step and clamps to the
     * table ends. For example, a target of 175 sits on index 3 (150), so + sends 200 and - sends
     * 125; a target below every entry stays on index 0. Only the server is told; the display
     * follows menu.autoTarget().
     */
    private void stepAuto(int dir) {
        int cur = menu.autoTarget();
        int idx = 0;
        for (int i = 0; i < AUTO_STEPS.length; i++) if (AUTO_STEPS[i] <= cur) idx = i;
        idx = Math.max(0, Math.min(AUTO_STEPS.length - 1, idx + dir));
        sendAction(CrashMenu.ACTION_SET_AUTO, AUTO_STEPS[idx]);
    }

    /**
     * Elapsed time is measured locally from launchAt, so the multiplier advances every frame
     * without waiting for server ticks; 1000 ms gives tick 20.
     */
    private double liveMultiplier() {
        int ticks = (int) ((Util.getMillis() - launchAt) / 50L);
        double m = CrashMenu.multiplierAt(ticks);
        return crashAt > 0 ? Math.min(m, crashAt) : m;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The auto target can only change between rounds.
        autoMinus.active = autoPlus.active = !menu.isBusy();
        // After cashing out the rocket keeps flying until it reaches the crash point
        if (flying && !inRound && crashAt > 0 && liveMultiplier() >= crashAt) {
            // Clearing flying here makes the blast sound play once and lets busy() release the
            // screen.
            flying = false;
            play(SoundEvents.FIREWORK_ROCKET_BLAST, 0.6f);
        }
    }

    @Override
    protected void onMainButton() {
        // The menu reports busy while a round is open, so the same button cashes out mid-flight
        // and launches otherwise.
        if (menu.isBusy()) sendAction(CrashMenu.ACTION_CASHOUT, 0);
        else sendAction(CrashMenu.ACTION_LAUNCH, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        // The label carries the live multiplier, so the player sees what a cash-out would lock in.
        if (menu.isBusy() && inRound) return Component.translatable("gui.slots.cash_out_at", mult(liveMultiplier()));
        return Component.translatable("gui.slots.launch");
    }

    @Override
    protected boolean mainButtonActive() {
        // During a round the button works only until the crash or cash-out. Between rounds it
        // waits for the previous rocket to finish and for credit in the credit slot.
        return menu.isBusy() ? inRound : !flying && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        // Counting flying as busy keeps the screen locked during the flight that follows a
        // cash-out.
        return menu.isBusy() || flying;
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Unknown events fall through and change nothing.
        switch (nbt.getString("event")) {
            case "launch" -> {
                flying = true;
                inRound = true;
                // Restarting the clock and clearing both sentinels resets the plot and the banner
                // for the new round.
                launchAt = Util.getMillis();
                crashAt = -1;
                cashedAt = -1;
                wager = nbt.getInt("wager");
                result = "";
                play(SoundEvents.FIREWORK_ROCKET_LAUNCH, 1f);
            }
            case "crash" -> {
                crashAt = nbt.getDouble("at");
                flying = false;
                inRound = false;
                result = "crash";
                play(SoundEvents.GENERIC_EXPLODE.value(), 1.3f);
            }
            case "cashed" -> {
                // Unlike crash, cashed leaves flying true, so containerTick keeps animating up to
                // the reported crash point. A cash-out at 10x or more gets the louder sound.
                cashedAt = nbt.getDouble("at");
                crashAt = nbt.getDouble("crash");
                payout = nbt.getInt("payout");
                inRound = false;
                result = "cashed";
                play(cashedAt >= 10 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
            }
            case "history" -> history = nbt.getLongArray("points");
        }
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        int x1 = x + GX1, y1 = y + GY1, x2 = x + GX2, y2 = y + GY2;
        Draw.card(g, x1 - 4, y1 - 4, x2 + 4, y2 + 4, 4,
                0xFF3A4A6B, 0xFF0E1222, 0xFF070912);
        // Grid
        for (int i = 1; i < 4; i++) {
            int gy = y1 + (y2 - y1) * i / 4;
            g.fill(x1, gy, x2, gy + 1, 0x223A4A6B);
        }
        // A launchAt of 0 means no round has launched on this screen yet, so only the empty card
        // and grid are drawn.
        if (launchAt == 0) return;

        double m = liveMultiplier();
        // The plot uses the curve m = e^(0.004 t) and inverts the live multiplier with it to find
        // how many ticks to draw; for m = 2.00 that is ln 2 / 0.004 ≈ 173 ticks.
        double elapsedTicks = Math.log(Math.max(1, m)) / 0.004;
        // The axes keep 15% and 20% headroom past the current point and never shrink below 120
        // ticks or 2.0x. At m = 2.00 that gives maxT ≈ 199 and maxM = 2.4, which keeps the rocket
        // short of the right and top edges.
        double maxT = Math.max(120, elapsedTicks * 1.15);
        double maxM = Math.max(2.0, m * 1.2);
        boolean crashed = !flying && crashAt > 0;
        // After a cash-out whose flight has ended, crashAt is set and flying is false, so the
        // curve turns red here too.
        int color = crashed ? 0xFFFF5A4A : cashedAt > 0 ? GREEN : GOLD;

        // The flight path, redrawn each frame from the elapsed time.
        int steps = 120;
        int prevX = x1, prevY = y2;
        for (int i = 1; i <= steps; i++) {
            double t = elapsedTicks * i / steps;
            double mm = Math.exp(0.004 * t);
            int px = x1 + (int) ((x2 - x1) * t / maxT);
            int py = y2 - (int) ((y2 - y1) * (mm - 1) / (maxM - 1));
            // A faint column under each point shades the area beneath the curve in the curve
            // colour at low alpha.
            g.fill(px, py, px + 1, y2, (color & 0x00FFFFFF) | 0x18000000);
            line(g, prevX, prevY, px, py, color);
            prevX = px;
            prevY = py;
        }
        if (cashedAt > 0) {
            // Horizontal marker at the cash-out height, on the same vertical scale as the curve.
            int cy = y2 - (int) ((y2 - y1) * (cashedAt - 1) / (maxM - 1));
            g.fill(x1, cy, x2, cy + 1, 0x886CE36C);
        }
        // prevX/prevY hold the last plotted point, so the rocket sits at the tip of the curve.
        if (!crashed) item(g, ROCKET, prevX - 6, prevY - 10, 0.75f);
    }

    /**
     * Steps along the longer axis so every pixel column or row gets one 1x2 fill. When both points
     * are equal, n is 0 and a single fill is drawn.
     */
    private static void line(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        // crude thick line
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int n = Math.max(dx, dy);
        for (int i = 0; i <= n; i++) {
            int px = x0 + (n == 0 ? 0 : (x1 - x0) * i / n);
            int py = y0 + (n == 0 ? 0 : (y1 - y0) * i / n);
            g.fill(px, py, px + 1, py + 2, color);
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int cx = (GX1 + GX2) / 2;
        if (launchAt == 0) {
            centeredScaled(g, "1.00x", cx, 46, 2.0f, DIM);
            centered(g, Component.translatable("gui.slots.crash_ready"), cx, 86, DIM);
        } else {
            double m = liveMultiplier();
            boolean crashed = !flying && crashAt > 0;
            int color = crashed ? RED : cashedAt > 0 ? GREEN : WHITE;
            // Once crashed, the number freezes at the crash point instead of the clamped live
            // value.
            centeredScaled(g, mult(crashed ? crashAt : m), cx, 46, 2.0f, color);
            Component banner;
            int bc;
            if (result.equals("crash")) {
                banner = Component.translatable("gui.slots.crashed", mult(crashAt), wager);
                bc = RED;
            } else if (result.equals("cashed")) {
                banner = Component.translatable("gui.slots.cashed", mult(cashedAt), payout);
                bc = GREEN;
            } else {
                banner = Component.translatable("gui.slots.flying");
                bc = GOLD;
            }
            centered(g, banner, cx, 86, bc);
            // Shown only after a cashed round's flight ends, reporting how far the rocket went.
            if (result.equals("cashed") && !flying) {
                centeredScaled(g, Component.translatable("gui.slots.rocket_reached", mult(crashAt)).getString(), cx, 64, 0.75f, DIM);
            }
        }

        // Side panel text starts 5 px inside x = 158, and pcx is the panel midpoint, 191.
        int tx = 158 + 5;
        int pcx = (158 + 224) / 2;
        g.drawString(font, Component.translatable("gui.slots.auto_cashout"), tx, 23, GOLD, false);
        int auto = menu.autoTarget();
        // The target is in hundredths, so 150 prints through mult as 1.50x.
        String autoText = auto <= 0 ? Component.translatable("gui.slots.off").getString() : mult(auto / 100.0);
        centeredScaled(g, autoText, pcx, 40, 1.0f, auto <= 0 ? DIM : WHITE);
        // Hovering the auto target shows the odds of reaching it.
        if (auto > 0 && isHovering(PANEL_X1, 30, 66, 18, mouseX, mouseY)) {
            // The odds estimate is rtp divided by the target multiplier, capped at 1; with rtp
            // 0.97 and a 2.00x target that is 0.485.
            hoveredTip = Component.translatable("gui.slots.odds", oneIn(Math.min(1.0, ClientSlots.rtp / (auto / 100.0))));
        }

        g.drawString(font, Component.translatable("gui.slots.history"), tx, 54, GOLD, false);
        // Up to ten results in two 32 px columns of 11 px rows, filled left and then right.
        for (int i = 0; i < history.length && i < 10; i++) {
            double h = history[i] / 100.0;
            int col = i % 2, row = i / 2;
            // Precision drops as values grow so that entries fit the column: 2.34x, 12.3x, 150x.
            String s = h < 10 ? String.format("%.2fx", h) : h < 100 ? String.format("%.1fx", h) : String.format("%.0fx", h);
            g.drawString(font, s, tx + col * 32, 65 + row * 11,
                    h >= 2 ? GREEN : h >= 1.2 ? GOLD : RED, false);
        }
        // rtp is a fraction and is shown as a whole percent.
        centered(g, Component.translatable("gui.slots.rtp", Math.round(ClientSlots.rtp * 100)), pcx, 129, DIM);
    }

}
