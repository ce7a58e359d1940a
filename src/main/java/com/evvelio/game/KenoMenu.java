package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Ender Lottery (Keno) — pick up to 10 of 40 numbers; 10 are drawn and the payout depends on the hits. */
public class KenoMenu extends GameMenu {

    public static final int ACTION_DRAW = 1;
    public static final int ACTION_TOGGLE = 2;
    public static final int ACTION_QUICK = 3;
    public static final int ACTION_CLEAR = 4;
    public static final int NUMBERS = 40;
    public static final int DRAWN = 10;
    public static final int MAX_PICKS = 10;
    public static final int TICKS_PER_PEARL = 7;
    /** Highest multiplier any hit count pays. */
    public static final double CAP = 10_000;

    // ── probabilities (hypergeometric: hits h | n picks, 10 of 40 drawn) ──────
    public static double comb(int n, int k) {
        if (k < 0 || k > n) return 0;
        double r = 1;
        for (int i = 1; i <= k; i++) r = r * (n - k + i) / i;
        return r;
    }

    public static double hitChance(int n, int h) {
        // Chooses h of the 10 drawn and n−h of the 30 undrawn numbers. For example, one pick hits
        // with 10*1/40 = 0.25.
        return comb(DRAWN, h) * comb(NUMBERS - DRAWN, n - h) / comb(NUMBERS, n);
    }

    /** First paying hit count for n picks. */
    public static int minHits(int n) {
        // One pick or two need 1 hit, three or four need 2, and ten need 5.
        return Math.max(1, (n + 1) / 2);
    }

    /**
     * Payout multipliers for {@code n} picks: the return budget is split evenly over the paying
     * hit counts; any that would exceed {@link #CAP} are capped and the rest of the budget is
     * split again over the remaining ones.
     */
    public static double[] paytable(int n, double rtp) {
        double[] pay = new double[n + 1];
        // The table is indexed by hit count; counts below minHits pay 0.
        if (n < 1) return pay;
        int m = minHits(n);
        boolean[] capped = new boolean[n + 1];
        double budget = rtp;
        int free;
        while (true) {
            free = 0;
            for (int h = m; h <= n; h++) if (!capped[h]) free++;
            if (free == 0) return pay;
            boolean changed = false;
            for (int h = m; h <= n; h++) {
                if (capped[h]) continue;
                // Each uncapped count adds budget/free to the expected return, so the uncapped
                // shares add up to the remaining budget. With one pick, the single paying count
                // gets rtp/0.25, four times the rtp.
                double v = budget / (free * hitChance(n, h));
                if (v > CAP) {
                    capped[h] = true;
                    pay[h] = CAP;
                    budget -= CAP * hitChance(n, h);
                    changed = true;
                }
            }
            // A count capped in one pass raises the share of the others, so passes repeat until
            // none newly exceeds CAP.
            if (!changed) break;
        }
        for (int h = m; h <= n; h++)
            if (!capped[h]) pay[h] = budget / (free * hitChance(n, h));
        return pay;
    }

    /** Synced picks bitmask. */
    private long picks;
    private boolean picksDirty = true;

    public KenoMenu(int id, Inventory inv) {
        super(Slots.KENO_MENU.get(), "ender_lottery", id, inv, 0);
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        // Picks and draws are locked while a payout is settling.
        if (isBusy()) return;
        switch (action) {
            case ACTION_DRAW -> draw(sp);
            case ACTION_TOGGLE -> {
                if (arg < 0 || arg >= NUMBERS) return;
                long bit = 1L << arg;
                if ((picks & bit) != 0) picks &= ~bit;
                else if (Long.bitCount(picks) < MAX_PICKS) picks |= bit;
                picksDirty = true;
            }
            case ACTION_QUICK -> {
                // arg = how many numbers to pick
                int n = Math.max(1, Math.min(MAX_PICKS, arg));
                picks = randomSet(sp.getRandom(), n);
                picksDirty = true;
            }
            case ACTION_CLEAR -> {
                picks = 0;
                picksDirty = true;
            }
        }
    }

    /** {@code n} distinct numbers out of 40 — uniform over C(40,n) sets. */
    static long randomSet(RandomSource rng, int n) {
        long set = 0;
        while (Long.bitCount(set) < n) set |= 1L << rng.nextInt(NUMBERS);
        return set;
    }

    private void draw(ServerPlayer sp) {
        int n = Long.bitCount(picks);
        // With no picks, no wager is taken.
        if (n == 0) return;
        ItemStack wager = takeWager(sp);
        if (wager == null) return;

        int[] drawn = new int[DRAWN];
        long set = 0;
        for (int i = 0; i < DRAWN; i++) {
            int x;
            do {
                x = sp.getRandom().nextInt(NUMBERS);
            } while ((set & (1L << x)) != 0);
            set |= 1L << x;
            drawn[i] = x;
        }
        int hits = Long.bitCount(set & picks);
        // hits can never exceed n, so the index is always inside the table.
        double mult = paytable(n, Odds.rtp())[hits];
        int count = Odds.roundFair(wager.getCount() * mult, sp.getRandom());
        // Pushes the reduced credit slot before the draw is shown.
        broadcastChanges();

        CompoundTag d = new CompoundTag();
        d.putString("event", "draw");
        d.putIntArray("drawn", drawn);
        d.putInt("hits", hits);
        d.putInt("picks", n);
        d.putDouble("mult", mult);
        d.putInt("wager", wager.getCount());
        d.putInt("payout", count);
        sendGame(sp, d);
        // 10 * 7 + 12 = 82 ticks; the payout, possibly 0, is credited when the settle timer runs
        // out.
        settleLater(wager, count, DRAWN * TICKS_PER_PEARL + 12, mult);
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        if (picksDirty) {
            picksDirty = false;
            CompoundTag d = new CompoundTag();
            d.putString("event", "picks");
            d.putLong("set", picks);
            sendGame(sp, d);
        }
    }

    @Override
    protected void finishNow(Player p) {
    }
}
