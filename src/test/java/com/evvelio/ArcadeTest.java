/*
 * Drives the arcade games through the host's command runner and checks what the server sends back:
 * payloads, chat, overlay lines and screen events, all read from the printed lines. Using an
 * arcade item or cabinet starts a run, and the start payload carries a token and game id. token()
 * pulls these out so later steps can match the result payload for that exact run. Scores are read
 * back from result lines with the START and SCORE patterns. Score tables are checked directly on
 * the server's block entities and, for cabinets, on the client's copy too.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.arcade.ArcadeMenu;
import com.evvelio.arcade.HighScores;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.expansion.ArcadeCabinetEntity;
import com.evvelio.expansion.ArcadeSessions;
import com.evvelio.expansion.Expansion;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The 30 replay-verified arcade games and Creeper Invaders, from their items and at their cabinets or machine. */
class ArcadeTest extends HostTest {
    /**
     * Group 1 is the run token (hex digits and dashes) and group 2 the game id; the trailing comma
     * requires more fields after the game.
     */
    private static final Pattern START = Pattern.compile("\\[payload] slots:arcade_start Start\\[token=([0-9a-f-]+), game=(\\w+),");
    /**
     * Takes the first score field on a result line; score() parses group 1 as an int.
     */
    private static final Pattern SCORE = Pattern.compile("score=(\\d+)");

    @BeforeEach
    void fresh() {
        // Puts the player at one fixed spot before each test, so the block positions used below
        // are at a known distance from them.
        run("tp 0.5 -60 0.5");
        clearPlayer();
        // Arcade opens less than 5 game ticks apart are ignored.
        run("tick 5");
    }

    @Test
    void itemRunIsReplayedOnTheServerThenNewRunAndLeave() {
        // Holding the item and using it opens the game screen and prints the start payload with
        // its token.
        List<String> open = run("hold arcade_block_foundry", "use");
        assertTrue(open.contains("[screen] open ArcadeScreen \"Block Foundry\""), String.join("\n", open));
        // Kept so the result can be matched to this run, and so the next run's token can be
        // compared against it.
        UUID first = token(open, "block_foundry");
        // Space starts the run; Space again drops the piece at once, a point a row.
        List<String> out = run("key SPACE", "tick 2", "key SPACE", "tick 2", "release SPACE", "press New run");
        // Ticks one at a time, at most 40 times, until a printed line holds a result payload.
        out.addAll(until("arcade_result", 40));
        // Picks the result for this run's token, so a result from any other run cannot satisfy the
        // checks.
        String result = line(out, "[payload] slots:arcade_result Result[token=" + first);
        int score = score(result);
        assertTrue(score > 0, result);
        // The leaderboard field ends the line and holds just this player's entry at this score.
        assertTrue(result.endsWith("leaderboard=Player · " + score + "]"), result);
        assertTrue(out.contains("[chat] Score " + score + " · Your best " + score), String.join("\n", out));
        // New run opened a fresh run of the same game.
        assertNotEquals(first, token(out, "block_foundry"));
        // Leaving before playing sends no run and closes the screen.
        List<String> leave = run("press Save & leave", "tick 2");
        // Leaving a fresh run with no input closes the screen on the client and prints no result
        // line.
        assertTrue(leave.contains("[screen] closed"), String.join("\n", leave));
        assertNull(mc().screen);
        assertFalse(leave.stream().anyMatch(l -> l.contains("arcade_result")), String.join("\n", leave));
    }

    @Test
    void cabinetRunGoesToTheWorldTopTenAndTheCabinetTable() {
        // The cabinet's lower half, placed by using the ground block below it at y -61.
        BlockPos at = new BlockPos(4, -60, 4);
        run("hold arcade_slime_breaker_cabinet", "useon 4 -61 4");
        // Using the placed cabinet starts the run; token() fails unless the start names
        // slime_breaker.
        UUID token = token(run("useon 4 -60 4"), "slime_breaker");
        ArcadeCabinetEntity cabinet = (ArcadeCabinetEntity) player().level().getBlockEntity(at);
        // While a run is open, the cabinet is marked busy and records the player's name.
        assertTrue(cabinet.busy);
        assertEquals("Player", cabinet.arcadePlayer);
        // Space starts, Space launches the ball, which reaches the bricks (10 points) in about 30 ticks.
        run("key SPACE", "tick 1", "key SPACE", "tick 40", "release SPACE");
        // Save & leave sends the inputs played so far; the result follows within 40 ticks.
        List<String> out = run("press Save & leave");
        out.addAll(until("arcade_result", 40));
        String result = line(out, "[payload] slots:arcade_result Result[token=" + token);
        int score = score(result);
        // At least one brick hit, worth 10 points, must survive the server's replay.
        assertTrue(score >= 10, String.join("\n", out));
        assertTrue(result.endsWith("leaderboard=Player · " + score + "]"), result);
        // At a cabinet the score appears as an overlay line rather than in chat.
        assertTrue(out.contains("[overlay] Score " + score + " · Best " + score), String.join("\n", out));
        assertTrue(out.contains("[screen] closed"));
        // The cabinet is freed once its run has a result.
        assertFalse(cabinet.busy);
        // The cabinet's own table, on the server and as the client received it.
        assertEquals(List.of("Player " + score), names(cabinet.scores));
        // The same position read from the client level, which shows the table reached the client.
        assertEquals(List.of("Player " + score), names(((ArcadeCabinetEntity) mc().level.getBlockEntity(at)).scores));
    }

