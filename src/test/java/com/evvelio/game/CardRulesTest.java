/*
 * Checks the card logic behind three games' payouts, with every card an int of rank * 4 + suit.
 * The poker evaluator is run over every five-card hand and compared with known counts. Twenty-one
 * totals, dealer play and settlement are checked on fixed hands. A million seeded baccarat coups
 * are compared with the chances the bets are priced on.
 */
package com.evvelio.game;

import static com.evvelio.HostTest.assertNear;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** The card rules the payouts of piglin poker, twenty-one and hoglin baccarat rest on. */
class CardRulesTest {
    @Test
    void pokerRanksEveryFiveCardHandOfTheDeckAsTheStandardCounts() {
        // Royal … nothing: the standard counts over all C(52,5) hands, pairs below jacks as nothing.
        long[] expected = {0, 337_920, 123_552, 54_912, 10_200, 5_108, 3_744, 624, 36, 4};
        // Slot 0 is filled last as the remainder: the other nine counts sum to 536,100, which
        // leaves 2,062,860 hands, the 1,302,540 high-card hands plus the 760,320 pairs of tens or
        // lower.
        expected[0] = 2_598_960 - Arrays.stream(expected).sum();
        // Sized from HANDS, so assertArrayEquals also fails if the evaluator's list of hands is
        // not these ten.
        long[] seen = new long[PokerMenu.HANDS.length];
        int[] hand = new int[5];
        // Each index starts above the one before, so each of the C(52,5) card sets is visited
        // exactly once, with its codes in increasing order.
        for (int a = 0; a < 52; a++)
            for (int b = a + 1; b < 52; b++)
                for (int c = b + 1; c < 52; c++)
                    for (int d = c + 1; d < 52; d++)
                        for (int e = d + 1; e < 52; e++) {
                            hand[0] = 8 + a; // codes 8..59: rank * 4 + suit, ranks 2..14
                            hand[1] = 8 + b;
                            hand[2] = 8 + c;
                            hand[3] = 8 + d;
                            hand[4] = 8 + e;
                            seen[PokerMenu.evaluate(hand)]++;
                        }
        assertArrayEquals(expected, seen);
        // The ace-low straight flush is no royal.
        assertEquals(8, PokerMenu.evaluate(new int[] {14 * 4, 2 * 4, 3 * 4, 4 * 4, 5 * 4}));
        // With BASE_RETURN as the return, pay must give back each entry of BASE_PAY within 1e-9.
        for (int r = 0; r < PokerMenu.BASE_PAY.length; r++)
            assertEquals(PokerMenu.BASE_PAY[r], PokerMenu.pay(r, PokerMenu.BASE_RETURN), 1e-9);
    }

    /**
     * Builds suit-0 cards from bare ranks. The twenty-one tests use 1 for an ace and 10 to 13 for
     * tens and faces, as the totals show.
     */
    private static List<Integer> cards(int... ranks) {
        List<Integer> out = new ArrayList<>();
        for (int r : ranks) out.add(r * 4);
        return out;
    }

    @Test
    void twentyOneCountsOneAceAsElevenWhenItFits() {
        assertEquals(21, BlackjackMenu.total(cards(1, 13)));
        assertEquals(12, BlackjackMenu.total(cards(1, 6, 5)));
        // Only one ace may count 11: two aces make 11 + 1 = 12, and adding a 9 gives 11 + 1 + 9 =
        // 21.
        assertEquals(12, BlackjackMenu.total(cards(1, 1)));
        assertEquals(21, BlackjackMenu.total(cards(1, 1, 9)));
        assertEquals(20, BlackjackMenu.total(cards(12, 11)));
        // Ace and 6 is a soft 17, but a 10 forces the ace down to 1, leaving a hard 17. Only a
        // two-card 21 counts as blackjack.
        assertTrue(BlackjackMenu.soft(cards(1, 6)));
        assertFalse(BlackjackMenu.soft(cards(1, 6, 10)));
        assertTrue(BlackjackMenu.blackjack(cards(1, 10)));
        assertFalse(BlackjackMenu.blackjack(cards(1, 5, 5)));
    }

