/*
 * Tracks at most one arcade run per player on the server, from opening to scoring. open checks the
 * game, the player and an optional cabinet, ends any earlier run, and sends the client a Start
 * packet with a seed and the leaderboard. finish takes the client's per-tick input masks and
 * checks them against the session and elapsed wall-clock time. It then replays them with
 * ArcadeEngine on a small background pool and records the score back on the server thread. ACTIVE
 * holds running sessions, RECENT holds finished runs that restart may reopen, and LAST_OPEN holds
 * the reopen throttle; tick drops sessions whose player or cabinet is no longer valid.
 */
package com.evvelio.expansion;

import com.evvelio.arcade.engine.ArcadeEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ArcadeSessions {
    /**
     * The token ties client packets to one run, and the seed is shared by the client and the
     * server replay. startedNanos bounds how many inputs finish accepts. A null cabinet means a
     * run opened from the handheld item, and the dimension is kept as a string and parsed back in
     * cabinet().
     */
    private record Session(UUID token, String game, long seed, long started, long startedNanos, BlockPos cabinet,
                           String dimension, UUID cabinetId, MinecraftServer server) {}

    /**
     * ACTIVE holds runs still in play; RECENT holds runs already submitted, kept so restart can
     * reopen the same game and cabinet.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>(), RECENT = new HashMap<>();
    /**
     * Holds the overworld game time of each player's last accepted open, used for the 5-tick
     * throttle.
     */
    private static final Map<UUID, Long> LAST_OPEN = new HashMap<>();
    /**
     * Runs one core thread and a queue of 32 jobs; ThreadPoolExecutor starts the second thread
     * only once that queue is full. Past that, execute throws RejectedExecutionException, which
     * finish catches, and daemon threads never keep the JVM alive.
     */
    private static final ThreadPoolExecutor REPLAYS = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(32), job -> {
                Thread t = new Thread(job, "Slots arcade replay");
                t.setDaemon(true);
                return t;
            });

    private ArcadeSessions() {}

    /**
     * Ends the player's run, releases its cabinet and drops every per-player entry, including the
     * sound-toggle throttle.
     */
    public static void disconnect(UUID player) {
        Session active = ACTIVE.remove(player);
        if (active != null) stopCabinet(active);
        RECENT.remove(player);
        LAST_OPEN.remove(player);
        MachineSoundToggle.forget(player);
    }

    public static boolean open(ServerPlayer p, String game, BlockPos cabinet) {
        if (!ArcadeEngine.isKnownGame(game) || p.isSpectator() || !p.isAlive()) return false;
        // Squared distance above 100 means more than 10 blocks from the block centre. For example,
        // with a cabinet at 0,64,0 a player at 8.5,64.5,6.5 is exactly 100 away and allowed.
        if (cabinet != null && (!p.level().hasChunkAt(cabinet)
                || !(p.level().getBlockState(cabinet).getBlock() instanceof ArcadeCabinetBlock b)
                || !b.game.equals(game)
                || p.distanceToSqr(cabinet.getX() + .5, cabinet.getY() + .5, cabinet.getZ() + .5) > 100)) return false;
        ArcadeCabinetEntity target = null;
        if (cabinet != null) {
            if (!(p.level().getBlockEntity(cabinet) instanceof ArcadeCabinetEntity found)) return false;
            target = found;
            // A cabinet that is not available to this player is refused with an action-bar
            // message.
            if (!target.availableTo(p.getUUID())) {
                p.displayClientMessage(Component.literal("This cabinet is already in use."), true);
                return false;
            }
        }
        // The overworld clock is used so the throttle uses one timeline in every dimension.
        long now = p.getServer().overworld().getGameTime();
        Long previous = LAST_OPEN.get(p.getUUID());
        // Opens at tick 100 and 104 are 4 apart, so the second is rejected; one at 105 passes. The
        // stamp is written before the later checks, so a refused begin still counts.
        if (previous != null && now - previous < 5) return false;
        LAST_OPEN.put(p.getUUID(), now);
        // Any earlier run is ended and its cabinet stopped first, so a player never holds two
        // ACTIVE sessions.
        Session replaced = ACTIVE.remove(p.getUUID());
        if (replaced != null) stopCabinet(replaced);
        RECENT.remove(p.getUUID());
        p.closeContainer();
        ArcadeScores scores = ArcadeScores.get(p.getServer());
        Session s = new Session(UUID.randomUUID(), game, p.getRandom().nextLong(), now, System.nanoTime(),
                cabinet == null ? null : cabinet.immutable(), p.level().dimension().location().toString(),
                target == null ? null : target.cabinetId(), p.getServer());
        // If the cabinet refuses the claim, no session is stored, but the earlier run has already
        // been removed.
        if (target != null && !target.begin(s.token, p.getUUID(), p.getGameProfile().getName())) return false;
        ACTIVE.put(p.getUUID(), s);
        // Each leaderboard line reads as "name · score", and lines are joined with newlines.
        List<String> top = scores.top(game).stream().map(e -> e.name() + " · " + e.score()).toList();
        PacketDistributor.sendToPlayer(p, new ArcadeNetwork.Start(s.token, game, s.seed,
                scores.best(game, p.getUUID()), String.join("\n", top)));
        return true;
    }

    public static void finish(ServerPlayer p, UUID token, int[] inputs) {
        Session s = ACTIVE.get(p.getUUID());
        // A stale or foreign token is ignored and leaves the current run untouched.
        if (s == null || !s.token.equals(token)) return;
        // The run is ended before validation, so any failed check below discards it without a
        // score.
        ACTIVE.remove(p.getUUID());
        stopCabinet(s);
        if (inputs.length < 1 || inputs.length > ArcadeEngine.MAX_TICKS || !p.isAlive()
                || !p.level().dimension().location().toString().equals(s.dimension)) return;
        long elapsedNanos = System.nanoTime() - s.startedNanos;
        // One tick is 50 ms, with 20 ticks of slack. After 10 s, 10,000,000,000 / 50,000,000 =
        // 200, plus 20 gives 220, so 221 inputs are rejected.
        if (elapsedNanos < 0 || inputs.length > elapsedNanos / 50_000_000L + 20) return;
        if (s.cabinet != null && (!(p.level().getBlockState(s.cabinet).getBlock() instanceof ArcadeCabinetBlock b)
                || !b.game.equals(s.game)
                || p.distanceToSqr(s.cabinet.getX() + .5, s.cabinet.getY() + .5, s.cabinet.getZ() + .5) > 100)) return;
        // Each mask may use only the low six bits; a single value such as 64 voids the whole run.
        for (int mask : inputs) if ((mask & ~0b111111) != 0) return;
        // The run is stored before replay so restart still finds it even if queueing fails.
        RECENT.put(p.getUUID(), s);
        // These values are copied or read here on the server thread, so the replay job never
        // touches the player or the caller's array.
        int[] trace = inputs.clone();
        MinecraftServer server = p.getServer();
        UUID playerId = p.getUUID();
        String playerName = p.getGameProfile().getName();
        try {
            REPLAYS.execute(() -> {
                // The score comes from replaying the recorded masks from the session's seed, not
                // from anything the client reports.
                ArcadeEngine engine = ArcadeEngine.create(s.game, s.seed);
                for (int input : trace) engine.step(input);
                int score = engine.score(), ticks = engine.ticks(), stage = engine.stage();
                // Recording scores, updating the cabinet and sending packets are handed back to
                // the server thread.
                server.execute(() -> {
                    int best = ArcadeScores.get(server).record(s.game, playerId, playerName, score, ticks);
                    ArcadeCabinetEntity physical = cabinet(s);
                    if (physical != null) physical.recordVerified(playerName, score, stage);
                    // The score is already recorded, but the result goes only to the same player
                    // object that submitted it, if it is still online.
                    if (server.getPlayerList().getPlayer(playerId) != p) return;
                    String leaderboard = String.join("\n", ArcadeScores.get(server).top(s.game).stream()
                            .map(e -> e.name() + " · " + e.score()).toList());
                    PacketDistributor.sendToPlayer(p, new ArcadeNetwork.Result(token, score, best, leaderboard));
                    p.displayClientMessage(Component.literal("Score " + score + " · Your best " + best), false);
                });
            });
        } catch (RejectedExecutionException ex) {
            p.displayClientMessage(Component.literal("The arcade score queue is busy."), false);
        }
    }

    public static void restart(ServerPlayer p, UUID token) {
        // ACTIVE wins over RECENT; the RECENT lookup is evaluated even when it is not used.
        Session s = ACTIVE.getOrDefault(p.getUUID(), RECENT.get(p.getUUID()));
        if (s != null && s.token.equals(token)) {
            // Clearing the stamp lets the immediate reopen pass the 5-tick throttle.
            LAST_OPEN.remove(p.getUUID());
            if (open(p, s.game, s.cabinet)) return;
        }
        // If reopening fails or the token does not match, the run is dropped and the client is
        // told to close.
        cancel(p, token);
        PacketDistributor.sendToPlayer(p, new ArcadeNetwork.Close(
                token, "Move close to the cabinet and open it again."));
    }

    /**
     * Only a session whose token matches is ended, so an old client screen cannot cancel a newer
     * run.
     */
    public static void cancel(ServerPlayer p, UUID token) {
        Session s = ACTIVE.get(p.getUUID());
        if (s != null && s.token.equals(token)) {
            ACTIVE.remove(p.getUUID());
            stopCabinet(s);
        }
        Session old = RECENT.get(p.getUUID());
        if (old != null && old.token.equals(token)) RECENT.remove(p.getUUID());
    }

    /**
     * Returns null when there is no cabinet, the level is missing, the chunk is not loaded, or the
     * block entity there now belongs to another game or cabinet id.
     */
    private static ArcadeCabinetEntity cabinet(Session session) {
        if (session.cabinet == null) return null;
        net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension =
                net.minecraft.resources.ResourceKey.create(
                        net.minecraft.core.registries.Registries.DIMENSION,
                        net.minecraft.resources.ResourceLocation.parse(session.dimension));
        net.minecraft.server.level.ServerLevel level = session.server.getLevel(dimension);
        if (level == null || !level.hasChunkAt(session.cabinet)) return null;
        return level.getBlockEntity(session.cabinet) instanceof ArcadeCabinetEntity entity
                && entity.game().equals(session.game)
                && entity.cabinetId().equals(session.cabinetId) ? entity : null;
    }

    /**
     * If the cabinet cannot be resolved, nothing is stopped.
     */
    private static void stopCabinet(Session session) {
        ArcadeCabinetEntity physical = cabinet(session);
        if (physical != null) physical.stop(session.token);
    }

    /**
     * Runs once every 20 game ticks.
     */
    public static void tick(MinecraftServer server) {
        if (server.overworld().getGameTime() % 20 != 0) return;
        Iterator<Map.Entry<UUID, Session>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Session session = entry.getValue();
            // The maps are static, so sessions that belong to another server instance are skipped.
            if (session.server != server) continue;
            ServerPlayer p = server.getPlayerList().getPlayer(entry.getKey());
            ArcadeCabinetEntity physical = cabinet(session);
            // Because && binds tighter than ||, a cabinet run needs a resolved cabinet and the
            // player within 10 blocks of it; item runs skip both checks.
            boolean valid = p != null && p.isAlive() && !p.isSpectator()
                    && p.level().dimension().location().toString().equals(session.dimension)
                    && (session.cabinet == null || physical != null
                    && p.distanceToSqr(session.cabinet.getX() + .5, session.cabinet.getY() + .5,
                    session.cabinet.getZ() + .5) <= 100);
            if (!valid) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking ACTIVE.
                it.remove();
                stopCabinet(session);
                RECENT.remove(entry.getKey());
                if (p != null && p.isAlive()) PacketDistributor.sendToPlayer(p, new ArcadeNetwork.Close(
                        session.token, "Run ended: return to the cabinet to play."));
                continue;
            }
            if (physical != null) {
                // A cabinet that reports not busy is claimed again for this session, and each
                // valid check sends it a heartbeat with the run's token.
                if (!physical.busy) physical.begin(session.token, p.getUUID(), p.getGameProfile().getName());
                physical.heartbeat(session.token);
            }
        }
    }
}
