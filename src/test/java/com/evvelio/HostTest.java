package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evvelio.game.GameMenu;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.GameHost;
import net.neoforged.fml.loading.HostConsole;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the mod on the stand-in host as the launcher does (one integrated world with one local player), once per
 * test class: each class runs in its own JVM. Tests type the launcher's commands and read what it prints.
 */
public abstract class HostTest {
    protected static GameHost host;
    protected static final List<String> printed = new CopyOnWriteArrayList<>();
    @TempDir
    protected static Path runDir;

    @BeforeAll
    static void boot() throws Exception {
        HostConsole.listener = printed::add;
        host = GameHost.start(runDir, false);
    }

    @AfterAll
    static void quit() {
        host.stop();
    }

    /** Runs typed commands and returns the lines they printed. */
    protected static List<String> run(String... commands) {
        int from = printed.size();
        for (String command : commands) host.command(command);
        return new ArrayList<>(printed.subList(from, printed.size()));
    }

    protected static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /** The local player's server side. */
    protected static ServerPlayer player() {
        return mc().getSingleplayerServer().getPlayerList().getPlayer(mc().player.getUUID());
    }

    /** The first of the lines that starts with the prefix. */
    protected static String line(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + prefix + " in\n" + String.join("\n", lines)));
    }

    /** Closes any open screen and empties the local player's inventory. */
    protected static void clearPlayer() {
        if (mc().screen != null) run("close");
        player().getInventory().clearContent();
    }

    /** Opens the game from its item with that many emeralds shifted into the tray. */
    protected static void openWith(String game, int emeralds) {
        run("hold " + game, "give emerald " + emeralds, "use");
        shiftIn(player(), Items.EMERALD);
    }

    /** The game menu the local player has open. */
    protected static GameMenu menu() {
        return (GameMenu) player().containerMenu;
    }

    /** Shift-clicks the acting player's first stack of the item below the open menu's tray (slot 0) into the tray. */
    protected static void shiftIn(ServerPlayer p, Item item) {
        var slots = p.containerMenu.slots;
        for (int i = 1; i < slots.size(); i++)
            if (slots.get(i).getItem().is(item)) {
                run("shift " + i);
                return;
            }
        throw new AssertionError("no " + item + " to shift in");
    }

    /** How many of an item the player carries. */
    protected static int count(ServerPlayer p, Item item) {
        return p.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    /** A count of n random draws lies within five standard deviations of n times the chance p. */
    public static void assertNear(double p, int count, int n, String what) {
        assertEquals(n * p, count, 5 * Math.sqrt(n * p * (1 - p)), what);
    }
}
