/*
 * Client screen for draw poker, redrawn from the "state" messages the server sends: status, hand,
 * hold mask, final rank, current rank, wager and payout. The main button deals when no hand is
 * live and draws while one is; clicks on a card send a hold toggle for that index. Changed cards
 * start a staggered flip countdown that containerTick runs down, and a card shows its back until
 * its count reaches zero. The paytable lists hands 9 down to 1 with pays from PokerMenu.pay at the
 * current RTP and highlights the final or current hand.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.PokerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/** Draw poker: 5 flippable cards on red baize, 9-row paytable on the right. */
public class PokerScreen extends GameScreen<PokerMenu> {

    /**
     * Card code c is rank c / 4 and suit c % 4; ranks run from index 2 (two) to 14 (ace), so the
     * first two entries are blank.
     */
    private static final String[] RANKS = {"", "", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    /**
     * Suits 1 and 2, hearts and diamonds, are drawn in red.
     */
    private static final String[] SUITS = {"\u2660", "\u2665", "\u2666", "\u2663"};

    private static final int CARD_X = 19;
    private static final int CARD_Y = 36;
    private static final int CARD_W = 24;
    private static final int CARD_H = 33;
    private static final int GAP = 3;

    private String status = "idle";
    private int[] hand = new int[0];
    /**
     * Bit i set means card i is held; held cards are lifted 3 px and labelled.
     */
    private int holds;
    private int rank = -1;
    /**
     * now is the rank of the hand as it stands before the draw; rank is the final rank once the
     * status is "done".
     */
    private int now;
    private int wager, payout;
    private final int[] flip = new int[5];

    public PokerScreen(PokerMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    /**
     * A hand is live only when the status is "dealt" and the menu is still busy; this gates the
     * draw button, hold clicks and held labels.
     */
    private boolean dealt() { return status.equals("dealt") && menu.isBusy(); }

    @Override
    protected void containerTick() {
        super.containerTick();
        for (int i = 0; i < 5; i++) if (flip[i] > 0) flip[i]--;
    }

    @Override protected void onMainButton() { sendAction(dealt() ? PokerMenu.ACTION_DRAW : PokerMenu.ACTION_DEAL, 0); }
    @Override protected Component mainButtonLabel() { return Component.translatable(dealt() ? "gui.slots.draw" : "gui.slots.deal"); }
    /**
     * A live hand can always be drawn; a new deal needs an idle menu and credit.
     */
    @Override protected boolean mainButtonActive() { return dealt() || (!menu.isBusy() && !menu.creditStack().isEmpty()); }
    @Override protected boolean busy() { return menu.isBusy(); }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("state")) {
            String old = status;
            int[] oldHand = hand;
            status = nbt.getString("status");
            hand = nbt.getIntArray("hand");
            holds = nbt.getInt("holds");
            rank = nbt.getInt("rank");
            now = nbt.getInt("now");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
            for (int i = 0; i < 5 && i < hand.length; i++) {
                // A card flips if it changed, if there was no full previous hand, or on a new deal
                // after "done" even when the same card returns; card i waits 4 + 2i ticks, so the
                // last turns at 12.
                if (oldHand.length != 5 || oldHand[i] != hand[i] || (old.equals("done") && status.equals("dealt"))) {
                    flip[i] = 4 + i * 2;
                }
            }
            if (status.equals("done")) {
                if (payout > wager) {
                    // Rank 7 or higher gets the bigger fanfare; a payout above zero but not above
                    // the wager gets only the orb sound.
                    play(rank >= 7 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
                } else if (payout > 0) {
                    play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1f);
                } else {
                    play(SoundEvents.PIGLIN_ANGRY, 1f);
                }
            } else if (!old.equals("dealt")) {
                play(SoundEvents.BOOK_PAGE_TURN, 1.2f);
                play(SoundEvents.PIGLIN_AMBIENT, 1.2f);
            }
        }
    }

