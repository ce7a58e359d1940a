/*
 * Draws three-reel slot outcomes from fixed symbol weights scaled to a target return. scale
 * computes the factor, spin walks one uniform roll through the scaled triple chances and then the
 * pair chance, and the display helpers reuse the same factor. Entries in Outcome.reels are Symbol
 * ordinals.
 */
package com.evvelio.game;

import com.evvelio.Odds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

/** Shared three-reel spin. */
public final class Reels {

    private Reels() {
    }

    public record Outcome(int[] reels, int multiplier) {
    }

    public enum Symbol {
        BERRY("sweet_berries", 3, 0.08),
        MELON("melon_slice", 4, 0.05),
        BELL("bell", 6, 0.03),
        BAR("gold_ingot", 10, 0.015),
        DIAMOND("diamond", 20, 0.006),
        STAR("nether_star", 50, 0.002);

        private final String iconId;
        public final int triple;
        /**
         * Unscaled chance of a triple of this symbol; triple is that triple's multiplier.
         */
        final double weight;

        Symbol(String iconId, int triple, double weight) {
            this.iconId = iconId;
            this.triple = triple;
            this.weight = weight;
        }

        public Item icon() {
            return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("minecraft", iconId));
        }
    }

    /** A pair always pays exactly the wager. */
    public static final int PAIR_MULTIPLIER = 1;
    private static final double PAIR_WEIGHT = 0.25;

    /** Factor on all weights that gives the requested return, capped so the
     *  total hit chance never exceeds one. */
    public static double scale(double rtp) {
        // With the shown weights baseReturn is 1.24 and baseHit is 0.433, so rtp 0.95 gives
        // min(0.766, 2.309) = 0.766; the cap only takes over above an rtp of about 2.86.
        double baseReturn = PAIR_WEIGHT * PAIR_MULTIPLIER;
        double baseHit = PAIR_WEIGHT;
        for (Symbol s : Symbol.values()) {
            baseReturn += s.weight * s.triple;
            baseHit += s.weight;
        }
        return Math.min(rtp / baseReturn, 1.0 / baseHit);
    }

    /** Chance of a triple on this symbol at the given return. For display. */
    public static double tripleChance(Symbol s, double rtp) {
        return s.weight * scale(rtp);
    }

    /** Chance of a paying pair at the given return. For display. */
    public static double pairChance(double rtp) {
        return PAIR_WEIGHT * scale(rtp);
    }

    public static Outcome spin(RandomSource rng) {
        Symbol[] all = Symbol.values();
        double k = scale(Odds.rtp());
        double roll = rng.nextDouble();
        // Starts at the rarest symbol and subtracts each band from the roll, so every triple
        // occupies its own slice of the range from 0 to 1.
        for (int i = all.length - 1; i >= 0; i--) {
            double p = all[i].weight * k;
            if (roll < p) {
                int s = all[i].ordinal();
                return new Outcome(new int[]{s, s, s}, all[i].triple);
            }
            roll -= p;
        }
        if (roll < PAIR_WEIGHT * k) {
            int s = rng.nextInt(all.length);
            int third;
            // The third reel is redrawn until it differs from the pair, so a pair never shows as a
            // triple.
            do {
                third = rng.nextInt(all.length);
            } while (third == s);
            return new Outcome(new int[]{s, s, third}, PAIR_MULTIPLIER);
        }
        int a = rng.nextInt(all.length);
        int b;
        // The first two reels always differ, so a losing spin never shows the matching first two
        // reels that spin gives a pair or triple.
        do {
            b = rng.nextInt(all.length);
        } while (b == a);
        return new Outcome(new int[]{a, b, rng.nextInt(all.length)}, 0);
    }
}
