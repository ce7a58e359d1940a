package com.evvelio.core;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Per-player wager limit: at most SlotsConfig.attemptLimit wagers in any
 * SlotsConfig.attemptWindowSeconds. Times are server ticks, so a paused or lagging server
 * pauses the window too.
 */
public final class AttemptLimiter {

    private static final int TICKS_PER_SECOND = 20;
    // Server tick of each recent wager, oldest first.
    private static final Map<UUID, Deque<Long>> WAGERS = new HashMap<>();

    private AttemptLimiter() { }

    private static boolean unlimited() {
        return SlotsConfig.attemptLimit <= 0 || SlotsConfig.attemptWindowSeconds <= 0;
    }

    private static long windowTicks() {
        return (long) SlotsConfig.attemptWindowSeconds * TICKS_PER_SECOND;
    }

    /** Seconds until the player may wager again; 0 means now. */
    public static int cooldownRemaining(ServerPlayer player) {
        if (unlimited()) return 0;
        Deque<Long> times = WAGERS.get(player.getUUID());
        if (times == null) return 0;
        long now = player.getServer().getTickCount();
        prune(times, now);
        if (times.size() < SlotsConfig.attemptLimit) return 0;
        // Full window: free again when the oldest wager leaves it. Rounded up, so 1 tick left
        // still shows 1 s.
        long left = times.peekFirst() + windowTicks() - now;
        return (int) ((left + TICKS_PER_SECOND - 1) / TICKS_PER_SECOND);
    }

    public static void record(ServerPlayer player) {
        // Nothing is kept while unlimited, so turning a limit on later starts from a clean slate.
        if (unlimited()) return;
        long now = player.getServer().getTickCount();
        Deque<Long> times = WAGERS.computeIfAbsent(player.getUUID(), u -> new ArrayDeque<>());
        prune(times, now);
        times.addLast(now);
    }

    public static void forget(UUID player) {
        WAGERS.remove(player);
    }

    // Drops wagers that have left the window.
    private static void prune(Deque<Long> times, long now) {
        while (!times.isEmpty() && now - times.peekFirst() >= windowTicks()) times.removeFirst();
    }
}
