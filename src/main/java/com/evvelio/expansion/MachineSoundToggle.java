/*
 * Flips the mute state of the arcade cabinet or casino machine a player clicks. It first checks
 * that the player is not a spectator, the chunk is loaded, the block is within 10 blocks,
 * mayInteract passes, and a per-player 5-tick throttle allows it. The block entity is then looked
 * up at the machine's master position, and the new state is shown in the action bar.
 */
package com.evvelio.expansion;

import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.block.CasinoMachineBlockEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineSoundToggle {
    private static final Map<UUID, Long> LAST = new HashMap<>();

    public static void toggle(ServerPlayer p, BlockPos pos) {
        ServerLevel l = p.serverLevel();
        long now = l.getGameTime();
        if (p.isSpectator() || !l.hasChunkAt(pos) || p.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 100 || !l.mayInteract(p, pos)) return;
        Long old = LAST.get(p.getUUID());
        if (old != null && now - old < 5) return;
        // The stamp is written before the block type is checked, so clicking a non-machine still
        // uses up the throttle.
        LAST.put(p.getUUID(), now);
        BlockState state = l.getBlockState(pos);
        BlockPos master;
        if (state.getBlock() instanceof ArcadeCabinetBlock) {
            master = ArcadeCabinetBlock.master(pos, state);
        } else if (state.getBlock() instanceof CasinoMachineBlock) {
            master = CasinoMachineBlock.masterOf(pos, state);
        } else return;
        boolean muted;
        if (l.getBlockEntity(master) instanceof ArcadeCabinetEntity arcade) {
            arcade.toggle();
            muted = arcade.muted;
        } else if (l.getBlockEntity(master) instanceof CasinoMachineBlockEntity casino) {
            casino.toggleMuted();
            muted = casino.muted;
        } else return;
        p.displayClientMessage(Component.literal("Machine sound: " + (muted ? "Off" : "On")), true);
    }

    public static void forget(UUID id) { LAST.remove(id); }
}
