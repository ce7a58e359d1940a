package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.evvelio.expansion.Expansion;
import com.evvelio.expansion.casino.CasinoMenu;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/** The ten casino table games, each played from its item and at its table block. */
class TableGamesTest extends HostTest {
    private static final Pattern TRAY = Pattern.compile("\\[slot] 0: (\\d+) minecraft:emerald at .*");
    // The screen's left and top edges on the host's window (232 x 230 image).
    private static final int LEFT = 97, TOP = 5;

    /** The round fields a casino_state payload carries, as the client received them. */
    private record State(int phase, int choice, int stakes, int ante, int payout, int mask, int[] visible) {}

    @Test
    void emberPoint() {
        fromItem("ember_point");
        round("Roll for point");
        atTable("ember_point");
        round("Roll for point");
    }

    @Test
    void triadCauldron() {
        fromItem("triad_cauldron");
        assertEquals(0, round().choice()); // Small
        atTable("triad_cauldron");
        run("press Bet type", "tick 1");
        assertEquals(2, round().choice()); // Any triple
    }

    @Test
    void lanternRoulette() {
        fromItem("lantern_roulette");
        run("click " + (LEFT + 84) + " " + (TOP + 46), "tick 1"); // the cell of number 17
        assertEquals(17, round().choice());
        atTable("lantern_roulette");
        run("press >", "tick 1");
        assertEquals(1, round().choice());
    }

    @Test
    void pebbleSweep() {
        fromItem("pebble_sweep");
        assertEquals(0, round().choice());
        atTable("pebble_sweep");
        run("press >", "tick 1");
        assertEquals(1, round().choice());
    }

    @Test
    void betweenGates() {
        fromItem("between_gates");
        round("Draw third card");
        atTable("between_gates");
        round("Double");
    }

    @Test
    void communityCopper() {
        fromItem("community_copper");
        round("Call +2 stakes");
        atTable("community_copper");
        assertEquals(0, round("Fold").payout());
    }

    @Test
    void splitTiles() {
        fromItem("split_tiles");
        assertEquals(0, round("Set this split").choice());
        atTable("split_tiles");
        assertEquals(1, round(">", "Set this split").choice()); // the split changes after the deal
    }

    @Test
    void stagedStakes() {
        fromItem("staged_stakes");
        assertEquals(1, round("Take back").stakes());
        atTable("staged_stakes");
        assertEquals(3, round("Let it ride").stakes());
    }

    @Test
    void threeCardGuild() {
        fromItem("three_card_guild");
        round("Play +1 stake");
        atTable("three_card_guild");
        assertEquals(0, round("Fold").payout());
    }

    @Test
    void luckyCinders() {
        fromItem("lucky_cinders");
        round("Keep + roll");
        atTable("lucky_cinders");
        round("Keep + roll");
    }

    /** Opens the game from its item with 10 emeralds in the tray. */
    private static void fromItem(String game) {
        reset(game);
        run("use", "shift 29", "tick 1");
        assertEquals(game, casino().gameId());
    }

    /** Places the game's table beside the player, opens it and puts 10 emeralds in the tray. */
    private static void atTable(String game) {
        reset(game + "_machine");
        int x = 6 * Expansion.CASINO_IDS.indexOf(game);
        run("tp " + x + ".5 -60 0.5", "useon " + x + " -61 3", "useon " + x + " -60 3", "shift 29", "tick 1");
        assertEquals(game, casino().gameId());
        assertEquals(new BlockPos(x, -60, 3), casino().machinePos());
    }

    private static void reset(String held) {
        clearPlayer();
        run("give emerald 10", "hold " + held);
    }

    private static CasinoMenu casino() {
        return assertInstanceOf(CasinoMenu.class, player().containerMenu);
    }

    /**
     * Bets one of the tray's emeralds, presses the buttons (the last one again) while the round is open, then waits
     * out the settlement: the stakes leave the tray and the payout comes back to it.
     */
    private static State round(String... buttons) {
        State s = state(run("press Place bet"), null);
        for (int i = 0; s.phase() == 1 && i < 100; i++) {
            if (casino().game() == 9) keepScoringDie(s);
            s = state(run("tick 1", "press " + buttons[Math.min(i, buttons.length - 1)]), s);
        }
        assertEquals(2, s.phase(), "the round ended");
        int left = 10 - s.ante() * s.stakes();
        assertEquals(left, tray());
        run("tick 22");
        assertEquals(left + s.payout(), tray());
        return s;
    }

    /** Lucky cinders: keeps the first 1 or 5 unless a triple is kept already. */
    private static void keepScoringDie(State s) {
        if (s.mask() != 0) return;
        int[] dice = s.visible();
        for (int i = 0; i < dice.length; i++) {
            if (dice[i] == 1 || dice[i] == 5) {
                run("click " + (LEFT + 84 - dice.length * 13 + i * 26 + 11) + " " + (TOP + 50));
                return;
            }
        }
    }

    /** The last casino_state among the printed lines, or {@code before} when none came. */
    private static State state(List<String> lines, State before) {
        State s = before;
        for (String line : lines) {
            if (!line.startsWith("[payload] slots:game") || !line.contains("event:\"casino_state\"")) continue;
            Matcher v = Pattern.compile("visible:\\[I;([\\d,]*)]").matcher(line);
            s = new State(field(line, "phase"), field(line, "choice"), field(line, "stakes"), field(line, "ante"),
                    field(line, "payout"), field(line, "mask"), v.find() && !v.group(1).isEmpty()
                    ? Arrays.stream(v.group(1).split(",")).mapToInt(Integer::parseInt).toArray() : new int[0]);
        }
        assertNotNull(s, "a casino_state payload came");
        return s;
    }

    private static int field(String line, String name) {
        Matcher m = Pattern.compile("[{,]" + name + ":(-?\\d+)").matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    /** The emeralds the screen shows in the tray. */
    private static int tray() {
        return run("screen").stream().map(TRAY::matcher).filter(Matcher::matches)
                .mapToInt(m -> Integer.parseInt(m.group(1))).sum();
    }
}
