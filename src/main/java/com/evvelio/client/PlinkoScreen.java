/*
 * Client screen for a Plinko game. The setting buttons send row, risk and ball-count changes to
 * the server menu. A "drop" message from the server carries the round's rows, risk, per-ball bit
 * paths, landing bins, wager and payout. containerTick then advances animTick each tick, starting
 * each ball five ticks after the one before and taking three ticks per peg row; it plays sounds
 * and flashes bins as balls land, and stores the last result when the animation ends. The drawing
 * methods share the geometry helpers, so pegs, bins, labels, hover tips and balls line up.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.PlinkoMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

/** Plinko board with pegs, multiplier bins and animated balls. */
public class PlinkoScreen extends GameScreen<PlinkoMenu> {

    // Board geometry in screen-local pixels.
    private static final int BOARD_X1 = 18;
    /**
     * The 132-pixel span between BOARD_X1 and BOARD_X2 is split by dx into n + 2 columns, centred
     * on x 84, where every path starts.
     */
    private static final int BOARD_X2 = 150;
    private static final int TOP_Y = 23;
    /**
     * Bin height, also the vertical range tested for the bin hover tooltip.
     */
    private static final int BIN_H = 8;

    private StyledButton rowsMinus, rowsPlus, ballsMinus, ballsPlus;
    private ToggleChip lo, md, hi;

    private int rows = 8;
    private int risk = 1;
    /**
     * Ticks since the current drop began, or -1 when no drop is animating; dropping() reads only
     * this sign.
     */
    private int animTick = -1;
    private int wager, payout, perBall;
    /**
     * One int per ball; bit i set means the ball goes right at peg row i, as ballPos reads it.
     */
    private int[] paths = new int[0];
    /**
     * Landing bin index per ball; it picks the bin to flash and the multiplier that sets the chime
     * pitch.
     */
    private int[] bins = new int[0];
    /**
     * Per-ball flag so the landing sound and flash fire once, although t keeps growing past the
     * landing tick.
     */
    private boolean[] landed = new boolean[0];
    private int lastWager;
    /**
     * -1 means no drop has finished yet, and the stat panel hides the last-result line until one
     * does.
     */
    private int lastPayout = -1;
    /**
     * Remaining flash ticks per bin; 17 slots cover the n + 1 bins of a 16-row board, the most
     * rows the plus button allows.
     */
    private final int[] binFlash = new int[17];

    public PlinkoScreen(PlinkoMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        // The lambdas read the menu's value at click time, so each press asks for one step from
        // the last synced setting.
        int px = x + PANEL_X1 + 4;
        rowsMinus = gameWidget(StyledButton.chip(px, y + 31, 14, 12, Component.literal("-"), -1,
                b -> sendAction(PlinkoMenu.ACTION_SET_ROWS, menu.rows() - 1)));
        rowsPlus = gameWidget(StyledButton.chip(x + PANEL_X2 - 18, y + 31, 14, 12, Component.literal("+"), -1,
                b -> sendAction(PlinkoMenu.ACTION_SET_ROWS, menu.rows() + 1)));
        lo = gameWidget(new ToggleChip(px - 1, y + 56, 19, 11, Component.translatable("gui.slots.risk.low.short"),
                b -> sendAction(PlinkoMenu.ACTION_SET_RISK, 0)));
        md = gameWidget(new ToggleChip(px + 19, y + 56, 19, 11, Component.translatable("gui.slots.risk.medium.short"),
                b -> sendAction(PlinkoMenu.ACTION_SET_RISK, 1)));
        hi = gameWidget(new ToggleChip(px + 39, y + 56, 19, 11, Component.translatable("gui.slots.risk.high.short"),
                b -> sendAction(PlinkoMenu.ACTION_SET_RISK, 2)));
        ballsMinus = gameWidget(StyledButton.chip(px, y + 80, 14, 12, Component.literal("-"), -1,
                b -> sendAction(PlinkoMenu.ACTION_SET_BALLS, menu.balls() - 1)));
        ballsPlus = gameWidget(StyledButton.chip(x + PANEL_X2 - 18, y + 80, 14, 12, Component.literal("+"), -1,
                b -> sendAction(PlinkoMenu.ACTION_SET_BALLS, menu.balls() + 1)));
    }

