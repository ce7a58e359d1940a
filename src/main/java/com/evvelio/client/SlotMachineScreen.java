package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.Reels;
import com.evvelio.game.SlotMachineMenu;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Painted three-reel atlas. The server resolves the spin and ships the target faces; the reel
 * STRIPS ARE PROCEDURAL VARIETY (deterministic from reel index + slot) so the whirl looks alive,
 * then the reels come to rest on exactly what the server chose — fixed, not timed luck.
 */
public class SlotMachineScreen extends GameScreen<SlotMachineMenu> {
    private static final int REEL_X0 = 18;
    private static final int REEL_Y = 22;
    private static final int REEL_W = 40;
    private static final int REEL_H = 56;
    private static final int REEL_GAP = 5;
    private static final int CELL = 34; // vertical spacing between strip symbols

    private static final Reels.Symbol[] SYMBOLS = Reels.Symbol.values();

    // displayed resting faces per reel
    private final int[] shown = {3, 3, 3};

    // animation state
    private int[] target;            // server-resolved faces, or null before first spin
    private long spinStart;
    private long spinMillis;
    private int multiplier;
    private int payout, wager;
    private final boolean[] stopped = {false, false, false};
    private boolean resultShown = true;

    public SlotMachineScreen(SlotMachineMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    // region main button + messages

    @Override
    protected void onMainButton() {
        sendAction(SlotMachineMenu.ACTION_SPIN, 0);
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
        // Stays true after the server is done until all three reels have parked locally.
        return menu.isBusy() || (target != null && !resultShown);
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("spin")) {
            target = nbt.getIntArray("reels");
            multiplier = nbt.getInt("mult");
            payout = nbt.getInt("payout");
            wager = nbt.getInt("wager");
            spinStart = Util.getMillis();
            // Server ticks at 50 ms each.
            spinMillis = nbt.getInt("ticks") * 50L;
            stopped[0] = stopped[1] = stopped[2] = false;
            resultShown = false;
            play(SoundEvents.LEVER_CLICK, 1.0f); // the handle drop
        }
    }

    /** Staggered stop times, proportional to the spin length the server sent. */
    private long reelStopAt(int reel) {
        // Reels stop at 55%, 75% and 95% of the spin; for 2000 ms that is 1100, 1500 and 1900 ms.
        return (long) (spinMillis * (0.55 + 0.2 * reel));
    }

    // endregion

    // region rendering

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        // window
        int rx1 = x + REEL_X0 - 4;
        int ry1 = y + REEL_Y - 4;
        int rx2 = x + REEL_X0 + 3 * REEL_W + 2 * REEL_GAP + 4;
        int ry2 = y + REEL_Y + REEL_H + 4;
        Draw.card(g, rx1, ry1, rx2, ry2, 4, 0xFFC9962E, 0xFF3A0E0E, 0xFF240808);

        for (int i = 0; i < 3; i++) {
            drawReel(g, i, x + REEL_X0 + i * (REEL_W + REEL_GAP), y + REEL_Y);
        }

