package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.core.ItemValues;
import com.evvelio.expansion.Expansion;
import com.evvelio.game.DiceMenu;
import com.evvelio.game.GameMenu;
import com.evvelio.game.RpsMenu;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The refusals GameMenu.takeWager rests on, and settling a round when its game closes. */
class WagerRulesTest extends HostTest {
    @BeforeEach
    void reset() {
        clearPlayer();
    }

    /** What the game's screen sends when a button is pressed, sent even where the screen greys the button out. */
    private static List<String> send(int action, int arg) {
        SlotsNet.sendToServer(action, arg);
        return run("tick 1");
    }

    private static long events(List<String> out, String event) {
        return out.stream().filter(l -> l.startsWith("[payload] slots:game") && l.contains("event:\"" + event + "\"")).count();
    }

    private static int payout(List<String> out) {
        Matcher m = Pattern.compile("event:\"throw\".*payout:(\\d+)").matcher(String.join("\n", out));
        assertTrue(m.find(), out::toString);
        return Integer.parseInt(m.group(1));
    }

    @Test
    void emptyTraysAndBlacklistedStakesAreRefused() {
        run("hold bone_dice", "use", "tick 1");
        List<String> out = send(DiceMenu.ACTION_ROLL, 0);
        assertTrue(out.contains("[action bar] Put items in the credit slot first"), out::toString);
        assertEquals(0, events(out, "roll"));

        // Creative-only items and the mod's own items never enter the credit slot; an anchored item is priced.
        run("give bedrock 3", "give handbook 1", "give emerald 4");
        shiftIn(player(), Items.BEDROCK);
        shiftIn(player(), Expansion.GUIDE.get());
        assertTrue(menu().creditStack().isEmpty());
        assertEquals(3, count(player(), Items.BEDROCK));
        shiftIn(player(), Items.EMERALD);
        out = run("tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=128.0, rtp=0.9]"), out::toString);

        // An item the config blacklists after it went into the tray is refused as a stake.
        ConfigFile.set(runDir, "blacklist", "[\"minecraft:emerald\"]");
        try {
            out = run("press Roll", "tick 1");
            assertTrue(out.contains("[action bar] That item can't be used as a bet"), out::toString);
            assertEquals(0, events(out, "roll"));
            assertEquals(4, menu().creditStack().getCount());
        } finally {
            ConfigFile.set(runDir, "blacklist", "[]");
        }
    }

    /** The stand-in's vanilla data: recipes (emerald block, gold nugget, raw gold, cod, sugar) and one item a tag. */
    @Test
    void itemsArePricedFromAnchorsTagsAndRecipes() {
        // A shapeless recipe's cost is per output: one gold ingot (64) makes 9 nuggets.
        run("hold bone_dice", "use", "give gold_nugget 2");
        shiftIn(player(), Items.GOLD_NUGGET);
        List<String> out = run("tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=" + 64.0 / 9 + ", rtp=0.9]"), out::toString);
        assertEquals(9 * 128.0, price(Items.EMERALD_BLOCK)); // shaped, from 9 emeralds
        assertEquals(4.0, price(Items.OAK_LOG)); // minecraft:logs
        assertEquals(6.5, price(Items.COOKED_COD)); // smoked from cod (minecraft:fishes, 6) plus the cooking cost
        assertEquals(64.0, price(Items.RAW_GOLD)); // unpriced itself, it smelts into a gold ingot

        // Overrides are anchors, kept over a cheaper recipe; a honey bottle leaves its glass bottle behind.
        ConfigFile.set(runDir, "valueOverrides", "[\"minecraft:emerald_block=2000\", \"minecraft:honey_bottle=10\", \"minecraft:glass_bottle=1\"]");
        try {
            assertEquals(2000.0, price(Items.EMERALD_BLOCK));
            assertEquals((10 - 1) / 3.0, price(Items.SUGAR)); // three sugar a bottle
        } finally {
            ConfigFile.set(runDir, "valueOverrides", "[]");
        }
    }

    private static double price(Item item) {
        return ItemValues.unitValue(player().level(), item);
    }

    @Test
    void theCooldownRefusesWagersUntilTheWindowHasPassed() {
        ConfigFile.set(runDir, "attemptLimit", "2", "attemptWindowSeconds", "1");
        try {
            openWith("bone_dice", 10);
            // Three rolls in one tick: two are taken, the third waits out the window.
            SlotsNet.sendToServer(DiceMenu.ACTION_ROLL, 0);
            SlotsNet.sendToServer(DiceMenu.ACTION_ROLL, 0);
            List<String> out = send(DiceMenu.ACTION_ROLL, 0);
            assertEquals(2, events(out, "roll"));
            assertTrue(out.contains("[action bar] Too many bets; wait 1 s"), out::toString);
            // The next roll reaches the server 20 ticks (1 s) after the first two.
            run("tick 19");
            out = send(DiceMenu.ACTION_ROLL, 0);
            assertEquals(1, events(out, "roll"), "allowed once the window has passed");
        } finally {
            ConfigFile.set(runDir, "attemptLimit", "0", "attemptWindowSeconds", "0");
        }
    }

    @Test
    void aRoundInPlayLocksTheTrayTheBetAndFurtherWagers() {
        openWith("villager_showdown", 5);
        run("press +", "tick 1");
        List<String> out = run("press Draw Sword", "tick 1");
        int paid = payout(out);
        assertEquals(3, menu().creditStack().getCount());

        out = run("shift 0");
        out.addAll(send(RpsMenu.ACTION_THROW, 0));
        out.addAll(send(GameMenu.ACTION_SET_BET, 5));
        assertEquals(0, events(out, "throw"), "no second wager while busy");
        assertEquals(3, menu().creditStack().getCount(), "the tray stays locked");
        assertEquals(2, menu().bet());

        run("tick 36");
        assertFalse(menu().isBusy());
        assertEquals(3 + paid, menu().creditStack().getCount());
        assertEquals(0, count(player(), Items.EMERALD));
    }

    @Test
    void closingMidRoundSettlesOnceAndReturnsTheTray() {
        openWith("villager_showdown", 5);
        run("press +", "tick 1");
        int paid = payout(run("press Draw Sword", "close"));
        assertEquals(3 + paid, count(player(), Items.EMERALD));

        run("use", "tick 40");
        assertTrue(menu().creditStack().isEmpty());
        run("close");
        assertEquals(3 + paid, count(player(), Items.EMERALD), "nothing paid a second time");
    }
}
