package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;
import com.evvelio.core.ItemValues;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Loot crate: a value lottery. The wager is priced at its catalog value, a multiplier is drawn
 * by weight from the selected tier's table, and the prize is a catalog item whose count is chosen
 * so its value comes out near value(wager) x multiplier. The client shows a strip of item faces
 * with the prize at a fixed position.
 */
public class LootMenu extends GameMenu {
	public static final int ACTION_OPEN = 1;
	public static final int ACTION_SET_TIER = 2;

	/** Item faces on the spinning strip. */
	public static final int STRIP = 32;

	/**
	 * Strip position of the prize face; it must stay below STRIP, since the faces are indexed 0 to
	 * STRIP-1.
	 */
	public static final int PRIZE_INDEX = 27;
	public static final int SPIN_TICKS = 70;

	/** Raw payout multipliers per tier, before normalisation. */
	private static final double[][] RAW_MULT = {
			{0.5, 0.75, 1.0, 1.5, 3.0},
			{0.2, 0.5, 1.0, 2.0, 5.0, 10.0},
			{0.05, 0.2, 0.5, 2.0, 10.0, 50.0}
	};

	/** Draw weight per tier, index for index with the multiplier table. */
	private static final int[][] WEIGHT = {
			{30, 25, 25, 15, 5},
			{30, 25, 20, 15, 7, 3},
			{40, 25, 18, 10, 5, 2}
	};

	public LootMenu(int id, Inventory inv) {
		super(Slots.LOOT_MENU.get(), "loot_crate", id, inv, 1);
		setProp(0, 0);
	}

	/** Selected crate tier, clamped to 0-2. */
	public int tier() {
		// Clamped again on read, so a stray property value still indexes a valid row of the tier
		// tables.
		return Math.max(0, Math.min(2, prop(0)));
	}

	/** One tier's multipliers normalised so the weighted expected multiplier is exactly 1. */
	public static double[] table(int t) {
		// Worked example for tier 0: the weights sum to 100 and the weighted raw sum is 96.25, so
		// e = 0.9625. The 0.5 entry becomes about 0.519 and the 3.0 entry about 3.117.
		double e = 0, w = 0;
		for (int i = 0; i < RAW_MULT[t].length; i++) {
			e += RAW_MULT[t][i] * WEIGHT[t][i];
			w += WEIGHT[t][i];
		}
		e /= w; // expected raw multiplier
		double[] out = new double[RAW_MULT[t].length];
		for (int i = 0; i < out.length; i++) out[i] = RAW_MULT[t][i] / e;
		return out;
	}

	/** A copy of one tier's draw weights. */
	public static int[] weights(int t) {
		return WEIGHT[t].clone();
	}

	/** Draw a multiplier index by weight. */
	public static int rollIndex(int t, RandomSource rng) {
		int total = 0;
		for (int w : WEIGHT[t]) total += w;
		// Because r < total and every weight is positive, the loop always returns before the
		// fallback. For tier 0, r = 54 gives 54-30 = 24, then 24-25 < 0, so index 1.
		int r = rng.nextInt(total);
		for (int i = 0; i < WEIGHT[t].length; i++) {
			if ((r -= WEIGHT[t][i]) < 0) return i;
		}
		return 0;
	}

	@Override
	protected void onAction(ServerPlayer sp, int action, int arg) {
		// The tier cannot change while a crate is still spinning.
		if (isBusy()) return;
		switch (action) {
			case ACTION_OPEN -> open(sp);
			case ACTION_SET_TIER -> setProp(0, Math.max(0, Math.min(2, arg)));
		}
	}

	private record Priced(Item item, double unit) {
	}

	/** Every catalog item with a positive value, blacklist applied - the pool the prize is drawn from.
	 * Items of this mod are never crate prizes. */
	private static List<Priced> priced(Level world) {
		List<Priced> out = new ArrayList<>();
		for (Item it : ItemValues.catalog(world)) {
			// Blacklisted items and anything in the "slots" namespace are left out of the prize
			// pool and off the strip.
			if (ItemValues.isBlacklisted(it) || BuiltInRegistries.ITEM.getKey(it).getNamespace().equals("slots")) continue;
			double u = ItemValues.unitValue(world, it);
			if (u > 0) out.add(new Priced(it, u));
		}
		return out;
	}

