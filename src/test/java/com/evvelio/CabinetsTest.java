/*
 * Places arcade cabinets through the host's command runner, then checks the two block states,
 * which halves open the game, and what breaking leaves behind. fresh() clears the player, switches
 * to survival so that placing uses up the item and breaking drops it, and waits five ticks before
 * each test. drops() both gathers and discards the item entities near a position, so each check
 * sees only the drops from its own break.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.expansion.ArcadeCabinetBlock;
import com.evvelio.expansion.ArcadeCabinetEntity;
import com.evvelio.expansion.Expansion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Arcade cabinets: two blocks tall, either half opens the game, one drop for both halves. */
class CabinetsTest extends HostTest {
    @BeforeEach
    void fresh() {
        clearPlayer();
        run("gamemode survival");
        // Arcade opens less than 5 game ticks apart are ignored.
        run("tick 5");
    }

    @Test
    void placesTwoTallAndEitherHalfOpensTheGame() {
        // The item the moon_lander cabinet places, used to count what the player still holds.
        Item item = Expansion.CABINET_ITEMS.get("moon_lander").get();
        run("hold cobblestone 3");
        // Cobblestone at (6, -59, 0), the upper cell of a cabinet standing on (6, -61, 0).
        run("useon 7 -61 0", "useon 7 -60 0", "useon 7 -59 0 west");
        // The lower cell would be (6, -60, 0), with the upper half in the cobblestone, so
        // placement must fail.
        run("hold arcade_moon_lander_cabinet", "useon 6 -61 0");
        assertTrue(level().getBlockState(new BlockPos(6, -60, 0)).isAir(), "refused under a block");
        // The refused placement leaves the one cabinet item in hand.
        assertEquals(1, count(player(), item));

        // On open ground placement succeeds and uses up the item.
        run("useon 3 -61 0");
        BlockState lower = level().getBlockState(new BlockPos(3, -60, 0)), upper = level().getBlockState(new BlockPos(3, -59, 0));
        assertTrue(lower.getBlock() instanceof ArcadeCabinetBlock b && b.game.equals("moon_lander"));
        assertEquals(DoubleBlockHalf.LOWER, lower.getValue(ArcadeCabinetBlock.HALF));
        assertEquals(DoubleBlockHalf.UPPER, upper.getValue(ArcadeCabinetBlock.HALF));
        assertEquals(0, count(player(), item));

        // Both the lower and the upper cell open the game, and each marks the lower cell's block
        // entity busy.
        for (String half : List.of("useon 3 -60 0", "useon 3 -59 0")) {
            List<String> out = run(half, "tick 5");
            assertTrue(out.contains("[screen] open ArcadeScreen \"Moon Lander\""), half + "\n" + String.join("\n", out));
            assertTrue(((ArcadeCabinetEntity) level().getBlockEntity(new BlockPos(3, -60, 0))).busy, half);
            // Leaves before the next half is tried, so the cabinet is free again.
            run("press Save & leave", "tick 5");
        }
    }

    @Test
    void breakingEitherHalfDropsOneCabinetAndRemovesBoth() {
        Item item = Expansion.CABINET_ITEMS.get("tankworks").get();
        run("hold arcade_tankworks_cabinet 3");
        // Two cabinets from the stack of three; the next line breaks one by its upper cell and the
        // other by its lower.
        run("useon 2 -61 5", "useon 4 -61 5");
        run("break 2 -59 5", "break 4 -60 5");
        for (int x : new int[] {2, 4}) {
            assertTrue(level().getBlockState(new BlockPos(x, -60, 5)).isAir() && level().getBlockState(new BlockPos(x, -59, 5)).isAir());
            // Exactly one cabinet item drops at each position, not one per half.
            assertEquals(1, drops(new BlockPos(x, -60, 5)).stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum(), "x " + x);
        }
        // In creative, breaking the upper half still clears both cells but drops nothing.
        run("gamemode creative", "useon 6 -61 5", "break 6 -59 5");
        assertTrue(level().getBlockState(new BlockPos(6, -60, 5)).isAir() && level().getBlockState(new BlockPos(6, -59, 5)).isAir());
        assertEquals(List.of(), drops(new BlockPos(6, -60, 5)));
    }

    private static Level level() {
        return player().level();
    }

    /** Takes the items dropped around pos out of the world. */
    private static List<ItemStack> drops(BlockPos pos) {
        // Item entities within 1.5 blocks around the position's cell; discarding them keeps a
        // later call from counting them again.
        List<ItemEntity> found = level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5));
        found.forEach(ItemEntity::discard);
        return found.stream().map(ItemEntity::getItem).toList();
    }
}
