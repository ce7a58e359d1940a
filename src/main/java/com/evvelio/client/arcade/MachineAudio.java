/*
 * Picks which nearby machine block entities play a looping screen sound on the client. observe
 * records candidates by position. tick prunes stale ones, chooses up to four enabled machines
 * within 12 blocks, nearest first, stops loops for positions no longer chosen and starts a Loop
 * for each newly chosen one. The static CANDIDATES and PLAYING maps are shared by all calls. clear
 * resets both, and tick calls it itself when there is no level or player or the level changes.
 * Nothing is chosen while machine sounds are off in SlotsConfig or the block or master volume is
 * zero.
 */
package com.evvelio.client.arcade;

import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.core.SlotsConfig;
import com.evvelio.expansion.ArcadeCabinetEntity;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Bounded spatial loop policy for machine screen sound. */
public final class MachineAudio {
    /**
     * Latest entity seen at each position; keys are immutable copies so later changes to a
     * position object cannot corrupt the map.
     */
    private static final Map<BlockPos, BlockEntity> CANDIDATES = new HashMap<>();
    /**
     * Loops started here, keyed by the machine position they play for.
     */
    private static final Map<BlockPos, Loop> PLAYING = new HashMap<>();
    private static ClientLevel lastLevel;

    public static void observe(BlockEntity be) {
        CANDIDATES.put(be.getBlockPos().immutable(), be);
    }

    private static boolean enabled(BlockEntity be) {
        // Arcade cabinets play when not muted; casino machines also need
        // CasinoMachineBlock.isMaster to be true for their block state.
        return be instanceof ArcadeCabinetEntity a ? !a.muted
            : be instanceof CasinoMachineBlockEntity c
            && !c.muted
            && CasinoMachineBlock.isMaster(c.getBlockState());
    }

    public static void tick() {
        var mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            clear();
            return;
        }
        if (lastLevel != mc.level) {
            clear();
            lastLevel = mc.level;
        }
        // Drops candidates that were removed, belong to another level or are no longer the entity
        // at their position.
        CANDIDATES.values().removeIf(candidate -> candidate.isRemoved()
            || candidate.getLevel() != mc.level
            || mc.level.getBlockEntity(candidate.getBlockPos()) != candidate);
        // Squared distance from the block centre below 144 means within 12 blocks; the closest
        // four are kept.
        var nearest = !SlotsConfig.machineSounds
            || mc.options.getSoundSourceVolume(SoundSource.BLOCKS) <= 0
            || mc.options.getSoundSourceVolume(SoundSource.MASTER) <= 0 ? Set.<BlockPos>of()
            : CANDIDATES.values().stream().filter(MachineAudio::enabled)
                .filter(candidate -> mc.player.distanceToSqr(
                    candidate.getBlockPos().getX() + .5,
                    candidate.getBlockPos().getY() + .5,
                    candidate.getBlockPos().getZ() + .5) < 12 * 12)
                .sorted(Comparator.comparingDouble(candidate -> mc.player.distanceToSqr(
                    candidate.getBlockPos().getX() + .5,
                    candidate.getBlockPos().getY() + .5,
                    candidate.getBlockPos().getZ() + .5)))
                .limit(4).map(BlockEntity::getBlockPos).collect(Collectors.toSet());
        for (var iterator = PLAYING.entrySet().iterator(); iterator.hasNext();) {
            var entry = iterator.next();
            var loop = entry.getValue();
            // A loop ends when its position drops out of the nearest set, a different entity now
            // sits there, or the loop stopped itself. It also ends if, more than 2 seconds after
            // starting, the sound manager no longer reports it active; the wait keeps a
            // just-queued loop from being dropped early.
            if (!nearest.contains(entry.getKey()) || loop.machine != CANDIDATES.get(entry.getKey())
                || loop.isStopped()
                || System.nanoTime() - loop.startedNanos > 2_000_000_000L
                && !mc.getSoundManager().isActive(loop)) {
                mc.getSoundManager().stop(loop);
                iterator.remove();
            }
        }
        for (var pos : nearest) {
            if (!PLAYING.containsKey(pos)) {
                var be = CANDIDATES.get(pos);
                // The sound id is "arcade_" plus the cabinet's game, or the casino machine's game.
                // The cast holds because enabled admits only these two types.
                var id = be instanceof ArcadeCabinetEntity a ? "arcade_" + a.game()
                    : ((CasinoMachineBlockEntity) be).machine().game();
                var loop = new Loop(be, id);
                PLAYING.put(pos, loop);
                mc.getSoundManager().play(loop);
            }
        }
    }

    public static void clear() {
        var mc = Minecraft.getInstance();
        PLAYING.values().forEach(mc.getSoundManager()::stop);
        PLAYING.clear();
        CANDIDATES.clear();
        lastLevel = null;
    }

    private static final class Loop extends AbstractTickableSoundInstance {
        private final BlockEntity machine;
        private final long startedNanos = System.nanoTime();

        Loop(BlockEntity be, String game) {
            super(SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("slots", "machine." + game)),
                SoundSource.BLOCKS, RandomSource.create());
            machine = be;
            // Plays continuously at volume 0.35 from the block's horizontal centre, one block
            // above its base.
            looping = true;
            delay = 0;
            volume = .35f;
            x = be.getBlockPos().getX() + .5;
            y = be.getBlockPos().getY() + 1;
            z = be.getBlockPos().getZ() + .5;
        }

        @Override
        public void tick() {
            var mc = Minecraft.getInstance();
            // The loop stops itself when its entity is removed, the level changes or the machine
            // becomes disabled; tick then removes it through isStopped.
            if (machine.isRemoved() || machine.getLevel() != mc.level || !enabled(machine)) {
                stop();
            }
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }
    }
}