	/** Prize item for a wager worth {@code target}: a random item whose count target/unit falls between
	 * 1 and its max stack size. If none fits, the priciest item affordable at least once; failing that,
	 * the wagered item itself. The returned stack has count 1; the caller decides the count. */
	private static ItemStack prizeFor(List<Priced> pool, ItemStack wager, double target, RandomSource rng) {
		List<Priced> fits = new ArrayList<>();
		for (Priced p : pool) {
			// This is the stack count that would match target. The item fits only if that count is
			// at least one and no more than one default stack.
			double n = target / p.unit;
			if (n >= 1.0 && n <= p.item.getDefaultMaxStackSize()) fits.add(p);
		}
		if (!fits.isEmpty()) {
			Priced p = fits.get(rng.nextInt(fits.size()));
			return new ItemStack(p.item);
		}
		Priced best = null;
		for (Priced p : pool) {
			// This fallback is used when target needs more than a stack of every item. It picks
			// the highest unit value still affordable at least once.
			if (target / p.unit >= 1.0 && (best == null || p.unit > best.unit)) best = p;
		}
		return best != null ? new ItemStack(best.item) : wager.copyWithCount(1);
	}

	private void open(ServerPlayer sp) {
		ItemStack tray = creditStack();
		Level world = sp.level();
		// An item without a value can't be wagered.
		if (!tray.isEmpty() && ItemValues.unitValue(world, tray.getItem()) <= 0) {
			sp.displayClientMessage(Component.translatable("message.slots.no_value").withStyle(ChatFormatting.RED), true);
			return;
		}
		List<Priced> pool = priced(world);
		// Both rejections happen before takeWager, so a refused crate keeps the tray untouched.
		if (pool.isEmpty()) {
			sp.displayClientMessage(Component.translatable("message.slots.no_catalog").withStyle(ChatFormatting.RED), true);
			return;
		}

		ItemStack taken = takeWager(sp);
		if (taken == null) return;

		RandomSource rng = sp.getRandom();
		double betValue = ItemValues.unitValue(world, taken.getItem()) * taken.getCount();
		int tier = tier();
		int idx = rollIndex(tier, rng);
		// The tier table has an expected value of 1, so the expected target is the RTP times the
		// wager's value.
		double mult = table(tier)[idx] * Odds.rtp();
		double target = betValue * mult;
		ItemStack prize = prizeFor(pool, taken, target, rng);
		int count = Odds.roundFair(target / ItemValues.unitValue(world, prize.getItem()), rng); // prize value ~= target up to rounding

		ListTag strip = new ListTag();
		for (int i = 0; i < STRIP; i++) {
			// Faces other than PRIZE_INDEX are random pool items, so repeats are possible.
			Item face = (i == PRIZE_INDEX) ? prize.getItem() : pool.get(rng.nextInt(pool.size())).item;
			strip.add(StringTag.valueOf(BuiltInRegistries.ITEM.getKey(face).toString()));
		}

		// Sync the taken wager before the spin starts.
		broadcastChanges();
		CompoundTag nbt = new CompoundTag();
		nbt.putString("event", "open");
		nbt.put("strip", strip);
		nbt.putString("prize", BuiltInRegistries.ITEM.getKey(prize.getItem()).toString());
		nbt.putInt("count", count);
		nbt.putDouble("mult", mult);
		nbt.putInt("slot", idx);
		// This reports the value after rounding the count, so it can differ slightly from target.
		nbt.putDouble("prizeValue", count * ItemValues.unitValue(world, prize.getItem()));
		nbt.putDouble("betValue", betValue);
		nbt.putInt("wager", taken.getCount());
		sendGame(sp, nbt);
		// Settlement waits SPIN_TICKS + 10 = 80 ticks, which outlasts the client spin.
		settleLater(prize, count, SPIN_TICKS + 10, mult);
	}

	@Override
	protected void tickGame(ServerPlayer sp) {
	}

	@Override
	protected void finishNow(Player p) {
	}
}