    @Test
    void twentyOneDealerStandsOnEverySeventeen() {
        RandomSource rng = RandomSource.create(19);
        List<Integer> shoe = new ArrayList<>();
        BlackjackMenu.fillShoe(shoe);
        assertEquals(6 * 52, shoe.size());
        List<Integer> soft17 = cards(1, 6);
        // The dealer must take no card on a soft 17, so the hand stays at two cards.
        BlackjackMenu.playDealer(soft17, shoe, rng);
        assertEquals(2, soft17.size());
        for (int i = 0; i < 200; i++) {
            List<Integer> dealer = cards(10, 6);
            BlackjackMenu.playDealer(dealer, shoe, rng);
            int total = BlackjackMenu.total(dealer);
            assertTrue(total >= 17);
            // The hand starts at a hard 16, so at least one card is drawn. Removing the last card
            // drawn must leave a total under 17, which proves the dealer stopped as soon as it
            // reached 17.
            assertTrue(BlackjackMenu.total(dealer.subList(0, dealer.size() - 1)) < 17, "drew past 17: " + dealer);
            BlackjackMenu.fillShoe(shoe);
        }
    }

    @Test
    void twentyOneSettlesEachHandAgainstTheDealer() {
        RandomSource rng = RandomSource.create(23);
        double fair = 0.996; // the RTP at which a win pays even money
        assertEquals(1, BlackjackMenu.profitFactor(fair), 1e-12);
        assertEquals(0.1, BlackjackMenu.profitFactor(0.05), 1e-12);
        Object[][] cases = {
                // player, dealer, split, result, payout on a stake of 10
                {cards(1, 13), cards(10, 10), false, "blackjack", 25},
                {cards(1, 13), cards(10, 10), true, "win", 20}, // 21 on a split hand is no blackjack
                {cards(1, 13), cards(1, 12), false, "push", 10},
                {cards(10, 10), cards(1, 12), false, "lose", 0},
                {cards(10, 6, 9), cards(10, 6, 8), false, "bust", 0},
                {cards(10, 8), cards(10, 6, 8), false, "win", 20},
                {cards(10, 8), cards(9, 9), false, "push", 10},
                {cards(10, 7), cards(9, 9), false, "lose", 0},
        };
        // At the fair RTP, settling a stake of 10 returns 25 for a natural, 20 for a win and 10
        // for a push. A player who busts gets 0 even when the dealer also busts.
        for (Object[] c : cases) {
            BlackjackMenu.Hand h = new BlackjackMenu.Hand();
            @SuppressWarnings("unchecked") List<Integer> player = (List<Integer>) c[0];
            h.cards.addAll(player);
            h.stake = 10;
            @SuppressWarnings("unchecked") List<Integer> dealer = (List<Integer>) c[1];
            int paid = BlackjackMenu.settle(h, dealer, (Boolean) c[2], fair, rng);
            assertEquals(c[3], h.result, player + " vs " + dealer);
            assertEquals(c[4], paid, player + " vs " + dealer);
        }
    }

    @Test
    void baccaratCoupsComeOutWithTheChancesThatPriceTheBets() {
        RandomSource rng = RandomSource.create(29);
        int n = 1_000_000;
        int[] won = new int[3];
        for (int i = 0; i < n; i++) {
            List<Integer> player = new ArrayList<>(), banker = new ArrayList<>();
            int w = BaccaratMenu.coup(rng, player, banker);
            int p = BaccaratMenu.points(player), b = BaccaratMenu.points(banker);
            // coup's winner index must agree with the points: 0 when the player leads, 1 when the
            // banker leads, 2 on a tie. That index also counts the result.
            assertEquals(p > b ? 0 : b > p ? 1 : 2, w);
            won[w]++;
        }
        // Listed in coup's own result order: index 0 is priced as the piglin bet and index 1 as
        // the hoglin bet.
        double[] chance = {BaccaratMenu.P_PIGLIN, BaccaratMenu.P_HOGLIN, BaccaratMenu.P_TIE};
        for (int s = 0; s < 3; s++)
            assertNear(chance[s], won[s], n, "side " + s);
    }
}
