package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;
import com.evvelio.duel.DuelManager;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Pig derby: six pigs with published win chances; pick one and the race runs. A winning pick pays
 * RTP divided by the pig's chance. The chances come from lognormal weights and the card is re-dealt
 * after every settled round.
 */
public class PigMenu extends GameMenu {
	public static final int ACTION_RACE = 1;
	public static final int ACTION_PICK = 2; // 0-5

	public static final int PIGS = 6;
	public static final int RACE_TICKS = 160; // client pig-run length; settlement waits it out
	public static final String[] NAMES = {"Porky", "Hamlet", "Truffle", "Bacon", "Wilbur", "Snout", "Trotter", "Pickles", "Oinkers", "Spud", "Babe", "Muddy", "Chop", "Rasher"};

	private final int[] card = new int[PIGS];    // this round's roster, indices into NAMES
	/**
	 * Index i here matches card[i]. newCard sorts chances in descending order, so pig 0 always has
	 * the highest chance.
	 */
	private final int[] chance = new int[PIGS];  // win chances in 1/10000, summing to 10000
	private boolean cardSent;

	public PigMenu(int id, Inventory inv) {
		super(Slots.PIG_MENU.get(), "pig_derby", id, inv, 1);
		setProp(0, 0);
		newCard(inv.player.getRandom());
	}

	public int pick() {
		return Math.max(0, Math.min(PIGS - 1, prop(0)));
	}

	/** Pig derby can be played as a duel; the duel choice is the picked pig's name index. */
	@Override
	public boolean supportsDuel() {
		return true;
	}

	@Override
	protected int duelChoice() {
		// This returns the NAMES index rather than the roster slot, which is why the resolver mods
		// it by NAMES.length.
		return card[pick()];
	}

	/**
	 * Deal a new roster: six pigs drawn off NAMES, with chances from lognormal weights normalised to
	 * 10000 (each at least 2.5%). {@code rng.nextGaussian()} is drawn six times in order.
	 */
	void newCard(RandomSource rng) {
		int[] idx = new int[NAMES.length];
		for (int i = 0; i < idx.length; i++) idx[i] = i;
		// All 14 names are shuffled and the first six are used, so a roster never repeats a name.
		for (int i = idx.length - 1; i > 0; i--) { // Fisher-Yates shuffle; the first six make the roster
			int j = rng.nextInt(i + 1), t = idx[i];
			idx[i] = idx[j];
			idx[j] = t;
		}
		double[] w = new double[PIGS];
		double sum = 0;
		for (int i = 0; i < PIGS; i++) {
			// This is a lognormal weight with sigma 0.85. Only its share of sum matters.
			w[i] = Math.exp(rng.nextGaussian() * 0.85);
			sum += w[i];
		}
		// largest weight first; the integer rounding dust lands on the front pig
		Integer[] order = {0, 1, 2, 3, 4, 5};
		Arrays.sort(order, (a, b) -> Double.compare(w[b], w[a]));
		int left = 10000;
		for (int i = 0; i < PIGS; i++) {
			card[i] = idx[i];
			// Six floors of 250 plus 8500 give 10000 before rounding. For example, a weight share
			// of 0.5 gives 250 + 4250 = 4500.
			int c = (int) Math.round(250 + 8500 * w[order[i]] / sum);
			chance[i] = c;
			left -= c;
		}
		// Six roundings each move at most 0.5, so left is between -3 and 3.
		chance[0] += left; // keeps the total at exactly 10000
		cardSent = false;
	}

	/** Payout multiplier for a pig's chance in 1/10000. */
	public static double odds(int chance10k, double rtp) {
		// For example, a chance of 2500 pays rtp × 4.
		return rtp * 10000d / chance10k;
	}

	@Override
	protected void onAction(ServerPlayer sp, int action, int arg) {
		if (isBusy()) return;
		switch (action) {
			case ACTION_RACE -> race(sp);
			case ACTION_PICK -> setProp(0, Math.max(0, Math.min(PIGS - 1, arg)));
		}
	}

	private void race(ServerPlayer sp) {
		if (isDuelMode()) return; // duel races are not wagered from the tray
		ItemStack taken = takeWager(sp);
		if (taken == null) return;

		// roll < 10000 equals the total of chance, so the loop always finds a winner.
		int roll = sp.getRandom().nextInt(10000);
		int winner = 0;
		for (int i = 0, acc = 0; i < PIGS; i++) {
			acc += chance[i];
			if (roll < acc) {
				winner = i;
				break;
			}
		}
		int i = pick();
		double mult = odds(chance[i], Odds.rtp());
		int payout = winner == i ? Odds.roundFair(taken.getCount() * mult, sp.getRandom()) : 0;

		broadcastChanges(); // sync the taken wager before the race
		CompoundTag nbt = new CompoundTag();
		nbt.putString("event", "race");
		nbt.putInt("winner", winner);
		nbt.putInt("pig", i);
		nbt.putLong("seed", sp.getRandom().nextLong()); // seed for the client's race animation
		nbt.putDouble("mult", mult);
		nbt.putInt("wager", taken.getCount());
		nbt.putInt("payout", payout);
		sendGame(sp, nbt);
		// Settlement comes after RACE_TICKS + 10 = 170 ticks, once the client race has finished.
		settleLater(taken, payout, RACE_TICKS + 10, mult);
	}

	/** New roster for the next round, win or lose. */
	@Override
	protected void onSettled(Player p) {
		// The new card is sent on the next tick because newCard clears cardSent.
		newCard(p.getRandom());
	}

	@Override
	protected void tickGame(ServerPlayer sp) {
		if (!cardSent) { // send each newly dealt card once
			cardSent = true;
			CompoundTag nbt = new CompoundTag();
			nbt.putString("event", "card");
			nbt.putIntArray("names", card.clone());
			nbt.putIntArray("chances", chance.clone());
			sendGame(sp, nbt);
		}
	}

	@Override
	protected void finishNow(Player p) {
		// nothing to resolve
	}

	/** Register the pig derby's duel resolver. */
	public static void registerDuel() {
		DuelManager.register("pig_derby", (rng, c, acceptChoice) -> {
			// floorMod keeps a negative choice inside NAMES.
			int a = Math.floorMod(c.choice, NAMES.length);
			int b;
			// The opponent's pig is redrawn until it differs from a. With 14 names this finishes.
			do
				b = rng.nextInt(NAMES.length);
			while (b == a);
			// The match winner ignores the derby chances.
			int winner = rng.nextBoolean() ? 0 : 1; // 50/50 over the match race
			CompoundTag d = new CompoundTag();
			d.putInt("pigA", a);
			d.putInt("pigB", b);
			d.putLong("seed", rng.nextLong()); // seed for the client's match race animation
			String w = winner == 0 ? NAMES[a] : NAMES[b];
			Component summary = Component.literal(c.fromName + "'s " + NAMES[a] + " vs " + c.toName + "'s " + NAMES[b] + ": " + w + " wins the match race");
			return new DuelManager.Result(winner, d, summary);
		}, List.of());
	}
}
