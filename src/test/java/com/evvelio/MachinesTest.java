/*
 * Drives casino machine blocks through typed host commands on the inherited player and world, then
 * checks block states, server and client block entities, printed screen, sound and action-bar
 * lines, and dropped items. Each test starts from a cleared survival player looking south and uses
 * its own x column, so machines from different tests stay apart. The private helpers read blocks
 * from the player's level, except clientMachine, which reads the client's level through mc().
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.block.CasinoMachineBlock;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.game.GameMenu;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Casino machine blocks: placing, using, winning at, breaking and hearing them. */
class MachinesTest extends HostTest {
    /**
     * Registry id of the note-block chime, matched against printed sound lines; tier-1 wins are
     * expected to play it.
     */
    private static final String CHIME = sound(SoundEvents.NOTE_BLOCK_CHIME.value());

    @BeforeEach
    void reset() {
        clearPlayer();
        // Placement faces the player, so tests that keep this yaw get machines facing north whose
        // width runs west, which is the layout assertGone walks.
        player().setYRot(0); // looking south
        run("gamemode survival");
    }

    @Test
    void placesTheWholeFootprintFacingThePlayerOrNothing() {
        player().setYRot(-90); // looking east: the machine faces west and its width runs south
        // Clicking the top of y -61 puts the base at y -60; facing west, the two columns sit at z
        // 0 and z 1.
        run("tp 20.5 -60 0.5", "hold fortune_wheel_machine 3", "useon 23 -61 0");
        for (int x = 0; x < 2; x++) for (int y = 0; y < 3; y++) {
            BlockState s = state(new BlockPos(23, -60 + y, x));
            assertTrue(s.is(block("fortune_wheel")), "cell " + x + "," + y);
            assertEquals(Direction.WEST, s.getValue(CasinoMachineBlock.FACING));
            // PX, PY and PZ give each cell's offset in the footprint, so the base of the first
            // column is (0, 0, 0) and the top of the second is (1, 2, 0).
            assertEquals(List.of(x, y, 0), List.of(s.getValue(CasinoMachineBlock.PX), s.getValue(CasinoMachineBlock.PY),
                    s.getValue(CasinoMachineBlock.PZ)));
        }
        // Three were held and one placement used one.
        assertEquals(2, player().getMainHandItem().getCount());

        // A blocked cell (the top of the second column) or one above the world refuses the whole machine.
        player().level().setBlockAndUpdate(new BlockPos(23, -58, 5), Blocks.COBBLESTONE.defaultBlockState());
        // The first needs z 4 and 5 up to y -58, where the cobblestone sits; the second would
        // start at y 319 and rise past the top of the world.
        run("useon 23 -61 4", "useon 23 318 8");
        assertTrue(state(new BlockPos(23, -60, 4)).isAir());
        assertTrue(state(new BlockPos(23, 318, 8)).isAir());
        // Still two held, so neither refusal used an item.
        assertEquals(2, player().getMainHandItem().getCount());
    }

    @Test
    void anyCellOpensTheGameBoundToTheMachineUntilThePlayerWalksAway() {
        run("tp 40.5 -60 0.5", "hold slot_machine_machine", "useon 40 -61 3");
        // The middle cell opens the screen, and the menu reports the base cell as the machine's
        // position.
        assertTrue(run("useon 40 -59 3").contains("[screen] open SlotMachineScreen \"Slot Machine\""));
        assertEquals(new BlockPos(40, -60, 3), assertInstanceOf(GameMenu.class, player().containerMenu).machinePos());
        // The menu stays within 10 blocks of the machine's centre (40.5, -59.5, 3.5) and closes beyond.
        assertFalse(run("tp 40.5 -60 13", "tick 1").contains("[screen] closed"));
        // At z 13 the horizontal gap to the centre is 9.5 blocks; at z 14 it is 10.5.
        assertTrue(run("tp 40.5 -60 14", "tick 1").contains("[screen] closed"));
    }

