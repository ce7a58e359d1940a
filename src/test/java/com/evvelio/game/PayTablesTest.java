/*
 * Checks that each one-shot game's pay table returns the RTP. Each multiplier is weighted by the
 * exact chance of its outcome, and the weighted multipliers must sum to the RTP, mostly within
 * 1e-12. Scratch maps and loot crates also draw their results, so seeded RandomSource runs check
 * that the drawn shares match the chances the prices assume. The RTP is 0.9, and some tests also
 * try a lower one.
 */
package com.evvelio.game;

import static com.evvelio.HostTest.assertNear;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** The fixed pay tables of the one-shot handheld games: each returns the RTP over its own odds. */
class PayTablesTest {
    private static final double RTP = 0.9;

    @Test
    void kenoHitChancesAreHypergeometric() {
        // One pick hits with chance 0.25, and two picks both hit with C(10,2) / C(40,2), so the
        // chances treat the draw as 10 numbers out of 40.
        assertEquals(0.25, KenoMenu.hitChance(1, 1), 1e-12);
        assertEquals(45.0 / 780, KenoMenu.hitChance(2, 2), 1e-12); // C(10,2) / C(40,2)
        assertEquals(1 / 847_660_528.0, KenoMenu.hitChance(10, 10), 1e-20); // 1 / C(40,10)
        // For every pick count, the chances of 0 through n hits must sum to 1.
        for (int n = 1; n <= KenoMenu.MAX_PICKS; n++) {
            double sum = 0;
            for (int h = 0; h <= n; h++) sum += KenoMenu.hitChance(n, h);
            assertEquals(1, sum, 1e-12, n + " picks");
        }
    }

    @Test
    void kenoPaytableReturnsTheRtpForEveryNumberOfPicks() {
        // With zero picks, the table has a single entry, which pays 0.
        assertArrayEquals(new double[1], KenoMenu.paytable(0, RTP));
        for (int n = 1; n <= KenoMenu.MAX_PICKS; n++) {
            double[] pay = KenoMenu.paytable(n, RTP);
            assertEquals(n + 1, pay.length);
            // Hit counts below minHits pay 0, and every later entry pays more than 0 and at most
            // CAP. Pay times hitChance, summed over all hit counts, must equal the RTP.
            int first = KenoMenu.minHits(n);
            double ret = 0;
            for (int h = 0; h <= n; h++) {
                if (h < first) assertEquals(0, pay[h], n + " picks, " + h + " hits");
                else assertTrue(pay[h] > 0 && pay[h] <= KenoMenu.CAP, n + " picks, " + h + " hits: " + pay[h]);
                ret += pay[h] * KenoMenu.hitChance(n, h);
            }
            assertEquals(RTP, ret, 1e-9, n + " picks");
        }
        // Half the picks (rounded up) must hit before anything pays; ten of ten is capped.
        assertEquals(1, KenoMenu.minHits(1));
        assertEquals(1, KenoMenu.minHits(2));
        assertEquals(2, KenoMenu.minHits(3));
        assertEquals(5, KenoMenu.minHits(10));
        // Checked with no tolerance: ten of ten must be exactly CAP, and the total return must
        // still equal the RTP.
        assertEquals(KenoMenu.CAP, KenoMenu.paytable(10, RTP)[10]);
    }

    @Test
    void everyFortuneWheelAveragesTheRtp() {
        // Each wheel has SEGMENTS equally likely segments, so its return is the plain mean of its
        // payouts.
        for (int risk = 0; risk < WheelMenu.WHEELS.length; risk++) {
            assertEquals(WheelMenu.SEGMENTS, WheelMenu.WHEELS[risk].length);
            double sum = 0;
            for (int s = 0; s < WheelMenu.SEGMENTS; s++) sum += WheelMenu.payout(risk, s, RTP);
            assertEquals(RTP, sum / WheelMenu.SEGMENTS, 1e-12, "risk " + risk);
        }
    }

    @Test
    void boneDiceWinsOnExactlyTheTargetsShareOfRollsAndPaysItsInverse() {
        // Counting wins over all 10,000 rolls gives the exact win share. chance must equal that
        // share, and payout times the share must give the RTP. For example, a share of 0.5 needs a
        // payout of 1.8 at an RTP of 0.9.
        for (int target = 2; target <= 98; target++) {
            for (boolean over : new boolean[] {true, false}) {
                int wins = 0;
                for (int roll = 0; roll < 10_000; roll++) if (DiceMenu.wins(roll, target, over)) wins++;
                assertEquals(DiceMenu.chance(target, over), wins / 10_000.0, 1e-12, target + (over ? " over" : " under"));
                assertEquals(RTP, DiceMenu.payout(target, over, RTP) * wins / 10_000.0, 1e-12);
            }
        }
    }

