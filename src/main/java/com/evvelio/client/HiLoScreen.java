/*
 * Draws the client side of a higher-or-lower card game and turns clicks into actions sent to the
 * server. The server's "state" messages fill the cached fields: status, last call, card chain,
 * correct count, skips, multiplier, wager and payout. The background and foreground passes then
 * draw from that cache every frame. The flip counter, reset by each message and counted down per
 * tick, narrows the card and hides its face for the first few ticks after a new state arrives. The
 * Higher and Lower controls are drawn shapes, not widgets, so mouseClicked hit-tests them by hand
 * using the same HiLoMenu.factor gate that greys them out.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.HiLoMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

public class HiLoScreen extends GameScreen<HiLoMenu> {

    /**
     * A card value c is shown as RANKS[c / 4] and SUITS[c % 4], and suits 1 and 2 are painted red.
     * Rank 0 is also what currentRank returns for an empty chain, and it makes the call labels
     * show arrows instead of odds.
     */
    private static final String[] RANKS = {"?", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    private static final String[] SUITS = {"♠", "♥", "♦", "♣"};

    // layout
    private static final int HI_X = 20;
    /**
     * These offsets are relative to the screen origin: drawing adds x and y, while isHovering
     * takes the relative values directly.
     */
    private static final int LO_X = 108;
    private static final int BTN_Y = 40;
    private static final int BTN_W = 40;
    private static final int BTN_H = 36;
    /**
     * CARD_X plus half of CARD_W is 84, the same centre the status line uses.
     */
    private static final int CARD_X = 71;
    private static final int CARD_Y = 38;
    private static final int CARD_W = 26;
    private static final int CARD_H = 38;

    private StyledButton skipButton;

    // cache
    private String status = "idle";
    private String last = "";
    private int[] chain = new int[0];
    private int correct;
    /**
     * Two is both the starting value and the count shown in the side panel whenever no round is
     * being played.
     */
    private int skips = 2;
    private int wager;
    private int payout;
    /**
     * Set to 4 by each state message and lowered by one per tick until it reaches 0.
     */
    private int flip;
    private double curMult = 1.0;

    /**
     * Stored by render because drawGameBackground receives no mouse coordinates and drawCallButton
     * still needs them for hover shading.
     */
    private int lastMouseX;
    private int lastMouseY;

    public HiLoScreen(HiLoMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    // panel is x 14..154
    @Override
    protected void initGame(int x, int y) {
        // Pinned near the right edge of the panel; containerTick enables it only while a round is
        // playing and skips remain.
        skipButton = gameWidget(StyledButton.chip(x + PANEL_X2 - 31, y + 71, 27, 12,
                Component.translatable("gui.slots.skip"), BLUE,
                b -> sendAction(HiLoMenu.ACTION_SKIP, 0)));
    }

    private boolean playing() {
        // Both are required: the server's busy flag and a "playing" status from the last state
        // message.
        return menu.isBusy() && status.equals("playing");
    }

    private int currentRank() {
        // Integer division drops the suit, e.g. card 22 gives rank 5.
        return chain.length == 0 ? 0 : chain[chain.length - 1] / 4;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Re-evaluated every tick, so the button follows state messages without further handling.
        skipButton.active = playing() && skips > 0;
        if (flip > 0) flip--;
    }

    @Override
    protected void onMainButton() {
        // The same main button deals a new round when idle and cashes out during play.
        if (playing()) sendAction(HiLoMenu.ACTION_CASHOUT, 0);
        else sendAction(HiLoMenu.ACTION_START, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        if (playing()) {
            // Before the first correct call the label only prompts for a call. Afterwards it shows
            // the live cash-out, e.g. wager 10 at 2.35x reads 23.5.
            return correct == 0 ? Component.translatable("gui.slots.make_a_call")
                    : Component.translatable("gui.slots.cash_out_items",
                            String.format("%.1f", wager * curMult));
        }
        return Component.translatable("gui.slots.deal");
    }

    @Override
    protected boolean mainButtonActive() {
        // During play, cashing out needs at least one correct call; otherwise dealing needs the
        // server idle and a non-empty credit stack.
        return playing() ? correct > 0
                : !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Any other event type leaves the cache untouched.
        if (!nbt.getString("event").equals("state")) return;
        status = nbt.getString("status");
        last = nbt.getString("last");
        chain = nbt.getIntArray("chain");
        correct = nbt.getInt("correct");
        skips = nbt.getInt("skips");
        curMult = nbt.getDouble("mult");
        wager = nbt.getInt("wager");
        payout = nbt.getInt("payout");
        // Each state message restarts the card flip animation.
        flip = 4;
        switch (status) {
            case "lost" -> play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.5f);
            case "cashed" -> {
                // A cash-out at 10x or more plays the challenge fanfare instead of the level-up
                // sound.
                play(curMult >= 10.0 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                        : SoundEvents.PLAYER_LEVELUP, 1.2f);
            }
            default -> {
                if (last.equals("correct")) {
                    // pitch rises with each correct call, capped at 10
                    play(SoundEvents.NOTE_BLOCK_PLING.value(), 0.9f + Math.min(correct, 10) * 0.08f);
                } else {
                    play(SoundEvents.BOOK_PAGE_TURN, 1.2f); // dealt a new card
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks outside duel mode are handled here. A call whose factor is not positive
        // is ignored, matching its greyed-out drawing.
        if (playing() && button == 0 && !duel()) {
            int r = currentRank();
            if (HiLoMenu.factor(r, true) > 0 && isHovering(HI_X, BTN_Y, BTN_W, BTN_H, mx, my)) {
                sendAction(HiLoMenu.ACTION_HIGHER, 0);
                return true;
            }
            if (HiLoMenu.factor(r, false) > 0 && isHovering(LO_X, BTN_Y, BTN_W, BTN_H, mx, my)) {
                sendAction(HiLoMenu.ACTION_LOWER, 0);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Saved before super.render so the background pass of this frame sees the current pointer.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        super.render(g, mouseX, mouseY, delta);
    }

    // ---------------------------- background --------------------------------

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF1C51FE, 0xFF12301E);

        int r = currentRank();
        boolean can = playing();
        // The two calls share the layout but differ in colours and in the factor direction that
        // enables them.
        drawCallButton(g, x + HI_X, y + BTN_Y, can && HiLoMenu.factor(r, true) > 0, HI_X, GREEN, 0xFF1F4A2A, 0xFF163A1F);
        drawCallButton(g, x + LO_X, y + BTN_Y, can && HiLoMenu.factor(r, false) > 0, LO_X, RED, 0xFF4A1F1A, 0xFF3A1612);

        // current card
        if (chain.length > 0) {
            // Width grows as flip counts down: flip 4 gives 26 × 0.2 = 5 px, flip 2 gives 16 px
            // and flip 0 the full 26. It is kept centred on cx, with at least 2 px.
            float s = flip > 0 ? 1f - flip / 5f : 1f;
            int w = Math.max(2, Math.round(CARD_W * s));
            int cx = x + CARD_X + CARD_W / 2;
            // Border colour reflects the outcome: red on loss, green on cash-out, gold otherwise.
            int border = status.equals("lost") ? RED : status.equals("cashed") ? GREEN : GOLD;
            Draw.card(g, cx - w / 2, y + CARD_Y, cx - w / 2 + w, y + CARD_Y + CARD_H, 4, border, 0xFFF8F2E6, 0xFFE6DCC8);
        } else {
            Draw.card(g, x + CARD_X, y + CARD_Y, x + CARD_X + CARD_W, y + CARD_Y + CARD_H, 4, 0xFF6B5432, 0xFF5A2A2A, 0xFF3A1A1A);
        }

        // chain history strip
        int start = Math.max(0, chain.length - 1 - 9);
        // The newest card is the large one, so the strip shows up to nine earlier cards. With 15
        // cards, start is 5 and indexes 5 to 13 are drawn at 13 px steps from x + 19.
        for (int i = start; i < chain.length - 1; i++) {
            int mx = x + 19 + (i - start) * 13;
            Draw.card(g, mx, y + 21, mx + 12, y + 34, 2, 0xFF8C7F62, 0xFFF4EFE4, 0xFFDCD2BE);
        }
    }

    private void drawCallButton(GuiGraphics g, int bx, int by, boolean enabled, int relX, int border, int top, int bottom) {
        // Hover uses the relative position together with the mouse position saved in render.
        boolean hover = enabled && isHovering(relX, BTN_Y, BTN_W, BTN_H, lastMouseX, lastMouseY);
        if (!enabled) {
            // Disabled buttons replace every passed colour with a fixed grey palette and never get
            // hover shading.
            border = 0xFF3A3A30; top = 0xFF22261E; bottom = 0xFF181C16;
        } else if (hover) {
            top = Draw.lerpColor(top, WHITE, 0.12f);
            bottom = Draw.lerpColor(bottom, WHITE, 0.08f);
        }
        Draw.card(g, bx, by, bx + BTN_W, by + BTN_H, 4, border, top, bottom);
    }

    // ---------------------------- foreground --------------------------------

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int r = currentRank();
        double rtp = ClientSlots.rtp;

        // call buttons
        drawCallLabel(g, HI_X, true, r, rtp);
        drawCallLabel(g, LO_X, false, r, rtp);

        // card glyph
        if (chain.length > 0 && flip <= 2) {
            // The face appears only once flip is 2 or less, i.e. when the card is at least 16 px
            // wide, so a narrow card is drawn blank.
            int card = chain[chain.length - 1];
            int suit = card % 4;
            int color = (suit == 1 || suit == 2) ? 0xFFC0392B : 0xFF1A1A1A;
            centeredScaled(g, RANKS[card / 4], CARD_X + CARD_W / 2, CARD_Y + 13, 1.5f, color);
            centeredScaled(g, SUITS[suit], CARD_X + CARD_W / 2, CARD_Y + 27, 1.5f, color);
        } else if (chain.length == 0) {
            centeredScaled(g, "?", CARD_X + CARD_W / 2, CARD_Y + 19, 2f, GOLD);
        }

        // ranks of the previous cards in the chain, red for hearts and diamonds
        int start = Math.max(0, chain.length - 1 - 9);
        // Uses the same start index and 13 px step as the background strip, so each rank lands
        // centred on its mini card.
        for (int i = start; i < chain.length - 1; i++) {
            int c = chain[i];
            int col = (c % 4 == 1 || c % 4 == 2) ? 0xFFC0392B : 0xFF1A1A1A;
            String rk = RANKS[c / 4];
            int mx = 19 + (i - start) * 13;
            g.drawString(font, rk, mx + 6 - font.width(rk) / 2, 24, col, false);
        }
        // Until a second card exists the strip is empty, so a hint is written in its place.
        if (chain.length <= 1) {
            g.drawString(font, Component.translatable("gui.slots.hilo_chain_hint"), 20, 24, 0xFFCFE8D4, false);
        }

        // status line
        Component line;
        int lc;
        // Status picks the message; while playing, the last call picks both the text and its
        // colour.
        switch (status) {
            case "lost" -> { line = Component.translatable("gui.slots.hilo_wrong", wager); lc = RED; }
            case "cashed" -> { line = Component.translatable("gui.slots.cashed", mult(curMult), payout); lc = GREEN; }
            case "playing" -> {
                line = switch (last) {
                    case "correct" -> Component.translatable("gui.slots.hilo_correct", mult(curMult));
                    case "skip" -> Component.translatable("gui.slots.hilo_skipped");
                    case "push" -> Component.translatable("gui.slots.hilo_push");
                    default -> Component.translatable("gui.slots.hilo_call");
                };
                lc = switch (last) {
                    case "correct" -> GREEN;
                    case "skip" -> BLUE;
                    case "push" -> GOLD;
                    default -> 0xFFCFE8D4;
                };
            }
            default -> { line = Component.translatable("gui.slots.hilo_ready"); lc = 0xFFCFE8D4; }
        }
        centered(g, line, 84, 81, lc);

        // ---- right panel ----
        int tx = 163;
        int pcx = 191;

        g.drawString(font, Component.translatable("gui.slots.chain"), tx, 23, GOLD, false);
        // The big number is the live multiplier during play or after a cash-out; otherwise it
        // shows the return-to-player value.
        double shown = playing() || status.equals("cashed") ? curMult : rtp;
        centeredScaled(g, mult(shown), pcx, 39, 1.5f,
                status.equals("lost") ? RED : GREEN);
        centered(g, Component.translatable("gui.slots.correct_calls", correct), pcx, 50, DIM);

        g.drawString(font, Component.translatable("gui.slots.skips"), tx, 62, GOLD, false);
        // Outside a round the skip count is always shown as 2, not the cached value.
        g.drawString(font, Component.translatable("gui.slots.left", playing() ? skips : 2), tx, 73, WHITE, false);

        int ly = 92;
        // Rules are wrapped to 56 px and stacked on 9 px lines from y 92.
        for (FormattedCharSequence l : font.split(Component.translatable("gui.slots.hilo_rules"), 56)) {
            g.drawString(font, l, tx, ly, DIM, false);
            ly += 9;
        }

        // rtp is a fraction, so 0.96 is shown as 96.
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }

    private void drawCallLabel(GuiGraphics g, int bx, boolean higher, int rank, double rtp) {
        int cx = bx + BTN_W / 2;
        // The factor is read again here so the label colour agrees with the button's enabled
        // state.
        boolean enabled = playing() && HiLoMenu.factor(rank, higher) > 0;
        int col = !enabled ? 0xFF6A6A5A : higher ? GREEN : RED;
        centered(g, Component.translatable(higher ? "gui.slots.higher" : "gui.slots.lower"), cx, BTN_Y + 4, col);
        if (rank > 0) {
            double f = HiLoMenu.factor(rank, higher);
            if (f > 0) {
                centered(g, Component.literal("x" + String.format("%.2f", f)), cx, BTN_Y + 15, enabled ? WHITE : 0xFF6A6A5A);
                // Of 13 ranks, higher wins on the ranks above and lower on those below. E.g. rank
                // 5 gives 8/13 ≈ 62% for higher and 4/13 ≈ 31% for lower.
                int wins = higher ? 13 - rank : rank - 1;
                centered(g, Component.literal(Math.round(wins * 100 / 13.0) + "%"), cx, BTN_Y + 25, enabled ? 0xFFCFE8D4 : 0xFF6A6A5A);
            } else {
                // A call that cannot pay shows a dash instead of odds.
                centered(g, Component.literal("-"), cx, BTN_Y + 15, 0xFF6A6A5A);
            }
        } else {
            // Before any card, each button shows only its direction arrow.
            centered(g, Component.literal(higher ? "▲" : "▼"), cx, BTN_Y + 18, col);
        }
    }
}
