/*
 * Edits the run folder's config file through ConfigFile, then checks the loaded SlotsConfig
 * values, the value payloads the server sends and the text the open screen draws. reset() saves
 * the file text before each test, and restore() writes it back and reloads it afterwards, so edits
 * never carry into later tests. drawn() captures one frame's strings by overriding the three
 * drawString forms of GuiGraphics. The last test runs payloads through NetworkRegistry.copy and
 * checks that the server acts only on the open menu's container id.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.core.SlotsConfig;
import com.evvelio.game.GameMenu;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The config file in the run folder, what the screens show from it, and the payloads' codecs. */
class ConfigTest extends HostTest {
    /**
     * The file text as found before each test, written back after it.
     */
    private String original;

    @BeforeEach
    void reset() {
        clearPlayer();
        original = ConfigFile.read(runDir);
    }

    @AfterEach
    void restore() {
        ConfigFile.write(runDir, original);
    }

    /** The text the open screen draws in one frame. */
    private static List<String> drawn() {
        List<String> out = new ArrayList<>();
        // Records each string before drawing it as usual; plain text, components and formatted
        // sequences are all stored as plain strings.
        GuiGraphics g = new GuiGraphics(mc()) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                out.add(text);
                return super.drawString(font, text, x, y, color, shadow);
            }