    @Test
    void eachArcadeItemOpensItsOwnGame() {
        // Each id maps to an item named arcade_<id>; token() fails if the start payload names
        // another game.
        for (String id : Expansion.ARCADE_IDS) {
            // The five-tick wait keeps each open from being ignored as too close to the last.
            List<String> out = run("hold arcade_" + id, "use", "tick 5");
            token(out, id);
            // The open client screen's engine must run the same game id.
            assertTrue(mc().screen instanceof com.evvelio.client.arcade.ArcadeScreen s && s.engine().gameId().equals(id), id);
        }
        run("close");
    }

    /** Runs that the server refuses to replay: each gets no result, and a refused token is spent. */
    @Test
    void replayRefusesWrongTokensTooManyInputsBadMasksAndFarCabinets() {
        // Opens a real run to get a token; the finishes below go straight to the server's handler,
        // without the client.
        UUID token = token(run("hold arcade_minecart_dash", "use"), "minecart_dash");
        // A random token matches no open run, so nothing is replayed.
        ArcadeSessions.finish(player(), UUID.randomUUID(), new int[20]);
        // results() keeps only result payload lines, and none may appear within three ticks.
        assertEquals(List.of(), results(run("tick 3")));
        // The right token still counts: 20 inputs are allowed at once, one more per 50 ms.
        ArcadeSessions.finish(player(), token, new int[20]);
        // This is the first finish on the real token, so exactly one result arrives.
        assertEquals(1, results(until("arcade_result", 20)).size());

        // Waits five ticks so the new open is not ignored, then uses the held item again.
        token = token(run("tick 5", "use"), "minecart_dash");
        // 200 inputs at once exceed the 20 allowed, so this finish is refused; the next one, with
        // 20 inputs on the same token, then gets nothing because the refused token is spent.
        ArcadeSessions.finish(player(), token, new int[200]);
        ArcadeSessions.finish(player(), token, new int[20]);
        assertEquals(List.of(), results(run("tick 3")));

        token = token(run("tick 5", "use"), "minecart_dash");
        // A count well within the limit, but the array holds values the server refuses as masks,
        // so the whole run gets no result.
        ArcadeSessions.finish(player(), token, new int[] {0, 63, 64});
        assertEquals(List.of(), results(run("tick 3")));

        // A second cabinet, placed apart from the other test's cabinet.
        BlockPos at = new BlockPos(-4, -60, -4);
        token = token(run("hold arcade_minecart_dash_cabinet", "useon -4 -61 -4", "tick 5", "useon -4 -60 -4"), "minecart_dash");
        ArcadeCabinetEntity cabinet = (ArcadeCabinetEntity) player().level().getBlockEntity(at);
        assertTrue(cabinet.busy);
        // Moves the player away before the finish, so it arrives from too far from the cabinet.
        run("tp 8 -60 4");
        ArcadeSessions.finish(player(), token, new int[20]);
        assertEquals(List.of(), results(run("tick 3")));
        // A refused cabinet run still frees the cabinet and adds nothing to its table.
        assertFalse(cabinet.busy);
        assertTrue(cabinet.scores.isEmpty());
    }

