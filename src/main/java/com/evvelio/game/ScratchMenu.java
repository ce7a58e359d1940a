/*
 * Sells scratch tickets whose result is fixed when they are bought. drawPrize picks a winning
 * symbol or none from chances out of 10000, multiplier scales that symbol's raw prize so the
 * expected return is rtp, and layout builds nine cells that match that result for the client to
 * reveal. The payout is computed at once and handed to settleLater with TIMEOUT, and a finish
 * action calls settleNow.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Scratch-off ticket: nine cells, and three matching symbols win that
 *  symbol's prize. */
public class ScratchMenu extends GameMenu {

    public static final int ACTION_BUY = 1;
    public static final int ACTION_FINISH = 3;

    public static final int SYMBOLS = 6;
    public static final int CELLS = 9;
    /** A minute. A ticket not finished by then is settled anyway. */
    public static final int TIMEOUT = 20 * 60;

    /** Raw prize sizes, scaled to the configured return; chances are out of
     *  10000 tickets. */
    public static final double[] RAW = {1, 2, 5, 10, 50, 250};
    public static final int[] CHANCE = {1800, 1000, 450, 150, 25, 4};

    public ScratchMenu(int containerId, Inventory inv) {
        super(Slots.SCRATCH_MENU.get(), "scratch_map", containerId, inv, 0);
    }

    /**
     * With the shown tables this is 0.18 + 0.2 + 0.225 + 0.15 + 0.125 + 0.1 = 0.98 per unit
     * staked.
     */
    private static double rawMean() {
        double e = 0;
        for (int i = 0; i < SYMBOLS; i++) e += RAW[i] * CHANCE[i] / 10000.0;
        return e;
    }

    public static double multiplier(int symbol, double rtp) {
        // Dividing by the raw mean makes the expected multiplier equal rtp; symbol 0 at rtp 0.95
        // gives 0.95 * 1 / 0.98, about 0.969.
        return rtp * RAW[symbol] / rawMean();
    }

    /** The winning symbol, or -1 for a losing ticket. */
    public static int drawPrize(RandomSource rng) {
        int r = rng.nextInt(10000);
        // Starts at the rarest symbol: r below 4 wins symbol 5, the next 25 values win symbol 4,
        // and so on, and the 6571 values left after the 3429 winning ones return -1.
        for (int i = SYMBOLS - 1; i >= 0; i--) {
            if (r < CHANCE[i]) return i;
            r -= CHANCE[i];
        }
        return -1;
    }

    public static int[] layout(int prize, RandomSource rng) {
        int[] cells = new int[CELLS];
        int[] used = new int[SYMBOLS];
        int filled = 0;
        if (prize >= 0) {
            for (int i = 0; i < 3; i++) cells[filled++] = prize;
            used[prize] = 3;
        }
        while (filled < CELLS) {
            int s = rng.nextInt(SYMBOLS);
            // The prize symbol appears only in its three copies and every other symbol at most
            // twice, so only a winning ticket shows three of a kind. Six symbols at two each leave
            // room for all nine cells, so the loop ends.
            if (s == prize || used[s] >= 2) continue;
            cells[filled++] = s;
            used[s]++;
        }
        // Fisher-Yates shuffle, so the three prize cells land in random positions.
        for (int i = CELLS - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int t = cells[i];
            cells[i] = cells[j];
            cells[j] = t;
        }
        return cells;
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_BUY -> {
                if (isBusy()) return;
                ItemStack taken = takeWager(sp);
                if (taken == null) return;
                int prize = drawPrize(sp.getRandom());
                double mult = prize >= 0 ? multiplier(prize, Odds.rtp()) : 0;
                int payout = Odds.roundFair(taken.getCount() * mult, sp.getRandom());
                broadcastChanges();
                CompoundTag nbt = new CompoundTag();
                nbt.putString("event", "ticket");
                nbt.putIntArray("cells", layout(prize, sp.getRandom()));
                nbt.putInt("prize", prize);
                nbt.putDouble("mult", mult);
                nbt.putInt("wager", taken.getCount());
                nbt.putInt("payout", payout);
                sendGame(sp, nbt);
                settleLater(taken, payout, TIMEOUT, mult);
            }
            // Lets the player settle the ticket before the timeout runs out.
            case ACTION_FINISH -> settleNow(sp);
        }
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
    }

    @Override
    protected void finishNow(Player p) {
    }
}
