/*
 * Runs a five-card draw poker table. A deal takes the wager and deals five cards from a fresh
 * 52-card deck, hold actions toggle bits in a mask, and a draw replaces the unheld cards, ranks
 * the hand with evaluate and pays the wager times the scaled multiplier. The dealt flag gates this
 * order, so holds and the draw only work between a deal and its finish. Deck, hand, holds and
 * wager stay in fields between calls, and sendState pushes them to the player after each step.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PokerMenu extends GameMenu {

    public static final int ACTION_DEAL = 1;
    public static final int ACTION_HOLD = 2;
    public static final int ACTION_DRAW = 3;

    /**
     * Indexed by evaluate's result, 0 to 9, in the same order as BASE_PAY.
     */
    public static final String[] HANDS = {"nothing", "jacks", "two_pair", "three",
            "straight", "flush", "full_house", "four", "straight_flush", "royal"};

    /** Payout per unit staked at 99.544% return. */
    public static final int[] BASE_PAY = {0, 1, 2, 3, 4, 6, 9, 25, 50, 800};

    /** Default return for BASE_PAY. */
    public static final double BASE_RETURN = 0.99544;

    private final List<Integer> deck = new ArrayList<>();
    private final int[] hand = new int[5];
    private int holds;
    private boolean dealt;
    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;

    public PokerMenu(int containerId, Inventory inv) {
        super(Slots.POKER_MENU.get(), "piglin_poker", containerId, inv, 0);
    }

    /** Multiplier on the wager: BASE_PAY[hand] * rtp / BASE_RETURN. */
    public static double pay(int handRank, double rtp) {
        // At rtp equal to BASE_RETURN this is BASE_PAY itself; at rtp 0.95 a full house (rank 6)
        // pays 9 * 0.95 / 0.99544, about 8.59 per unit.
        return BASE_PAY[handRank] * rtp / BASE_RETURN;
    }

    /** Card encoding: rank * 4 + suit, ranks 2..14 (14 = ace). */
    public static int evaluate(int[] c) {
        // Codes run from 8 (a two of suit 0) to 59 (an ace of suit 3): rank is c / 4 and suit is c
        // % 4, so 59 splits into rank 14 and suit 3.
        int[] r = new int[5];
        boolean flush = true;
        for (int i = 0; i < 5; i++) {
            r[i] = c[i] / 4;
            if (c[i] % 4 != c[0] % 4) flush = false;
        }
        Arrays.sort(r);
        boolean straight = true;
        for (int i = 1; i < 5; i++) if (r[i] != r[0] + i) straight = false;
        // The ace-low straight sorts to 2,3,4,5,14 and fails the consecutive test above, so it is
        // caught separately.
        boolean wheel = r[0] == 2 && r[1] == 3 && r[2] == 4 && r[3] == 5 && r[4] == 14;
        if (wheel) straight = true;

        int[] cnt = new int[15];
        for (int x : r) cnt[x]++;
        int pairs = 0, three = 0, four = 0, highPair = 0;
        for (int v = 2; v <= 14; v++) {
            // Only pairs of jacks (11) or better count toward highPair.
            if (cnt[v] == 2) { pairs++; if (v >= 11) highPair++; }
            if (cnt[v] == 3) three++;
            if (cnt[v] == 4) four++;
        }
        // A straight flush whose lowest card is a ten runs ten to ace and ranks 9; the ace-low
        // straight flush sorts with a 2 first and ranks 8.
        if (straight && flush) return r[0] == 10 ? 9 : 8;
        if (four > 0) return 7;
        // Checks run from best to worst, so a hand that fits several patterns takes the higher
        // rank; two pair that includes kings returns 2 before the jacks-or-better test is reached.
        if (three > 0 && pairs > 0) return 6;
        if (flush) return 5;
        if (straight) return 4;
        if (three > 0) return 3;
        if (pairs == 2) return 2;
        if (highPair > 0) return 1;
        return 0;
    }

    static void newDeck(List<Integer> deck) {
        // Adds 52 distinct codes, ranks 2 to 14 times four suits.
        deck.clear();
        for (int v = 2; v <= 14; v++)
            for (int c = 0; c < 4; c++) deck.add(v * 4 + c);
    }

    static int draw(List<Integer> deck, RandomSource rng) {
        // Removes the chosen card, so no card repeats until newDeck refills the list.
        return deck.remove(rng.nextInt(deck.size()));
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_DEAL -> {
                // A second deal while a hand is open is ignored.
                if (dealt) return;
                ItemStack taken = takeWager(sp);
                if (taken == null) return;
                // One item records the stake type; the stake count is kept separately in wager.
                wagerItem = taken.copyWithCount(1);
                wager = taken.getCount();
                newDeck(deck);
                for (int i = 0; i < 5; i++) hand[i] = draw(deck, sp.getRandom());
                holds = 0;
                dealt = true;
                setBusy(true);
                broadcastChanges();
                // Rank -1 marks a hand that is still in progress.
                sendState(sp, "dealt", 0, -1);
            }
            case ACTION_HOLD -> {
                if (!dealt || arg < 0 || arg > 4) return;
                // holds is a five-bit mask: arg 2 toggles the bit with value 4, and holding the
                // same card again releases it.
                holds ^= 1 << arg;
                sendState(sp, "dealt", 0, -1);
            }
            case ACTION_DRAW -> {
                if (dealt) finish(sp);
            }
        }
    }

    private void finish(Player p) {
        // Replacements come from the 47 cards left after the deal, so they never duplicate a card
        // already dealt.
        for (int i = 0; i < 5; i++)
            if ((holds & (1 << i)) == 0) hand[i] = draw(deck, p.getRandom());
        int rank = evaluate(hand);
        double mult = pay(rank, Odds.rtp());
        int payout = Odds.roundFair(wager * mult, p.getRandom());
        dealt = false;
        setBusy(false);
        pay(p, wagerItem, payout);
        announceBigWin(p, "item.slots.piglin_poker", mult, payout, wagerItem);
        if (p instanceof ServerPlayer sp) sendState(sp, "done", payout, rank);
        wagerItem = ItemStack.EMPTY;
    }

    /** Pushes the table state to just this player. {@code now} is the rank
     *  of the hand as it currently stands. */
    private void sendState(ServerPlayer sp, String status, int payout, int rank) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "state");
        nbt.putString("status", status);
        nbt.putIntArray("hand", hand.clone());
        nbt.putInt("holds", holds);
        nbt.putInt("rank", rank);
        nbt.putInt("now", evaluate(hand));
        nbt.putInt("wager", wager);
        nbt.putInt("payout", payout);
        sendGame(sp, nbt);
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
    }

    @Override
    protected void finishNow(Player p) {
        // Closing during a hand still draws and pays, using whatever holds are set.
        if (dealt) finish(p);
    }
}
