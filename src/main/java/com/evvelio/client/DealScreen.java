/*
 * Client screen for a ten-box game in which every piece of state arrives from the server in
 * "state" messages and is copied into fields by onGameMessage. The tick, draw and click methods
 * only read those fields. Clicks and the two buttons turn into sendAction calls, and the next
 * state message shows their effect. The phase string decides button labels, button visibility, the
 * status line and which clicks count, while the opened bitmask and shown array decide how each box
 * is drawn.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.DealMenu;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/**
 * Deal-or-no-deal screen: ten boxes each hide a multiplier of the bet. The player picks one,
 * opens others round by round and gets an offer after each round, which can be taken or refused.
 */
public class DealScreen extends GameScreen<DealMenu> {
    /**
     * Boxes sit in two rows of five, so box 7 is in column 2, row 1, at x = 19 + 2 * 27 = 73 and y
     * = 24 + 23 = 47.
     */
    private static final int BOX_X = 19, BOX_Y = 24, BOX_W = 23, BOX_H = 19, GAP = 4;
    /**
     * Indices 0 and 1 go to Draw.card for closed boxes, and index 2 is the horizontal stripe
     * across each closed box.
     */
    private static final int[] SHULKER = {0xFF8E5A9E, 0xFF6C3A80, 0xFF4A2A5A};

    private StyledButton noDeal;
    /**
     * The phases read here are idle, pick, open, offer, final and done, and this field changes
     * only when a state message arrives.
     */
    private String phase = "idle";
    /**
     * mine stays -1 until a box is picked, and bit b of opened is set once box b is opened. flash
     * is the box that changed most recently, and flashTicks counts down from 10.
     */
    private int mine = -1, opened, toOpen, round, wager, payout, flash = -1, flashTicks;
    /**
     * Each entry is an index into DealMenu.VALUES, or -1 while hidden. The array is replaced
     * wholesale by the server's, so the drawing code checks its length before indexing.
     */
    private int[] shown = new int[10];
    private double offer, mult;

    public DealScreen(DealMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
        Arrays.fill(shown, -1);
    }

    @Override
    protected void initGame(int x, int y) {
        // This button does two jobs: it refuses the deal during the offer phase and swaps boxes
        // during the final phase, and it does nothing in any other phase.
        noDeal = gameWidget(StyledButton.chip(x + PANEL_X1 + GAP - 1, y + 104, 60, 13, Component.empty(), RED, b -> {
            if (phase.equals("offer")) sendAction(DealMenu.ACTION_NO_DEAL, 0);
            else if (phase.equals("final")) sendAction(DealMenu.ACTION_SWAP, 0);
        }));
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Visibility and label are refreshed every tick from the phase, and the button stays
        // hidden in a duel.
        noDeal.visible = !duel() && (phase.equals("offer") || phase.equals("final"));
        noDeal.setMessage(Component.translatable(phase.equals("final") ? "gui.slots.swap" : "gui.slots.no_deal"));
        if (flashTicks > 0) flashTicks--;
    }

    private boolean active() {
        return menu.isBusy() && !phase.equals("idle") && !phase.equals("done");
    }

    @Override
    protected void onMainButton() {
        switch (phase) {
            case "offer" -> sendAction(DealMenu.ACTION_DEAL, 0);
            case "final" -> sendAction(DealMenu.ACTION_KEEP, 0);
            default -> sendAction(DealMenu.ACTION_START, 0);
        }
    }

    @Override
    protected Component mainButtonLabel() {
        return switch (phase) {
            case "offer" -> Component.translatable("gui.slots.deal_take", String.format("%.1f", wager * offer));
            case "final" -> Component.translatable("gui.slots.deal_keep");
            case "pick" -> Component.translatable("gui.slots.deal_pick");
            case "open" -> Component.translatable("gui.slots.deal_open", toOpen);
            default -> Component.translatable("gui.slots.deal_start");
        };
    }

