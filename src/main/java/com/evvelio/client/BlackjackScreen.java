/*
 * Shows a blackjack table whose state is rebuilt in full from each "state" message the server
 * sends. The message replaces the dealer cards, the list of player hands with their results and
 * stakes, the active hand, the double and split permissions, the wager and the payout. Each tick
 * enables the four action buttons from that state, and button presses are sent back as menu
 * actions. The foreground draws the hands with totals from BlackjackMenu.total, in which face-down
 * cards are left out, and a side panel with payout factors derived from the RTP.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.BlackjackMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/**
 * Blackjack. The four action buttons are enabled by what is legal in the
 * current state.
 */
public class BlackjackScreen extends GameScreen<BlackjackMenu> {

    /**
     * Card codes map rank by card / 4 and suit by card % 4; negative codes are face-down cards.
     */
    static final String[] RANKS = {"?", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    static final String[] SUITS = {"\u2660", "\u2665", "\u2666", "\u2663"};

    private static final int CARD_W = 15;
    private static final int CARD_H = 20;
    /**
     * Horizontal step between overlapping cards of one hand.
     */
    private static final int STEP = 10;

    private StyledButton hit;
    private StyledButton stand;
    private StyledButton dbl;
    private StyledButton split;

    /**
     * Status text from the server; the code checks for "playing" and "done" and starts from
     * "idle".
     */
    private String status = "idle";
    private int[] dealer = new int[0];
    /**
     * hands, results and stakes are parallel lists indexed by hand number.
     */
    private final List<int[]> hands = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    private final List<Integer> stakes = new ArrayList<>();

    /**
     * Index into hands of the hand currently being played.
     */
    private int active;
    private int wager;
    private int payout;
    /**
     * Total number of cards in the previous state, used to play a page-turn only when cards were
     * added or removed.
     */
    private int cardsSeen;
    private boolean canDouble;
    private boolean canSplit;

    public BlackjackScreen(BlackjackMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        // Player action buttons down the right of the felt.
        final int px = x + PANEL_X1 + 3;
        hit = gameWidget(StyledButton.chip(px, y + 31, 29, 13,
                Component.translatable("gui.slots.hit"), GREEN, b -> sendAction(BlackjackMenu.ACTION_HIT, 0)));
        stand = gameWidget(StyledButton.chip(px + 31, y + 31, 29, 13,
                Component.translatable("gui.slots.stand"), RED, b -> sendAction(BlackjackMenu.ACTION_STAND, 0)));
        dbl = gameWidget(StyledButton.chip(px, y + 46, 29, 13,
                Component.translatable("gui.slots.double"), GOLD, b -> sendAction(BlackjackMenu.ACTION_DOUBLE, 0)));
        split = gameWidget(StyledButton.chip(px + 31, y + 46, 29, 13,
                Component.translatable("gui.slots.split"), BLUE, b -> sendAction(BlackjackMenu.ACTION_SPLIT, 0)));
    }

    private boolean playing() {
        // Both checks are needed: the status must read "playing" and the menu must still report a
        // round in progress.
        return status.equals("playing") && menu.isBusy();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        hit.active = playing();
        stand.active = playing();
        // Double and split follow the server's flags for the current state, on top of being in
        // play.
        dbl.active = playing() && canDouble;
        split.active = playing() && canSplit;
    }

    @Override
    protected void onMainButton() {
        sendAction(BlackjackMenu.ACTION_DEAL, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        return playing() ? Component.translatable("gui.slots.your_move") : Component.translatable("gui.slots.deal");
    }

    @Override
    protected boolean mainButtonActive() {
        // A new deal needs an idle table and a non-empty credit stack.
        return !playing() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("state")) {
            // The previous status is kept so a status change alone can also trigger the page-turn.
            String old = status;
            status = nbt.getString("status");
            dealer = nbt.getIntArray("dealer");
            // All three lists are cleared and refilled together so their indices stay aligned.
            hands.clear();
            results.clear();
            stakes.clear();
            // Each entry is one player hand.
            ListTag list = nbt.getList("hands", Tag.TAG_COMPOUND);
            // The count starts with the dealer cards, then adds every card of every hand.
            int cards = dealer.length;
            for (int i = 0; i < list.size(); i++) {
                CompoundTag h = list.getCompound(i);
                hands.add(h.getIntArray("cards"));
                results.add(h.getString("result"));
                stakes.add(h.getInt("stake"));
                cards += h.getIntArray("cards").length;
            }
            active = nbt.getInt("active");
            canDouble = nbt.getBoolean("canDouble");
            canSplit = nbt.getBoolean("canSplit");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");

            // Example: going from 3 to 4 cards, or from "playing" to "done" with no new card,
            // plays one page-turn.
            if (cards != cardsSeen || !old.equals(status)) {
                play(SoundEvents.BOOK_PAGE_TURN, 1.3f);
            }
            cardsSeen = cards;

            // The result sound plays for every state message whose status is "done".
            if (status.equals("done")) {
                if (payout > wager) {
                    play(results.contains("blackjack") ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
                } else if (payout == wager) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 0.8f);
                } else {
                    play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f);
                }
            }
        }
    }

    static List<Integer> asList(int[] a) {
        List<Integer> l = new ArrayList<>();
        // Negative codes are dropped, so totals count only face-up cards.
        for (int c : a) if (c >= 0) l.add(c);
        return l;
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF1C4A2E, 0xFF12301E);
    }

    /** A negative card is drawn face down. */
    void drawCard(GuiGraphics g, int cx, int cy, int card) {
        // Face-down cards get a red back with four faint stripes and no rank or suit.
        if (card < 0) {
            Draw.card(g, cx, cy, cx + CARD_W, cy + CARD_H, 2, 0xFFF4EFE4, 0xFF8A2A2A, 0xFF5A1A1A);
            // Striped back.
            for (int i = 0; i < 4; i++) {
                g.fill(cx + 3, cy + 4 + i * 4, cx + CARD_W - 3, cy + 5 + i * 4, 0x40FFFFFF);
            }
            return;
        }
        Draw.card(g, cx, cy, cx + CARD_W, cy + CARD_H, 2, 0xFF8C7F62, 0xFFF8F2E6, 0xFFE6DCC8);
        int suit = card % 4;
        int col = (suit == 1 || suit == 2) ? 0xFFC0392B : 0xFF1A1A1A;
        String r = RANKS[card / 4];
        // Small rank top-left, suit bottom-right.
        g.pose().pushPose();
        g.pose().translate(cx + 2, cy + 2, 0);
        g.pose().scale(0.75f, 0.75f, 1.0f);
        g.drawString(font, r, 0, 0, col, false);
        g.pose().popPose();
        g.drawString(font, SUITS[suit], cx + CARD_W - 9, cy + CARD_H - 10, col, false);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        List<Integer> d = asList(dealer);
        // Until the round is done the dealer total carries a "+", because hidden cards are left
        // out; e.g. one face-up card and one negative code shows that card's total followed by
        // "+". An empty dealer shows no total.
        String dealerTotal = dealer.length == 0 ? "" : (status.equals("done")
                ? String.valueOf(BlackjackMenu.total(d)) : BlackjackMenu.total(d) + "+");
        g.drawString(font, Component.translatable("gui.slots.dealer", dealerTotal), 19, 22, 0xFFCFE8D4, false);
        for (int i = 0; i < dealer.length; i++) {
            drawCard(g, 19 + i * STEP, 31, dealer[i]);
        }

        if (hands.isEmpty()) {
            centered(g, Component.translatable("gui.slots.bj_ready"), 84, 64, 0xFFCFE8D4);
        }

        // One column per hand; splits sit side by side.
        int handW = hands.size() > 1 ? 68 : 136;
        for (int h = 0; h < hands.size(); h++) {
            int hx = 19 + h * handW;
            List<Integer> cards = asList(hands.get(h));
            int total = BlackjackMenu.total(cards);
            String res = results.get(h);
            Component label;
            int color;
            // Results replace the running total only once the round is done and the hand has a
            // non-empty result string.
            if (status.equals("done") && !res.isEmpty()) {
                label = Component.translatable("gui.slots.bj_result." + res, total);
                color = res.equals("win") || res.equals("blackjack") ? GREEN
                        : res.equals("push") ? GOLD : RED;
            } else {
                label = Component.translatable("gui.slots.you_total", total);
                // While playing, the hand whose turn it is is drawn in gold.
                color = playing() && h == active ? GOLD : WHITE;
            }
            g.drawString(font, label, hx, 56, color, false);
            for (int i = 0; i < cards.size(); i++) {
                drawCard(g, hx + i * (hands.size() > 1 ? 9 : STEP), 66, cards.get(i));
            }
            // The gold underline marks the active hand only when there are several hands to choose
            // between.
            if (playing() && h == active && hands.size() > 1) {
                g.fill(hx, 88, hx + 40, 89, GOLD);
            }
        }

        // House rules and the factors they buy.
        final int tx = 163;
        final int pcx = 191;
        final int rx = 219;
        double rtp = ClientSlots.rtp;
        // Both payout rows come from one profit factor: a win pays 1 + f and a blackjack 1 + 1.5
        // f.
        double f = BlackjackMenu.profitFactor(rtp);
        g.drawString(font, Component.translatable("gui.slots.actions"), tx, 22, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.house_rules"), tx, 64, GOLD, false);
        row(g, Component.translatable("gui.slots.bj_win"), mult(1 + f), 75, GREEN);
        row(g, Component.translatable("gui.slots.bj_bj"), mult(1 + 1.5 * f), 85, GOLD);
        g.drawString(font, Component.translatable("gui.slots.bj_rule1"), tx, 96, DIM, false);
        g.drawString(font, Component.translatable("gui.slots.bj_rule2"), tx, 106, DIM, false);

        if (status.equals("done")) {
            int net = payout - wager;
            // Example: payout 0 on a wager of 10 shows "-10" in red; a positive net gets a leading
            // "+".
            String n = (net > 0 ? "+" : "") + net;
            g.drawString(font, Component.translatable("gui.slots.last"), tx, 117, DIM, false);
            g.drawString(font, n, rx - font.width(n), 117,
                    net > 0 ? GREEN : net == 0 ? GOLD : RED, false);
        }

        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100.0)), pcx, 129, DIM);
    }

    /**
     * Label on the left and value right-aligned to the same columns as tx and rx in
     * drawGameForeground.
     */
    private void row(GuiGraphics g, Component label, String value, int y, int color) {
        g.drawString(font, label, 163, y, DIM, false);
        g.drawString(font, value, 219 - font.width(value), y, color, false);
    }
}
