/*
 * Stores each player's best run for each game in the overworld's saved data under
 * "slots_arcade_scores", keyed as game plus ":" plus player UUID. record replaces an entry only
 * for a higher score, or for an equal score in fewer ticks. top returns up to 10 entries for one
 * game, sorted by score descending, ticks ascending, then UUID string. load rebuilds the map
 * through record, so clamped values go through the same comparison.
 */
package com.evvelio.expansion;

import com.evvelio.arcade.engine.ArcadeEngine;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-player, per-game arcade records. */
public final class ArcadeScores extends SavedData {
    /**
     * One stored best run: the game, player UUID, player name, score and tick count.
     */
    public record Entry(String game, UUID player, String name, int score, int ticks) {}
    private final Map<String, Entry> records = new HashMap<>();

    public static ArcadeScores get(MinecraftServer server) {
        // Stored on the overworld, so one instance holds the records from every dimension.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(ArcadeScores::new, ArcadeScores::load), "slots_arcade_scores");
    }

    public int best(String game, UUID player) {
        // A player with no record for the game gets 0.
        Entry r = records.get(game + ":" + player); return r == null ? 0 : r.score;
    }

    public int record(String game, UUID player, String name, int score, int ticks) {
        String key = game + ":" + player; Entry old = records.get(key);
        // Example: an old run of 500 in 1200 ticks is replaced by 500 in 1000 ticks but not by 500
        // in 1300. The name updates only when the entry is replaced.
        if (old == null || score > old.score || score == old.score && ticks < old.ticks) {
            records.put(key, new Entry(game, player, name, score, ticks)); setDirty();
        }
        // Returns the stored best, which may be an older, higher score than the one just given.
        return best(game, player);
    }

    public List<Entry> top(String game) {
        // Scans all records of every game, then keeps the first 10 after sorting.
        return records.values().stream().filter(e -> e.game.equals(game))
                .sorted(Comparator.comparingInt(Entry::score).reversed().thenComparingInt(Entry::ticks)
                        .thenComparing(e -> e.player.toString()))
                .limit(10).toList();
    }

    public static ArcadeScores load(CompoundTag tag, HolderLookup.Provider registries) {
        ArcadeScores out = new ArcadeScores();
        ListTag list = tag.getList("scores", Tag.TAG_COMPOUND);
        // At most 100,000 list entries are read.
        for (int i=0;i<Math.min(list.size(), 100_000);i++) {
            CompoundTag e = list.getCompound(i); String game=e.getString("game");
            // Skips entries whose game ArcadeEngine does not recognise or that lack a player UUID.
            if (!ArcadeEngine.isKnownGame(game)||!e.hasUUID("player")) continue;
            // Clamps score to the range 0 to 100,000,000 and ticks to at least 0.
            out.record(game, e.getUUID("player"), e.getString("name"), Math.max(0, Math.min(1_000_000_00, e.getInt("score"))), Math.max(0,e.getInt("ticks")));
        }
        // record marked the data dirty while loading, so the flag is cleared.
        out.setDirty(false); return out;
    }

    /**
     * Writes every stored record, whatever the game.
     */
    @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry r : records.values()) {
            CompoundTag e = new CompoundTag(); e.putString("game", r.game); e.putUUID("player", r.player);
            e.putString("name", r.name); e.putInt("score", r.score); e.putInt("ticks", r.ticks); list.add(e);
        }
        tag.put("scores", list); return tag;
    }
}
