/*
 * Plays duels between the local player and a second player, Bob, who joins once for the whole
 * class; "as Bob" and "as me" switch who runs the commands. Each test opens a game with a tray of
 * emeralds, challenges from its screen and reads the invite id from Bob's chat. Bob answers
 * through /slotsduel, and the test then checks chat lines, the challenger's tray and Bob's emerald
 * count. reset() goes back to the local player, closes screens and menus and empties both
 * inventories before each test. bobSends() and bobLeaves() act for Bob at the connection and
 * player-list level, since he has no client screen.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvelio.game.GameMenu;
import com.evvelio.game.PigMenu;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Duels between the local player and Bob, joined beside them, from the games' own screens and /slotsduel. */
class DuelsTest extends HostTest {
    /**
     * Captures the numeric id after the accept click target; a weapon argument may follow it.
     */
    private static final Pattern ACCEPT = Pattern.compile("\\[click: /slotsduel accept (\\d+)");

    @BeforeAll
    static void joinBob() {
        // Joined once for the class, so every test shares the same Bob.
        run("join Bob");
    }

    @BeforeEach
    void reset() {
        run("as me");
        if (mc().screen != null) run("close");
        for (ServerPlayer p : List.of(player(), bob())) {
            if (p.containerMenu != p.inventoryMenu) p.closeContainer();
            // Cleared after any menu is closed, so nothing from the last test is counted.
            p.getInventory().clearContent();
        }
    }

    private static ServerPlayer bob() {
        return mc().getSingleplayerServer().getPlayerList().getPlayerByName("Bob");
    }

    private static int tray(ServerPlayer p) {
        // Reads the credit tray of the player's open game menu; the cast throws if no game menu is
        // open.
        return ((GameMenu) p.containerMenu).creditStack().getCount();
    }

    /** Opens a game as the local player with {@code credits} emeralds in the tray and the bet set to {@code bet}. */
    private static void openWithCredits(String game, int credits, int bet) {
        openWith(game, credits);
        // The bet starts at 1, so bet - 1 presses reach it, each followed by a tick so it is
        // applied.
        for (int i = 1; i < bet; i++) run("press +", "tick 1");
        // Setting the bet leaves the credits in the tray; the stake is taken only when the
        // challenge is sent.
        assertEquals(credits, tray(player()));
        assertEquals(bet, menu().bet());
    }

    /** Switches the open screen to duel mode and challenges Bob, who is listed nearby; returns what was printed. */
    private static List<String> challengeBob() {
        // The two ticks let the duel screen update before Challenge Bob is pressed.
        run("press Duel", "tick 2");
        return run("press Challenge Bob");
    }

    private static int acceptId(List<String> lines) {
        for (String l : lines) {
            Matcher m = ACCEPT.matcher(l);
            // Searches only lines from Bob's chat, and the first match wins.
            if (l.startsWith("[Bob chat]") && m.find()) return Integer.parseInt(m.group(1));
        }
        throw new AssertionError("Bob got no invite: " + lines);
    }

    /** What Bob's client would send: an action for his open game, through his connection and the payload codec. */
    private static void bobSends(int action, int arg) {
        ServerPlayer bob = bob();
        // The action goes through the registry's encode and decode first, as a client packet
        // would, addressed to Bob's open menu id.
        bob.connection.connection.sendToServer(new ServerboundCustomPayloadPacket(
                NetworkRegistry.copy(new SlotsNet.Action(bob.containerMenu.containerId, action, arg))));
        // Flushes pending packets so the server receives the action within this call.
        Connection.flushAll();
    }

    /** Bob disconnects as the host's player list removes a player. */
    private static void bobLeaves() {
        // Removes Bob from the player list as a disconnect does; the flush sends out the messages
        // this causes.
        mc().getSingleplayerServer().getPlayerList().remove(bob());
        Connection.flushAll();
    }