    @Override
    protected boolean mainButtonActive() {
        if (phase.equals("offer") || phase.equals("final")) return true;
        // Outside offer and final, the button can only start a game, so it is enabled only when
        // the menu is idle and the credit stack is not empty.
        return !active() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Messages with any other event are ignored.
        if (!nbt.getString("event").equals("state")) return;
        // The previous phase and opened mask are kept so that sounds fire only on a change, not on
        // every repeated state message.
        String old = phase;
        int oldOpened = opened;
        phase = nbt.getString("phase");
        mine = nbt.getInt("mine");
        opened = nbt.getInt("opened");
        toOpen = nbt.getInt("toOpen");
        round = nbt.getInt("round");
        shown = nbt.getIntArray("shown");
        offer = nbt.getDouble("offer");
        wager = nbt.getInt("wager");
        payout = nbt.getInt("payout");
        mult = nbt.getDouble("mult");
        // This keeps only the bits that have just become set. For example, old 0b0101 and new
        // 0b0111 give 0b0010, so flash becomes 1. If several boxes open at once, only the lowest
        // one flashes and plays a sound.
        int newly = opened & ~oldOpened;
        if (newly != 0) {
            flash = Integer.numberOfTrailingZeros(newly);
            flashTicks = 10;
            double v = DealMenu.VALUES[shown[flash]];
            play(SoundEvents.SHULKER_BOX_OPEN, 1f);
            // Opening a box worth 1.5 or more plays a negative sound, below 0.4 a positive one,
            // and anything else a click.
            play(v >= 1.5 ? SoundEvents.VILLAGER_NO : v < 0.4 ? SoundEvents.VILLAGER_YES : SoundEvents.UI_BUTTON_CLICK.value(), 1f);
        }
        // The offer and done sounds play once, on entering the phase.
        if (phase.equals("offer") && !old.equals("offer")) play(SoundEvents.WANDERING_TRADER_YES, 1f);
        if (phase.equals("done") && !old.equals("done"))
            play(payout > wager ? SoundEvents.PLAYER_LEVELUP : SoundEvents.WANDERING_TRADER_TRADE, 1.1f);
    }

    private int boxX(int b) {
        return BOX_X + (b % 5) * (BOX_W + GAP);
    }

