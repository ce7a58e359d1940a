/*
 * Runs a server-side coin-toss streak game. The first flip takes a wager and opens a streak. Each
 * correct call doubles the multiplier, and a wrong call ends the streak with nothing returned.
 * Every flip sets flipLock, which tickGame counts down, so further flips and cash-outs wait until
 * it reaches zero. flip, cashOut and finishNow share the wager, streak and inStreak state. In duel
 * mode solo flips are refused, and registerDuel's resolver settles the game from the caller's
 * choice instead.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;
import com.evvelio.duel.DuelManager;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Coin Toss. Call heads/tails, win, and choose: flip again for a bigger
 * multiplier, or cash out. Each correct call doubles the round (x2, x4, ...)
 * times the RTP tax; the streak ends on a wrong call.
 * Properties: 0 call (0 = heads, 1 = tails).
 * Server->client NBT: "event" = flip { side, call, right, streak, mult, wager,
 * status = streak|max|lost } | cashed { streak, mult, wager, payout }.
 */
public class CoinMenu extends GameMenu {
    /**
     * Action codes handled by onAction; only ACTION_SET_CALL reads its arg.
     */
    public static final int ACTION_FLIP = 1;
    public static final int ACTION_CASHOUT = 2;
    public static final int ACTION_SET_CALL = 3;

    /** Correct calls after which the streak is cashed out automatically. */
    public static final int MAX_STREAK = 10;
    /**
     * flipLock is set to this after each flip, and tickGame lowers it by one per call.
     */
    public static final int FLIP_TICKS = 24;

    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;
    private int streak;
    private int flipLock;
    /**
     * True from the moment the wager is taken until a loss or payout. True with streak 0 means the
     * wager is held but nothing has been won yet.
     */
    private boolean inStreak;

    public CoinMenu(int containerId, Inventory inv) {
        super(Slots.COIN_MENU.get(), "duel_coin", containerId, inv, 1);
        setProp(0, 0);
    }

    /**
     * Any stored value other than 1 reads as heads.
     */
    public int call() { return prop(0) == 1 ? 1 : 0; }

    /** Total win multiplier after N straight calls. */
    public static double multiplier(int streak, double rtp) {
        // For example, streak 3 at rtp 0.96 gives 0.96 * 8 = 7.68, and streak 10 gives 1024 * rtp.
        return rtp * Math.pow(2, streak);
    }

    @Override
    public boolean supportsDuel() {
        return true;
    }

    @Override
    protected int duelChoice() {
        return call();
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_FLIP -> flip(sp);
            case ACTION_CASHOUT -> {
                // Needs at least one correct call and an expired lock. A streak of 0 can only be
                // refunded through finishNow.
                if (inStreak && streak > 0 && flipLock == 0) cashOut(sp);
            }
            case ACTION_SET_CALL -> setProp(0, arg == 1 ? 1 : 0);
        }
    }

    private void flip(ServerPlayer sp) {
        if (isDuelMode() || flipLock > 0) return;
        if (!inStreak) {
            ItemStack taken = takeWager(sp);
            if (taken == null) return;
            wagerItem = taken.copyWithCount(1);
            wager = taken.getCount();
            streak = 0;
            inStreak = true;
            setBusy(true);
            broadcastChanges();
        } else if (streak >= MAX_STREAK) {
            return;
        }
        int side = sp.getRandom().nextBoolean() ? 1 : 0;
        boolean right = side == call();
        flipLock = FLIP_TICKS;
        // The multiplier below is read after this increment, so a loss reports the multiplier of
        // the streak it ended on.
        if (right) streak++;

        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "flip");
        nbt.putInt("side", side);
        nbt.putInt("call", call());
        nbt.putBoolean("right", right);
        nbt.putInt("streak", streak);
        nbt.putDouble("mult", multiplier(streak, Odds.rtp()));
        nbt.putInt("wager", wager);
        // The wager was taken at the start of the streak, so a loss just clears the state without
        // paying.
        if (!right) {
            inStreak = false;
            streak = 0;
            wagerItem = ItemStack.EMPTY;
            setBusy(false);
            nbt.putString("status", "lost");
        } else if (streak >= MAX_STREAK) {
            nbt.putString("status", "max");
        } else {
            nbt.putString("status", "streak");
        }
        sendGame(sp, nbt);
        // Sent after the flip event so the client sees the winning flip before the cashed event.
        if (right && streak >= MAX_STREAK) cashOut(sp);
    }

    private void cashOut(Player p) {
        double mult = multiplier(streak, Odds.rtp());
        // For example, wager 5 at streak 2 and rtp 0.96 gives 5 * 3.84 = 19.2, which
        // Odds.roundFair turns into a whole item count.
        int count = Odds.roundFair(wager * mult, p.getRandom());
        inStreak = false;
        setBusy(false);
        pay(p, wagerItem, count);
        announceBigWin(p, "item.slots.duel_coin", mult, count, wagerItem);
        if (p instanceof ServerPlayer sp) {
            CompoundTag nbt = new CompoundTag();
            nbt.putString("event", "cashed");
            nbt.putInt("streak", streak);
            nbt.putDouble("mult", mult);
            nbt.putInt("wager", wager);
            nbt.putInt("payout", count);
            sendGame(sp, nbt);
        }
        // Reset only after the cashed event so that event still carries the final streak.
        streak = 0;
        wagerItem = ItemStack.EMPTY;
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        if (flipLock > 0) flipLock--;
    }

    @Override
    protected void finishNow(Player p) {
        if (!inStreak) return;
        // With no correct call the player gets back exactly the wager count.
        if (streak == 0) {
            // No correct call yet — refund the wager.
            inStreak = false;
            setBusy(false);
            pay(p, wagerItem, wager);
            wagerItem = ItemStack.EMPTY;
        } else {
            cashOut(p);
        }
    }

    // ---- duel logic ----

    public static void registerDuel() {
        DuelManager.register("duel_coin", (rng, c, acceptChoice) -> {
            // The side is drawn from the resolver's random source; c.choice is folded to 0/1 the
            // same way call() is.
            int side = rng.nextBoolean() ? 1 : 0;
            int callerCall = c.choice == 1 ? 1 : 0;
            CompoundTag d = new CompoundTag();
            d.putInt("side", side);
            d.putInt("call", callerCall);
            String s = side == 0 ? "HEADS" : "TAILS";
            Component summary = Component.literal(c.fromName + " called "
                    + (callerCall == 0 ? "heads" : "tails") + ", the coin landed " + s);
            // The challenger wins when their call matches the coin.
            return new DuelManager.Result(side == callerCall ? 0 : 1, d, summary);
        }, List.of());
    }
}
