/*
 * Plays a shell game on the client. A "shuffle" message brings the cup count, a flat list of swap
 * pairs and ticks per swap; containerTick steps animTick through them while drawGameBackground
 * slides the two cups of the current swap. A "reveal" message brings the picked cup, the ball cup
 * and the result. The status string goes idle, shuffling, ready, revealed, and it decides which
 * cups are drawn, whether cup clicks become pick actions and what the main button says. render
 * stores the mouse position so the background pass can highlight the hovered cup.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.ShellMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Shell game screen. The server sends a deal (cup count + swap list), {@link #containerTick}
 * replays it one swap at a time and the cups slide between positions. After the choice the
 * server pushes the reveal and the revealed cup lifts.
 */
public class ShellScreen extends GameScreen<ShellMenu> {
    /**
     * Y of the table surface, relative to the screen origin; cup bottoms sit on it and cup hit
     * boxes span CUP_H above it.
     */
    private static final int TABLE_Y = 74;
    private static final int CUP_H = 24;
    private static final ItemStack NUGGET = new ItemStack(Items.GOLD_NUGGET);

    /**
     * The lit state and enabled state of these chips are refreshed every tick from the menu, not
     * in the press handlers, so they always show what the server holds.
     */
    private ToggleChip three;
    private ToggleChip five;
    private ToggleChip slow;
    private ToggleChip fast;

    // idle -> shuffling -> ready -> revealed
    private String status = "idle";
    /**
     * Cup count of the current session, taken from the last shuffle message; shownCups uses it in
     * every state except idle.
     */
    private int cups = 3;
    /**
     * Ticks per swap; clamped to at least 1 on receipt because both the tick and the draw code
     * divide or take a modulo by it.
     */
    private int perSwap = 5;
    private int animTick, animTotal;
    /**
     * -1 means none; a ball of -1 also keeps the nugget from being drawn.
     */
    private int picked = -1, ball = -1;
    private int wager, payout;
    /**
     * Flat pairs: entries 2k and 2k+1 are the slot indices exchanged at step k; an odd trailing
     * entry is ignored because counts use length / 2.
     */
    private int[] swaps = new int[0];
    private boolean win;
    private int lastMouseX, lastMouseY; // recorded by render, read by drawGameBackground
    /**
     * Counts down from 6 after a reveal; the lift is 12 * (1 - liftTicks / 6), so the cups rise 0,
     * 2, 4 … 12 px.
     */
    private int liftTicks;

    public ShellScreen(ShellMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        // The side panel starts just right of the table card, which ends at x + AREA_X2.
        int px = x + PANEL_X1 + 4;
        // action 3: cup count, action 4: shuffle speed
        three = gameWidget(new ToggleChip(px, y + 32, 20, 11, Component.literal("3"),
            b -> sendAction(ShellMenu.ACTION_SET_CUPS, 3)));
        // Offset 22 is the 20 px chip width plus a 2 px gap.
        five = gameWidget(new ToggleChip(px + 22, y + 32, 20, 11, Component.literal("5"),
            b -> sendAction(ShellMenu.ACTION_SET_CUPS, 5)));
        slow = gameWidget(new ToggleChip(px - 1, y + 81, 29, 11, Component.translatable("gui.slots.slow"),
            b -> sendAction(ShellMenu.ACTION_SET_SPEED, 0)));
        fast = gameWidget(new ToggleChip(px + 29, y + 81, 29, 11, Component.translatable("gui.slots.fast"),
            b -> sendAction(ShellMenu.ACTION_SET_SPEED, 1)));
    }

    /** Cup count to render: the session's while cups are up, the machine's setting while idle. */
    private int shownCups() {
        // While idle the machine's setting is shown, so a cup-count chip press redraws the board
        // straight away.
        return status.equals("idle") ? menu.cups() : cups;
    }

    // region animation

    @Override
    protected void containerTick() {
        super.containerTick();
        boolean idle = !menu.isBusy();
        three.on = menu.cups() == 3;
        five.on = menu.cups() == 5;
        slow.on = !menu.fast();
        fast.on = menu.fast();
        three.active = five.active = slow.active = fast.active = idle;
        // A revealed board stays up until the menu is idle and its cup count differs from the
        // session's; the same count keeps the old result on screen.
        if (status.equals("revealed") && idle && menu.cups() != cups) status = "idle"; // board cleared

        if (status.equals("shuffling")) {
            animTick++;
            int swapCount = swaps.length / 2;
            // Taps when animTick % perSwap == 1, one tick into each swap (perSwap 5: ticks 1, 6,
            // 11 …), and only before swapCount * perSwap, so the settle pause is silent; the pitch
            // cycles 1.4, 1.5, 1.6.
            if (animTick < swapCount * perSwap && animTick % perSwap == 1) {
                play(SoundEvents.WOOD_HIT, 1.4f + (animTick % 3) * 0.1f); // a tap on the shell
            }
            // Picks become possible only after the 12-tick settle pause built into animTotal.
            if (animTick >= animTotal) {
                status = "ready";
                play(SoundEvents.WOOD_PLACE, 1.0f); // set down, pick one
            }
        }
        if (liftTicks > 0) liftTicks--;
    }

