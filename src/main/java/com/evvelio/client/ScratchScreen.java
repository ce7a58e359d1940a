/*
 * Draws a scratch card as a 3x3 treasure map whose cells hide ore symbols, with a pay table of
 * three-of-a-kind multipliers on the side. Buying sends ACTION_BUY; the server answers with a
 * "ticket" message holding the nine cell values and the prize, which opens the ticket. Cells are
 * scratched one at a time by clicking, or all together with staggered delays by the reveal-all
 * chip, and each reveal sets one bit in a 9-bit mask and starts a short animation. Once every bit
 * is set and every animation has ended, containerTick closes the ticket, sends ACTION_FINISH once
 * and plays a win or lose sound, and the drawing code then uncovers the whole grid and the result
 * banner.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.ScratchMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ScratchScreen extends GameScreen<ScratchMenu> {
    /**
     * Index order is the symbol value used in cells and prize and the row order of the pay table,
     * from coal (0) to netherite (5).
     */
    static final ItemStack[] ORES = {
        new ItemStack(Items.COAL), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.GOLD_INGOT),
        new ItemStack(Items.EMERALD), new ItemStack(Items.DIAMOND), new ItemStack(Items.NETHERITE_INGOT)};

    private static final int GRID_X = 49, GRID_Y = 22, CELL_W = 22, CELL_H = 19, GAP = 2;

    private StyledButton revealAll;
    private int[] cells = new int[0];
    /**
     * A prize of -1 means the ticket has no winning symbol; any value of 0 or more is the index of
     * the matching ore.
     */
    private int revealed, prize = -1, wager, payout, finishedTicks;
    private final int[] scratchAnim = new int[9];  // ticks left in each cell's scratch-off animation
    private double mult;
    /**
     * Starting as true keeps ticketOpen() false before any ticket arrives.
     */
    private boolean finished = true;

    public ScratchScreen(ScratchMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        revealAll = gameWidget(StyledButton.chip(x + PANEL_X1 + 3, y + 104, 60, 13,
            Component.translatable("gui.slots.reveal_all"), BLUE,
            b -> { for (int i = 0; i < 9; i++) scratch(i, i * 2); }));
    }

    private boolean ticketOpen() { return cells.length == 9 && !finished; }

    private void scratch(int i, int delay) {
        // A cell that is already revealed, or a closed ticket, is ignored, so repeated clicks and
        // reveal-all never restart an animation.
        if (ticketOpen() && (revealed & (1 << i)) == 0) {
            revealed |= 1 << i;
            scratchAnim[i] = 6 + delay;
            play(SoundEvents.GRAVEL_BREAK, 1.4f);
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        revealAll.active = ticketOpen();
        boolean animating = false;
        for (int i = 0; i < scratchAnim.length; i++) {
            if (scratchAnim[i] > 0) { scratchAnim[i]--; animating = true; }
        }
        if (finishedTicks > 0) finishedTicks--;
        // Checking ticketOpen() first makes this fire only once per ticket, because finished is
        // set straight away; 0x1FF has all nine low bits set.
        if (ticketOpen() && revealed == 0x1FF && !animating) {  // all cells uncovered
            finished = true;
            finishedTicks = 100;
            sendAction(ScratchMenu.ACTION_FINISH, 0);
            // Prize index 3 or higher (emerald and up) plays the bigger completion sound.
            if (prize >= 0) play(prize >= 3 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
            else play(SoundEvents.VILLAGER_NO, 1.0f);
        }
    }

    @Override protected void onMainButton() { sendAction(ScratchMenu.ACTION_BUY, 0); }
    @Override protected Component mainButtonLabel() {
        return Component.translatable(ticketOpen() ? "gui.slots.scratch_it" : "gui.slots.buy_map");
    }
    @Override protected boolean mainButtonActive() {
        return !ticketOpen() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }
    @Override protected boolean busy() { return menu.isBusy() || ticketOpen(); }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("ticket")) {
            // A fresh ticket clears the reveal mask and reopens play; the cell array length must
            // be 9 for any cell to be drawn or clicked.
            cells = nbt.getIntArray("cells");
            prize = nbt.getInt("prize");
            mult = nbt.getDouble("mult");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
            revealed = 0;
            finished = false;
            finishedTicks = 0;
            play(SoundEvents.BOOK_PAGE_TURN, 0.9f);
        }
    }

    /**
     * Cells run left to right, then top to bottom, with a pitch of 24 by 21 pixels; cell 5 is
     * column 2, row 1, at (97, 43).
     */
    private int cellX(int i) { return GRID_X + (i % 3) * (CELL_W + GAP); }
    private int cellY(int i) { return GRID_Y + (i / 3) * (CELL_H + GAP); }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (ticketOpen() && button == 0 && !duel()) {
            for (int i = 0; i < 9; i++) {
                if (isHovering(cellX(i), cellY(i), CELL_W, CELL_H, mx, my)) {
                    scratch(i, 0);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private boolean winning(int i) { return finished && prize >= 0 && cells.length == 9 && cells[i] == prize; }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        // treasure map
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFFE8D4A8, 0xFFCDB482);
        // Decorative marks: i * 13 % 50 gives vertical offsets 0, 13, 26, 39, 2, 15.
        for (int i = 0; i < 6; i++) g.fill(x + 20 + i * 22, y + 26 + i * 13 % 50, x + 26 + i * 22, y + 27 + i * 13 % 50, 0x408A5A2A);
        // 3x3 of scratch cells
        for (int i = 0; i < 9; i++) {
            int cx = x + cellX(i), cy = y + cellY(i);
            // A cell counts as open only after its animation has ended, so it stays covered while
            // scratching.
            boolean open = cells.length == 9 && (revealed & (1 << i)) != 0 && scratchAnim[i] == 0;
            if (open || (finished && cells.length == 9)) {
                int border = winning(i) ? blink(0xFF2F8A3A, GREEN) : 0xFF8A6A3A;
                Draw.card(g, cx, cy, cx + CELL_W, cy + CELL_H, 3, border, 0xFFF4E6C0, 0xFFE0CC9A);
            } else {
                Draw.card(g, cx, cy, cx + CELL_W, cy + CELL_H, 3, 0xFF6A6A6A, 0xFFB8B8B0, 0xFF8A8A84);
                if (scratchAnim[i] > 0) {
                    // scratch line sweeping across
                    int prog = 6 - Math.min(6, scratchAnim[i]);
                    g.fill(cx + 2, cy + 2, cx + 2 + CELL_W * prog / 6, cy + CELL_H - 2, 0xFFF4E6C0);
                } else {
                    // scratch-card foil hatching
                    for (int k = 0; k < 7; k++) {
                        g.fill(cx + 7 + k, cy + 6 + k, cx + 9 + k, cy + 7 + k, 0xFFB03020);
                        g.fill(cx + 13 - k, cy + 6 + k, cx + 15 - k, cy + 7 + k, 0xFFB03020);
                    }
                }
            }
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        for (int i = 0; i < 9 && cells.length == 9; i++) {
            // && binds tighter than ||, so a finished ticket shows every symbol whether or not its
            // cell was scratched.
            boolean open = (revealed & (1 << i)) != 0 && scratchAnim[i] == 0 || finished;
            if (open) item(g, ORES[cells[i]], cellX(i) + 3, cellY(i) + 2, 1.0f);
        }
        if (cells.length != 9) centered(g, Component.translatable("gui.slots.scratch_hint"), 84, 50, 0xFF5A3A1A);
        else if (finished) {
            Component r = prize >= 0
                ? Component.translatable("gui.slots.scratch_win", ORES[prize].getHoverName(), payout)
                : Component.translatable("gui.slots.scratch_lose", wager);
            int cx = 84, w = font.width(r) + 8;
            // Raising z to 250 draws the banner above the ore items drawn just before it.
            g.pose().pushPose(); g.pose().translate(0, 0, 250);
            Draw.card(g, cx - w / 2, 80, cx + w / 2, 91, 3, prize >= 0 ? GREEN : RED,
                0xF0201408, 0xF0140C04);
            centered(g, r, cx, 82, prize >= 0 ? GREEN : RED);
            g.pose().popPose();
        }

        // 3-of-a-kind multipliers, scaled by the current RTP
        int tx = 162, rx = 219, pcx = 191;
        double rtp = ClientSlots.rtp;
        g.drawString(font, Component.translatable("gui.slots.three_of"), tx + 1, 22, GOLD, false);
        for (int s = 5; s >= 0; s--) {
            // Rows go from netherite at y = 33 down to coal at y = 88, 11 pixels apart.
            int ly = 33 + (5 - s) * 11;
            item(g, ORES[s], tx, ly - 2, 0.6f);
            double m = ScratchMenu.multiplier(s, rtp);
            // Values of 10 or more lose their decimals (25.0 becomes "25x"), while smaller ones
            // keep two ("1.50x").
            String v = m >= 10 ? String.format("%.0fx", m) : String.format("%.2fx", m);
            g.drawString(font, v, rx - font.width(v), ly, s >= 4 ? GOLD : WHITE, false);
            if (isHovering(160, ly - 2, 62, 11, mouseX, mouseY)) {
                // CHANCE[s] is divided by 10000.0 before it is passed to oneIn.
                hoveredTip = Component.translatable("gui.slots.scratch_tip",
                    ORES[s].getHoverName(), oneIn(ScratchMenu.CHANCE[s] / 10000.0));
            }
        }
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }
}
