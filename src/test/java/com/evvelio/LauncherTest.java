package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the real launcher (the Mixin-transforming class loader over slots.mixins.json) in a child JVM with typed
 * commands on its standard input.
 */
class LauncherTest {
    // The creative screen on the stand-in's 427x240 window: leftPos (427 - 195) / 2, topPos (240 - 136) / 2.
    private static final int LEFT = 116, TOP = 52;

    @TempDir
    Path dir;

    /** Centre of category button i in CreativeCategories' column left of the frame (22px squares, 23px apart). */
    private static String category(int i) {
        int x = LEFT - 22 - 1 + 11, y = TOP + 2 + i * 23 - 22 + 11;
        return "click " + x + " " + y;
    }

    @Test
    void categoryButtonsFilterTheSlotsTabAndKeepTheFilterAcrossTabs() throws Exception {
        List<String> in = new ArrayList<>(List.of("gamemode creative", "inventory", "screen"));
        for (int i : new int[] {1, 2, 3, 4, 5, 6, 0, 5}) {
            in.add(category(i));
            in.add("screen");
        }
        in.addAll(List.of("press Ingredients", "press Slots", "screen", "quit"));
        List<String> out = launch(List.of(), List.of(), in);

        List<Integer> listed = new ArrayList<>();
        for (String line : out)
            if (line.startsWith("[menu] ItemPickerMenu"))
                listed.add(Integer.parseInt(line.replaceAll(".*, (\\d+) items listed", "$1")));
        // Opened on the Slots tab with all 132; each category; all again; decor, kept after Ingredients and back.
        assertEquals(List.of(132, 30, 31, 30, 31, 9, 1, 132, 9, 9), listed, String.join("\n", out));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[slot] 0: 1 slots:handbook at ")), "the guide category shows the handbook");
        // Every typed command was understood (a missing button or a crash would print a host line).
        assertEquals(List.of(), out.stream().filter(l -> l.startsWith("[host]") && !l.startsWith("[host] ready")
                && !l.equals("[host] saved and stopped")).toList());
    }

    @Test
    void serverSmokeCheckPassesOnTheDedicatedServer() throws Exception {
        List<String> out = launch(List.of("-Dslots.serverSmoke=true"), List.of("--server"), List.of());
        Path report = dir.resolve("run/world/slots-server-smoke-result.txt");
        assertTrue(Files.exists(report), String.join("\n", out));
        assertTrue(Files.readString(report).startsWith("SLOTS_SERVER_SMOKE_PASS"), Files.readString(report));
    }

    @Test
    void testWorldIsCreatedOnceAndALaterStartLeavesIt() throws Exception {
        List<String> jvm = List.of("-Dslots.createTestWorld=true"), in = List.of("tick 40", "quit");
        launch(jvm, List.of(), in);
        Path level = dir.resolve("run/saves/test/level.dat");
        assertTrue(Files.exists(level));
        byte[] made = Files.readAllBytes(level);
        // The world is there from the first start: the second goes on without making it again.
        launch(jvm, List.of(), in);
        assertArrayEquals(made, Files.readAllBytes(level));
    }

    /** Starts the launcher with a fresh run folder, types the lines, and returns what it printed once it exits. */
    private List<String> launch(List<String> jvm, List<String> args, List<String> input) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(),
                "--sun-misc-unsafe-memory-access=allow", "-cp", System.getProperty("java.class.path")));
        command.addAll(jvm);
        command.add("net.neoforged.fml.loading.StandInLauncher");
        command.addAll(args);
        command.addAll(List.of("--run", dir.resolve("run").toString()));
        Path log = dir.resolve("launcher.log");
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try (OutputStream stdin = p.getOutputStream()) {
            stdin.write(String.join("\n", input).concat("\n").getBytes(StandardCharsets.UTF_8));
        }
        boolean done = p.waitFor(2, TimeUnit.MINUTES);
        if (!done) p.destroyForcibly().waitFor();
        List<String> out = Files.readAllLines(log);
        assertTrue(done, "the launcher did not stop:\n" + String.join("\n", out));
        assertEquals(0, p.exitValue(), String.join("\n", out));
        return out;
    }
}