    @Override
    protected void onMainButton() {
        if (!menu.isBusy()) sendAction(ShellMenu.ACTION_SHUFFLE, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        return switch (status) {
            case "shuffling" -> Component.translatable("gui.slots.shuffling");
            case "ready" -> Component.translatable("gui.slots.pick_a_cup");
            default -> Component.translatable("gui.slots.shuffle");
        };
    }

    @Override
    protected boolean mainButtonActive() {
        // Needs credit in the slot and no round in progress; during shuffling or ready the click
        // would start a second round.
        return !menu.isBusy() && !menu.creditStack().isEmpty()
            && !status.equals("shuffling") && !status.equals("ready");
    }

    @Override
    protected boolean busy() {
        return menu.isBusy();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        switch (nbt.getString("event")) {
            case "shuffle" -> {
                cups = nbt.getInt("cups");
                swaps = nbt.getIntArray("swaps");
                // perSwap 0 from the server becomes 1.
                perSwap = Math.max(1, nbt.getInt("perSwap"));
                wager = nbt.getInt("wager");
                animTick = 0;
                // Example: 4 pairs (8 ints) at perSwap 5 gives 20 + 12 = 32 ticks.
                animTotal = (swaps.length / 2) * perSwap + 12; // + settle pause
                // Clears the previous result so no nugget or lift carries into the new round.
                ball = picked = -1;
                status = "shuffling";
            }
            case "reveal" -> {
                picked = nbt.getInt("picked");
                ball = nbt.getInt("ball");
                win = nbt.getBoolean("win");
                payout = nbt.getInt("payout");
                wager = nbt.getInt("wager");
                status = "revealed";
                // Starts the lift countdown that drawGameBackground turns into height.
                liftTicks = 6;
                if (win) play(SoundEvents.PLAYER_LEVELUP, 1.3f);
                else play(SoundEvents.VILLAGER_NO, 1.0f);
            }
            default -> {}
        }
    }

    // endregion

    // region layout

    private int spacing() { return shownCups() == 5 ? 26 : 40; }
    private int cupW() { return shownCups() == 5 ? 20 : 24; }

    private float slotX(float i) {
        // Centres the row on x = 84: with 3 cups at spacing 40 the slots are 44, 84, 124; with 5
        // at spacing 26 they are 32, 58, 84, 110, 136.
        return 84 + (i - (shownCups() - 1) / 2f) * spacing();
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // cup clicks only count while the round is waiting for a pick
        if (status.equals("ready") && menu.isBusy() && button == 0 && !duel()) {
            // Uses the same rectangle as the hover test; the first hit sends its index and returns
            // true, so super never sees that click.
            for (int i = 0; i < cups; i++) {
                int cx = Math.round(slotX(i));
                if (isHovering(cx - cupW() / 2, TABLE_Y - CUP_H, cupW(), CUP_H, mx, my)) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.2f);
                    sendAction(ShellMenu.ACTION_PICK, i);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    // endregion

    // region rendering

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // drawGameBackground has no mouse parameters, so the position is stored before
        // super.render calls it.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        super.render(g, mouseX, mouseY, delta);
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        // table + surface line
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF34200F, 0xFF22150A);
        g.fill(x + AREA_X1 + 6, y + TABLE_Y, x + AREA_X2 - 6, y + TABLE_Y + 3, 0xFF4A2E14);

        int n = shownCups();

        // find the moving pair of the current swap
        int moveA = -1, moveB = -1;
        float t = 0;
        if (status.equals("shuffling")) {
            // Adding delta smooths motion between ticks. Example: perSwap 5, animTick 12, delta
            // 0.5 gives at 12.5, swap k 2, t = (12.5 - 10) / 5 = 0.5.
            float at = animTick + delta;
            int k = (int) (at / perSwap);
            // During the settle pause k is past the last pair, so no cup moves.
            if (k < swaps.length / 2) {
                moveA = swaps[k * 2];
                moveB = swaps[k * 2 + 1];
                t = Mth.clamp((at - k * perSwap) / perSwap, 0, 1);
                // Smoothstep easing: t 0.25 becomes 0.15625, while 0.5 stays 0.5.
                t = t * t * (3 - 2 * t);
            }
        }

        for (int i = 0; i < n; i++) {
            // The two moving cups are skipped here and drawn after the loop, on top.
            if (i == moveA || i == moveB) continue;
            float lift = 0;
            // On reveal both the chosen cup and the ball's cup rise.
            if (status.equals("revealed") && (i == picked || i == ball)) {
                lift = 12 * (1 - liftTicks / 6f);
            }
            boolean hover = status.equals("ready")
                && isHovering(Math.round(slotX(i)) - cupW() / 2, TABLE_Y - CUP_H, cupW(), CUP_H, lastMouseX, lastMouseY);
            drawCup(g, x + slotX(i), y + TABLE_Y - lift, hover, status.equals("revealed") && i == picked);
        }
        if (moveA >= 0) {
            // sin(pi t) peaks at 1 mid-swap: one cup rises 7 px while the other dips 2 px, so the
            // pair passes without overlapping flat.
            float arc = (float) Math.sin(Math.PI * t);
            drawCup(g, x + Mth.lerp(t, slotX(moveA), slotX(moveB)), y + TABLE_Y - arc * 7, false, false);
            drawCup(g, x + Mth.lerp(t, slotX(moveB), slotX(moveA)), y + TABLE_Y + arc * 2, false, false);
        }
    }

    /** A cup standing with its mouth on the surface line at fractional {@code bottom}. */
    private void drawCup(GuiGraphics g, float cx, float bottom, boolean hover, boolean chosen) {
        int w = cupW();
        int x1 = Math.round(cx - w / 2f);
        int yb = Math.round(bottom);
        // A chosen cup gets a green or red border from the round's result; otherwise hover gives
        // gold.
        int border = chosen
            ? (win ? GREEN : RED)
            : hover ? GOLD : 0xFF4A2A10;
        // The body is inset 3 px each side and ends 4 px above the bottom, where the 6 px rim
        // covers it.
        Draw.card(g, x1 + 3, yb - CUP_H, x1 + w - 3, yb - 4, 4, border, hover ? 0xFFC07A3A : 0xFFA0602A, 0xFF7A4418);
        // rim
        Draw.card(g, x1, yb - 6, x1 + w, yb, 2, border, 0xFF8A5022, 0xFF6A3A14);
        // a little shine
        g.fill(x1 + 5, yb - CUP_H + 4, x1 + 7, yb - 8, 0x40FFFFFF);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int cx = 84;
        // ball: only once the cup lifts
        if (status.equals("revealed") && ball >= 0) {
            // Drawn at the ball's slot, shifted left by 6, at 0.75 scale.
            item(g, NUGGET, Math.round(slotX(ball)) - 6, 62, 0.75f);
        }
        // cup numbers while picking or finishing
        if (status.equals("ready") || (status.equals("idle") && menu.isBusy())) {
            for (int i = 0; i < cups; i++) {
                centered(g, Component.literal(String.valueOf(i + 1)),
                    Math.round(slotX(i)), 58, 0xFFFFE6B0);
            }
        }

        Component line;
        int lc;
        switch (status) {
            case "shuffling" -> { line = Component.translatable("gui.slots.shell_watch"); lc = DIM; }
            case "ready" -> { line = Component.translatable("gui.slots.shell_pick"); lc = blink(GOLD, 0xFFFFE6B0); }
            case "revealed" -> {
                line = win
                    ? Component.translatable("gui.slots.shell_found", payout)
                    : Component.translatable("gui.slots.shell_empty", wager);
                lc = win ? GREEN : RED;
            }
            default -> { line = Component.translatable("gui.slots.shell_ready"); lc = DIM; }
        }
        centered(g, line, cx, TABLE_Y + 7, lc);
        if (status.equals("idle") || status.equals("revealed")) {
            centered(g, Component.translatable("gui.slots.shell_hint"), cx, 24, 0xFFB09070);
        }

        // payout panel: chance + payout, plus the other cup-count option for reference
        int tx = 163, rx = 219, pcx = 191;
        double rtp = ClientSlots.rtp;
        // Same rule as shownCups: the machine's setting while idle, the session's count otherwise.
        int n = status.equals("idle") ? menu.cups() : cups;
        g.drawString(font, Component.translatable("gui.slots.cups"), tx, 23, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.chance"), tx, 49, DIM, false);
        String c = "1/" + n;
        g.drawString(font, c, rx - font.width(c), 49, WHITE, false);
        g.drawString(font, Component.translatable("gui.slots.payout"), tx, 59, DIM, false);
        // The multiplier comes from ShellMenu.payout for this cup count and the client's rtp.
        String m = mult(ShellMenu.payout(n, rtp));
        g.drawString(font, m, rx - font.width(m), 59, GREEN, false);
        g.drawString(font, Component.translatable("gui.slots.shuffle_speed"), tx, 72, GOLD, false);
        // The row below shows the payout for the cup count that is not selected.
        int other = (n == 3) ? 5 : 3;
        int ly = 98;
        // The text wraps at 56 px, with 9 px between lines.
        for (var l : font.split(Component.translatable("gui.slots.cups_pays", other,
                mult(ShellMenu.payout(other, rtp))), 56)) {
            g.drawString(font, l, tx, ly, DIM, false);
            ly += 9;
        }
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }

    // endregion
}