            @Override
            public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
                out.add(text.getString());
                return super.drawString(font, text, x, y, color, shadow);
            }

            @Override
            public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
                out.add(text.getString());
                return super.drawString(font, text, x, y, color, shadow);
            }
        };
        // Renders one frame with the mouse at 0,0 and a zero partial tick; only text drawn through
        // these three overloads is captured.
        mc().screen.renderWithTooltip(g, 0, 0, 0);
        return out;
    }

    @Test
    void houseEdgeFromTheConfigFileChangesPayoutsAndTheShownReturn() {
        // The edits below replace the default 0.9 line, so it must be there as written.
        assertTrue(original.contains("\nhouseEdge = 0.9\n"), "the launcher wrote the defaults: " + original);
        // Replaces the whole houseEdge line with 1.2 and reloads the file.
        ConfigFile.set(runDir, "houseEdge", "1.2");

        openWith("bone_dice", 10);
        // Max bets all ten emeralds; the value payload then shows unit 128 and the new return.
        List<String> out = run("press Max", "tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=128.0, rtp=1.2]"), out::toString);
        List<String> shown = drawn();
        // 120% is the 1.2 return, 2.40x the over-50 payout, and 1,280 is ten credits at 128 each.
        assertTrue(shown.containsAll(List.of("Return 120%", "2.40x", "Value 1,280")), shown::toString);

        // Over 50 wins half the rolls and pays 1.2 / 0.5 = 2.4x: 24 for the whole tray of 10.
        out = run("press Roll", "tick 1");
        // win is one digit, 1 or 0, and group 2 is the payout.
        Matcher roll = Pattern.compile("event:\"roll\".*win:(\\d)b,mult:2.4d,payout:(\\d+),wager:10").matcher(String.join("\n", out));
        assertTrue(roll.find(), out::toString);
        // A win pays 24 and a loss 0; the whole tray was wagered, so afterwards it holds exactly
        // the payout.
        int paid = roll.group(1).equals("1") ? 24 : 0;
        assertEquals(paid, Integer.parseInt(roll.group(2)));
        assertEquals(paid, menu().creditStack().getCount());
    }

    @Test
    void anEditWhileTheGameRunsIsReadOnTheNextTick() throws IOException {
        openWith("bone_dice", 10);
        String edited = original.replace("\nhouseEdge = 0.9\n", "\nhouseEdge = 1.2\n")
                .replace("valueOverrides = []", "valueOverrides = [\"minecraft:emerald=300\"]");
        // Written straight to disk with no reload call, so the server has to notice the change
        // itself.
        Files.writeString(ConfigFile.path(runDir), edited);
        // Pressing + changes the bet, which makes the server send a new value payload carrying the
        // 300 override and the 1.2 return.
        List<String> out = run("tick 1", "press +", "tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=300.0, rtp=1.2]"), out::toString);
        assertTrue(drawn().contains("Return 120%"), drawn()::toString);

        // Restoring the text brings back unit 128 and return 0.9 on the next tick.
        Files.writeString(ConfigFile.path(runDir), original);
        out = run("tick 1", "press +", "tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=128.0, rtp=0.9]"), out::toString);
    }

    @Test
    void outOfRangeAndMalformedValuesFallBack() {
        ConfigFile.set(runDir, "houseEdge", "7.5", "minChance", "0.5", "maxChance", "0.2", "spinDurationTicks", "5",
                "attemptLimit", "-1",
                "valueOverrides", "[\"minecraft:dirt=40\", \"=3\", \"minecraft:stone=abc\", \"minecraft:gravel = 2.5\"]",
                "valueMultipliers", "[\"minecraft:dirt\"]");
        assertEquals(0.9, SlotsConfig.houseEdge);
        assertEquals(0.5, SlotsConfig.minChance);
        // maxChance 0.2 lies below minChance 0.5, so it is raised to 0.5.
        assertEquals(0.5, SlotsConfig.maxChance, "raised to minChance");
        // 5 ticks is refused and the default of 70 is used.
        assertEquals(70, SlotsConfig.spinTicks);
        assertEquals(0, SlotsConfig.attemptLimit);
        // The bad entries "=3" and "abc" are dropped one by one; the gravel entry, with spaces
        // around "=", is kept.
        assertEquals(Map.of("minecraft:dirt", 40.0, "minecraft:gravel", 2.5), SlotsConfig.valueOverrides);
        assertEquals(Map.of(), SlotsConfig.valueMultipliers, "a list with an entry lacking '=' is refused whole");
    }

    @Test
    void valueSettingsSetTheBetValueTheScreenShows() {
        // Two dirt are given and bone dice opens with an empty tray.
        run("hold bone_dice", "give dirt 2", "use", "tick 1");
        assertTrue(drawn().contains("Insert items"));
        // Shift-moving the dirt in makes it the credit, priced at 1.0 with no overrides.
        shiftIn(player(), Items.DIRT);
        List<String> out = run("tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=1.0, rtp=0.9]"), out::toString);
        assertTrue(drawn().contains("Value 1.0"));

        // Reloaded settings reprice the next value sent; the shown value is capped by the credits in the tray.
        ConfigFile.set(runDir, "valueOverrides", "[\"minecraft:dirt=40\"]", "globalValueMultiplier", "2.0",
                "valueMultipliers", "[\"minecraft:dirt=0.25\"]");
        // Each + sends a value payload; the unit is 40 × 2.0 × 0.25 = 20.
        out = run("press +", "tick 1", "press +", "tick 1");
        assertTrue(out.contains("[payload] slots:value Value[unit=20.0, rtp=0.9]"), out::toString);
        // Two presses raise the bet from 1 to 3, but only two dirt are in the tray, so the value
        // shown is 2 × 20 = 40.
        assertEquals(3, menu().bet());
        assertTrue(drawn().contains("Value 40.0"), drawn()::toString);
    }

    @Test
    void payloadsSurviveTheirCodecsAndActOnlyOnTheOpenMenu() {
        // Negative and minimum ints must survive the codec unchanged.
        SlotsNet.Action action = new SlotsNet.Action(100, -1, Integer.MIN_VALUE);
        assertEquals(action, NetworkRegistry.copy(action));
        // 0.1 + 0.2 is not exactly 0.3, so it compares equal only if the codec keeps every bit of
        // the double.
        SlotsNet.Value value = new SlotsNet.Value(0.1 + 0.2, 1.5);
        assertEquals(value, NetworkRegistry.copy(value));
        // A tag mixing a non-ASCII string, an int array, an extreme long, an inexact double, a
        // boolean, a list and a nested tag must decode equal.
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "card ☃");
        nbt.putIntArray("names", new int[] {3, -7, 13});
        nbt.putLong("seed", Long.MIN_VALUE);
        nbt.putDouble("mult", 2.4000000000000004);
        nbt.putBoolean("win", true);
        ListTag names = new ListTag();
        names.add(StringTag.valueOf("Bob"));
        nbt.put("names2", names);
        CompoundTag inner = new CompoundTag();
        inner.putInt("you", 1);
        nbt.put("detail", inner);
        assertEquals(new SlotsNet.Game(nbt.copy()), NetworkRegistry.copy(new SlotsNet.Game(nbt)));

        // The server acts on an action only for the menu the player has open.
        run("hold bone_dice", "use");
        int id = menu().containerId;
        // ACTION_SET_BET with the open menu's id sets the bet to 7 after a tick.
        PacketDistributor.sendToServer(new SlotsNet.Action(id, GameMenu.ACTION_SET_BET, 7));
        run("tick 1");
        assertEquals(7, menu().bet());
        // The next id matches no open menu, so the bet stays at 7.
        PacketDistributor.sendToServer(new SlotsNet.Action(id + 1, GameMenu.ACTION_SET_BET, 9));
        run("tick 1");
        assertEquals(7, menu().bet());
    }
}