    @Test
    void shellGamePaysTheCupCountTimesTheRtp() {
        // One winning cup among n means the payout is n times the RTP: 2.7 with 3 cups and 4.5
        // with 5.
        for (int cups : new int[] {3, 5}) assertEquals(RTP, ShellMenu.payout(cups, RTP) / cups, 1e-12);
    }

    @Test
    void villagerShowdownReturnsTheRtpOverItsThreeEqualOutcomes() {
        // outcome must be antisymmetric, and each of the three choices must beat exactly one
        // choice and lose to exactly one. That makes win, draw and loss one third each, so the
        // return is (win multiplier + tie return) / 3.
        for (int a = 0; a < 3; a++) {
            int beats = 0, loses = 0;
            for (int b = 0; b < 3; b++) {
                assertEquals(-RpsMenu.outcome(b, a), RpsMenu.outcome(a, b));
                if (RpsMenu.outcome(a, b) > 0) beats++;
                if (RpsMenu.outcome(a, b) < 0) loses++;
            }
            assertEquals(1, beats, RpsMenu.NAMES[a]);
            assertEquals(1, loses, RpsMenu.NAMES[a]);
        }
        // Shield beats sword, which fixes the direction of the cycle.
        assertEquals(1, RpsMenu.outcome(RpsMenu.SHIELD, RpsMenu.SWORD));
        for (double rtp : new double[] {0.4, RTP}) { // a draw refunds from 0.5 up
            // At an RTP of 0.9, the win multiplier and the tie return must sum to 2.7; at 0.4,
            // they must sum to 1.2.
            assertEquals(rtp, (RpsMenu.winMultiplier(rtp) + RpsMenu.tieReturn(rtp)) / 3, 1e-12, "rtp " + rtp);
        }
    }

    @Test
    void hoglinBaccaratBetsReturnTheRtpOverTheCoupChances() {
        // The three coup chances must sum to 1 within 1e-8.
        assertEquals(1, BaccaratMenu.P_PIGLIN + BaccaratMenu.P_HOGLIN + BaccaratMenu.P_TIE, 1e-8);
        for (double rtp : new double[] {0.1, RTP}) {
            // When pushOnTie holds, a tie refunds the piglin and hoglin bets, which adds P_TIE to
            // their return. The tie bet is priced on P_TIE alone.
            double push = BaccaratMenu.pushOnTie(rtp) ? BaccaratMenu.P_TIE : 0;
            assertEquals(rtp, BaccaratMenu.multiplier(BaccaratMenu.PIGLIN, rtp) * BaccaratMenu.P_PIGLIN + push, 1e-9);
            assertEquals(rtp, BaccaratMenu.multiplier(BaccaratMenu.HOGLIN, rtp) * BaccaratMenu.P_HOGLIN + push, 1e-9);
            assertEquals(rtp, BaccaratMenu.multiplier(BaccaratMenu.TIE, rtp) * BaccaratMenu.P_TIE, 1e-9);
        }
    }

    @Test
    void scratchMapPrizesReturnTheRtpAndShowOnlyTheirOwnTriple() {
        double ret = 0;
        for (int s = 0; s < ScratchMenu.SYMBOLS; s++) ret += ScratchMenu.multiplier(s, RTP) * ScratchMenu.CHANCE[s] / 10_000.0;
        assertEquals(RTP, ret, 1e-12);
        RandomSource rng = RandomSource.create(13);
        // A prize of -1 is a losing ticket, so no symbol may then appear three times. On a winning
        // ticket, the prize symbol appears exactly three times and every other symbol at most
        // twice.
        for (int prize = -1; prize < ScratchMenu.SYMBOLS; prize++) {
            for (int i = 0; i < 100; i++) {
                int[] cells = ScratchMenu.layout(prize, rng);
                assertEquals(ScratchMenu.CELLS, cells.length);
                for (int s = 0; s < ScratchMenu.SYMBOLS; s++) {
                    int sym = s;
                    long seen = Arrays.stream(cells).filter(c -> c == sym).count();
                    assertTrue(s == prize ? seen == 3 : seen <= 2, "prize " + prize + ": " + Arrays.toString(cells));
                }
            }
        }
        // Prizes come up with their chances out of 10000 tickets.
        int n = 200_000;
        // drawPrize's result is shifted by one: slot 0 counts losing tickets (-1) and slot s + 1
        // counts symbol s.
        int[] won = new int[ScratchMenu.SYMBOLS + 1];
        for (int i = 0; i < n; i++) won[ScratchMenu.drawPrize(rng) + 1]++;
        for (int s = 0; s < ScratchMenu.SYMBOLS; s++) assertNear(ScratchMenu.CHANCE[s] / 10_000.0, won[s + 1], n, "symbol " + s);
    }