    private int boxY(int b) {
        return BOX_Y + (b / 5) * (BOX_H + GAP);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // During pick, any box sends a pick. During open, only unopened boxes other than your own
        // send an open. Any hovered box still plays the click and consumes the event.
        if (!duel() && button == 0 && (phase.equals("pick") || phase.equals("open"))) {
            for (int b = 0; b < 10; b++) {
                if (isHovering(boxX(b), boxY(b), BOX_W, BOX_H, mx, my)) {
                    if (phase.equals("pick")) sendAction(DealMenu.ACTION_PICK, b);
                    else if (b != mine && (opened & (1 << b)) == 0) sendAction(DealMenu.ACTION_OPEN, b);
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    /** Formats a box value scaled by the client's return-to-player factor. */
    private String fmt(double v) {
        double m = v * ClientSlots.rtp;
        // The value is scaled by rtp before formatting. With rtp 0.95, 5 shows as "4.75" and 20
        // shows as "19.0".
        return m >= 10 ? String.format("%.1f", m) : String.format("%.2f", m);
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF22301C, 0xFF141E10);
        for (int b = 0; b < 10; b++) {
            int bx = x + boxX(b), by = y + boxY(b);
            // A box's value is drawn as revealed if it is known and the box is opened, or if the
            // game is over.
            boolean isOpen = shown.length == 10 && shown[b] >= 0 && ((opened & (1 << b)) != 0 || phase.equals("done"));
            boolean isMine = b == mine;
            // Opened boxes start 4 pixels lower, so they look sunk into the board.
            if ((opened & (1 << b)) != 0) {
                // opened boxes are drawn lower and darker
                Draw.card(g, bx, by + 4, bx + BOX_W, by + BOX_H, 2, 0xFF4A2A5A, 0xFF2A1A30, 0xFF1C1020);
            } else {
                // Your own box gets a gold border, which takes priority over the white flash.
                int border = isMine ? GOLD : (b == flash && flashTicks > 0) ? WHITE : 0xFF2A1A30;
                Draw.card(g, bx, by, bx + BOX_W, by + BOX_H, 3, border, SHULKER[0], SHULKER[1]);
                g.fill(bx + 2, by + 7, bx + BOX_W - 2, by + 8, SHULKER[2]);
                if (isOpen && isMine) g.fill(bx + 2, by + 2, bx + BOX_W - 2, by + 3, 0x80FFFFFF); // your prize, revealed
            }
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        for (int b = 0; b < 10; b++) {
            boolean isOpened = (opened & (1 << b)) != 0;
            boolean reveal = shown.length == 10 && shown[b] >= 0;
            int cx = boxX(b) + BOX_W / 2;
            // Values appear on opened boxes and, once the game is done, on every box, with your
            // own box in green. Unrevealed boxes show their 1-based number instead.
            if (reveal && (isOpened || phase.equals("done"))) {
                double v = DealMenu.VALUES[shown[b]];
                int col = v >= 1.5 ? GOLD : v >= 0.5 ? WHITE : 0xFFB0A0C0;
                centeredScaled(g, fmt(v), cx, boxY(b) + (isOpened ? 12 : 10), 0.75f, b == mine ? GREEN : col);
            } else {
                centeredScaled(g, String.valueOf(b + 1), cx, boxY(b) + 12, 0.75f, b == mine ? GOLD : 0xFFE0C8F0);
            }
            // The "yours" label stays only while your box is still closed.
            if (b == mine && !isOpened) centeredScaled(g, Component.translatable("gui.slots.yours").getString(), cx, boxY(b) + 4, 0.5f, GOLD);
        }
        // status line for the current phase
        Component line;
        int lc;
        switch (phase) {
            case "pick" -> {
                line = Component.translatable("gui.slots.deal_hint_pick");
                lc = GOLD;
            }
            case "open" -> {
                line = Component.translatable("gui.slots.deal_hint_open", toOpen);
                lc = 0xFFE0C8F0;
            }
            case "offer" -> {
                line = Component.translatable("gui.slots.deal_offer", String.format("%.1f", wager * offer));
                lc = blink(GOLD, WHITE);
            }
            case "final" -> {
                line = Component.translatable("gui.slots.deal_final");
                lc = GOLD;
            }
            case "done" -> {
                line = Component.translatable("gui.slots.deal_done", payout, mult(mult));
                lc = payout >= wager ? GREEN : RED;
            }
            default -> {
                line = Component.translatable("gui.slots.deal_ready");
                lc = DIM;
            }
        }
        centered(g, line, 84, 74, lc);
        // The round is shown 1-based and capped, so round 5 of 5 rounds still reads 5/5.
        if (active() && !phase.equals("pick"))
            centered(g, Component.translatable("gui.slots.deal_round", Math.min(round + 1, DealMenu.ROUNDS.length), DealMenu.ROUNDS.length),
                    84, 83, DIM);
        // value table; values from opened boxes are crossed off
        int tx = 163, pcx = 191;
        double rtp = ClientSlots.rtp;
        g.drawString(font, Component.translatable("gui.slots.values"), tx, 22, GOLD, false);
        boolean[] gone = new boolean[10];
        // gone is indexed by value, not by box, so it marks which prize values have left the pool.
        for (int b = 0; b < 10; b++) if ((opened & (1 << b)) != 0 && shown[b] >= 0) gone[shown[b]] = true;
        for (int i = 0; i < 10; i++) {
            // Value indices 0 to 4 fill the left column and 5 to 9 fill the right one, 31 pixels
            // across, in rows 10 pixels apart.
            int col = i < 5 ? 0 : 1, lx = 162 + col * 31, ly = 33 + (i % 5) * 10;
            String v = fmt(DealMenu.VALUES[i]);
            // The two highest indices, 8 and 9, are highlighted in gold unless crossed off.
            int c = gone[i] ? 0xFF4A4A4A : i >= 8 ? GOLD : WHITE;
            g.fill(lx - 1, ly - 1, lx + 29, ly + 8, gone[i] ? 0x20000000 : i >= 8 ? 0x30FFC94A : 0x20FFFFFF);
            g.drawString(font, v, lx + 14 - font.width(v) / 2, ly, c, false);
            if (gone[i]) g.fill(lx + 2, ly + 3, lx + 27, ly + 4, 0xFFB03020); // crossed-off
        }
        // Before play, the figure comes from DealMenu.offer over all ten value indices. During
        // play and after it ends, the server's offer replaces it.
        String avg = mult(DealMenu.offer(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, 0, rtp));
        if (active() || phase.equals("done"))
            avg = mult((offer));
        g.drawString(font, Component.translatable("gui.slots.deal_avg"), tx, 86, DIM, false);
        g.drawString(font, avg, pcx + 28 - font.width(avg), 86, GREEN, false);
        // The rtp percentage line appears only while the swap and no-deal button is hidden.
        if (!noDeal.visible)
            centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }
}
