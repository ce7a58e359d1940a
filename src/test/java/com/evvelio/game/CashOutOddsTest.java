package com.evvelio.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;

/**
 * The games that climb until the player cashes out (minefield, nether tower, hi-lo, crash rocket,
 * duel coin): at every step the multiplier times the chance of having survived to it is the RTP.
 */
class CashOutOddsTest {
    private static final double RTP = 0.9;

    @Test
    void minefieldMultiplierReturnsTheRtpAfterEveryPick() {
        for (int mines = 1; mines <= 24; mines++) {
            assertEquals(RTP, MinesMenu.multiplier(mines, 0, RTP), 1e-12);
            for (int picks = 1; picks <= MinesMenu.TILES - mines; picks++) {
                // Surviving `picks` reveals: all of them among the 25 - mines safe tiles.
                double survive = choose(MinesMenu.TILES - mines, picks) / choose(MinesMenu.TILES, picks);
                assertEquals(RTP, survive * MinesMenu.multiplier(mines, picks, RTP), 1e-9, mines + " mines, " + picks + " picks");
            }
        }
        // The loop reads the grid size from TILES; a first safe pick among 25 tiles pays 25 / 22.
        assertEquals(RTP * 25 / 22, MinesMenu.multiplier(3, 1, RTP), 1e-12);
    }

    private static double choose(int n, int k) {
        double r = 1;
        for (int i = 0; i < k; i++) r = r * (n - i) / (i + 1);
        return r;
    }

    @Test
    void minesLieOnDistinctTilesOfTheGrid() {
        RandomSource rng = RandomSource.create(3);
        for (int count : new int[] {1, 3, 24}) {
            for (int i = 0; i < 200; i++) {
                int mask = MinesMenu.placeMines(count, rng);
                assertEquals(count, Integer.bitCount(mask));
                assertEquals(0, mask >>> MinesMenu.TILES, "a mine off the grid");
            }
        }
    }

    @Test
    void towerMultiplierReturnsTheRtpOnEveryFloor() {
        for (int d = 0; d < TowerMenu.LEVELS.length; d++) {
            int doors = TowerMenu.LEVELS[d][0], ghasts = TowerMenu.LEVELS[d][1];
            assertTrue(ghasts > 0 && ghasts < doors);
            for (int floors = 0; floors <= TowerMenu.FLOORS; floors++) {
                double survive = Math.pow((double) (doors - ghasts) / doors, floors);
                assertEquals(RTP, survive * TowerMenu.multiplier(d, floors, RTP), 1e-9, d + ": " + floors);
            }
        }
        // Easy, medium and hard: one ghast in three doors, one in two, two in three.
        assertEquals(RTP * 1.5, TowerMenu.multiplier(0, 1, RTP), 1e-12);
        assertEquals(RTP * 2, TowerMenu.multiplier(1, 1, RTP), 1e-12);
        assertEquals(RTP * 3, TowerMenu.multiplier(2, 1, RTP), 1e-12);
    }

    @Test
    void towerHidesEachLevelsGhastsBehindItsDoorsOnEveryFloor() {
        RandomSource rng = RandomSource.create(5);
        for (int d = 0; d < TowerMenu.LEVELS.length; d++) {
            int[] traps = TowerMenu.placeTraps(d, rng);
            assertEquals(TowerMenu.FLOORS, traps.length);
            for (int mask : traps) {
                assertEquals(TowerMenu.LEVELS[d][1], Integer.bitCount(mask));
                assertEquals(0, mask >>> TowerMenu.LEVELS[d][0], "a ghast behind no door");
            }
        }
    }

    @Test
    void hiLoFactorIsFairOverTheRanksThatDecideTheCall() {
        // Ties push, so a call is decided by the other twelve ranks.
        for (int rank = 1; rank <= 13; rank++) {
            for (boolean higher : new boolean[] {true, false}) {
                int wins = 0;
                for (int other = 1; other <= 13; other++) if (higher ? other > rank : other < rank) wins++;
                double f = HiLoMenu.factor(rank, higher);
                if (wins == 0) assertEquals(0, f, "rank " + rank + (higher ? " higher" : " lower"));
                else assertEquals(1, f * wins / 12, 1e-12, "rank " + rank + (higher ? " higher" : " lower"));
            }
        }
    }

    @Test
    void crashPointsAreReachedWithTheChanceRtpOverTheMultiplier() {
        RandomSource rng = RandomSource.create(11);
        int n = 400_000;
        int[] reached = new int[3];
        double[] at = {1.01, 2.0, 10.0};
        for (int i = 0; i < n; i++) {
            double c = CrashMenu.rollCrashPoint(rng, RTP);
            assertTrue(c >= 1.0 && c <= CrashMenu.MAX_CRASH, "crash at " + c);
            assertEquals(c, Math.round(c * 100) / 100.0, 1e-9); // whole hundredths
            for (int k = 0; k < at.length; k++) if (c >= at[k]) reached[k]++;
        }
        // A cash-out at M pays M when M <= the crash point.
        for (int k = 0; k < at.length; k++) assertEquals(RTP / at[k], (double) reached[k] / n, 0.004, "at " + at[k]);
        assertEquals(1.49, CrashMenu.multiplierAt(100), 1e-12); // e^0.4 shown floored
    }

    @Test
    void coinStreakDoublesAgainstAFairCoin() {
        for (int streak = 0; streak <= CoinMenu.MAX_STREAK; streak++)
            assertEquals(RTP, CoinMenu.multiplier(streak, RTP) * Math.pow(0.5, streak), 1e-12);
    }
}
