package com.evvelio.block;

import com.evvelio.Slots;
import com.evvelio.arcade.HighScores;
import com.evvelio.core.SlotsConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Master-cell state: mute flag, use and win ticks, arcade scores, synced to trackers. */
public class CasinoMachineBlockEntity extends BlockEntity {
    /**
     * Starting at -10000 means the first tickUse counts as idle and the first onWin is outside the
     * 4-tick cooldown.
     */
    public long lastUse = -10000;
    /** Tick the current session began; synced beside {@code busy}. */
    public long busySince = -10000;
    public boolean busy;
    /** Per-machine mute, saved with the block entity. */
    public boolean muted;

    public void toggleMuted() {
        muted = !muted;
        sync();
    }
    public long lastWin = -10000;
    /** Tier of the last win; 2 and above gets the big effects. */
    public int winTier;
    /**
     * The first tickUse always passes the 30-tick check.
     */
    private long lastSync = -10000;

    /** Arcade-only: the cabinet's local leaderboard. */
    public final HighScores scores = new HighScores();
    /** Arcade-only: who is playing right now ("" = nobody).
     *  Not saved to disk, only synced to trackers. */
    public String arcadePlayer = "";
    /** Arcade-only: the live score, synced to trackers. */
    public int arcadeLive;

    public CasinoMachineBlockEntity(BlockPos pos, BlockState state) {
        super(Slots.MACHINE_BE.get(), pos, state);
    }

    public Machine machine() {
        // If the state is not a CasinoMachineBlock, the spec falls back to the slot_machine entry.
        return getBlockState().getBlock() instanceof CasinoMachineBlock mb
            ? mb.machine : Machines.ALL.get("slot_machine");
    }

    public Direction facing() {
        return getBlockState().getValue(CasinoMachineBlock.FACING);
    }

    public void tickUse(boolean nowBusy) {
        // The level is null until the block entity is attached to a world.
        if (level == null) return;
        long now = level.getGameTime();
        boolean changed = nowBusy != busy;
        // Stamp the session start.
        if (nowBusy && !busy) busySince = now;
        busy = nowBusy;
        // Idle means more than 40 ticks since the previous call. A last use at 100 and a call at
        // 141 wakes the machine.
        boolean wasIdle = now - lastUse > 40;
        lastUse = now;
        // Throttled: sync only on a busy transition, when re-waking from idle, or once
        // 30 ticks have passed since the last sync.
        if (changed || wasIdle || now - lastSync >= 30) sync();
    }

    /** A true payout: twinkle the panel and let the player hear it. */
    public void onWin(int tier) {
        // Particles and sounds are only sent from the server.
        if (!(level instanceof ServerLevel sl)) return;
        long now = level.getGameTime();
        // Cooldown: wins within 4 ticks of the last one are skipped unless their tier is higher.
        if (now - lastWin < 4 && tier <= winTier) return;
        // A tier 1 win at tick 100 blocks another tier 1 win at 103, but a tier 2 win at 102 still
        // plays.
        lastWin = now;
        winTier = tier;
        sync();
        Machine m = machine();
        Direction f = facing();
        // Base is the bottom centre of the whole footprint. For a 2-wide machine it sits half a
        // block along right, between the two cells.
        Vec3 base = Vec3.atBottomCenterOf(worldPos())
            .add(Vec3.atLowerCornerOf(CasinoMachineBlock.right(f).getNormal()).scale((m.width() - 1) * 0.5))
            .add(Vec3.atLowerCornerOf(f.getOpposite().getNormal()).scale((m.depth() - 1) * 0.5));
        // Panel height: 1.2 blocks for tables, just below the top for tall machines.
        double panelY = m.isTable() ? 1.2 : (m.height() - 0.2);
        if (SlotsConfig.machineWinParticles) {
            // Tier 2 and above sends 40 fast particles instead of 10. The spread grows with the
            // footprint.
            sl.sendParticles(tier >= 2 ? ParticleTypes.TOTEM_OF_UNDYING : ParticleTypes.HAPPY_VILLAGER,
                base.x, base.y + panelY, base.z, tier >= 2 ? 40 : 10, 0.4 * m.width(), 0.3, 0.4 * m.depth(),
                tier >= 2 ? 0.35 : 0.05);
            // Sparkle around the panel.
            sl.sendParticles(ParticleTypes.WAX_ON, base.x, base.y + panelY * 0.6, base.z,
                8, 0.4 * m.width(), 0.4, 0.4, 0.2);
        }
        // Muting silences only the sound. The particles still show.
        if (SlotsConfig.machineSounds && !muted)
            level.playSound(null, base.x, base.y + 1, base.z,
                tier >= 2 ? SoundEvents.PLAYER_LEVELUP : SoundEvents.NOTE_BLOCK_CHIME.value(),
                SoundSource.BLOCKS, 0.7F, tier >= 2 ? 1.0F : 1.6F);
    }

