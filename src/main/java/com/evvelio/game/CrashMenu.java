/*
 * Runs a crash-multiplier game. launch takes a wager and rolls a hidden crash point. tickGame
 * counts ticks, turns them into a multiplier with multiplierAt, and ends the round at the auto
 * target or at the crash point. Manual cash-out and finishNow pay the current multiplier through
 * cashOut. HISTORY_LIST is static, so every CrashMenu instance reads and writes it, always while
 * synchronized on it. It keeps the last ten crash points, newest first, and is sent on an
 * instance's first tick and after each round ends.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Crash Rocket. Launch on a wager; the multiplier climbs (e^(0.004*t),
 * ~8% per second). Cash out before it crashes — or set an auto-cashout
 * target.
 * Crash points are open-ended (fair: P(crash > M) = rtp/M) with a 1000x cap.
 * Properties: 0 auto-cashout in hundredths (0 = manual only, else 101-10000).
 * Server->client NBT: "event" = launch { wager } | cashed { at, crash,
 * payout, wager } | crash { at, wager } | history { points = long[] of
 * hundredths } (sent on the first tick and after every round).
 */
public class CrashMenu extends GameMenu {
    public static final int ACTION_LAUNCH = 1;
    public static final int ACTION_CASHOUT = 2;
    public static final int ACTION_SET_AUTO = 3;

    /**
     * Growth per tick: e^(0.004*20) ≈ 1.083, so about 8% per 20 ticks.
     */
    public static final double RATE = 0.004;
    public static final double MAX_CRASH = 1000.0;
    private static final int HISTORY = 10;

    private static final Deque<Double> HISTORY_LIST = new ArrayDeque<>();

    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;
    private double crashPoint;
    private int ticks;
    /**
     * Per instance, so each newly opened menu receives the history once on its first tick.
     */
    private boolean sentHistory;

    public CrashMenu(int containerId, Inventory inv) {
        super(Slots.CRASH_MENU.get(), "crash_rocket", containerId, inv, 1);
        // 200 hundredths is a 2.00x auto target.
        setProp(0, 200);
    }

    public int autoTarget() { return prop(0); }

    public static double multiplierAt(int ticks) {
        // Floors to hundredths. For example, 100 ticks gives e^0.4 = 1.4918, which becomes 1.49,
        // and tick 0 gives 1.00.
        return Math.floor(Math.exp(RATE * ticks) * 100.0) / 100.0;
    }

    /** Fair crash point: P(crash > M) = rtp / M. */
    public static double rollCrashPoint(RandomSource rng, double rtp) {
        double u = rng.nextDouble();
        // Because u is below 1, raw is finite, and P(raw > M) = P(1 - u < rtp/M) = rtp/M. For
        // example, rtp 0.97 with u = 0.5 gives 1.94.
        double raw = rtp / (1.0 - u);
        // Happens with probability 1 - rtp. The crash check then fires on the first tick, since
        // multiplierAt(1) floors to 1.00.
        if (raw < 1.0) return 1.0;
        return Math.min(MAX_CRASH, Math.floor(raw * 100.0) / 100.0);
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_LAUNCH -> launch(sp);
            case ACTION_CASHOUT -> {
                if (isBusy()) cashOut(sp, multiplierAt(ticks));
            }
            case ACTION_SET_AUTO -> {
                if (!isBusy()) {
                    // Only while idle. arg 0 or below means manual only, 50 becomes 101, and 20000
                    // becomes 10000.
                    setProp(0, arg <= 0 ? 0 : Math.max(101, Math.min(10000, arg)));
                }
            }
        }
    }

    private void launch(ServerPlayer sp) {
        ItemStack taken = takeWager(sp);
        if (taken == null) return;
        wagerItem = taken.copyWithCount(1);
        wager = taken.getCount();
        crashPoint = rollCrashPoint(sp.getRandom(), Odds.rtp());
        ticks = 0;
        setBusy(true);
        broadcastChanges();
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "launch");
        nbt.putInt("wager", wager);
        sendGame(sp, nbt);
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        if (!sentHistory) {
            sentHistory = true;
            sendHistory(sp);
        }
        if (!isBusy()) return;
        ticks++;
        double now = multiplierAt(ticks);
        double auto = autoTarget() / 100.0;
        // The auto target is checked first, so a target equal to the crash point still pays. A
        // target above the crash point falls through to the crash branch. Target 2.00 first
        // triggers at tick 174, since e^0.696 floors to 2.00 and tick 173 gives 1.99.
        if (autoTarget() > 0 && auto <= crashPoint && now >= auto) {
            // Pays the target itself, not the possibly higher current multiplier.
            cashOut(sp, auto);
        } else if (now >= crashPoint) {
            crash(sp);
        }
    }

    private void crash(ServerPlayer sp) {
        setBusy(false);
        // Every round records its crash point, whether it crashed or was cashed out.
        record(crashPoint);
        broadcastChanges();
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "crash");
        nbt.putDouble("at", crashPoint);
        nbt.putInt("wager", wager);
        sendGame(sp, nbt);
        wagerItem = ItemStack.EMPTY;
        sendHistory(sp);
    }

    private void cashOut(Player p, double mult) {
        if (!isBusy()) return;
        // A requested multiplier above the crash point is refused and the round ends as a crash
        // with no payout.
        if (mult > crashPoint) {
            // Too slow — it already crashed.
            if (p instanceof ServerPlayer sp) crash(sp);
            else {
                setBusy(false);
                record(crashPoint);
            }
            return;
        }
        setBusy(false);
        record(crashPoint);
        // For example, wager 10 at 2.00 pays Odds.roundFair(20.0).
        int count = Odds.roundFair(wager * mult, p.getRandom());
        ItemStack item = wagerItem;
        pay(p, item, count);
        announceBigWin(p, "item.slots.crash_rocket", mult, count, item);
        if (p instanceof ServerPlayer sp) {
            CompoundTag nbt = new CompoundTag();
            nbt.putString("event", "cashed");
            nbt.putDouble("at", mult);
            nbt.putDouble("crash", crashPoint);
            nbt.putInt("payout", count);
            nbt.putInt("wager", wager);
            sendGame(sp, nbt);
            sendHistory(sp);
        }
        wagerItem = ItemStack.EMPTY;
    }

    private static void record(double point) {
        synchronized (HISTORY_LIST) {
            HISTORY_LIST.addFirst(point);
            while (HISTORY_LIST.size() > HISTORY) HISTORY_LIST.removeLast();
        }
    }

    private void sendHistory(ServerPlayer sp) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "history");
        synchronized (HISTORY_LIST) {
            long[] h = HISTORY_LIST.stream()
                    .mapToLong(d -> Math.round(d * 100.0)).toArray();
            nbt.putLongArray("points", h);
        }
        sendGame(sp, nbt);
    }

    @Override
    protected void finishNow(Player p) {
        // Ends a running round by cashing out at the current floored multiplier.
        if (isBusy()) cashOut(p, multiplierAt(ticks));
    }
}