    @Test
    void aPayoutAtTheMachineFlashesAndChimes() {
        run("tp 60.5 -60 0.5", "give emerald 10", "hold staged_stakes_machine", "useon 60 -61 3", "useon 60 -60 3",
                "shift 29", "tick 1", "press Place bet", "tick 1");
        // Taking a stake back pays it out at once.
        assertTrue(run("press Take back").contains("[sound] start " + CHIME + " (blocks)"));
        // Read from the client level, so these fields show the win reached the client in the same
        // tick it was paid.
        CasinoMachineBlockEntity shown = clientMachine(new BlockPos(60, -60, 3));
        assertEquals(1, shown.winTier);
        assertEquals(player().level().getGameTime(), shown.lastWin);
    }

    @Test
    void winEffectsByTierCooldownAndMute() {
        BlockPos pos = new BlockPos(140, -60, 3);
        run("tp 140.5 -60 0.5", "hold slot_machine_machine", "useon 140 -61 3");
        // The server-side entity; onWin is called directly to skip playing a round.
        CasinoMachineBlockEntity be = (CasinoMachineBlockEntity) player().level().getBlockEntity(pos);
        be.onWin(2);
        // Tier 2 plays the level-up sound rather than the chime.
        assertTrue(run("").contains("[sound] start " + sound(SoundEvents.PLAYER_LEVELUP) + " (blocks)"));
        assertEquals(2, clientMachine(pos).winTier);
        be.onWin(1); // a lower tier within 4 ticks is skipped
        assertFalse(run("").stream().anyMatch(l -> l.contains(CHIME)));
        assertEquals(2, clientMachine(pos).winTier);
        be.toggleMuted();
        // Four ticks clear the window that skipped the last win, so the next tier-1 win is shown.
        run("tick 4");
        be.onWin(1); // muted: the panel flashes without a sound
        assertFalse(run("").stream().anyMatch(l -> l.contains(CHIME)));
        assertEquals(1, clientMachine(pos).winTier);
    }

    @Test
    void breakingAnyCellRemovesTheMachineWithOneDropInSurvivalNoneInCreative() {
        run("tp 80.5 -60 0.5", "hold fortune_wheel_machine 2", "useon 80 -61 3");
        // With the machine facing north its second column is x 79, so this is its top.
        run("break 79 -58 3"); // the top of the second column
        assertGone(80);
        // Breaking one of the six cells drops a single item.
        assertEquals(1, drops(80));

        // The second item from the stack of two goes into the creative placement at x 86.
        run("gamemode creative", "useon 86 -61 3", "break 86 -60 3");
        assertGone(86);
        assertEquals(0, drops(86));

        // An arcade machine's drop carries its top ten: picked up next to it, placed again, the game shows the same table.
        Item invaders = block("creeper_invaders").asItem();
        run("gamemode survival", "tp 90.5 -60 0.5", "hold creeper_invaders_machine", "useon 90 -61 3");
        ((CasinoMachineBlockEntity) player().level().getBlockEntity(new BlockPos(90, -60, 3))).scores.add("Player", 1234, 3);
        run("break 90 -59 3", "tick 1");
        // Standing at z 0.5, the player is too far to pick up the drop; moving to z 2.5 brings it
        // into reach.
        assertEquals(0, count(player(), invaders), "out of reach");
        run("tp 90.5 -60 2.5", "tick 1");
        assertEquals(1, count(player(), invaders));
        // No item entity is left near the broken machine, so the one picked up was the only drop.
        assertTrue(player().level().getEntitiesOfClass(ItemEntity.class, new AABB(87, -62, 0, 94, -55, 6)).isEmpty());
        List<String> open = run("useon 90 -61 5", "useon 90 -60 5", "tick 1");
        // The open payload carries the restored table with name, score and the third field as
        // added.
        assertTrue(open.stream().anyMatch(l -> l.contains("machine:1b,table:[{n:\"Player\",s:1234,w:3}]")), String.join("\n", open));
        run("close");
    }

