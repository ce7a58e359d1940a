/*
 * Checks the slot machine's reels in two ways. Exactly: the pair and triple chances scaled for a
 * given RTP must weight the multipliers to that RTP, with the total hit chance below 1, and held
 * at exactly 1 when an RTP of 5 would call for more. By simulation: a million seeded spins must
 * pay what their reels show and land pairs and triples at the scaled chances.
 */
package com.evvelio.game;

import static com.evvelio.HostTest.assertNear;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.game.Reels.Symbol;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/** The slot machine's three reels: chances scaled to the house edge, and spins that show what they pay. */
class ReelsTest {
    private static final double RTP = 0.9; // the default houseEdge, which spin() reads

    @Test
    void scaledChancesReturnTheRtpAndNeverHitMoreThanAlways() {
        for (double rtp : new double[] {0.05, RTP, 1.5}) {
            double ret = Reels.pairChance(rtp) * Reels.PAIR_MULTIPLIER, hit = Reels.pairChance(rtp);
            for (Symbol s : Symbol.values()) {
                ret += Reels.tripleChance(s, rtp) * s.triple;
                hit += Reels.tripleChance(s, rtp);
            }
            assertEquals(rtp, ret, 1e-12, "return at " + rtp);
            assertTrue(hit < 1, "hit chance at " + rtp);
        }
        // Far above the config's range the cap holds the hit chance at one.
        double hit = Reels.pairChance(5);
        for (Symbol s : Symbol.values()) hit += Reels.tripleChance(s, 5);
        assertEquals(1, hit, 1e-12);
    }

    @Test
    void spinsShowTheReelsTheyPayWithThePromisedChances() {
        RandomSource rng = RandomSource.create(7);
        int n = 1_000_000, pairs = 0;
        int[] triples = new int[Symbol.values().length];
        long paid = 0;
        for (int i = 0; i < n; i++) {
            Reels.Outcome o = Reels.spin(rng);
            int[] r = o.reels();
            // A triple pays its symbol's multiplier, and a match of only the first two reels pays
            // PAIR_MULTIPLIER. Anything else pays 0, including a match of only the last two reels.
            if (r[0] == r[1] && r[1] == r[2]) {
                assertEquals(Symbol.values()[r[0]].triple, o.multiplier());
                triples[r[0]]++;
            } else if (r[0] == r[1]) {
                assertEquals(Reels.PAIR_MULTIPLIER, o.multiplier());
                pairs++;
            } else {
                assertEquals(0, o.multiplier());
            }
            paid += o.multiplier();
        }
        for (Symbol s : Symbol.values()) assertNear(Reels.tripleChance(s, RTP), triples[s.ordinal()], n, s.name());
        assertNear(Reels.pairChance(RTP), pairs, n, "pair");
        assertEquals(RTP, (double) paid / n, 0.01);
    }
}
