/*
 * Checks Odds.rtp against the static SlotsConfig.houseEdge, and that Odds.roundFair returns only
 * the floor or ceiling of a yield while averaging to it.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.core.SlotsConfig;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The house edge every game pays by, and the rounding of fractional payouts. */
class OddsTest {
    @AfterEach
    void restoreDefault() {
        // houseEdge is static and shared, so it is set back after each test.
        SlotsConfig.houseEdge = 0.9;
    }

    @Test
    void rtpIsTheConfiguredHouseEdgeClampedToTheConfigRange() {
        SlotsConfig.houseEdge = 0.9;
        assertEquals(0.9, Odds.rtp());
        SlotsConfig.houseEdge = 0.01;
        // Below the range the lower bound 0.05 is returned; above it, the upper bound 1.5.
        assertEquals(0.05, Odds.rtp());
        SlotsConfig.houseEdge = 2.0;
        assertEquals(1.5, Odds.rtp());
    }

    @Test
    void roundFairPaysTheFloorOrTheCeilingWithTheExactMean() {
        RandomSource rng = RandomSource.create(1);
        assertEquals(0, Odds.roundFair(0, rng));
        // A negative yield pays nothing.
        assertEquals(0, Odds.roundFair(-2.5, rng));
        int n = 200_000;
        long sum = 0;
        for (int i = 0; i < n; i++) {
            assertEquals(7, Odds.roundFair(7.0, rng)); // whole yields are never rounded up
            int k = Odds.roundFair(2.3, rng);
            assertTrue(k == 2 || k == 3, "2.3 rounded to " + k);
            sum += k;
        }
        // Over 200,000 draws the mean of 2s and 3s must lie within 0.005 of 2.3.
        assertEquals(2.3, (double) sum / n, 0.005);
    }
}