    /** Arcade: mark who is playing (and reset the live readout) … */
    public void arcadeStart(String player) {
        arcadePlayer = player;
        arcadeLive = 0;
        sync();
    }

    /** … track the live score (sent out with the next sync, not on every change) … */
    public void arcadeLive(String player, int score) {
        // Updates from anyone but the current player are ignored. No sync is sent here.
        if (arcadePlayer.equals(player)) arcadeLive = score;
    }

    /** … and mark the game over. */
    public void arcadeStop(String player) {
        // Only the current player can clear the slot, but the state is synced either way.
        if (arcadePlayer.equals(player)) {
            arcadePlayer = "";
            arcadeLive = 0;
        }
        sync();
    }

    private BlockPos worldPos() { return getBlockPos(); }

    private void sync() {
        // Only the server syncs. It stamps lastSync for the throttle in tickUse.
        if (level == null || level.isClientSide) return;
        lastSync = level.getGameTime();
        setChanged();
        // This makes the level send getUpdatePacket to the clients tracking the chunk.
        level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider reg) {
        // The update tag carries timing and arcade fields that saveAdditional does not write to
        // disk.
        CompoundTag t = new CompoundTag();
        t.putBoolean("muted", muted);
        t.putLong("use", lastUse);
        t.putLong("busySince", busySince);
        t.putBoolean("busy", busy);
        t.putLong("win", lastWin);
        t.putInt("tier", winTier);
        if (!scores.isEmpty()) t.put("scores", scores.save());
        // Player and live are sent only while someone plays. On the client, the absent keys read
        // back as "" and 0.
        if (!arcadePlayer.isEmpty()) {
            t.putString("player", arcadePlayer);
            t.putInt("live", arcadeLive);
        }
        return t;
    }

    @Override
    public void handleUpdateTag(CompoundTag t, HolderLookup.Provider reg) {
        // Keys missing from the tag read as false, 0 or an empty string, and an empty list for
        // scores.
        muted = t.getBoolean("muted");
        lastUse = t.getLong("use");
        busySince = t.getLong("busySince");
        busy = t.getBoolean("busy");
        lastWin = t.getLong("win");
        winTier = t.getInt("tier");
        scores.load(t.getList("scores", net.minecraft.nbt.Tag.TAG_COMPOUND));
        arcadePlayer = t.getString("player");
        arcadeLive = t.getInt("live");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        // Only muted and scores persist. Use and win times, busy, and arcade play reset on reload.
        super.saveAdditional(tag, reg);
        tag.putBoolean("muted", muted);
        if (!scores.isEmpty()) tag.put("scores", scores.save());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider reg) {
        super.loadAdditional(tag, reg);
        muted = tag.getBoolean("muted");
        scores.load(tag.getList("scores", net.minecraft.nbt.Tag.TAG_COMPOUND));
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket pkt, HolderLookup.Provider reg) {
        // Incremental packets and chunk-load tags share one handler.
        handleUpdateTag(pkt.getTag(), reg);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet is built from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