    private int cardX(int i) { return CARD_X + i * (CARD_W + GAP); }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (dealt() && button == 0 && !duel()) {
            for (int i = 0; i < 5; i++) {
                // The hit box runs 10 px below the card to take in the held label.
                if (isHovering(cardX(i), CARD_Y, CARD_W, CARD_H + 10, mx, my)) {
                    sendAction(PokerMenu.ACTION_HOLD, i);
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4,
                0xFFC9962E, 0xFF3A1414, 0xFF240C0C);

        for (int i = 0; i < 5; i++) {
            int cx = x + cardX(i);
            int cy = y + CARD_Y;
            boolean held = (holds & (1 << i)) != 0;

            if (hand.length == 5 && flip[i] <= 0) {
                Draw.card(g, cx, cy - (held ? 3 : 0), cx + CARD_W, cy + CARD_H - (held ? 3 : 0), 3,
                        held ? GOLD : 0xFF8C7F62, 0xFFF8F2E6, 0xFFE6DCC8);
            } else {
                Draw.card(g, cx, cy, cx + CARD_W, cy + CARD_H, 3,
                        0xFFC9962E, 0xFF5A1A1A, 0xFF3A0E0E);
                g.fill(cx + 5, cy + 6, cx + CARD_W - 5, cy + CARD_H - 6, 0x30FFC94A);
            }
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        double rtp = ClientSlots.rtp;
        final int cx0 = 84;
        if (hand.length == 5) {
            // Once the round is done the final rank names the hand; before that the live rank
            // does.
            int r = status.equals("done") ? rank : now;
            Component name = Component.translatable("gui.slots.poker." + PokerMenu.HANDS[r]);
            centered(g, name, cx0, 23, r > 0 ? GOLD : DIM);
        } else {
            centered(g, Component.translatable("gui.slots.poker_ready"), cx0, 23, DIM);
        }

        for (int i = 0; i < 5 && hand.length == 5; i++) {
            if (flip[i] <= 0) {
                boolean held = (holds & (1 << i)) != 0;
                int c = hand[i];
                int suit = c % 4;
                int col = (suit == 1 || suit == 2) ? 0xFFC0392B : 0xFF1A1A1A;
                int cy = CARD_Y - (held ? 3 : 0);
                g.drawString(font, RANKS[c / 4], cardX(i) + 3, cy + 3, col, false);
                centeredScaled(g, SUITS[suit], cardX(i) + CARD_W / 2, cy + 20, 1.5f, col);
                if (held && dealt()) {
                    // Mark held cards under the card.
                    centered(g, Component.translatable("gui.slots.held"),
                            cardX(i) + CARD_W / 2, 71, GOLD);
                }
            }
        }

        if (status.equals("done")) {
            Component r = payout > 0
                    ? Component.translatable("gui.slots.poker_paid", payout)
                    : Component.translatable("gui.slots.poker_lost", wager);
            // Green when the payout covers the wager, gold for a partial return, red for nothing
            // back.
            centered(g, r, cx0, 81, payout >= wager && payout > 0 ? GREEN : payout > 0 ? GOLD : RED);
        } else if (dealt()) {
            centered(g, Component.translatable("gui.slots.poker_hold"), cx0, 81, DIM);
        }

        // Paytable, with pays scaled to the current RTP.
        int tx = 162;
        int rx = 220;
        int pcx = 191;
        int hl = status.equals("done") ? rank : dealt() ? now : -1;
        for (int r = 9; r >= 1; r--) {
            // Rank 9 is drawn at y 22 and rank 1 at y 102, ten pixels per line.
            int ly = 22 + (9 - r) * 10;
            boolean on = r == hl;
            if (on) g.fill(160, ly - 1, 222, ly + 8, 0x40FFC94A);
            double m = PokerMenu.pay(r, rtp);
            String v = m >= 10 ? String.format("%.0fx", m) : String.format("%.1fx", m);
            small(g, Component.translatable("gui.slots.poker_short." + PokerMenu.HANDS[r]).getString(),
                    tx, ly, on ? GOLD : WHITE, false);
            small(g, v, rx, ly, on ? GOLD : r >= 8 ? GOLD : GREEN, true);
        }
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }

    private void small(GuiGraphics g, String s, int x, int y, int color, boolean right) {
        g.pose().pushPose();
        // Right alignment shifts left by the width scaled by 0.85, since the scale applies after
        // the translate.
        g.pose().translate(right ? x - font.width(s) * 0.85f : x, y, 0);
        g.pose().scale(0.85f, 0.85f, 1f);
        g.drawString(font, s, 0, 0, color, false);
        g.pose().popPose();
    }
}
