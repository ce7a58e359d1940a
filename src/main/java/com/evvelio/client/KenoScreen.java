/*
 * Draws the client side of a 40-number keno board and sends picks, quick picks, clears and draws
 * to the server. "picks" messages replace the pick bitmask, and "draw" messages store the drawn
 * numbers and the result. containerTick then reveals one drawn number every 7 ticks, counting with
 * drawTick, and shows the result banner only after the last reveal. While that animation runs,
 * busy() is true, so grid clicks and the buttons are blocked. Cell colours, the hit counter and
 * the highlighted paytable row all count only the numbers revealed so far.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.KenoMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

public class KenoScreen extends GameScreen<KenoMenu> {
    // 40 number cells, 8 per row
    private static final int GRID_X = 16;
    /**
     * Each cell is 16×13 with a 1 px gap, so columns step 17 px and rows 14 px; 40 cells at 8 per
     * row fill 5 rows.
     */
    private static final int GRID_Y = 21;
    private static final int CELL_W = 16;
    private static final int CELL_H = 13;
    private static final int GAP = 1;
    private static final int COLS = 8;

    private StyledButton quick;
    private StyledButton clear;

    /**
     * Bit i set means number i + 1 is picked; only bits 0 to 39 are used by the grid.
     */
    private long picks;
    private int[] drawn = new int[0];
    /**
     * Stays at -1 when no reveal is running, and counts ticks from 0 during one.
     */
    private int drawTick = -1;
    /**
     * Number of entries of drawn already revealed to the player.
     */
    private int shownDrawn;
    private int hits;
    private int wager;
    private int payout;
    private int lastPicks;
    private double mult;
    private boolean showResult;

    public KenoScreen(KenoMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    // panel is x 14..154
    @Override
    protected void initGame(int x, int y) {
        // A quick pick asks for as many numbers as are currently picked, or 6 when none are.
        quick = gameWidget(StyledButton.chip(x + PANEL_X1 + 3, y + 106, 30, 12,
                Component.translatable("gui.slots.quick"), BLUE,
                b -> sendAction(KenoMenu.ACTION_QUICK,
                        Long.bitCount(picks) == 0 ? 6 : Long.bitCount(picks))));
        clear = gameWidget(StyledButton.chip(x + PANEL_X1 + 34, y + 106, 29, 12,
                Component.translatable("gui.slots.clear"), WHITE,
                b -> sendAction(KenoMenu.ACTION_CLEAR, 0)));
    }

    private boolean drawing() {
        return drawTick >= 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        boolean idle = !menu.isBusy() && !drawing();
        quick.active = idle;
        clear.active = idle && picks != 0;
        if (drawing()) {
            drawTick++;
            // reveal one number per 7 ticks
            int n = Math.min(drawn.length, drawTick / 7);
            // Catches up if several reveals fall due in one tick. Each revealed number is tested
            // against the pick bitmask for its sound.
            while (shownDrawn < n) {
                boolean hit = (picks & (1L << drawn[shownDrawn])) != 0;
                shownDrawn++;
                // Misses rise in pitch as the draw goes on; the fifth miss plays at 0.9 + 5 × 0.03
                // = 1.05.
                play(SoundEvents.ENDERMAN_TELEPORT, hit ? 1.6f : 0.9f + shownDrawn * 0.03f);
                if (hit) play(SoundEvents.NOTE_BLOCK_PLING.value(), 1.0f + countHits(shownDrawn) * 0.1f);
            }
            // The animation ends 8 ticks after the final reveal; with 10 numbers, the last is
            // revealed at tick 70 and the result shows at tick 78.
            if (drawTick >= drawn.length * 7 + 8) {
                drawTick = -1;
                showResult = true;
                if (payout > 0) {
                    play(mult >= 10.0 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                            : SoundEvents.PLAYER_LEVELUP, 1.2f);
                }
            }
        }
    }

    /**
     * Counts picked numbers among the first upTo drawn entries, bounded by the array length.
     */
    private int countHits(int upTo) {
        int h = 0;
        for (int i = 0; i < upTo && i < drawn.length; i++) {
            if ((picks & (1L << drawn[i])) != 0) h++;
        }
        return h;
    }

    @Override
    protected void onMainButton() {
        sendAction(KenoMenu.ACTION_DRAW, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        if (drawing() || menu.isBusy()) return Component.translatable("gui.slots.drawing");
        return picks == 0 ? Component.translatable("gui.slots.pick_numbers")
                : Component.translatable("gui.slots.draw_pearls");
    }

    @Override
    protected boolean mainButtonActive() {
        // Drawing needs no animation or server work in progress, at least one pick and a non-empty
        // credit stack.
        return !drawing() && !menu.isBusy() && picks != 0 && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        // The reveal animation counts as busy, not just the server state.
        return menu.isBusy() || drawing();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        switch (nbt.getString("event")) {
            // A picks update after the reveal finishes also clears the old draw and banner from
            // the board.
            case "picks" -> {
                picks = nbt.getLong("set");
                // keep the drawn numbers while a draw is still being revealed
                if (!drawing()) {
                    showResult = false;
                    drawn = new int[0];
                    shownDrawn = 0;
                }
            }
            // Storing a draw restarts the reveal from the first number and hides any previous
            // banner.
            case "draw" -> {
                drawn = nbt.getIntArray("drawn");
                hits = nbt.getInt("hits");
                lastPicks = nbt.getInt("picks");
                mult = nbt.getDouble("mult");
                wager = nbt.getInt("wager");
                payout = nbt.getInt("payout");
                shownDrawn = 0;
                drawTick = 0;
                showResult = false;
            }
        }
    }

    private int cellX(int i) {
        // E.g. index 10 sits in column 2, row 1, at x 16 + 34 = 50 and y 21 + 14 = 35.
        return GRID_X + (i % COLS) * (CELL_W + GAP);
    }

    private int cellY(int i) {
        return GRID_Y + (i / COLS) * (CELL_H + GAP);
    }

    private boolean isDrawn(int n) {
        // Only revealed entries count, so cells turn purple or green one at a time during a draw.
        for (int i = 0; i < shownDrawn && i < drawn.length; i++) if (drawn[i] == n) return true;
        return false;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // The grid accepts left clicks only when no duel, server work or reveal is running; a
        // click toggles that cell's number on the server.
        if (!duel() && !busy() && button == 0) {
            for (int i = 0; i < 40; i++) {
                if (isHovering(cellX(i), cellY(i), CELL_W, CELL_H, mx, my)) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f);
                    sendAction(KenoMenu.ACTION_TOGGLE, i);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    // ---------------------------- background --------------------------------

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        // grid panel
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF101A1A, 0xFF0A1212);

        // Cell state comes from two flags: picked and drawn together count as a hit.
        for (int i = 0; i < 40; i++) {
            int cx = x + cellX(i);
            int cy = y + cellY(i);
            boolean p = (picks & (1L << i)) != 0;
            boolean d = isDrawn(i);
            int border, top, bottom;
            if (p && d) {
                border = GOLD; top = 0xFF3F8A38; bottom = 0xFF2F6B2A;     // hit
            } else if (p) {
                border = GOLD; top = 0xFF262410; bottom = 0xFF1C1A0C;     // picked
            } else if (d) {
                border = 0xFF5A2F8A; top = 0xFF4A2A70; bottom = 0xFF3A1F5C;     // drawn, not picked
            } else {
                border = 0xFF263232; top = 0xFF1E2828; bottom = 0xFF162020;
            }
            Draw.card(g, cx, cy, cx + CELL_W, cy + CELL_H, 2, border, top, bottom);
        }
    }

    // ---------------------------- foreground --------------------------------

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        // Labels are 1-based, so bit 0 shows "1".
        for (int i = 0; i < 40; i++) {
            boolean p = (picks & (1L << i)) != 0;
            boolean d = isDrawn(i);
            int col = p && d ? WHITE : p ? GOLD : d ? 0xFFE2CFF5 : 0xFF8AA0A0;
            String s = String.valueOf(i + 1);
            g.drawString(font, s, cellX(i) + (CELL_W - font.width(s)) / 2 + 1, cellY(i) + 3, col, false);
        }

        // pearl flash on the latest reveal
        if (drawing() && shownDrawn > 0) {
            // The flash fades and grows within each 7-tick step. At step tick 0 it has radius 4
            // and alpha 120; at step tick 6 its radius is about 9.1 and its alpha 17.
            int n = drawn[shownDrawn - 1];
            float a = 1f - (drawTick % 7) / 7f;
            g.pose().pushPose();
            // Raised in z so the disc draws over the cell labels.
            g.pose().translate(0.0f, 0.0f, 200.0f);
            Draw.disc(g, cellX(n) + CELL_W / 2f, cellY(n) + CELL_H / 2f,
                    4f + (1f - a) * 6f, ((int) (a * 120) << 24) | 0xb070ff);
            g.pose().popPose();
        }

        // result banner
        if (showResult) {
            int cx = 84;
            // Drawn at a higher z than the flash so it sits on top of the grid.
            Component banner = payout > 0
                    ? Component.translatable("gui.slots.keno_win", hits, lastPicks, payout)
                    : Component.translatable("gui.slots.keno_lose", hits, lastPicks, wager);
            int w = font.width(banner) + 10;
            g.pose().pushPose();
            g.pose().translate(0.0f, 0.0f, 250.0f);
            Draw.card(g, cx - w / 2, 48, cx + w / 2, 62, 3,
                    payout > 0 ? GREEN : RED, 0xEE0C1414, 0xEE081010);
            centered(g, banner, cx, 51, payout > 0 ? GREEN : RED);
            g.pose().popPose();
        }

        // ---- right panel ----
        int tx = 163;
        // Right edge for right-aligned values in the side panel.
        int rx = 154 + 65;
        int pcx = 191;
        int n = Long.bitCount(picks);
        double rtp = ClientSlots.rtp;

        g.drawString(font, Component.translatable("gui.slots.pays"), tx, 22, GOLD, false);
        // Shows the pick count against a limit of 10.
        String pc = n + "/10";
        g.drawString(font, pc, rx - font.width(pc), 22, DIM, false);

        if (n == 0) {
            // no picks yet: show the help text instead of a paytable
            int ly = 36;
            for (FormattedCharSequence line : font.split(Component.translatable("gui.slots.keno_help"), 56)) {
                g.drawString(font, line, tx, ly, DIM, false);
                ly += 9;
            }
        } else {
            // Paytable for the current number of picks, indexed by hit count.
            double[] pay = KenoMenu.paytable(n, rtp);
            // during/after a draw, highlight the row for the current hit count
            int curHits = drawing() || showResult ? countHits(shownDrawn) : -1;
            // -1 matches no row, so nothing is highlighted outside a draw or result.
            int ly = 33;
            // Rows go from all numbers hit down to the fewest hits that KenoMenu.minHits lists for
            // this pick count.
            for (int h = n; h >= KenoMenu.minHits(n); h--) {
                boolean now = h == curHits;
                // Large payouts are shortened. 25000 gives "25kx", 1500 gives "1.5kx", 250 gives
                // "250x" and 4.5 gives "4.5x". The 9999.5 cut stops 9999.6 from printing as
                // "10.0kx".
                String m = pay[h] >= 9999.5 ? String.format("%.0fkx", pay[h] / 1000)
                        : pay[h] >= 1000 ? String.format("%.1fkx", pay[h] / 1000)
                        : pay[h] >= 100 ? String.format("%.0fx", pay[h])
                        : String.format("%.1fx", pay[h]);
                g.drawString(font, Component.translatable("gui.slots.hits_n", h), tx, ly,
                        now ? GREEN : DIM, false);
                g.drawString(font, m, rx - font.width(m), ly,
                        now ? GREEN : h == n ? GOLD : WHITE, false);
                // Hovering a row shows the chance of exactly that hit count as a tooltip.
                if (isHovering(160, ly - 1, 62, 9, mouseX, mouseY)) {
                    hoveredTip = Component.translatable("gui.slots.odds",
                            oneIn(KenoMenu.hitChance(n, h)));
                }
                ly += 9;
            }
        }

        // current hits during a draw
        if (drawing() || showResult) {
            // Hits revealed so far, over the pick count from the draw message, with a floor of 1.
            String hs = countHits(shownDrawn) + " / " + Math.max(1, lastPicks);
            g.drawString(font, Component.translatable("gui.slots.hits"), tx, 95, WHITE, false);
            g.drawString(font, hs, rx - font.width(hs), 95, GREEN, false);
        }

        // rtp is a fraction, so it is scaled to a whole percentage.
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }
}
