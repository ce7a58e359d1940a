/*
 * Holds the state of one cabinet on its lower half: a persistent random id, a mute flag, a
 * HighScores board, and a session held by a token and player UUID. begin claims the cabinet when
 * it is idle or already held by the same player, heartbeat refreshes lastUse, and stop releases it
 * only for the matching token. Every change goes through sync, which marks the entity changed and,
 * on the server, sends a block update. Those updates are throttled to one per 100 game ticks
 * unless the session token changes. Disk saves keep only the id, mute and scores, while the client
 * update tag also carries occupancy and win fields.
 */
package com.evvelio.expansion;

import com.evvelio.arcade.HighScores;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Per-cabinet occupancy, muting and leaderboard. */
public class ArcadeCabinetEntity extends BlockEntity {
    public boolean muted;
    /** Scores belong to the cabinet, never to the player. */
    public final HighScores scores = new HighScores();
    /** Replicated occupancy state. */
    public boolean busy; public String arcadePlayer = ""; public long busySince = -10_000, lastUse = -10_000;
    /**
     * lastWin is the game tick of the last score that placed on the board; winTier is 2 when that
     * score beat the previous top and 1 otherwise.
     */
    public long lastWin = -10_000; public int winTier;
    /**
     * Random when created; loadAdditional replaces it with the saved id, so the id stays the same
     * across reloads.
     */
    private UUID cabinetId = UUID.randomUUID();
    /**
     * Server-side session identity; it is neither saved nor included in the update tag.
     */
    private UUID activeToken; private UUID activePlayer;
    /**
     * Game tick of the last block update sent; begin and heartbeat compare against it to throttle
     * updates.
     */
    private long lastSync = -10_000L;

    public ArcadeCabinetEntity(BlockPos pos, BlockState state) { super(Expansion.ARCADE_ENTITY.get(), pos, state); }
    /**
     * Assumes the entity sits on an ArcadeCabinetBlock; the cast fails otherwise.
     */
    public String game() { return ((ArcadeCabinetBlock) getBlockState().getBlock()).game; }
    public UUID cabinetId() { return cabinetId; }

    /**
     * player must be non-null, since equals is called on it; a null activePlayer simply makes the
     * check false.
     */
    public boolean availableTo(UUID player) { return !busy || player.equals(activePlayer); }

    public boolean begin(UUID token, UUID player, String name) {
        if (!availableTo(player)) return false;
        // Without a level, time reads as 0.
        long now = level == null ? 0 : level.getGameTime();
        // A token that differs from the active one counts as a new claim, including when no token
        // is active, so busySince restarts for each new session but not when the same token is
        // repeated.
        boolean claimed = !token.equals(activeToken);
        if (!busy || claimed) busySince = now;
        activeToken = token; activePlayer = player; arcadePlayer = name; busy = true; lastUse = now;
        // Example: with lastSync at 500, a repeat begin at 560 sends nothing, while one at 600
        // sends an update.
        if (claimed || now - lastSync >= 100) sync();
        return true;
    }

    public void heartbeat(UUID token) {
        // Heartbeats with a stale token are ignored.
        if (!token.equals(activeToken) || level == null) return;
        lastUse = level.getGameTime();
        if (lastUse - lastSync >= 100) sync();
    }

    /** Releases the cabinet when the token matches the active session. */
    public void stop(UUID token) {
        // A stale token cannot release another session; a real release always sends an update.
        if (!token.equals(activeToken)) return;
        busy = false; arcadePlayer = ""; activeToken = null; activePlayer = null;
        if (level != null) lastUse = level.getGameTime();
        sync();
    }

    /** Records a server-verified completion and flags a win when it places on the board. */
    public void recordVerified(String player, int score, int stage) {
        // Example: with a top score of 500, a placing score of 700 sets tier 2, while a placing
        // 300 sets tier 1.
        int before = scores.top();
        int rank = scores.add(player, score, stage);
        if (rank > 0 && level != null) {
            lastWin = level.getGameTime();
            winTier = score > before ? 2 : 1;
        }
        sync();
    }

    private void sync() {
        // The entity is always marked changed; the client stops there and sends nothing.
        setChanged(); if (level == null || level.isClientSide) return;
        lastSync = level.getGameTime();
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }
    public void toggle() { muted = !muted; sync(); }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Occupancy and win fields are not written, so they do not persist.
        tag.putBoolean("muted", muted); tag.putUUID("cabinet_id", cabinetId); tag.put("cabinet_scores", scores.save());
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Without a saved id, the freshly generated random id is kept.
        muted = tag.getBoolean("muted"); if (tag.hasUUID("cabinet_id")) cabinetId = tag.getUUID("cabinet_id");
        scores.load(tag.getList("cabinet_scores", Tag.TAG_COMPOUND));
        // A session never survives a reload, so a loaded cabinet starts idle.
        busy = false; arcadePlayer = ""; activeToken = null; activePlayer = null;
    }

    /**
     * The client copy gets occupancy and win timing but no cabinet id or tokens.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("muted", muted); tag.put("cabinet_scores", scores.save());
        tag.putBoolean("busy", busy); tag.putString("player", arcadePlayer);
        tag.putLong("busy_since", busySince); tag.putLong("use", lastUse);
        tag.putLong("win", lastWin); tag.putInt("tier", winTier); return tag;
    }
    /**
     * Overwrites every replicated field on the client; the server's sync produces this data.
     */
    @Override public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        muted = tag.getBoolean("muted"); scores.load(tag.getList("cabinet_scores", Tag.TAG_COMPOUND));
        busy = tag.getBoolean("busy"); arcadePlayer = tag.getString("player");
        busySince = tag.getLong("busy_since"); lastUse = tag.getLong("use");
        lastWin = tag.getLong("win"); winTier = tag.getInt("tier");
    }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    /**
     * Packet updates go through the same handler as chunk-load update tags.
     */
    @Override public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider lookup) {
        handleUpdateTag(packet.getTag(), lookup);
    }
}
