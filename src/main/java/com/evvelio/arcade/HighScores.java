package com.evvelio.arcade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Top-10 score table, used both for machines and for personal bests.
 */
public final class HighScores {

    public static final int SIZE = 10;

    /** High is always first. */
    private final List<Entry> entries = new ArrayList<>();

    public List<Entry> entries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /** The best score, or 0. */
    public int top() {
        return entries.isEmpty() ? 0 : entries.get(0).score();
    }

    /**
     * 1-based rank of the score, or 0 if it did not make the table. Ties go to
     * the earlier player.
     */
    public int add(String name, int score, int wave) {
        if (score <= 0) return 0;
        int index = 0;
        while (index < entries.size() && entries.get(index).score() >= score) index++;
        if (index >= SIZE) return 0;
        entries.add(index, new Entry(name, score, wave));
        while (entries.size() > SIZE) entries.remove(entries.size() - 1);
        return index + 1;
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (Entry entry : entries) {
            CompoundTag tag = new CompoundTag();
            tag.putString("n", entry.name());
            tag.putInt("s", entry.score());
            tag.putInt("w", entry.wave());
            list.add(tag);
        }
        return list;
    }

    public void load(ListTag list) {
        entries.clear();
        for (int i = 0; i < list.size() && i < SIZE; i++) {
            CompoundTag tag = list.getCompound(i);
            entries.add(new Entry(tag.getString("n"), tag.getInt("s"), Math.max(1, tag.getInt("w"))));
        }
    }

    public static HighScores from(CompoundTag tag, String key) {
        HighScores scores = new HighScores();
        scores.load(tag.getList(key, Tag.TAG_COMPOUND));
        return scores;
    }

    /** @param wave the wave the player reached. */
    public record Entry(String name, int score, int wave) {
    }
}