    /** True while the drop animation runs; the board then shows the dropped
     * round's rows and risk rather than the menu's current settings. */
    private boolean dropping() { return animTick >= 0; }
    /**
     * During a drop, these return the snapshot from the drop message so the board geometry cannot
     * shift under the moving balls.
     */
    private int shownRows() { return dropping() ? rows : menu.rows(); }
    private int shownRisk() { return dropping() ? risk : menu.risk(); }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Settings lock while the server is busy or a drop is still animating; the plus and minus
        // limits keep rows within 8 to 16 and balls within 1 to 10.
        boolean idle = !menu.isBusy() && !dropping();
        rowsMinus.active = idle && menu.rows() > 8;
        rowsPlus.active = idle && menu.rows() < 16;
        ballsMinus.active = idle && menu.balls() > 1;
        ballsPlus.active = idle && menu.balls() < 10;
        lo.active = md.active = hi.active = idle;
        lo.on = menu.risk() == 0;
        md.on = menu.risk() == 1;
        hi.on = menu.risk() == 2;

        for (int i = 0; i < binFlash.length; i++) if (binFlash[i] > 0) binFlash[i]--;

        if (!dropping()) return;
        animTick++;
        double[] mults = PlinkoMenu.multipliers(rows, risk, ClientSlots.rtp);
        for (int b = 0; b < paths.length; b++) {
            // Ball b starts 5 ticks after ball b - 1 and takes 3 ticks per row, so with 8 rows
            // ball 2 clicks at t 3, 6, ..., 21 and lands at animTick 10 + 24 = 34.
            int t = animTick - b * 5;
            if (t > 0 && t < rows * 3 && t % 3 == 0) {
                // Pitch cycles 1.6, 1.7, 1.8 by ball index so overlapping balls sound apart.
                play(SoundEvents.STONE_BUTTON_CLICK_ON, 1.6f + (b % 3) * 0.1f);
            }
            if (!landed[b] && t >= rows * 3) {
                landed[b] = true;
                binFlash[bins[b]] = 12;
                double m = mults[bins[b]];
                // Pitch rises with the multiplier: m = 1 gives 0.6 + ln 1.5 ≈ 1.01, while m = 0.2
                // gives about 0.24 and is clamped up to 0.5.
                play(SoundEvents.NOTE_BLOCK_CHIME.value(),
                        (float) Mth.clamp(0.6 + Math.log(m + 0.5), 0.5, 2.0));
            }
        }
        // Once the length from PlinkoMenu.animTicks is reached, the drop state clears and the
        // round's wager and payout become the panel's last result.
        if (animTick >= PlinkoMenu.animTicks(rows, paths.length)) {
            animTick = -1;
            lastWager = wager;
            lastPayout = payout;
            if (payout > wager) {
                // A payout of at least ten times the wager gets the larger fanfare.
                play(payout >= wager * 10 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
            }
        }
    }

