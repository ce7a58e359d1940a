package com.evvelio;

import com.evvelio.core.SlotsConfig;

import net.minecraft.util.RandomSource;

/** House-edge helpers: the configured return-to-player fraction and unbiased
 *  rounding of fractional yields. */
public final class Odds {
	private Odds() {
	}

	/** The house return-to-player fraction, clamped to 0.05..1.5. 1.00 = fair;
	 *  anything >1 = the player is favoured. */
	public static double rtp() {
		return Math.max(0.05, Math.min(1.5, SlotsConfig.houseEdge));
	}

	/** Fair, unbiased rounding for fractional yields: returns floor(x) plus one
	 *  with probability equal to the fractional part, so the expected result is
	 *  exactly x - no skew either way. */
	public static int roundFair(double items, RandomSource rng) {
		// Zero or negative yields give nothing.
		if (items <= 0) {
			return 0;
		}
		int whole = (int) Math.floor(items);
		// Example: 2.3 yields 3 with probability 0.3, otherwise 2, so the mean is 2.3.
		return whole + (rng.nextDouble() < (items - whole) ? 1 : 0);
	}
}
