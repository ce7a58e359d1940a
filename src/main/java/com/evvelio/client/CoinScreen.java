/*
 * Screen for a coin-flip streak game in which the player calls heads or tails, flips, and then
 * either flips again to lengthen the streak (up to 10) or cashes out. A server "flip" message
 * starts a 24-tick animation that containerTick advances; it plays the tumbling and landing
 * sounds, and only once the coin lands does it copy the streak into shownStreak. shownStreak
 * drives the pips, the cash-out button, the main-button label and the multiplier panel. A "cashed"
 * message clears the shown streak. drawDuelAnimation replays a coin duel from its data tag over 84
 * ticks.
 */
package com.evvelio.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.CoinMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public class CoinScreen extends GameScreen<CoinMenu> {
    /**
     * Vertical centre and radius of the coin, shared by the game view and the duel replay.
     */
    private static final int COIN_Y = 52;
    private static final int COIN_R = 17;

    private ToggleChip heads;
    private ToggleChip tails;
    private StyledButton cashOut;

    /**
     * Set from the server's flip status or to "cashed"; "idle" holds until the first message and
     * makes the resting coin show the player's current call.
     */
    private String status = "idle";
    /** Tick of the current flip animation; -1 while no flip is running. */
    private int flipTick = -1;
    /** Side the last flip landed on. */
    private int side;
    /** Streak reported by the last flip; shown once the coin settles. */
    private int streak;
    private int wager;
    private int payout;
    /**
     * Lags behind streak until the coin lands, so the pips and the multiplier do not reveal the
     * result early.
     */
    private int shownStreak;
    private double mult;
    /**
     * Whether the last flip matched the call; it picks the landing sound and holds back one pip
     * while the coin is in the air.
     */
    private boolean right;

    public CoinScreen(CoinMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        int px = x + PANEL_X1 + 3;
        heads = gameWidget(new ToggleChip(px, y + 31, 30, 11,
                Component.translatable("gui.slots.heads"), btn -> sendAction(CoinMenu.ACTION_SET_CALL, 0)));
        tails = gameWidget(new ToggleChip(px + 30, y + 31, 30, 11,
                Component.translatable("gui.slots.tails"), btn -> sendAction(CoinMenu.ACTION_SET_CALL, 1)));
        cashOut = gameWidget(StyledButton.chip(px, y + 104, 60, 13,
                Component.translatable("gui.slots.cash_out"), GREEN,
                btn -> sendAction(CoinMenu.ACTION_CASHOUT, 0)));
    }

    private boolean flipping() {
        return flipTick >= 0;
    }

    private boolean inStreak() {
        // Both conditions are needed: during the first flip of a run the menu is already busy but
        // shownStreak is still 0.
        return menu.isBusy() && shownStreak > 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The toggles mirror the menu's synced call each tick, so a click shows only after the
        // server's change comes back.
        heads.on = menu.call() == 0;
        tails.on = menu.call() == 1;
        heads.active = tails.active = !flipping();
        // Cash-out only while a streak stands and the coin is down.
        cashOut.active = inStreak() && !flipping();

        if (!flipping()) return;
        // The message sets flipTick to 0. The ticks then count 1 to 23 with a tumble sound at 4,
        // 8, 12, 16 and 20, and at 24 the coin lands and the counter returns to -1.
        flipTick++;
        // Tumbling tick every fourth tick until the coin lands.
        if (flipTick % 4 == 0 && flipTick < 24) {
            play(SoundEvents.CHAIN_STEP, 1.8f);
        }
        if (flipTick >= 24) {
            flipTick = -1;
            shownStreak = streak;
            if (this.right) {
                // The bell pitch rises with the streak; for example, streak 3 gives 0.8 + 0.3 =
                // 1.1.
                play(SoundEvents.NOTE_BLOCK_BELL.value(), 0.8f + streak * 0.1f);
            } else {
                play(SoundEvents.ANVIL_LAND, 1.5f);
            }
        }
    }

    @Override
    protected void onMainButton() {
        sendAction(CoinMenu.ACTION_FLIP, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        if (flipping()) return Component.translatable("gui.slots.flipping");
        Component call = Component.translatable(menu.call() == 0 ? "gui.slots.heads" : "gui.slots.tails");
        return inStreak()
                ? Component.translatable("gui.slots.flip_again", call)
                : Component.translatable("gui.slots.flip_call", call);
    }

    @Override
    protected boolean mainButtonActive() {
        if (flipping()) return false;
        // Inside a streak the player may flip again until 10 settled wins. Otherwise a flip needs
        // an idle menu and a non-empty credit stack.
        return inStreak() ? shownStreak < 10
                : !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy() || flipping();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        switch (nbt.getString("event")) {
            case "flip" -> {
                side = nbt.getInt("side");
                right = nbt.getBoolean("right");
                streak = nbt.getInt("streak");
                mult = nbt.getDouble("mult");
                wager = nbt.getInt("wager");
                status = nbt.getString("status");
                // Only the animation starts here; shownStreak and the landing sound wait for
                // containerTick to reach tick 24.
                flipTick = 0;
                play(SoundEvents.EXPERIENCE_ORB_PICKUP, 2f);
            }
            case "cashed" -> {
                payout = nbt.getInt("payout");
                mult = nbt.getDouble("mult");
                streak = nbt.getInt("streak");
                status = "cashed";
                // Zeroing this ends inStreak at once, which disables cash-out and resets the
                // panel's streak figure to x0.
                shownStreak = 0;
                play(mult >= 10 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                                : SoundEvents.PLAYER_LEVELUP, 1.2f);
            }
        }
    }

    /**
     * The coin, seen edge on. {@code squash} is the cosine of the spin: the disc narrows to a
     * sliver as it passes edge-on and shows the other face while the value is negative.
     */
    void drawCoin(GuiGraphics g, float cx, float cy, float r, float squash, int face) {
        // The 0.12 floor keeps the coin a thin sliver when it is edge-on. For example, squash -0.3
        // gives h 0.3, shows the other face and draws no letter.
        float h = Math.max(0.12f, Math.abs(squash));
        boolean showHeads = squash >= 0 ? face == 0 : face == 1;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(cx, cy, 0);
        pose.scale(1, h, 1);
        Draw.disc(g, 0, 0, r + 1.5f, 0xFF8A5A12);
        Draw.disc(g, 0, 0, r, showHeads ? 0xFFE0A83A : 0xFFC9962E);
        Draw.disc(g, 0, 0, r - 3f, showHeads ? GOLD : 0xFFE0B04A);
        if (h > 0.5f) { // label only while the face is wide enough
            String s = showHeads ? "H" : "T";
            // This scale stacks on the vertical squash, so the letter is flattened along with the
            // disc.
            pose.scale(1.6f, 1.6f, 1);
            g.drawString(font, s, -font.width(s) / 2, -4, 0xFF8A5A12, false);
        }
        pose.popPose();
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4,
                0xFFC9962E, 0xFF1C1A2A, 0xFF12101C);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int cx = 84;

        // Streak pips, one per right call.
        int n = flipping() ? Math.max(0, streak - (right ? 1 : 0)) : shownStreak;
        for (int i = 0; i < 10; i++) {
            int sx = cx - 60 + i * 12 + 6;
            Draw.disc(g, sx, 25, 4f, i < n ? GOLD : 0xFF3A3448);
        }

        // The coin, hopping through an arc while it spins.
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(0, 0, 100);
        if (flipping()) {
            // t runs from 0 toward 1 over the 24 ticks, and the partial tick smooths motion
            // between ticks.
            float t = (flipTick + minecraft.getTimer().getGameTimeDeltaPartialTick(false)) / 24f;
            float spins = 5.5f;
            // 5.5 turns end at an angle of 11π, where the cosine is -1. The face passed below is
            // therefore the opposite of side, and the final negative squash flips it back to show
            // side, matching the still coin drawn after landing.
            float angle = (float) (t * spins * 2 * Math.PI);
            // The hop peaks at 14 pixels when t is 0.5 and falls back to 0 at t = 1.
            float hop = (float) Math.sin(Math.PI * Math.min(1, t)) * 14;
            drawCoin(g, cx, COIN_Y - hop, COIN_R, (float) Math.cos(angle), side == 0 ? 1 : 0);
        } else {
            drawCoin(g, cx, COIN_Y, COIN_R, 1, status.equals("idle") ? menu.call() : side);
        }
        pose.popPose();

        Component line;
        int lc;
        if (flipping()) {
            line = Component.translatable("gui.slots.coin_in_air");
            lc = DIM;
        } else {
            switch (status) {
                case "lost" -> {
                    line = Component.translatable("gui.slots.coin_lost",
                            Component.translatable(side == 0 ? "gui.slots.heads" : "gui.slots.tails"), wager);
                    lc = RED;
                }
                case "cashed" -> {
                    line = Component.translatable("gui.slots.cashed", mult(mult), payout);
                    lc = GREEN;
                }
                // "streak" and "max" share one line showing the settled streak and the multiplier.
                case "streak", "max" -> {
                    line = Component.translatable("gui.slots.coin_right", shownStreak, mult(mult));
                    lc = GREEN;
                }
                default -> {
                    line = Component.translatable("gui.slots.coin_ready");
                    lc = DIM;
                }
            }
        }
        centered(g, line, cx, 81, lc);

        int tx = 163;
        int rx = 219;
        int pcx = 191;

        double rtp = ClientSlots.rtp;
        g.drawString(font, Component.translatable("gui.slots.call"), tx, 22, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.streak"), tx, 48, GOLD, false);
        // Outside a streak and outside a flip, the panel shows x0 whatever shownStreak holds.
        int s = inStreak() || flipping() ? shownStreak : 0;
        centeredScaled(g, "x" + s, pcx, 63, 1.5f, s > 0 ? GREEN : WHITE);
        // Multipliers are computed on the client with the rtp sent by the server; "next" shows "-"
        // once the streak reaches 10.
        String now = s > 0 ? mult(CoinMenu.multiplier(s, rtp)) : "-";
        String next = s < 10
                ? mult(CoinMenu.multiplier(s + 1, rtp)) : "-";
        g.drawString(font, Component.translatable("gui.slots.now"), tx, 75, DIM, false);
        g.drawString(font, now, rx - font.width(now), 75, WHITE, false);
        g.drawString(font, Component.translatable("gui.slots.next"), tx, 85, DIM, false);
        g.drawString(font, next, rx - font.width(next), 85, GREEN, false);
        centered(g, Component.translatable("gui.slots.coin_odds"), pcx, 94, DIM);
        centered(g, Component.translatable("gui.slots.rtp",
                Math.round(rtp * 100)), pcx, 129, DIM);
    }

    @Override
    protected boolean drawDuelAnimation(GuiGraphics g, CompoundTag d, float since) {
        // The replay lasts 84 ticks; after that it returns false and draws nothing.
        if (since > 84) return false;
        int cx = 84;
        Draw.card(g, 15, 19, 153, 91, 3,
                0xFFC9962E, 0xFF1C1A2A, 0xFF12101C);
        int s = d.getInt("side");
        int you = d.getInt("you");
        // The tag's call is read from player 0's side, and player 1 gets the opposite; for
        // example, you = 1 with call 0 gives tails.
        int yourCall = you == 0 ? d.getInt("call") : 1 - d.getInt("call");
        centered(g, Component.translatable("gui.slots.coin_duel_calls",
                Component.translatable(yourCall == 0 ? "gui.slots.heads" : "gui.slots.tails"),
                d.getString("opponent")), cx, 23, GOLD);
        // The spin is the same as the game flip (5.5 turns over 24 ticks with the face swapped)
        // but with a lower hop of 12 pixels.
        if (since < 24) {
            float t = since / 24f;
            float angle = (float) (t * 5.5f * 2 * Math.PI);
            float hop = (float) Math.sin(Math.PI * t) * 12;
            drawCoin(g, cx, COIN_Y - hop, COIN_R, (float) Math.cos(angle), s == 0 ? 1 : 0);
        } else {
            drawCoin(g, cx, COIN_Y, COIN_R, 1, s);
            boolean won = d.getInt("winner") == you;
            // A win shows twice the stake, and a loss shows the stake itself.
            Component r = won
                    ? Component.translatable("gui.slots.duel_won", d.getInt("stake") * 2, d.getString("opponent"))
                    : Component.translatable("gui.slots.duel_lost", d.getInt("stake"), d.getString("opponent"));
            centered(g, r, cx, 79, won ? GREEN : RED);
        }
        return true;
    }

    @Override
    protected void onDuelResult(CompoundTag nbt) {
        // The result needs no state here; only a sound plays, and the replay is drawn from the tag
        // by drawDuelAnimation.
        play(SoundEvents.EXPERIENCE_ORB_PICKUP, 2f);
    }
}
