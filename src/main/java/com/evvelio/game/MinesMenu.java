package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Minefield: a 5x5 grid of hidden tiles with a configurable number of mines, placed when the
 * round starts. Every safe pick raises the cash-out multiplier along the true probability curve;
 * revealing a mine loses the wager, and clearing all safe tiles cashes out automatically.
 */
public class MinesMenu extends GameMenu {
	public static final int ACTION_START = 1;
	/** Args 0-24: reveal that tile. */
	public static final int ACTION_REVEAL = 2;
	public static final int ACTION_CASHOUT = 3;
	public static final int ACTION_SET_MINES = 4;
	/** Reveal a uniformly random hidden tile (mines included). */
	public static final int ACTION_RANDOM = 5;

	public static final int TILES = 25;

	private ItemStack wagerItem = ItemStack.EMPTY;
	private int wager;
	/**
	 * Bit t set means tile t holds a mine. A 25-bit mask fits in an int.
	 */
	private int mineMask;
	private int revealedMask;
	private int picks;

	public MinesMenu(int id, Inventory inv) {
		super(Slots.MINES_MENU.get(), "minefield", id, inv, 1);
		setProp(0, 3);
	}

	public int mines() {
		// The range 1-24 keeps at least one mine and at least one safe tile. It also keeps the
		// denominators in multiplier positive.
		return Math.max(1, Math.min(24, prop(0)));
	}

	/** Multiplier after {@code picks} safe reveals with {@code mines} mines in {@link #TILES} tiles. */
	public static double multiplier(int mines, int picks, double rtp) {
		// Each factor is the inverse chance that the next pick is safe. For 3 mines and 2 picks,
		// that is 25/22 × 24/21 ≈ 1.299, times rtp.
		double m = rtp;
		for (int i = 0; i < picks; i++) {
			m *= (double) (TILES - i) / (TILES - mines - i);
		}
		return m;
	}

	@Override
	protected void onAction(ServerPlayer sp, int action, int arg) {
		switch (action) {
			case ACTION_START -> start(sp);
			case ACTION_REVEAL -> reveal(sp, arg);
			case ACTION_CASHOUT -> {
				// A cash-out with no safe pick is refused. finishNow refunds that case instead.
				if (isBusy() && picks > 0) cashOut(sp);
			}
			case ACTION_SET_MINES -> {
				// The mine count is locked during a round, so mines() stays equal to the placed
				// count that the multiplier relies on.
				if (!isBusy()) setProp(0, Math.max(1, Math.min(24, arg)));
			}
			case ACTION_RANDOM -> {
				if (!isBusy()) return;
				// While busy, at most 24 - mines tiles are revealed, so hidden is at least 1 and
				// nextInt gets a positive bound.
				int hidden = TILES - Integer.bitCount(revealedMask);
				int n = sp.getRandom().nextInt(hidden);
				for (int t = 0; t < TILES; t++) {
					if ((revealedMask & (1 << t)) == 0 && n-- == 0) {
						reveal(sp, t);
						return;
					}
				}
			}
		}
	}

	private void start(ServerPlayer sp) {
		ItemStack taken = takeWager(sp);
		if (taken == null) return;
		wagerItem = taken.copyWithCount(1);
		wager = taken.getCount();
		// Mines are fixed at start, and the later picks cannot move them.
		mineMask = placeMines(mines(), sp.getRandom());
		revealedMask = 0;
		picks = 0;
		setBusy(true);
		broadcastChanges();
		sendState(sp, "playing", -1, 0);
	}

	/** Pick which tiles hide the mines — uniformly random, one per tile, never colliding. */
	public static int placeMines(int count, RandomSource rng) {
		int mask = 0;
		// This uses rejection sampling. It always finishes because count is at most 24 of 25
		// tiles.
		for (int placed = 0; placed < count; ) {
			int t = rng.nextInt(TILES);
			if ((mask & (1 << t)) == 0) {
				mask |= 1 << t;
				placed++;
			}
		}
		return mask;
	}

	private void reveal(ServerPlayer sp, int tile) {
		// Reveals are ignored outside a round, out of range, or on a tile already shown.
		if (!isBusy() || tile < 0 || tile >= TILES || (revealedMask & (1 << tile)) != 0) return;
		revealedMask |= 1 << tile;
		if ((mineMask & (1 << tile)) != 0) {
			// boom! everything is exposed, round over
			setBusy(false);
			broadcastChanges();
			sendState(sp, "lost", tile, 0);
			wagerItem = ItemStack.EMPTY;
		} else {
			picks++;
			// With every safe tile revealed there is no next pick, so the round pays out the top
			// multiplier.
			if (picks >= TILES - mines()) {
				cashOut(sp); // entire field cleared - auto-collect the maximum multiplier
			} else {
				sendState(sp, "playing", -1, 0);
			}
		}
	}

	private void cashOut(Player p) {
		double mult = multiplier(mines(), picks, Odds.rtp());
		int count = Odds.roundFair(wager * mult, p.getRandom());
		ItemStack item = wagerItem;
		setBusy(false);
		pay(p, item, count);
		announceBigWin(p, "item.slots.minefield", mult, count, item);
		if (p instanceof ServerPlayer sp) sendState(sp, "cashed", -1, count);
		wagerItem = ItemStack.EMPTY;
		broadcastChanges();
	}

	@Override
	protected void tickGame(ServerPlayer sp) {
	}

	@Override
	protected void finishNow(Player p) {
		if (!isBusy()) return;
		// If nothing has been revealed, the exact wager is refunded. Otherwise the round pays at
		// the current multiplier.
		if (picks == 0) {
			// nothing revealed yet - cancel the round and refund
			setBusy(false);
			pay(p, wagerItem, wager);
			wagerItem = ItemStack.EMPTY;
		} else {
			cashOut(p);
		}
	}

	private void sendState(ServerPlayer sp, String status, int hitTile, int payout) {
		double rtp = Odds.rtp();
		CompoundTag nbt = new CompoundTag();
		nbt.putString("event", "state");
		nbt.putString("status", status);
		nbt.putInt("revealed", revealedMask);
		// The mine layout is sent only once the round is no longer "playing".
		nbt.putInt("mines", status.equals("playing") ? 0 : mineMask);
		nbt.putInt("mineCount", mines());
		nbt.putInt("picks", picks);
		nbt.putInt("hit", hitTile);
		nbt.putDouble("mult", multiplier(mines(), picks, rtp));
		// Next safe pick's multiplier, 0 once every safe tile is revealed.
		nbt.putDouble("next", picks < TILES - mines() ? multiplier(mines(), picks + 1, rtp) : 0);
		nbt.putInt("wager", wager);
		nbt.putInt("payout", payout);
		sendGame(sp, nbt);
	}
}