        // payline
        int lineY = y + REEL_Y + REEL_H / 2;
        // Blinks only after a paying result has been shown.
        int lineColor = resultShown && multiplier > 0
            && target != null ? blink(GOLD, WHITE) : 0x88FF4A3A;
        g.fill(rx1 + 1, lineY, rx2 - 1, lineY + 1, lineColor);
    }

    /** One reel: either spinning a procedural strip, or parked on the server's symbol. */
    private void drawReel(GuiGraphics g, int reel, int rx, int ry) {
        g.fill(rx, ry, rx + REEL_W, ry + REEL_H, 0xFFF4EDE0); // reel face
        // Clips strip symbols to the window; every path below must call disableScissor, including
        // the early return.
        g.enableScissor(rx, ry, rx + REEL_W, ry + REEL_H);
        int centerY = ry + REEL_H / 2;

        if (target != null && !resultShown && !stopped[reel]) {
            long t = Util.getMillis() - spinStart;
            if (t < reelStopAt(reel)) {
                // deterministic strip position by reel + slot index: the stands always look the same
                double pos = t / 1000.0 * 16.0; // cells per second
                int k = (int) Math.floor(pos);
                float frac = (float) (pos - k);
                for (int j = -1; j <= 1; j++) {
                    int idx = k + j;
                    int sym = stripSymbol(reel, idx);
                    // As frac grows, symbols slide upward; with CELL 34 and a 56 px window, the
                    // outer two are only partly visible.
                    int py = (int) (centerY + (j - frac) * CELL);
                    drawSymbol(g, sym, rx + REEL_W / 2, py, 255);
                }
                g.disableScissor();
                return;
            }
            // The stop is applied here during rendering; the stopped flag keeps this block and its
            // sound to once per reel.
            stopped[reel] = true;
            shown[reel] = target[reel];
            play(SoundEvents.NOTE_BLOCK_HAT.value(), 0.8f + 0.2f * reel); // the reel clunks in
        }

        // parked: show the resolved symbol (+ ghosts top/bottom so it looks like it's in a real strip)
        drawSymbol(g, stripSymbol(reel, 1000 + shown[reel]), rx + REEL_W / 2, centerY - CELL, 80);
        drawSymbol(g, shown[reel], rx + REEL_W / 2, centerY, 255);
        drawSymbol(g, stripSymbol(reel, 2000 + shown[reel]), rx + REEL_W / 2, centerY + CELL, 80);
        g.disableScissor();
        // glass shading
        g.fillGradient(rx, ry, rx + REEL_W, ry + 14, 0xB0201010, 0x00201010);
        g.fillGradient(rx, ry + REEL_H - 14, rx + REEL_W, ry + REEL_H, 0x00201010, 0xB0201010);
    }

    /** Stable pseudo-random strip: identical for a given reel+slot every spin (hash, not RNG). */
    private static int stripSymbol(int reel, int index) {
        // Int overflow wraps; floorMod keeps the index non-negative even when h is negative.
        int h = index * 0x9E3779B1 + reel * 0x85EBCA6B;
        h ^= h >>> 15;
        return Math.floorMod(h, SYMBOLS.length);
    }

    /** Item icon centred horizontally, vertically centred on {@code cy}; alpha fades ghosts. */
    private void drawSymbol(GuiGraphics g, int sym, int cx, int cy, int alpha) {
        // At scale 2 the icon is 32 px, so -16 centres it on (cx, cy).
        item(g, new ItemStack(SYMBOLS[sym].icon()), cx - 16, cy - 16, 2.0f);
        if (alpha < 255) {
            // cheap ghosting: repaint the cell in the reel colour over the fresh icon
            g.pose().pushPose();
            // Raised to z 250 so the fill lands above the item just drawn.
            g.pose().translate(0, 0, 250);
            // Example: alpha 80 gives an overlay alpha of 175, leaving the icon faint.
            g.fill(cx - 17, cy - 17, cx + 17, cy + 17, ((255 - alpha) << 24) | 0xF4EDE0);
            g.pose().popPose();
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        // resolve effects the moment the last reel parks
        if (target != null && !resultShown && stopped[0] && stopped[1] && stopped[2]) {
            resultShown = true;
            // Thresholds are checked from highest to lowest, so a jackpot never also counts as a
            // plain win.
            if (multiplier >= Reels.Symbol.STAR.triple) play(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f);
            else if (multiplier >= 3) play(SoundEvents.PLAYER_LEVELUP, 1.2f);
            else if (multiplier >= 1) play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0f);
            else play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f);
        }

        // readout
        Component banner;
        int color;
        if (target == null) {
            banner = Component.translatable("gui.slots.ready");
            color = DIM;
        } else if (!resultShown) {
            banner = Component.translatable("gui.slots.good_luck");
            color = DIM;
        } else if (multiplier >= Reels.Symbol.STAR.triple) {
            banner = Component.translatable("gui.slots.jackpot", payout);
            color = blink(GOLD, 0xFFFF5050);
        } else if (multiplier >= 3) {
            banner = Component.translatable("gui.slots.win", multiplier, payout);
            color = GREEN;
        } else if (multiplier == 1) {
            banner = Component.translatable("gui.slots.push", payout);
            color = WHITE;
        } else {
            banner = Component.translatable("gui.slots.lose", wager);
            color = RED;
        }
        centered(g, banner, 83, 86, color);

        // paytable + odds (hover legends for the math)
        int tx = 163, ty = 24;
        g.drawString(font, Component.translatable("gui.slots.paytable"), tx, ty, GOLD, false);
        double rtp = ClientSlots.rtp;
        for (int i = SYMBOLS.length - 1; i >= 0; i--) {
            Reels.Symbol s = SYMBOLS[i];
            // Rows run from the last symbol to the first, 13 px apart.
            int rowY = ty + 13 + (SYMBOLS.length - 1 - i) * 13;
            for (int c = 0; c < 3; c++) {
                // Half scale makes 8 px icons on a 9 px stride.
                item(g, new ItemStack(s.icon()), tx + c * 9, rowY, 0.5f); // 8px cells at half scale
            }
            // Payouts of 20x or more are highlighted in gold.
            g.drawString(font, s.triple + "x", tx + 30, rowY, s.triple >= 20 ? GOLD : WHITE, false);
            // The hover band spans the full 66 px panel width, not just the text.
            if (isHovering(PANEL_X1, rowY - 2, 66, 13, mouseX, mouseY)) {
                hoveredTip = Component.translatable("gui.slots.odds", oneIn(Reels.tripleChance(s, rtp)));
            }
        }
        int pairY = ty + 13 + SYMBOLS.length * 13 + 2;
        g.drawString(font, Component.translatable("gui.slots.pair"), tx, pairY, DIM, false);
        String pm = "1x";
        g.drawString(font, pm, 219 - font.width(pm), pairY, WHITE, false);
        if (isHovering(PANEL_X1, pairY - 2, 66, 12, mouseX, mouseY)) {
            hoveredTip = Component.translatable("gui.slots.odds", oneIn(Reels.pairChance(rtp)));
        }
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)),
            191, 129, DIM);
    }

    // endregion
}
