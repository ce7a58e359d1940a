package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Lucky Cast. Pick a bait, cast, and wait; the catch tier decides the
 * payout multiplier, scaled by the RTP. The tier is rolled at the cast and
 * settled after the reel-in.
 * Properties: 0 bait (0-2).
 * Server->client NBT: "event" = cast { bait, tier, variant, wait, mult,
 * wager, payout }.
 */
public class FishMenu extends GameMenu {
    public static final int ACTION_CAST = 1;
    public static final int ACTION_SET_BAIT = 2;

    public static final int REEL_TICKS = 24;

    /** Per-bait tier odds in thousandths, per tier, sum 1000. */
    public static final int[][] CHANCE = {
            {250, 650, 90, 10},
            {450, 400, 120, 30},
            {740, 120, 120, 20}};
    /** Per-bait, per-tier payout before the RTP scaling. */
    public static final double[][] BASE = {
            {0, 1, 3, 8},
            {0, 1, 2.5, 10},
            {0, 1, 3, 26}};
    /** Visual variants per tier. */
    public static final int[] VARIANTS = {5, 4, 4, 3};

    public FishMenu(int containerId, Inventory inv) {
        super(Slots.FISH_MENU.get(), "lucky_cast", containerId, inv, 1);
        setProp(0, 1);
    }

    public int bait() { return Math.max(0, Math.min(2, prop(0))); }

    public static double multiplier(int bait, int tier, double rtp) {
        return rtp * BASE[bait][tier];
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        // Every action, bait changes included, is ignored while busy.
        if (isBusy()) return;
        switch (action) {
            case ACTION_CAST -> cast(sp);
            case ACTION_SET_BAIT -> setProp(0, Math.max(0, Math.min(2, arg)));
        }
    }

    private void cast(ServerPlayer sp) {
        ItemStack taken = takeWager(sp);
        if (taken == null) return;
        int bait = bait();
        // Roll the tier now, deliver it at reel-in.
        int roll = sp.getRandom().nextInt(1000);
        int tier = 0, acc = 0;
        // Walks the cumulative odds. For bait 1, a roll of 900 passes 450 and 850 and stops below
        // 970, at tier 2. Rows sum to 1000 and the roll is below 1000, so the loop always breaks.
        for (int t = 0; t < 4; t++) {
            acc += CHANCE[bait][t];
            if (roll < acc) { tier = t; break; }
        }
        double mult = multiplier(bait, tier, Odds.rtp());
        // The payout is fixed at the cast and sent to the client before it settles.
        int payout = Odds.roundFair(taken.getCount() * mult, sp.getRandom());
        // wait is 30-79 ticks.
        int wait = 30 + sp.getRandom().nextInt(50); // 1.5-4 s to a strike
        broadcastChanges();
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "cast");
        nbt.putInt("bait", bait);
        nbt.putInt("tier", tier);
        nbt.putInt("variant", sp.getRandom().nextInt(VARIANTS[tier]));
        nbt.putInt("wait", wait);
        nbt.putDouble("mult", mult);
        nbt.putInt("wager", taken.getCount());
        nbt.putInt("payout", payout);
        sendGame(sp, nbt);
        // Settles after the client's wait plus the reel-in, e.g. wait 30 settles after 58 ticks.
        settleLater(taken, payout, wait + REEL_TICKS + 4, mult);
    }

    @Override
    protected void tickGame(ServerPlayer sp) { }

    /**
     * Nothing to do here; each cast's payout is already handed to settleLater.
     */
    @Override
    protected void finishNow(Player p) { }
}