    @Test
    void diceChallengeAcceptedPaysTheWinnerBothStakes() {
        openWithCredits("bone_dice", 10, 3);
        List<String> out = challengeBob();
        int id = acceptId(out);
        assertTrue(out.contains("[chat] Challenge sent to Bob for 3 Emerald."), out::toString);
        assertTrue(line(out, "[Bob chat] Player challenges you to Bone Dice for 3 Emerald.")
                .contains("[click: /slotsduel decline " + id + "]"));
        // The stake of 3 leaves the tray when the challenge is sent: 10 - 3 = 7.
        assertEquals(7, tray(player()));

        // Bob gets 5 emeralds and accepts, staking 3 of them.
        out = run("as Bob", "give emerald 5", "/slotsduel accept " + id, "as me");
        String result = line(out, "[chat] [Slots] Bone Dice: Player rolled ");
        assertTrue(out.contains(result.replace("[chat]", "[Bob chat]")), "both sides read the result");
        // The winner takes both stakes, 3 + 3 = 6.
        boolean playerWon = result.endsWith("— Player wins 6 Emerald");
        assertTrue(playerWon || result.endsWith("— Bob wins 6 Emerald"), result);
        // The winner takes both stakes: into the open game's tray, or Bob's inventory.
        assertEquals(playerWon ? 13 : 7, tray(player()));
        assertEquals(playerWon ? 2 : 8, count(bob(), Items.EMERALD));
        // The dice screen's game payload replays the duel, with winner 0 for the challenger and 1
        // for Bob.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[payload] slots:game") && l.contains("event:\"duel\"")
                && l.contains("winner:" + (playerWon ? 0 : 1)) && l.contains("stake:3")), "the open dice screen gets the replay");
    }

    @Test
    void showdownWinnerFollowsBothWeaponsAndATieReturnsEachStake() {
        // The challenger keeps the default Sword; Bob's accept button picks his weapon.
        openWithCredits("villager_showdown", 4, 2);
        List<String> out = challengeBob();
        int id = acceptId(out);
        assertTrue(line(out, "[Bob chat] Player challenges you to Villager Showdown for 2 Emerald.")
                .contains("[click: /slotsduel accept " + id + " 1]"), "one accept button a weapon");
        out = run("as Bob", "give emerald 3", "/slotsduel accept " + id + " 1", "as me");
        assertTrue(out.contains("[chat] [Slots] Villager Showdown: Player drew a Sword, Bob drew a Shield — Bob wins 4 Emerald"),
                out::toString);
        // Bob won: the tray stays at 4 - 2 = 2 and Bob has 3 - 2 + 4 = 5.
        assertEquals(2, tray(player()));
        assertEquals(5, count(bob(), Items.EMERALD));

        // Still on the duel screen, a second challenge stakes the tray's last 2.
        out = run("tick 2", "press Challenge Bob");
        id = acceptId(out);
        // Weapon 0 is the Sword, the same as the challenger's, so the duel ties.
        out = run("as Bob", "/slotsduel accept " + id + " 0", "as me");
        assertTrue(out.contains("[Bob chat] [Slots] Villager Showdown: Player drew a Sword, Bob drew a Sword — A tie: both stakes returned"),
                out::toString);
        // Both stakes come back, so the tray and Bob's count are as before.
        assertEquals(2, tray(player()));
        assertEquals(5, count(bob(), Items.EMERALD));
    }

    @Test
    void coinAndPigDerbyDuelsCarryTheChallengersPick() {
        // Coin: the challenger's call (heads by default) wins exactly when the coin shows it.
        openWithCredits("duel_coin", 5, 1);
        List<String> out = challengeBob();
        int id = acceptId(out);
        out = run("as Bob", "give emerald 1", "/slotsduel accept " + id, "as me");
        String coin = line(out, "[chat] [Slots] Duel Coin: Player called heads, the coin landed ");
        boolean heads = coin.contains("landed HEADS");
        // Heads is the call, so the player wins exactly when the coin lands heads.
        assertTrue(coin.endsWith(heads ? "— Player wins 2 Emerald" : "— Bob wins 2 Emerald"), coin);
        // Win: 5 - 1 + 2 = 6 in the tray and Bob 1 - 1 = 0; loss: 4 in the tray and Bob 0 + 2 = 2.
        assertEquals(heads ? 6 : 4, tray(player()));
        assertEquals(heads ? 0 : 2, count(bob(), Items.EMERALD));
        // Closes the coin game and empties both inventories before the pig derby duel.
        run("close");
        player().getInventory().clearContent();
        bob().getInventory().clearContent();

        // Pig derby: the challenger's pig is the picked roster pig (the first by default), Bob's another.
        List<String> opened = run("hold pig_derby", "give emerald 5", "use", "tick 1");
        // Moves the emeralds into the tray; the card event printed on opening lists the roster as
        // indices into PigMenu.NAMES.
        shiftIn(player(), Items.EMERALD);
        // The first index in the card's names array is the default pick.
        Matcher card = Pattern.compile("event:\"card\",names:\\[I;(\\d+),").matcher(String.join("\n", opened));
        assertTrue(card.find(), opened::toString);
        String pig = PigMenu.NAMES[Integer.parseInt(card.group(1))];
        id = acceptId(challengeBob());
        out = run("as Bob", "give emerald 1", "/slotsduel accept " + id, "as me");
        String race = line(out, "[chat] [Slots] Pig Derby: Player's " + pig + " vs Bob's ");
        boolean playerWon = race.endsWith(pig + " wins the match race — Player wins 2 Emerald");
        assertTrue(playerWon || race.endsWith("— Bob wins 2 Emerald"), race);
        // Bob's pig name would be followed by ":" in the result line if it matched the
        // challenger's.
        assertFalse(race.contains("Bob's " + pig + ":"), "Bob's pig differs from the challenger's");
        assertEquals(playerWon ? 6 : 4, tray(player()));
        assertEquals(playerWon ? 0 : 2, count(bob(), Items.EMERALD));
    }

    @Test
    void declineCancelAndRefusedAcceptsReturnTheStakeExactly() {
        openWithCredits("bone_dice", 6, 2);
        List<String> out = challengeBob();
        int id = acceptId(out);
        // The stake of 2 is taken: 6 - 2 = 4.
        assertEquals(4, tray(player()));

        // Bob lacks the stake: the challenge stays open.
        out = run("as Bob", "give emerald 1", "/slotsduel accept " + id, "as me");
        // One emerald is short of the 2 needed; Bob keeps it and the invite stays open.
        assertTrue(out.contains("[Bob chat] You need 2 Emerald to accept"), out::toString);
        assertEquals(1, count(bob(), Items.EMERALD));

        out = run("as Bob", "/slotsduel decline " + id, "as me");
        assertTrue(out.contains("[chat] Duel with Bob declined. Any stake is returned."), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Bob chat] ") && l.contains("Player")), "Bob's line names the challenger");
        assertEquals(6, tray(player()));
        // A declined invite cannot be accepted afterwards, and no emeralds move.
        out = run("as Bob", "/slotsduel accept " + id, "as me");
        assertTrue(out.contains("[Bob chat] That challenge is no longer open"), out::toString);
        assertEquals(6, tray(player()));
        assertEquals(1, count(bob(), Items.EMERALD));

        // The challenger withdraws with the main button (offered again once the nearby list refreshes).
        run("tick 20");
        run("press Challenge Bob", "tick 2");
        assertEquals(4, tray(player()));
        // The main button now reads Cancel invite; pressing it returns the tray to 6 and tells
        // both sides.
        out = run("press Cancel invite");
        assertTrue(out.contains("[chat] Duel with Bob cancelled. Any stake is returned."), out::toString);
        assertTrue(out.contains("[Bob chat] Duel with Player cancelled. Any stake is returned."), out::toString);
        assertEquals(6, tray(player()));
    }

    @Test
    void leavingCallsTheDuelOffAndRefundsTheChallenger() {
        // Bob, the target, leaves: the challenger's stake comes back.
        openWithCredits("bone_dice", 5, 2);
        challengeBob();
        assertEquals(3, tray(player()));
        // Marks where the printed log ends; leaving happens outside run(), so its lines are read
        // from printed afterwards.
        int from = printed.size();
        bobLeaves();
        assertTrue(printed.subList(from, printed.size()).contains("[chat] Duel with Bob is off: a player left. Any stake is returned."));
        assertEquals(5, tray(player()));
        // Bob rejoins for the second part, and close shuts the local screen.
        run("join Bob", "close");

        // Bob challenges from his own coin game, then leaves: the target is told, and Bob keeps his stake.
        run("as Bob", "hold duel_coin", "give emerald 4", "use");
        shiftIn(bob(), Items.EMERALD);
        // Sets the coin game's mode to 1 and ticks so it is applied before the challenge.
        bobSends(GameMenu.ACTION_SET_MODE, 1);
        run("tick 1");
        bobSends(GameMenu.ACTION_CHALLENGE, 0);
        // The challenge took a stake of 1 from Bob's tray of 4, leaving 3.
        assertEquals(3, tray(bob()));
        from = printed.size();
        bobLeaves();
        assertTrue(printed.subList(from, printed.size()).contains("[chat] Duel with Bob is off: a player left. Any stake is returned."));
        run("join Bob");
        // After rejoining, Bob holds all 4 emeralds, the returned stake included.
        assertEquals(4, count(bob(), Items.EMERALD), "the refund reached Bob's saved inventory");
    }

    @Test
    void anUnansweredChallengeExpiresAfterThirtySeconds() {
        openWithCredits("bone_dice", 4, 1);
        List<String> out = challengeBob();
        int id = acceptId(out);
        // 590 ticks is under 30 s at 20 ticks a second (600 ticks), so nothing has expired yet.
        out = run("tick 590");
        assertFalse(out.stream().anyMatch(l -> l.contains("expired")), "still open before 30 s");
        assertEquals(3, tray(player()));
        // Twelve more ticks pass the 600 mark; the stake returns and the tray is back to 4.
        out = run("tick 12");
        assertTrue(out.contains("[chat] Duel with Bob expired. Any stake is returned."), out::toString);
        assertTrue(out.contains("[Bob chat] Duel with Player expired. Any stake is returned."), out::toString);
        assertEquals(4, tray(player()));
        out = run("as Bob", "give emerald 1", "/slotsduel accept " + id, "as me");
        assertTrue(out.contains("[Bob chat] That challenge is no longer open"), out::toString);
        assertEquals(4, tray(player()));
    }
}