    @Test
    void luckyCastTiersReturnTheRtpForEveryBait() {
        for (int bait = 0; bait < FishMenu.CHANCE.length; bait++) {
            // Each bait's four tier chances are counted out of 1000 and must sum to exactly 1000.
            assertEquals(1000, Arrays.stream(FishMenu.CHANCE[bait]).sum(), "bait " + bait);
            double ret = 0;
            for (int tier = 0; tier < 4; tier++) ret += FishMenu.multiplier(bait, tier, RTP) * FishMenu.CHANCE[bait][tier] / 1000.0;
            assertEquals(RTP, ret, 1e-12, "bait " + bait);
        }
    }

    @Test
    void lootCrateTiersAverageOneTimesTheirDrawWeights() {
        RandomSource rng = RandomSource.create(17);
        // Unlike the other tables, loot tiers must average exactly 1 under their weights. Draws
        // from rollIndex must come up at weight / total.
        for (int t = 0; t < 3; t++) {
            double[] mult = LootMenu.table(t);
            int[] w = LootMenu.weights(t);
            assertEquals(mult.length, w.length);
            double e = 0, total = Arrays.stream(w).sum();
            for (int i = 0; i < w.length; i++) e += mult[i] * w[i] / total;
            assertEquals(1, e, 1e-12, "tier " + t);
            int n = 100_000;
            int[] drawn = new int[w.length];
            for (int i = 0; i < n; i++) drawn[LootMenu.rollIndex(t, rng)]++;
            for (int i = 0; i < w.length; i++) assertNear(w[i] / total, drawn[i], n, "tier " + t + " index " + i);
        }
    }

    @Test
    void tradersDealBoxesAverageOneSoTheFirstOfferIsTheRtp() {
        int[] boxes = new int[DealMenu.BOXES];
        for (int b = 0; b < boxes.length; b++) boxes[b] = b;
        // All BOXES boxes are passed by index with 0 as the second argument, and the offer must
        // then equal the RTP.
        assertEquals(RTP, DealMenu.offer(boxes, 0, RTP), 1e-12);
    }

    @Test
    void redstoneDropSlotsReturnTheRtpOverTheBinomialLanding() {
        // chances(rows) must be the landing distribution of a fair left/right bounce per row. It
        // has rows + 1 slots summing to 1 and edges at 0.5^rows; with 8 rows the middle is C(8,4)
        // / 256 = 70/256.
        for (int rows = PlinkoMenu.MIN_ROWS; rows <= PlinkoMenu.MAX_ROWS; rows++) {
            double[] p = PlinkoMenu.chances(rows);
            assertEquals(rows + 1, p.length);
            assertEquals(1, Arrays.stream(p).sum(), 1e-12);
            assertEquals(Math.pow(0.5, rows), p[0], 1e-15);
            // For each of the three risks, the multipliers must be mirror-symmetric, return the
            // RTP and pay more at the edge than in the middle.
            for (int risk = 0; risk < 3; risk++) {
                double[] m = PlinkoMenu.multipliers(rows, risk, RTP);
                double ret = 0;
                for (int k = 0; k <= rows; k++) {
                    ret += p[k] * m[k];
                    assertEquals(m[k], m[rows - k], 1e-12, "symmetric");
                }
                assertEquals(RTP, ret, 1e-12, rows + " rows, risk " + risk);
                assertTrue(m[0] > m[rows / 2], "edges pay more than the middle");
            }
        }
        assertEquals(70 / 256.0, PlinkoMenu.chances(8)[4], 1e-15);
    }

    @Test
    void pigDerbyPaysTheRtpOverThePigsChance() {
        // A chance of 2500 must be priced at 4 × RTP = 3.6.
        assertEquals(RTP * 4, PigMenu.odds(2500, RTP), 1e-12);
    }
}