    @Test
    void ctrlUseTogglesTheMachineSound() {
        BlockPos pos = new BlockPos(100, -60, 3);
        run("tp 100.5 -60 0.5", "hold slot_machine_machine", "useon 100 -61 3", "tick 2");
        // A ctrl-use mutes the machine instead of opening its screen and stops its ambience loop.
        List<String> off = run("ctrl useon 100 -60 3", "tick 1");
        assertTrue(off.contains("[action bar] Machine sound: Off"));
        assertTrue(off.contains("[sound] stop slots:machine.slot_machine"));
        assertFalse(off.stream().anyMatch(l -> l.startsWith("[screen] open")));
        assertTrue(((CasinoMachineBlockEntity) player().level().getBlockEntity(pos)).muted);

        // y -59 is the upper cell, so the toggle works from either cell.
        List<String> on = run("tick 5", "ctrl useon 100 -59 3", "tick 1"); // the top cell
        assertTrue(on.contains("[action bar] Machine sound: On"));
        assertTrue(on.contains("[sound] start slots:machine.slot_machine (blocks)"));
        assertFalse(((CasinoMachineBlockEntity) player().level().getBlockEntity(pos)).muted);
    }

    @Test
    void theAmbienceLoopPlaysNearTheMachineOnly() {
        run("tp 120.5 -60 0.5", "hold duel_coin_machine");
        // The loop starts within two ticks of placing and stops once the player is at z 16.
        assertTrue(run("useon 120 -61 3", "tick 2").contains("[sound] start slots:machine.duel_coin (blocks)"));
        assertTrue(run("tp 120.5 -60 16", "tick 1").contains("[sound] stop slots:machine.duel_coin"));
    }

    @Test
    void footprintRulesAtTheEdgesOfTheWorld() {
        // A tower whose top cell is the highest one in the world is placed, in mid-air (nothing holds it up).
        run("tp 160.5 -60 0.5", "hold nether_tower_machine 2", "useon 160 317 3");
        // With the base at 318, the third cell lands on 319 and is placed.
        assertEquals(2, state(new BlockPos(160, 319, 3)).getValue(CasinoMachineBlock.PY));
        // A cell past the world border refuses the machine: its width runs west when it faces north.
        run("tp -29999983.5 -60 0.5", "hold bone_dice_machine", "useon -29999984 -61 3");
        assertTrue(state(new BlockPos(-29999984, -60, 3)).isAir());
        // The single item held is still there, so nothing was used.
        assertEquals(1, player().getMainHandItem().getCount());
    }

    private static String sound(SoundEvent sound) {
        // The id as it appears in the printed sound lines.
        return sound.getLocation().toString();
    }

    private static net.minecraft.world.level.block.Block block(String game) {
        // Game names are passed without the suffix, which is added here under the slots namespace.
        return BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("slots", game + "_machine"));
    }

    private static BlockState state(BlockPos pos) {
        return player().level().getBlockState(pos);
    }

    private static CasinoMachineBlockEntity clientMachine(BlockPos pos) {
        // Reads the client's level, not the server's, and fails if no machine entity is there.
        return assertInstanceOf(CasinoMachineBlockEntity.class, mc().level.getBlockEntity(pos));
    }

    /** No cell of the fortune wheel placed at (x, -60, 3) facing north is left. */
    private static void assertGone(int x) {
        // Two columns running west from x and three rows from y -60, the fortune wheel's
        // footprint.
        for (int dx = 0; dx < 2; dx++) for (int y = 0; y < 3; y++)
            assertTrue(state(new BlockPos(x - dx, -60 + y, 3)).isAir(), "cell " + dx + "," + y);
    }

    /** The fortune wheel items lying around the machine at (x, -60, 3). */
    private static int drops(int x) {
        Item wheel = block("fortune_wheel").asItem();
        // The box spans three blocks each side of x, y -62 to -55 and z 0 to 6; stack counts are
        // summed, so one stack of two counts 2.
        return player().level().getEntitiesOfClass(ItemEntity.class, new AABB(x - 3, -62, 0, x + 3, -55, 6)).stream()
                .filter(e -> e.getItem().is(wheel)).mapToInt(e -> e.getItem().getCount()).sum();
    }
}
