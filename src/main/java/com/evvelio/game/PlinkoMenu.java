package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Redstone drop pachinko: drop one or more balls down a pegged board; each lands in one of the
 * bottom multiplier slots, centrally most likely. At each row the ball goes left or right by a
 * fair coin, so the landing slot follows the binomial distribution over the row count (8-16 rows,
 * 9-17 slots). Risk shapes the payout curve over that same distribution. Each ball stakes the
 * same amount and the round pays the sum of every ball's slot multiplier.
 */
public class PlinkoMenu extends GameMenu {
	public static final int ACTION_DROP = 1;
	public static final int ACTION_SET_ROWS = 2;
	public static final int ACTION_SET_RISK = 3;
	public static final int ACTION_SET_BALLS = 4;

	public static final int MIN_ROWS = 8;
	public static final int MAX_ROWS = 16;
	public static final int MAX_BALLS = 10;

	/** Payout curve per risk level: base^(|k-rows/2|^exponent) - gentle -> brutal. */
	private static final double[][] CURVES = {{1.25, 1.0}, {1.55, 1.12}, {2.1, 1.22}};

	/** Client animation: ticks per row fallen, and gap between consecutive balls' drops. */
	public static final int TICKS_PER_ROW = 3;
	public static final int BALL_GAP = 5;

	public PlinkoMenu(int id, Inventory inv) {
		super(Slots.PLINKO_MENU.get(), "redstone_drop", id, inv, 3);
		setProp(0, MIN_ROWS);
		setProp(1, 1);
		setProp(2, 1);
	}

	public int rows() {
		return Math.max(MIN_ROWS, Math.min(MAX_ROWS, prop(0)));
	}

	public int risk() {
		return Math.max(0, Math.min(2, prop(1)));
	}

	/** Balls per drop, 1 to {@link #MAX_BALLS}. */
	public int balls() {
		return Math.max(1, Math.min(MAX_BALLS, prop(2)));
	}

	/** Binomial(rows) landing distribution over the {@code rows+1} slots. */
	public static double[] chances(int rows) {
		// c holds C(rows, k), built step by step. For rows = 8, slot 4 gets 70/256 ≈ 0.273.
		double[] p = new double[rows + 1];
		double c = 1;
		for (int k = 0; k <= rows; k++) {
			p[k] = c / Math.pow(2, rows);
			c = c * (rows - k) / (k + 1);
		}
		return p;
	}

	/** True payout multiplier per landing slot (symmetric about the middle), normalised so the
	 * expected payout is exactly the RTP under that slot distribution. */
	public static double[] multipliers(int rows, int risk, double rtp) {
		double[] p = chances(rows), raw = new double[rows + 1];
		double e = 0;
		for (int k = 0; k <= rows; k++) {
			// Dividing by 2.0 keeps half distances for odd row counts, so both middle slots get
			// the same raw value.
			raw[k] = Math.pow(CURVES[risk][0], Math.pow(Math.abs(k - rows / 2.0), CURVES[risk][1]));
			e += p[k] * raw[k];
		}
		// After this scaling, the sum of p[k] × raw[k] equals rtp.
		for (int k = 0; k <= rows; k++) raw[k] = rtp * raw[k] / e;
		return raw;
	}

	@Override
	protected void onAction(ServerPlayer sp, int action, int arg) {
		if (isBusy()) return;
		switch (action) {
			case ACTION_DROP -> drop(sp);
			case ACTION_SET_ROWS -> setProp(0, Math.max(MIN_ROWS, Math.min(MAX_ROWS, arg)));
			case ACTION_SET_RISK -> setProp(1, Math.max(0, Math.min(2, arg)));
			case ACTION_SET_BALLS -> setProp(2, Math.max(1, Math.min(MAX_BALLS, arg)));
		}
	}

	private void drop(ServerPlayer sp) {
		ItemStack tray = creditStack();
		if (tray.isEmpty()) {
			// Nothing to stake; takeWager handles the empty tray.
			takeWager(sp);
			return;
		}
		// The per-ball stake is capped by what the tray holds.
		int perBall = Math.min(bet(), tray.getCount());
		// n is as many balls as the tray covers, up to balls(), and at least 1. With a bet of 4, a
		// tray of 10 and 5 balls: perBall = 4, n = 2, and 8 are taken.
		int n = Math.max(1, Math.min(balls(), tray.getCount() / perBall));
		ItemStack taken = takeWager(sp, perBall * n);
		if (taken == null) return;

		int rows = rows(), risk = risk();
		double[] mults = multipliers(rows, risk, Odds.rtp());
		// Each ball stakes perBall; payouts sum.
		int[] paths = new int[n];
		int[] bins = new int[n];
		double total = 0, best = 0;
		for (int b = 0; b < n; b++) {
			int path = 0, k = 0;
			for (int r = 0; r < rows; r++) {
				if (sp.getRandom().nextBoolean()) {
					// The landing slot equals the number of right bounces, the popcount of path.
					path |= 1 << r; // bit set = ball bounced right
					k++;
				}
			}
			paths[b] = path;
			bins[b] = k;
			total += perBall * mults[k];
			// The best single-ball multiplier is what settleLater receives.
			best = Math.max(best, mults[k]);
		}
		// The summed payout is rounded once, not per ball.
		int payout = Odds.roundFair(total, sp.getRandom());

		broadcastChanges(); // sync the taken wager before the drop
		CompoundTag nbt = new CompoundTag();
		nbt.putString("event", "drop");
		nbt.putInt("rows", rows);
		nbt.putInt("risk", risk);
		nbt.putIntArray("paths", paths);
		nbt.putIntArray("bins", bins);
		nbt.putInt("perBall", perBall);
		nbt.putInt("wager", taken.getCount());
		nbt.putInt("payout", payout);
		sendGame(sp, nbt);
		settleLater(taken, payout, animTicks(rows, n), best);
	}

	/** Client animation length for one drop - when the result is revealed and the round settles. */
	public static int animTicks(int rows, int balls) {
		// For 8 rows and 3 balls: 24 + 10 + 8 = 42 ticks.
		return rows * TICKS_PER_ROW + (balls - 1) * BALL_GAP + 8;
	}

	@Override
	protected void tickGame(ServerPlayer sp) {
	}

	@Override
	protected void finishNow(Player p) {
	}
}
