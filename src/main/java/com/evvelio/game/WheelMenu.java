/*
 * Runs a server-side wheel spin whose result is fixed the moment the wager is taken. The segment,
 * multiplier and payout count are settled in onAction and sent to the client. tickGame then counts
 * down and finishNow pays the stored result. The pending fields carry that outcome from the spin
 * to the payout. The risk level lives in menu property 0, starts at medium and can only change
 * between spins.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;
import com.evvelio.core.SlotsConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class WheelMenu extends GameMenu {

    public static final int ACTION_SPIN = 1;
    public static final int ACTION_SET_RISK = 2;

    public static final int SEGMENTS = 20;

    /** Multiplier per segment before RTP: low, medium and high risk. */
    public static final double[][] WHEELS = {
            {1.2, 0, 1.2, 1.6, 1.2, 0, 1.2, 1.6, 1.2, 0, 1.2, 1.6, 1.2, 0, 1.2, 1.6, 1.2, 0, 1.2, 1.6},
            {0, 1.5, 0, 2.0, 0, 3.0, 0, 1.5, 0, 2.0, 0, 1.5, 0, 2.0, 0, 3.0, 0, 1.5, 0, 2.0},
            {20.0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
    };

    private ItemStack pendingItem = ItemStack.EMPTY;
    private int pendingCount;
    private int ticksLeft;
    private double pendingMult;

    public WheelMenu(int containerId, Inventory inv) {
        super(Slots.WHEEL_MENU.get(), "fortune_wheel", containerId, inv, 1);
        setProp(0, 1);
    }

    public int risk() {
        return Math.max(0, Math.min(2, prop(0)));
    }

    /** Multiplier of a segment at a risk level with the given RTP. */
    public static double payout(int risk, int segment, double rtp) {
        return WHEELS[risk][segment] * rtp;
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        if (action == ACTION_SET_RISK) {
            if (!isBusy()) {
                setProp(0, Math.max(0, Math.min(2, arg)));
            }
            return;
        }
        if (action != ACTION_SPIN) {
            return;
        }

        ItemStack wager = takeWager(sp);
        if (wager == null) {
            return;
        }
        int risk = risk();
        // Each of the 20 segments is equally likely.
        int segment = sp.getRandom().nextInt(SEGMENTS);
        double mult = payout(risk, segment, Odds.rtp());

        pendingItem = wager.copyWithCount(1);
        pendingMult = mult;
        pendingCount = Odds.roundFair(wager.getCount() * mult, sp.getRandom());
        // The spin lasts at least 30 ticks even if the configured spin time is shorter.
        ticksLeft = Math.max(30, SlotsConfig.spinTicks);
        setBusy(true);
        broadcastChanges();

        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "spin");
        nbt.putInt("risk", risk);
        nbt.putInt("segment", segment);
        nbt.putDouble("mult", mult);
        nbt.putInt("payout", pendingCount);
        nbt.putInt("wager", wager.getCount());
        nbt.putInt("ticks", ticksLeft);
        sendGame(sp, nbt);
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        if (!isBusy()) {
            return;
        }
        if (--ticksLeft <= 0) {
            finishNow(sp);
        }
    }

    @Override
    protected void finishNow(Player p) {
        if (isBusy()) {
            // Busy is cleared and the pending item and count are reset before paying, so a second
            // call pays nothing; pendingMult is kept for the announcement.
            setBusy(false);
            ItemStack item = pendingItem;
            int count = pendingCount;
            pendingItem = ItemStack.EMPTY;
            pendingCount = 0;
            pay(p, item, count);
            announceBigWin(p, "item.slots.fortune_wheel", pendingMult, count, item);
            broadcastChanges();
        }
    }
}
