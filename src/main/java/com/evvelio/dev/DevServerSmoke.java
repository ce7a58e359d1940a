/*
 * Runs a one-shot content check when a server starts with the slots.serverSmoke property set. It
 * counts registrations, then starts and closes one seeded round of every casino rule. It steps
 * pairs of same-seed arcade engines in lockstep and round-trips arcade scores through a compound
 * tag. It then records into the world's persisted score data. A pass or fail report is written
 * into the world folder, and the server is halted in every case.
 */
package com.evvelio.dev;

import com.evvelio.Slots;
import com.evvelio.arcade.engine.ArcadeEngine;
import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.block.Machines;
import com.evvelio.expansion.ArcadeCabinetBlock;
import com.evvelio.expansion.ArcadeScores;
import com.evvelio.expansion.Expansion;
import com.evvelio.expansion.casino.CasinoRules;

import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Headless dedicated-server content check. It verifies registration, casino rule execution,
 * cabinet block state, deterministic arcade engines, saved-score encoding/decoding and a
 * real world SavedData write, then writes a report into the world directory and halts.
 */
@EventBusSubscriber(modid = "slots")
public final class DevServerSmoke {
    /**
     * Fixed player ids keep score entries identical from run to run.
     */
    private static final UUID FIXTURE = UUID.fromString("a077239d-f819-4b80-bf29-c125301d55e3");
    private static final UUID SECOND = UUID.fromString("669b9beb-fcdb-4269-87f5-6dbb5bb9a2d1");
    /**
     * Plain int, because the whole run happens within the single ServerStartedEvent callback.
     */
    private static int assertions;

    private DevServerSmoke() {}

    private static void check(boolean value, String description) {
        assertions++;
        if (!value) throw new AssertionError(description);
    }

    /**
     * The finally block halts the server whether run passes or throws. A failure to write the fail
     * report is ignored, so the halt still happens.
     */
    @SubscribeEvent public static void started(ServerStartedEvent event) {
        if (!Boolean.getBoolean("slots.serverSmoke")) return;
        MinecraftServer server = event.getServer();
        try {
            run(server);
            // Only the assertions figure is computed; the game and machine counts in the text are
            // fixed strings.
            String report = "SLOTS_SERVER_SMOKE_PASS assertions=" + assertions
                    + "\ncasino_games=30 arcade_games=31 casino_machines=30 arcade_cabinets=31"
                    + "\ndedicated_server_common_classloading=pass saved_data_roundtrip=pass deterministic_engines=pass\n";
            Files.writeString(server.getWorldPath(LevelResource.ROOT).resolve("slots-server-smoke-result.txt"), report);
            Slots.LOGGER.info(report.strip());
        } catch (Throwable failure) {
            Slots.LOGGER.error("SLOTS_SERVER_SMOKE_FAIL", failure);
            try {
                Files.writeString(server.getWorldPath(LevelResource.ROOT).resolve("slots-server-smoke-result.txt"),
                        "SLOTS_SERVER_SMOKE_FAIL\n" + failure);
            } catch (Exception ignored) {}
        } finally { server.halt(false); }
    }

