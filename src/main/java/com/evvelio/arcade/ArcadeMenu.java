/*
 * Runs the server side of one player's arcade session, which may be bound to a casino machine
 * block. Client actions arrive through handleAction, which tracks a single run by its start tick,
 * best accepted score and wave. Scores above a time-based ceiling are ignored. When a run ends,
 * finish records it in the machine's table and in the player's personal table, kept in the
 * player's persistent NBT, and may broadcast a new record. It then replies through sendTable.
 * serverTick sends the first table once, and closing the menu mid-run still records the score.
 */
package com.evvelio.arcade;

import com.evvelio.Slots;
import com.evvelio.SlotsNet;
import com.evvelio.block.CasinoMachineBlockEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class ArcadeMenu extends AbstractContainerMenu {

    /**
     * Action codes matched in handleAction; any other value falls to the default branch and does
     * nothing.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_PROGRESS = 1;
    public static final int ACTION_OVER = 2;
    public static final int ACTION_WAVE = 3;

    private static final int MAX_POINTS_PER_SECOND = 400;
    private static final String PERSISTED = "PlayerPersisted";

    private final Player player;
    private final String gameId;
    private BlockPos machinePos;
    private boolean sentTable;

    /**
     * A value of -1 means no run is active, and PROGRESS, WAVE and OVER are ignored until a START.
     */
    private long runStart = -1;
    private int runScore;
    private int runWave = 1;

    public ArcadeMenu(MenuType<?> type, String gameId, int containerId, Inventory inv) {
        super(type, containerId);
        this.player = inv.player;
        this.gameId = gameId;
    }

    public void bindMachine(BlockPos pos) {
        this.machinePos = pos;
    }

    public String gameId() {
        return gameId;
    }

    private CasinoMachineBlockEntity machine() {
        // Returns null on the client, when no machine is bound, or when the block there is not a
        // casino machine; callers then work with the personal table only.
        if (machinePos == null || player.level().isClientSide) return null;
        return player.level().getBlockEntity(machinePos) instanceof CasinoMachineBlockEntity be ? be : null;
    }

    /** Apply a gameplay action from the client (server side). */
    public void handleAction(ServerPlayer sp, int action, int arg) {
        long now = sp.level().getGameTime();
        switch (action) {
            case ACTION_START -> {
                // Starting again while a run is active records the old run's score first, so it is
                // not lost.
                if (runStart >= 0) finish(sp, false); // close the previous run without replying
                runStart = now;
                runScore = 0;
                runWave = 1;
                CasinoMachineBlockEntity be = machine();
                if (be != null) be.arcadeStart(sp.getGameProfile().getName());
            }
            case ACTION_PROGRESS -> {
                if (runStart < 0 || !plausible(sp, arg, now)) return;
                // Taking the maximum means a late or lower progress report can never lower the
                // run's score.
                runScore = Math.max(runScore, arg);
                CasinoMachineBlockEntity live = machine();
                if (live != null) live.arcadeLive(sp.getGameProfile().getName(), runScore);
            }
            case ACTION_WAVE -> {
                if (runStart >= 0) runWave = Mth.clamp(arg, 1, 999);
            }
            case ACTION_OVER -> {
                if (runStart < 0) return;
                // An impossible final score is dropped, but the run still ends with the best score
                // accepted so far.
                if (plausible(sp, arg, now)) runScore = Math.max(runScore, arg);
                finish(sp, true);
            }
            default -> {}
        }
    }

    /** Reject scores the player could not physically have reached. */
    private boolean plausible(ServerPlayer sp, int score, long now) {
        // Elapsed ticks are divided by 20 with integer division, with at least one second. After
        // 30 s the ceiling is 2000 + 30 * 400 = 14000; under one second it is 2400.
        long seconds = Math.max(1, (now - runStart) / 20);
        boolean ok = score >= 0 && score <= 2000 + seconds * MAX_POINTS_PER_SECOND;
        if (!ok) {
            Slots.LOGGER.warn("Arcade: ignored an impossible score of {} from {} after {}s",
                    score, sp.getGameProfile().getName(), seconds);
        }
        return ok;
    }

    private void finish(ServerPlayer sp, boolean reply) {
        // Clearing runStart first means removed() or a later START will not finish the same run
        // again.
        runStart = -1;
        String name = sp.getGameProfile().getName();
        int score = runScore;
        runScore = 0;

        CasinoMachineBlockEntity be = machine();
        int rank = 0;
        int prevTop = 0;
        if (be != null) {
            prevTop = be.scores.top();
            // add returns 0 when the score misses the table. First place pays onWin(2) and any
            // other place pays onWin(1).
            rank = be.scores.add(name, score, runWave);
            be.arcadeStop(name);
            if (rank == 1) be.onWin(2);
            else if (rank > 0) be.onWin(1);
        }

        HighScores mine = personal(sp, gameId);
        int prevBest = mine.top();
        int myRank = mine.add(name, score, runWave);
        // Only a score that entered the personal table is written back.
        if (myRank > 0) savePersonal(sp, gameId, mine);

        if (rank == 1 && score > prevTop && sp.getServer() != null) {
            sp.getServer().getPlayerList().broadcastSystemMessage(
                    Component.translatable("message.slots.arcade.record",
                                    sp.getDisplayName(),
                                    Component.translatable("item.slots." + gameId),
                                    String.format("%,d", score))
                            .withStyle(ChatFormatting.GOLD),
                    false);
        }

        if (reply) {
            // The rank comes from the machine's table when one is bound, otherwise from the
            // personal table. newBest compares against the personal best taken before this run was
            // added.
            sendTable(sp, be != null ? rank : myRank, score > prevBest && score > 0);
        }
    }

    private void sendTable(ServerPlayer sp, int rank, boolean newBest) {
        CasinoMachineBlockEntity be = machine();
        HighScores mine = personal(sp, gameId);
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "arcade");
        nbt.putInt("_menu", containerId);
        nbt.putString("_game", gameId);
        nbt.putBoolean("machine", be != null);
        // The client is shown the machine's table when bound, otherwise the player's own.
        nbt.put("table", (be != null ? be.scores : mine).save());
        nbt.putInt("best", mine.top());
        nbt.putInt("rank", rank);
        nbt.putBoolean("newBest", newBest);
        SlotsNet.sendToPlayer(sp, new SlotsNet.Game(nbt));
    }

    // ---- personal best, stored under slots_arcade.<gameId> ----

    public static HighScores personal(ServerPlayer sp, String game) {
        return HighScores.from(sp.getPersistentData().getCompound(PERSISTED).getCompound("slots_arcade"), game);
    }

    private static void savePersonal(ServerPlayer sp, String game, HighScores scores) {
        // Each level is put back after editing because getCompound hands back a detached empty tag
        // when a key is missing.
        CompoundTag data = sp.getPersistentData();
        CompoundTag persisted = data.getCompound(PERSISTED);
        CompoundTag arcade = persisted.getCompound("slots_arcade");
        arcade.put(game, scores.save());
        persisted.put("slots_arcade", arcade);
        data.put(PERSISTED, persisted);
    }

    public final void serverTick(ServerPlayer sp) {
        // Sends the table once on the first server tick, with rank -1 since no run has finished
        // yet.
        if (!sentTable) {
            sentTable = true;
            sendTable(sp, -1, false);
        }
        CasinoMachineBlockEntity be = machine();
        // Tells the machine every tick whether a run is in progress.
        if (be != null) be.tickUse(runStart >= 0);
    }

    // ---- container plumbing ----

    @Override
    public void removed(Player p) {
        super.removed(p);
        // Closing during a run still saves the score, without sending a reply.
        if (p instanceof ServerPlayer sp && runStart >= 0) {
            finish(sp, false); // closed mid run: record the score without replying
        }
    }

    @Override
    public boolean stillValid(Player p) {
        if (machinePos != null) {
            if (!(p.level().getBlockEntity(machinePos) instanceof CasinoMachineBlockEntity)) return false;
            // The limit is a squared distance, so the player must stay within 10 blocks of the
            // machine's center.
            if (p.distanceToSqr(Vec3.atCenterOf(machinePos)) > 100) return false;
        }
        return p.isAlive();
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        // The menu has no slots, so shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
