/*
 * Runs a slot machine whose result comes from Reels.spin as soon as the wager is taken. The
 * payout, the wager times the outcome's integer multiplier, is stored in pending fields and sent
 * to the client at once with the reels. tickGame counts ticksLeft down while busy and calls
 * finishNow at zero, which pays the pending amount; a direct call to finishNow settles early.
 */
package com.evvelio.game;

import com.evvelio.Slots;
import com.evvelio.core.SlotsConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Three-reel slot machine; the outcome is drawn up front and paid out once
 *  the spin's ticks have run down. */
public class SlotMachineMenu extends GameMenu {

    public static final int ACTION_SPIN = 1;

    private ItemStack pendingItem = ItemStack.EMPTY;
    private int pendingCount;
    private int pendingMult;
    private int ticksLeft;

    public SlotMachineMenu(int containerId, Inventory inv) {
        super(Slots.SLOT_MACHINE_MENU.get(), "slot_machine", containerId, inv, 0);
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        if (action != ACTION_SPIN) return;
        ItemStack wager = takeWager(sp);
        if (wager == null) return;
        Reels.Outcome o = Reels.spin(sp.getRandom());
        pendingItem = wager.copyWithCount(1);
        // The multiplier is an integer, so no rounding is needed: a 4-item stake on a bell triple
        // gives 4 * 6 = 24.
        pendingCount = wager.getCount() * o.multiplier();
        pendingMult = o.multiplier();
        // A configured spin shorter than 20 ticks is raised to 20.
        ticksLeft = Math.max(20, SlotsConfig.spinTicks);
        setBusy(true);
        broadcastChanges();
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "spin");
        nbt.putIntArray("reels", o.reels());
        nbt.putInt("mult", o.multiplier());
        nbt.putInt("payout", pendingCount);
        nbt.putInt("wager", wager.getCount());
        nbt.putInt("ticks", ticksLeft);
        sendGame(sp, nbt);
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        if (isBusy() && --ticksLeft <= 0) finishNow(sp);
    }

    @Override
    protected void finishNow(Player p) {
        if (isBusy()) {
            setBusy(false);
            // The busy flag and the pending fields are cleared before paying, so a later call
            // finds nothing left to pay.
            ItemStack item = pendingItem;
            int count = pendingCount;
            pendingItem = ItemStack.EMPTY;
            pendingCount = 0;
            pay(p, item, count);
            announceBigWin(p, "item.slots.slot_machine", pendingMult, count, item);
            broadcastChanges();
        }
    }
}