    @Test
    void creeperInvadersFromItsItemKeepsAPersonalTopTen() {
        // Snapshot of the personal table before the run, so the entry this run adds can be found
        // by difference even if earlier tests left entries.
        List<String> before = names(ArcadeMenu.personal(player(), "creeper_invaders"));
        List<String> open = run("hold creeper_invaders", "use", "tick");
        assertTrue(open.contains("[screen] open ArcadeScreen \"Creeper Invaders\""), String.join("\n", open));
        // machine:0b marks the item-opened game; the open payload still carries a table field.
        assertTrue(open.stream().anyMatch(l -> l.contains("machine:0b,table:")), String.join("\n", open));
        // Space starts; held Space throws snowballs; leaving mid-run reports the score reached.
        List<String> out = run("key SPACE", "tick 2", "release SPACE", "key SPACE", "tick 30", "release SPACE", "close", "tick");
        assertTrue(out.contains("[screen] closed"));
        List<String> added = new ArrayList<>(names(ArcadeMenu.personal(player(), "creeper_invaders")));
        // Removes one copy of each earlier entry, leaving just the new one; List.remove drops a
        // single match, so a repeat of an earlier name and score still counts as added.
        before.forEach(added::remove);
        assertEquals(1, added.size(), String.join("\n", out));
        // names() writes entries as "Player <score>", so cutting that prefix leaves the score.
        int score = Integer.parseInt(added.get(0).substring("Player ".length()));
        assertTrue(score > 0);
        // Opened again, the screen gets the personal top ten.
        List<String> again = run("tick 5", "use", "tick");
        // The reopened payload lists the new entry with its n and s fields and w:1.
        assertTrue(again.stream().anyMatch(l -> l.contains("machine:0b,table:[") && l.contains("{n:\"Player\",s:" + score + ",w:1}")),
                String.join("\n", again));
        run("close");
    }

    @Test
    void creeperInvadersAtItsMachineRanksOnTheMachineTable() {
        BlockPos at = new BlockPos(-4, -60, 4);
        run("hold creeper_invaders_machine", "useon -4 -61 4");
        // Using the block at y -59, above the placed base, opens the game; machine:1b with an
        // empty table shows the machine's own fresh table.
        List<String> open = run("useon -4 -59 4", "tick");
        assertTrue(open.stream().anyMatch(l -> l.contains("machine:1b,table:[]")), String.join("\n", open));
        // Throw for a moment, then stand still: the creepers' fire ends the game within half a minute.
        run("key SPACE", "tick 2", "release SPACE", "key SPACE", "tick 30", "release SPACE");
        List<String> out = new ArrayList<>();
        // Ticks in steps of 20, at most 60 times (1,200 ticks), until a printed line shows the
        // machine table with at least one entry.
        for (int i = 0; i < 60 && out.stream().noneMatch(l -> l.contains("machine:1b,table:[{")); i++) out.addAll(run("tick 20"));
        // A started didgeridoo sound is taken as the game-over cue.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[sound] start") && l.contains("didgeridoo")), "game over");
        HighScores table = ((CasinoMachineBlockEntity) player().level().getBlockEntity(at)).scores;
        // The table's top score, checked below to be its only entry.
        int score = table.top();
        assertTrue(score > 0);
        assertEquals(List.of("Player " + score), names(table));
        assertTrue(out.stream().anyMatch(l -> l.contains("table:[{n:\"Player\",s:" + score + ",") && l.contains("rank:1")),
                String.join("\n", out));
        // The record line groups digits with the default locale, e.g. 12345 as 12,345 where commas
        // are used.
        assertTrue(out.contains("[chat] Player set a new Creeper Invaders record: " + String.format("%,d", score)));
        // A game at the machine also adds to the player's personal table.
        assertTrue(names(ArcadeMenu.personal(player(), "creeper_invaders")).contains("Player " + score));
        run("close");
    }

    /** The token of the arcade run the lines started, checking it is the expected game. */
    private static UUID token(List<String> lines, String game) {
        // Scans lines in order and returns at the first start payload; any later start in the same
        // lines is ignored.
        for (String l : lines) {
            Matcher m = START.matcher(l);
            if (m.find()) {
                assertEquals(game, m.group(2), l);
                return UUID.fromString(m.group(1));
            }
        }
        throw new AssertionError("no arcade start for " + game + " in\n" + String.join("\n", lines));
    }

    private static List<String> until(String marker, int maxTicks) {
        List<String> out = new ArrayList<>();
        // Stops once any collected line contains the marker, or after maxTicks single ticks;
        // returns everything printed meanwhile, whether or not the marker came.
        for (int i = 0; i < maxTicks && out.stream().noneMatch(l -> l.contains(marker)); i++) out.addAll(run("tick"));
        return out;
    }

    private static List<String> results(List<String> lines) {
        return lines.stream().filter(l -> l.contains("slots:arcade_result")).toList();
    }

    private static int score(String result) {
        Matcher m = SCORE.matcher(result);
        // Fails with the line itself when it has no score field.
        assertTrue(m.find(), result);
        return Integer.parseInt(m.group(1));
    }

    private static List<String> names(HighScores scores) {
        // Flattens a table to "name score" strings in the table's order, so tests can compare
        // whole tables with list equality.
        return scores.entries().stream().map(e -> e.name() + " " + e.score()).toList();
    }
}