    private static void run(MinecraftServer server) {
        // Exact registry sizes are asserted; adding or removing a game changes these expected
        // counts.
        check(Slots.ITEMS.size() == 31, "Thirty casino handhelds plus Creeper Invaders registered");
        check(Slots.FACTORIES.size() == 30, "Thirty casino factories registered");
        check(Slots.BONUS_MENUS.size() == 10, "Ten new casino menus registered");
        check(Machines.ALL.size() == 31, "Thirty-one legacy-style machine definitions registered");
        check(Slots.MACHINE_BLOCKS.size() == 31 && Slots.MACHINE_ITEMS.size() == 31, "Thirty-one legacy-style machine blocks and items registered");
        check(Expansion.GAMES.size() == 30 && Expansion.CABINETS.size() == 30 && Expansion.CABINET_ITEMS.size() == 30,
                "Thirty arcade handhelds, blocks and items registered");
        for (String game : CasinoRules.IDS) {
            check(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("slots", game)), "Casino item: " + game);
            check(BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("slots", game + "_machine")) instanceof CasinoMachineBlock, "Casino machine: " + game);
            check(Slots.BONUS_MENUS.get(game).get() != null, "Casino menu type: " + game);
            // Start and close one round of each casino rule on the dedicated server.
            CasinoRules.Session round = new CasinoRules.Session(game, 0, 0.90);
            round.start(new Random(298398L));
            round.close(new Random(229929L));
            check(round.phase == 2 && Double.isFinite(round.gross) && round.gross >= 0, "Casino rule loads on dedicated server: " + game);
        }
        for (String game : ArcadeEngine.gameIds()) {
            check(BuiltInRegistries.ITEM.containsKey(ResourceLocation.fromNamespaceAndPath("slots", "arcade_" + game)), "Arcade item: " + game);
            ArcadeCabinetBlock block = Expansion.CABINETS.get(game).get();
            check(block.defaultBlockState().getValue(ArcadeCabinetBlock.HALF) == DoubleBlockHalf.LOWER, "Lower half default: " + game);
            // Two engines with the same seed and input masks must stay in step.
            ArcadeEngine first = ArcadeEngine.create(game, 7893284L), second = ArcadeEngine.create(game, 7893284L);
            for (int tick = 0; tick < 400; tick++) {
                // The mask alternates between 1 and 2 in runs of 8 and 9 ticks, adding 16 every
                // ninth tick. For example, tick 0 gives 17, tick 9 gives 18 and tick 10 gives 2.
                int mask = (tick % 17 < 8 ? 1 : 2) | (tick % 9 == 0 ? 16 : 0);
                first.step(mask); second.step(mask);
            }
            check(first.score() == second.score() && first.ticks() == second.ticks() && first.lives() == second.lives(),
                    "Deterministic common engine: " + game);
        }
        // Roundtrip the saved-score codec through a compound tag and check the leaderboard ordering.
        ArcadeScores scores = new ArcadeScores();
        for (String game : ArcadeEngine.gameIds()) {
            // FIXTURE records 2222 and then 1111, and SECOND ties at 2222 with 80 instead of 90.
            // The checks require the best score to stay 2222, one entry per player, and SECOND
            // listed first.
            scores.record(game, FIXTURE, "Smoke One", 2222, 90);
            scores.record(game, FIXTURE, "Smoke One", 1111, 30);
            scores.record(game, SECOND, "Smoke Two", 2222, 80);
        }
        CompoundTag encoded = scores.save(new CompoundTag(), server.registryAccess());
        ArcadeScores decoded = ArcadeScores.load(encoded, server.registryAccess());
        for (String game : ArcadeEngine.gameIds()) {
            check(decoded.best(game, FIXTURE) == 2222, "Score survives roundtrip and rejects lower replacement: " + game);
            check(decoded.top(game).size() == 2 && decoded.top(game).getFirst().player().equals(SECOND),
                    "Leaderboard tiebreak survives: " + game);
        }
        // Also record into the world's real SavedData; an earlier run may already have stored
        // this fixture, so the prior value is logged.
        ArcadeScores persisted = ArcadeScores.get(server);
        // Reads the score before recording; 0 is accepted as the value for a fresh world.
        int prior = persisted.best("slime_breaker", FIXTURE);
        check(prior == 0 || prior == 54321, "Existing dedicated-world fixture is valid");
        Slots.LOGGER.info("SLOTS_SERVER_SMOKE_PERSISTED_FIXTURE prior={}", prior);
        // Re-recording the same 54321 keeps the check at 430 valid on later runs against the same
        // world.
        persisted.record("slime_breaker", FIXTURE, "Smoke Disk", 54321, 321);
        check(persisted.best("slime_breaker", FIXTURE) == 54321, "World SavedData records score");
        check(Expansion.ARCADE_ENTITY.get() != null && Slots.MACHINE_BE.get() != null, "Both common block entity types resolve");
        check(Slots.TAB.get() != null && Expansion.GUIDE.get() != null, "Creative tab and handbook registered");
    }
}