    @Override protected void onMainButton() { sendAction(PlinkoMenu.ACTION_DROP, 0); }
    @Override protected Component mainButtonLabel() {
        if (dropping() || menu.isBusy()) return Component.translatable("gui.slots.dropping");
        return menu.balls() > 1
                ? Component.translatable("gui.slots.drop_n", menu.balls())
                : Component.translatable("gui.slots.drop");
    }
    @Override protected boolean mainButtonActive() {
        return !dropping() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }
    @Override protected boolean busy() { return menu.isBusy() || dropping(); }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Only "drop" is handled; landed is rebuilt to match the new ball count, and animTick = 0
        // starts the animation.
        if (nbt.getString("event").equals("drop")) {
            rows = nbt.getInt("rows");
            risk = nbt.getInt("risk");
            paths = nbt.getIntArray("paths");
            bins = nbt.getIntArray("bins");
            landed = new boolean[paths.length];
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
            perBall = nbt.getInt("perBall");
            animTick = 0;
            play(SoundEvents.DISPENSER_DISPENSE, 1.0f);
        }
    }

    // --- Board geometry -------------------------------------------------

    private float dx(int n) {
        // For example 132 / 10 = 13.2 px per column with 8 rows, and 132 / 18 ≈ 7.3 px with 16.
        return (BOARD_X2 - BOARD_X1) / (float) (n + 2);
    }

    private float rowGap(int n) {
        // Peg rows always span 54 px in height, so more rows means tighter spacing.
        return 54f / n;
    }

    private float cx() { return (BOARD_X1 + BOARD_X2) / 2f; }

    /**
     * Because n * rowGap(n) is 54 for any n, the bins sit at local y 78 whatever the row count.
     */
    private int binY(int n) { return Math.round(TOP_Y + n * rowGap(n)) + 1; }

    /**
     * Bin k is (k - n/2) columns from the centre, so bin n/2 sits right under the drop point.
     */
    private float binX(int n, int k) { return cx() + (k - n / 2f) * dx(n); }

    /** Ball position at board-local time t, or null before it drops. */
    private float[] ballPos(int b, float t) {
        int n = rows;
        float local = t - b * 5;
        if (local < 0) return null;
        float steps = local / 3f;
        int done = Math.min(n, (int) steps);
        // frac is the progress through the current row, pinned to 1 once all n rows are done.
        float frac = done >= n ? 1f : steps - done;
        // k counts right bounces among the rows already passed; path 0b101 after two rows gives k
        // = 1, so xFrom is (1 - 1) * dx from the centre.
        int k = Integer.bitCount(paths[b] & ((1 << done) - 1));
        float xFrom = cx() + (k - done / 2f) * dx(n);
        float x, y;
        if (done >= n) {
            x = xFrom;
            // A finished ball rests 3 px inside its bin at that bin's centre.
            y = binY(n) + 3;
        } else {
            boolean right = (paths[b] & (1 << done)) != 0;
            float xTo = xFrom + (right ? 0.5f : -0.5f) * dx(n);
            x = Mth.lerp(frac, xFrom, xTo);
            float y0 = TOP_Y - 4 + done * rowGap(n);
            float y1 = TOP_Y - 4 + (done + 1) * rowGap(n);
            // The vertical move eases in quadratically, and the sine term lifts the ball up to 1.5
            // px at mid-step as a small hop.
            y = Mth.lerp(frac * frac, y0, y1) - (float) Math.sin(frac * Math.PI) * 1.5f;
        }
        return new float[]{x, y};
    }

    private static int binColor(double m) {
        if (m >= 10) return 0xFFFF3A2E;
        if (m >= 3) return 0xFFFF6A3A;
        if (m >= 1.5) return 0xFFFF9A3A;
        if (m >= 1.0) return 0xFFE0A83A;
        if (m >= 0.6) return 0xFF8A7A4A;
        return 0xFF5A4A3A;
    }

    // --- Drawing --------------------------------------------------------

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF1A100E, 0xFF120A08);

        int n = shownRows();
        float d = dx(n);
        for (int r = 0; r < n; r++) {
            float py = y + TOP_Y + r * rowGap(n);
            // Row r has r + 3 pegs dx apart and centred, so each row is one wider and the bottom
            // row's n + 2 pegs flank the n + 1 bins.
            for (int i = 0; i < r + 3; i++) {
                float px = x + cx() + (i - (r + 2) / 2f) * d;
                g.fill(Math.round(px), Math.round(py), Math.round(px) + 2, Math.round(py) + 2, 0xFFC9B9A3);
            }
        }

        double[] mults = PlinkoMenu.multipliers(n, shownRisk(), ClientSlots.rtp);
        int by = y + binY(n);
        for (int k = 0; k <= n; k++) {
            // The half-pixel insets on each side leave a gap between neighbouring bins.
            int bx1 = Math.round(x + binX(n, k) - d / 2f + 0.5f);
            int bx2 = Math.round(x + binX(n, k) + d / 2f - 0.5f);
            int col = binColor(mults[k]);
            // A fresh flash of 12 blends 12 / 16 = 0.75 toward white and fades each tick.
            if (binFlash[k] > 0) col = Draw.lerpColor(col, WHITE, binFlash[k] / 16f);
            g.fill(bx1, by, bx2, by + BIN_H, col);
            g.fill(bx1, by, bx2, by + 1, 0x40FFFFFF);
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int n = shownRows();
        double rtp = ClientSlots.rtp;
        double[] mults = PlinkoMenu.multipliers(n, shownRisk(), rtp);
        double[] chances = PlinkoMenu.chances(n);
        int by = binY(n);

        g.pose().pushPose();
        // Lifting z to 200 draws the labels above the background layer.
        g.pose().translate(0, 0, 200);
        for (int k = 0; k <= n; k++) {
            String label = mults[k] >= 10 ? String.format("%.0f", mults[k]) : String.format("%.1f", mults[k]);
            float bx = binX(n, k);
            // Only label bins wide enough to read; hover explains the rest.
            if (dx(n) >= 9.5f) {
                // dx stays at or above 9.5 up to 11 rows (132 / 13 ≈ 10.2) but drops below it at
                // 12 (132 / 14 ≈ 9.4).
                g.pose().pushPose();
                g.pose().translate(bx, by + 2, 0);
                g.pose().scale(0.5f, 0.5f, 1f);
                g.drawString(font, label, -font.width(label) / 2, 0, 0xFF1A0C08, false);
                g.pose().popPose();
            }
            // Mouse coordinates are made screen-local to match binX and binY.
            int mx = mouseX - leftPos, my = mouseY - topPos;
            if (Math.abs(mx - bx) <= dx(n) / 2 && my >= by && my < by + BIN_H) {
                hoveredTip = Component.translatable("gui.slots.bin_tip",
                        mult(mults[k]), oneIn(chances[k]));
            }
        }
        g.pose().popPose();

        // Balls: glowing disc with a bright core.
        if (dropping()) {
            // Adding the partial tick moves the balls smoothly between game ticks.
            float t = animTick + minecraft.getTimer().getGameTimeDeltaPartialTick(false);
            for (int b = 0; b < paths.length; b++) {
                float[] p = ballPos(b, t);
                if (p == null) continue;
                g.pose().pushPose();
                g.pose().translate(0, 0, 220);
                Draw.disc(g, p[0], p[1], 3.2f, 0x66FF3B2E);
                Draw.disc(g, p[0], p[1], 2.2f, 0xFFFF3B2E);
                g.fill(Math.round(p[0]) - 1, Math.round(p[1]) - 2, Math.round(p[0]), Math.round(p[1]) - 1, 0xFFFFB0A0);
                g.pose().popPose();
            }
        }

        // Stat panel.
        int sx = 163;
        int sv = 191;
        g.drawString(font, Component.translatable("gui.slots.rows"), sx, 22, GOLD, false);
        centered(g, Component.literal(String.valueOf(menu.rows())), sv, 33, WHITE);
        g.drawString(font, Component.translatable("gui.slots.risk"), sx, 47, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.balls"), sx, 71, GOLD, false);
        centered(g, Component.literal(String.valueOf(menu.balls())), sv, 82, WHITE);

        // The edge shown is the bin 0 multiplier for the menu's live settings, not for the round
        // being dropped.
        double edge = PlinkoMenu.multipliers(menu.rows(), menu.risk(), rtp)[0];
        String e = edge >= 100 ? String.format("%.0fx", edge) : String.format("%.1fx", edge);
        g.drawString(font, Component.translatable("gui.slots.edge"), sx, 97, DIM, false);
        g.drawString(font, e, 219 - font.width(e), 97, GOLD, false);
        if (lastPayout >= 0) {
            int net = lastPayout - lastWager;
            // A plus sign is added for zero or a gain; a negative net already carries its minus.
            String text = (net >= 0 ? "+" : "") + net;
            g.drawString(font, Component.translatable("gui.slots.last"), sx, 108, DIM, false);
            g.drawString(font, text, 219 - font.width(text), 108, net >= 0 ? GREEN : RED, false);
        }
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), sv, 129, DIM);
    }
}
