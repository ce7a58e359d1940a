/*
 * Plays one round of each handheld game through the launcher's typed commands and checks where the
 * emeralds went. open resets the screen, inventory and message log, then loads 64 emeralds into
 * the tray and raises the bet. The listener installed before any test copies every game message
 * the client accepts into messages, and last reads the newest of a kind. Each test recomputes the
 * expected outcome from the message's raw fields and the game classes' public formulas, then
 * assertPaid compares tray and inventory against the reported wager and payout.
 */
package com.evvelio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.evvelio.client.ClientSlots;
import com.evvelio.core.ItemValues;
import com.evvelio.game.BaccaratMenu;
import com.evvelio.game.BlackjackMenu;
import com.evvelio.game.CrashMenu;
import com.evvelio.game.DealMenu;
import com.evvelio.game.FishMenu;
import com.evvelio.game.HiLoMenu;
import com.evvelio.game.KenoMenu;
import com.evvelio.game.LootMenu;
import com.evvelio.game.MinesMenu;
import com.evvelio.game.PigMenu;
import com.evvelio.game.PlinkoMenu;
import com.evvelio.game.PokerMenu;
import com.evvelio.game.Reels;
import com.evvelio.game.ScratchMenu;
import com.evvelio.game.TowerMenu;
import com.evvelio.game.WheelMenu;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One round of each handheld game from its item: 64 emeralds shifted into the tray, the bet raised
 * to 2 with "+", the game's buttons pressed, ticks until the round settles. Each test checks that
 * the stake left the tray and the payout the game reported came back (tray first, overflow to the
 * inventory), and that the payout fits the result the game showed. Rounds are random, so every
 * branch a round may take is checked.
 */
class HandheldGamesTest extends HostTest {
    /**
     * The stake that one "press +" in open is expected to produce; assertPaid also fails if a game
     * reports a different wager.
     */
    private static final int BET = 2;
    /**
     * Expected multipliers are the games' raw values times this, so every check on mult or payout
     * holds only while the server uses that edge.
     */
    private static final double RTP = 0.9; // the default houseEdge
    /** Game messages the client accepted for its open menu. */
    private static final List<CompoundTag> messages = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void listen() {
        // Replaces any earlier listener. The copy-on-write list lets tests stream and index it
        // without a ConcurrentModificationException while entries are appended.
        ClientSlots.listener = messages::add;
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** Opens a game from its item with 64 emeralds in the tray and the bet at 2. */
    private static void open(String game) {
        // A menu left open by an earlier test would otherwise stay in place, and "use" would not
        // open a fresh game.
        if (mc().screen != null) play("close");
        player().getInventory().clearContent();
        // Without this, last could return an event from a previous test's game.
        messages.clear();
        // Slot 29 is taken to hold the 64 given emeralds, and the assertion below fails if it does
        // not. Ticks let the server apply the shift and the bet change before the test reads the
        // menu.
        play("hold " + game, "give emerald 64", "use", "shift 29", "tick", "press +", "tick");
        assertEquals(64, tray(), game + ": credits shifted into the tray");
    }

    /** Runs typed commands, failing on any the launcher refused (a missing button, say). */
    private static void play(String... commands) {
        // Lines starting "[host] Player " are ordinary output. Any other "[host] " line counts as
        // a refused command, and all commands run before the first such line fails the test.
        run(commands).stream().filter(l -> l.startsWith("[host] ") && !l.startsWith("[host] Player ")).findFirst()
                .ifPresent(l -> fail(String.join("; ", commands) + " -> " + l));
    }

    /** Clicks at a point of the game screen (x, y relative to its top-left corner). */
    private static void click(int x, int y) {
        // The tick gives the server time to handle the click before the test reads messages or the
        // menu.
        play("click " + (menuLeft() + x) + " " + (menuTop() + y), "tick");
    }

    private static int menuLeft() {
        // Centres the 232-wide game screen; on a 427-wide window (427 - 232) / 2 = 97.
        return (mc().screen.width - 232) / 2;
    }

    private static int menuTop() {
        // Same for the 230-tall screen; with height 240 the top is (240 - 230) / 2 = 5.
        return (mc().screen.height - 230) / 2;
    }

    private static int tray() {
        ItemStack s = menu().creditStack();
        // An empty slot or a non-emerald item counts as 0, so a prize item in the tray never reads
        // as credits.
        return s.is(Items.EMERALD) ? s.getCount() : 0;
    }

    private static CompoundTag last(String event) {
        // Scans from the end so the newest event of that name wins when a game sends several
        // states.
        for (int i = messages.size() - 1; i >= 0; i--)
            if (messages.get(i).getString("event").equals(event)) return messages.get(i);
        // fail throws; its generic return type only lets the call stand as the return value.
        return fail("no \"" + event + "\" message; got " + messages);
    }

    private static void tickUntil(BooleanSupplier done, int max) {
        // The condition is checked before each tick, so it stops as soon as it holds and runs at
        // most max ticks.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) run("tick");
        assertTrue(done.getAsBoolean(), "not done after " + max + " ticks");
    }

    /** The stake is out of the tray and the round is still running. */
    private static void assertStaked() {
        // With BET 2 the tray must hold 62 right after the stake is taken.
        assertEquals(64 - BET, tray());
        assertTrue(menu().isBusy());
    }

    /** The round settled: the stake left, the payout came back to the tray, the rest to the inventory. */
    private static void assertPaid(int wager, int payout) {
        assertFalse(menu().isBusy(), "round still running");
        assertEquals(BET, wager);
        // E.g. payout 3 gives 64 - 2 + 3 = 65: the tray caps at 64 and 1 must be in the inventory.
        // Payout 0 leaves 62 in the tray and none in the inventory. This works only because open
        // cleared the inventory first.
        int total = 64 - wager + payout;
        assertEquals(Math.min(64, total), tray(), "tray");
        assertEquals(total - Math.min(64, total), count(player(), Items.EMERALD), "inventory");
    }

    /** A payout of {@code wager * mult} rounded fairly: the floor or the ceiling. */
    private static void assertFair(double exact, int payout) {
        // An exact 3.6 accepts 3 or 4; an exact 4.0 accepts only 4.
        assertTrue(payout == Math.floor(exact) || payout == Math.ceil(exact), payout + " for " + exact);
    }

    // ── the games ─────────────────────────────────────────────────────────────

    @Test
    void slotMachinePaysTheReelsAfterTheSpin() {
        open("slot_machine");
        play("press Spin");
        CompoundTag spin = last("spin");
        assertStaked();
        int[] r = spin.getIntArray("reels");
        // All three reels equal pays that symbol's triple value. Otherwise only the first two
        // equal pays 1, and anything else pays 0. The triple test comes first, so three of a kind
        // never falls into the pair case.
        int mult = r[0] == r[1] && r[1] == r[2] ? Reels.Symbol.values()[r[0]].triple : r[0] == r[1] ? 1 : 0;
        assertEquals(mult, spin.getInt("mult"));
        assertEquals(BET * mult, spin.getInt("payout"));
        tickUntil(() -> !menu().isBusy(), 80);
        assertPaid(spin.getInt("wager"), spin.getInt("payout"));
    }

    @Test
    void fortuneWheelPaysTheSegmentOfTheChosenRisk() {
        open("fortune_wheel");
        play("press Low", "tick", "press Spin");
        CompoundTag spin = last("spin");
        assertStaked();
        assertEquals(0, spin.getInt("risk"));
        // Low is row 0 of WHEELS, which the risk assertion above confirms.
        double mult = WheelMenu.WHEELS[0][spin.getInt("segment")] * RTP;
        assertEquals(mult, spin.getDouble("mult"), 1e-9);
        assertFair(BET * mult, spin.getInt("payout"));
        tickUntil(() -> !menu().isBusy(), 80);
        assertPaid(spin.getInt("wager"), spin.getInt("payout"));
    }

    @Test
    void minefieldRevealsATileAndCashesOut() {
        open("minefield");
        play("press Start", "tick");
        assertStaked();
        // Tiles sit 14 px apart from (49, 20), and +6 lands inside one. Column 2, row 2 gives (83,
        // 54), which is tile 12 when rows are five tiles wide.
        click(49 + 2 * 14 + 6, 20 + 2 * 14 + 6); // tile 12, the centre
        CompoundTag s = last("state");
        // revealed is a bitmask over tile indices.
        assertTrue((s.getInt("revealed") & 1 << 12) != 0);
        // A loss is valid only if bit 12 of the mine mask is set, and the round then pays nothing.
        if (s.getString("status").equals("lost")) {
            assertTrue((s.getInt("mines") & 1 << 12) != 0, "lost on a safe tile");
            assertPaid(s.getInt("wager"), 0);
            return;
        }
        assertEquals(1, s.getInt("picks"));
        play("press Cash out", "tick");
        CompoundTag cashed = last("state");
        assertEquals("cashed", cashed.getString("status"));
        // The second argument is the one pick made above.
        assertFair(BET * MinesMenu.multiplier(3, 1, RTP), cashed.getInt("payout"));
        assertPaid(cashed.getInt("wager"), cashed.getInt("payout"));
    }

    @Test
    void crashRocketCashesOutBeforeTheCrashOrLosesTheStake() {
        open("crash_rocket");
        play("press Launch", "tick");
        assertEquals(BET, last("launch").getInt("wager"));
        play("tick 4");
        // The rocket may already have crashed in those four ticks, so Cash out is pressed only
        // while the round is running.
        if (menu().isBusy()) play("press Cash out");
        tickUntil(() -> !menu().isBusy(), 10);
        // messages was cleared in open, so any "cashed" event found here belongs to this round.
        CompoundTag cashed = messages.stream().filter(m -> m.getString("event").equals("cashed")).findFirst().orElse(null);
        if (cashed == null) {
            CompoundTag crash = last("crash");
            // A crash must come at a multiplier no higher than the curve reaches at tick 10, which
            // is within the ticks this test allowed.
            assertTrue(crash.getDouble("at") <= CrashMenu.multiplierAt(10));
            assertPaid(crash.getInt("wager"), 0);
            return;
        }
        // A cash-out can never be credited above the crash point.
        assertTrue(cashed.getDouble("at") <= cashed.getDouble("crash"));
        assertFair(BET * cashed.getDouble("at"), cashed.getInt("payout"));
        assertPaid(cashed.getInt("wager"), cashed.getInt("payout"));
    }

    @Test
    void boneDiceRollsUnderTheTarget() {
        open("bone_dice");
        play("press Under", "tick", "press Roll", "tick");
        CompoundTag roll = last("roll");
        // Under wins on rolls below 5000, and its multiplier is 0.9 / 0.5 = 1.8. A win's exact
        // payout of 3.6 therefore accepts 3 or 4.
        boolean win = roll.getInt("roll") < 5000;
        assertEquals(win, roll.getBoolean("win"));
        assertEquals(RTP / 0.5, roll.getDouble("mult"), 1e-9);
        if (win) assertFair(BET * RTP / 0.5, roll.getInt("payout"));
        else assertEquals(0, roll.getInt("payout"));
        assertPaid(roll.getInt("wager"), roll.getInt("payout"));
    }

    @Test
    void netherTowerClimbsAFloorAndCashesOut() {
        open("nether_tower");
        play("press Easy", "tick", "press Climb", "tick");
        assertStaked();
        // x 56 + 14 = 70 lies inside door 0, which spans 29 px from 56.
        click(56 + 14, 77 + 6); // door 0 of floor 0 (easy: three doors 29 wide)
        CompoundTag s = last("state");
        assertEquals(0, s.getIntArray("picks")[0]);
        if (s.getString("status").equals("lost")) {
            // traps holds a door bitmask per floor; bit 0 is door 0.
            assertTrue((s.getIntArray("traps")[0] & 1) != 0, "lost behind a safe door");
            assertPaid(s.getInt("wager"), 0);
            return;
        }
        // Surviving floor 0 advances to floor 1.
        assertEquals(1, s.getInt("floor"));
        play("press Cash out", "tick");
        CompoundTag cashed = last("state");
        assertEquals("cashed", cashed.getString("status"));
        assertFair(BET * TowerMenu.multiplier(0, 1, RTP), cashed.getInt("payout"));
        assertPaid(cashed.getInt("wager"), cashed.getInt("payout"));
    }

    @Test
    void hiLoCallsTheLikelierSideAndCashesOut() {
        open("hi_lo");
        play("press Deal", "tick");
        assertStaked();
        CompoundTag s = last("state");
        // Always makes one call, then keeps calling while the last call was a push. A sixth tie in
        // a row fails.
        for (int calls = 0; s.getString("last").equals("push") || calls == 0; calls++) {
            assertTrue(calls < 6, "six ties in a row");
            int[] chain = s.getIntArray("chain");
            // The division by 4 reads a card's rank, four cards to a rank. Ranks up to 7 call
            // higher with the left button at (40, 58); higher ranks call lower with the right
            // button at (128, 58).
            int rank = chain[chain.length - 1] / 4;
            boolean higher = rank <= 7;
            click(higher ? 20 + 20 : 108 + 20, 40 + 18);
            s = last("state");
            // Each call deals exactly one card onto the chain.
            assertEquals(chain.length + 1, s.getIntArray("chain").length);
            if (s.getString("last").equals("correct")) {
                assertEquals(RTP * HiLoMenu.factor(rank, higher), s.getDouble("mult"), 1e-9);
            }
        }
        if (s.getString("status").equals("lost")) {
            assertPaid(s.getInt("wager"), 0);
            return;
        }
        double mult = s.getDouble("mult");
        play("press Cash out", "tick");
        CompoundTag cashed = last("state");
        assertEquals("cashed", cashed.getString("status"));
        assertFair(BET * mult, cashed.getInt("payout"));
        assertPaid(cashed.getInt("wager"), cashed.getInt("payout"));
    }

    @Test
    void shellGamePaysThePickedCupHidingTheBall() {
        open("shell_game");
        play("press Shuffle", "tick");
        assertEquals(3, last("shuffle").getInt("cups"));
        assertStaked();
        // The pick opens once the shuffle has played (70 ticks fast).
        tickUntil(() -> messages.stream().anyMatch(m -> m.getString("event").equals("reveal")) || tryCup(), 90);
        CompoundTag reveal = last("reveal");
        assertEquals(1, reveal.getInt("picked"));
        boolean win = reveal.getInt("ball") == 1;
        assertEquals(win, reveal.getBoolean("win"));
        // A win pays 3 × 0.9 = 2.7 times the bet, so exact 5.4 accepts 5 or 6.
        if (win) assertFair(BET * 3 * RTP, reveal.getInt("payout"));
        else assertEquals(0, reveal.getInt("payout"));
        assertPaid(reveal.getInt("wager"), reveal.getInt("payout"));
    }

    /** Clicks the middle cup (x 84, cups 24 tall above the table at y 74); true once revealed. */
    private static boolean tryCup() {
        // 74 - 12 aims halfway up the 24-tall cup standing on the table.
        run("click " + (menuLeft() + 84) + " " + (menuTop() + 74 - 12));
        return messages.stream().anyMatch(m -> m.getString("event").equals("reveal"));
    }

    @Test
    void redstoneDropPaysTheSlotTheBallLandsIn() {
        open("redstone_drop");
        play("press Drop", "tick");
        CompoundTag drop = last("drop");
        assertStaked();
        int bin = drop.getIntArray("bins")[0];
        // The landing bin must equal the number of set bits in the ball's path.
        assertEquals(Integer.bitCount(drop.getIntArray("paths")[0]), bin);
        double mult = PlinkoMenu.multipliers(drop.getInt("rows"), drop.getInt("risk"), RTP)[bin];
        assertFair(BET * mult, drop.getInt("payout"));
        // The wait covers the drop animation plus a few spare ticks.
        tickUntil(() -> !menu().isBusy(), PlinkoMenu.animTicks(8, 1) + 5);
        assertPaid(drop.getInt("wager"), drop.getInt("payout"));
    }

    @Test
    void pigDerbyPaysThePickedPigAtItsOdds() {
        open("pig_derby");
        // The card event arrives when the game opens, before any bet, carrying each pig's chance.
        int[] chances = last("card").getIntArray("chances");
        // Aims at the second row of the pig list, which the pig assertion below confirms.
        click(161 + 30, 33 + 11 + 5); // the second pig in the list
        play("press Bet on", "tick");
        CompoundTag race = last("race");
        assertStaked();
        assertEquals(1, race.getInt("pig"));
        double mult = PigMenu.odds(chances[1], RTP);
        assertEquals(mult, race.getDouble("mult"), 1e-9);
        if (race.getInt("winner") == 1) assertFair(BET * mult, race.getInt("payout"));
        else assertEquals(0, race.getInt("payout"));
        tickUntil(() -> !menu().isBusy(), PigMenu.RACE_TICKS + 15);
        assertPaid(race.getInt("wager"), race.getInt("payout"));
    }

    @Test
    void enderLotteryPaysTheHitsOfThePickedNumbers() {
        open("ender_lottery");
        // Numbers are 17 px apart from x 16, so number 4 is clicked at x 16 + 51 + 8 = 75, y 27.
        for (int i = 0; i < 4; i++) click(16 + i * 17 + 8, 21 + 6); // numbers 1-4 of the top row
        // Numbers 1 to 4 set bits 0 to 3: 0b1111 = 15.
        assertEquals(0b1111L, last("picks").getLong("set"));
        play("press Draw", "tick");
        CompoundTag draw = last("draw");
        assertStaked();
        // Drawn numbers are zero-based, so values below 4 are hits on the picked 1 to 4.
        int hits = (int) Arrays.stream(draw.getIntArray("drawn")).filter(n -> n < 4).count();
        assertEquals(hits, draw.getInt("hits"));
        assertEquals(4, draw.getInt("picks"));
        // The paytable for four picks is indexed by hit count, 0 to 4.
        double mult = KenoMenu.paytable(4, RTP)[hits];
        assertEquals(mult, draw.getDouble("mult"), 1e-9);
        assertFair(BET * mult, draw.getInt("payout"));
        tickUntil(() -> !menu().isBusy(), KenoMenu.DRAWN * KenoMenu.TICKS_PER_PEARL + 15);
        assertPaid(draw.getInt("wager"), draw.getInt("payout"));
    }

    @Test
    void luckyCastPaysTheCatchTierOfTheBait() {
        open("lucky_cast");
        play("press Magnet", "tick", "press Cast", "tick");
        CompoundTag cast = last("cast");
        assertStaked();
        assertEquals(2, cast.getInt("bait"));
        double mult = FishMenu.multiplier(2, cast.getInt("tier"), RTP);
        assertEquals(mult, cast.getDouble("mult"), 1e-9);
        assertFair(BET * mult, cast.getInt("payout"));
        // The cast reports its own random wait, which is added to the fixed reel time.
        tickUntil(() -> !menu().isBusy(), cast.getInt("wait") + FishMenu.REEL_TICKS + 10);
        assertPaid(cast.getInt("wager"), cast.getInt("payout"));
    }

    @Test
    void twentyOneHitsStandsAndSettlesAgainstTheDealer() {
        open("twenty_one");
        play("press Deal", "tick");
        // The deal can settle at once, for example on a blackjack. Hit and Stand are then skipped,
        // and a Hit may also end the hand.
        if (last("state").getString("status").equals("playing")) {
            assertStaked();
            play("press Hit", "tick");
            if (last("state").getString("status").equals("playing")) play("press Stand", "tick");
        }
        CompoundTag s = last("state");
        assertEquals("done", s.getString("status"));
        CompoundTag hand = s.getList("hands", Tag.TAG_COMPOUND).getCompound(0);
        List<Integer> mine = Arrays.stream(hand.getIntArray("cards")).boxed().toList();
        List<Integer> dealer = Arrays.stream(s.getIntArray("dealer")).boxed().toList();
        int me = BlackjackMenu.total(mine), him = BlackjackMenu.total(dealer);
        boolean myBj = BlackjackMenu.blackjack(mine), hisBj = BlackjackMenu.blackjack(dealer);
        // Checked in order: the player's bust, a lone player blackjack, a lone dealer blackjack, a
        // push on both blackjacks or equal totals, then a win if the dealer busts or is beaten.
        // E.g. 20 against a dealer's 22 is "win", but a player's 22 is "bust" whatever the dealer
        // holds.
        String expected = me > 21 ? "bust" : myBj && !hisBj ? "blackjack" : hisBj && !myBj ? "lose"
                : myBj || me == him ? "push" : him > 21 || me > him ? "win" : "lose";
        assertEquals(expected, hand.getString("result"), "player " + mine + " dealer " + dealer);
        // Without a bust or blackjack, the dealer must have drawn to at least 17.
        if (me <= 21 && !myBj && !hisBj) assertTrue(him >= 17, "the dealer stood on " + him);
        double f = BlackjackMenu.profitFactor(RTP);
        int payout = s.getInt("payout");
        switch (expected) {
            case "blackjack" -> assertFair(BET * (1 + 1.5 * f), payout);
            case "win" -> assertFair(BET * (1 + f), payout);
            // A push returns exactly the stake, with no rounding.
            case "push" -> assertEquals(BET, payout);
            default -> assertEquals(0, payout);
        }
        assertPaid(s.getInt("wager"), payout);
    }

    @Test
    void lootCratePaysAPrizeWorthTheWagerTimesTheDraw() {
        open("loot_crate");
        play("press Open crate", "tick");
        CompoundTag crate = last("open");
        assertStaked();
        double unit = ItemValues.unitValue(player().level(), Items.EMERALD);
        assertEquals(BET * unit, crate.getDouble("betValue"), 1e-9);
        Item prize = BuiltInRegistries.ITEM.get(ResourceLocation.parse(crate.getString("prize")));
        double prizeUnit = ItemValues.unitValue(player().level(), prize);
        int n = crate.getInt("count");
        // The prize count is the bet's emerald value times the draw multiplier, divided by one
        // prize item's value, rounded either way.
        assertFair(BET * unit * crate.getDouble("mult") / prizeUnit, n);
        assertEquals(n * prizeUnit, crate.getDouble("prizeValue"), 1e-9);
        tickUntil(() -> !menu().isBusy(), LootMenu.SPIN_TICKS + 15);
        // Only an emerald prize comes back through the tray. Any other prize lands in the
        // inventory, and the tray stays at 62.
        if (prize == Items.EMERALD) {
            assertPaid(crate.getInt("wager"), n);
        } else {
            assertFalse(menu().isBusy());
            assertEquals(64 - BET, tray());
            assertEquals(n, count(player(), prize), "prize in the inventory");
        }
    }

    @Test
    void duelCoinFlipsTheCalledSideAndCashesTheStreak() {
        open("duel_coin");
        play("press Tails", "tick", "press Flip", "tick");
        CompoundTag flip = last("flip");
        // Tails is call 1.
        assertEquals(1, flip.getInt("call"));
        boolean right = flip.getInt("side") == 1;
        assertEquals(right, flip.getBoolean("right"));
        // A wrong call ends the round lost, with the stake already gone.
        if (!right) {
            assertEquals("lost", flip.getString("status"));
            assertPaid(flip.getInt("wager"), 0);
            return;
        }
        assertStaked();
        play("tick 25", "press Cash out", "tick");
        CompoundTag cashed = last("cashed");
        assertEquals(1, cashed.getInt("streak"));
        // A streak of one pays 2 × 0.9 = 1.8 times the bet, so exact 3.6 accepts 3 or 4.
        assertFair(BET * 2 * RTP, cashed.getInt("payout"));
        assertPaid(cashed.getInt("wager"), cashed.getInt("payout"));
    }

    @Test
    void villagerShowdownPaysShieldAgainstTheVillagersWeapon() {
        open("villager_showdown");
        click(162 + 20 + 9, 32 + 9); // the shield, second of the three weapons
        play("press Draw Shield", "tick");
        CompoundTag t = last("throw");
        assertStaked();
        assertEquals(1, t.getInt("you"));
        int villager = t.getInt("villager");
        // The shield is weapon 1, so villager 1 is a tie, villager 0 is a win and anything else is
        // a loss.
        int result = villager == 0 ? 1 : villager == 1 ? 0 : -1; // shield beats sword, loses to axe
        assertEquals(result, t.getInt("result"));
        int payout = t.getInt("payout");
        // A win pays 3 × 0.9 - 1 = 1.7 times the bet, exact 3.4, so 3 or 4. A tie returns the
        // stake.
        if (result > 0) assertFair(BET * (3 * RTP - 1), payout);
        else assertEquals(result == 0 ? BET : 0, payout);
        tickUntil(() -> !menu().isBusy(), 45);
        assertPaid(t.getInt("wager"), payout);
    }

    @Test
    void piglinPokerHoldsACardAndPaysTheDrawnHand() {
        open("piglin_poker");
        play("press Deal", "tick");
        assertStaked();
        // Read before holding, so the draw can be checked to keep it.
        int first = last("state").getIntArray("hand")[0];
        click(19 + 12, 36 + 20); // hold the first card
        assertEquals(1, last("state").getInt("holds"));
        play("press Draw", "tick");
        CompoundTag s = last("state");
        assertEquals("done", s.getString("status"));
        int[] hand = s.getIntArray("hand");
        assertEquals(first, hand[0]);
        // The draw must not repeat any card of the hand.
        assertEquals(5, Arrays.stream(hand).distinct().count());
        int rank = PokerMenu.evaluate(hand);
        assertEquals(rank, s.getInt("rank"));
        assertFair(BET * PokerMenu.pay(rank, RTP), s.getInt("payout"));
        assertPaid(s.getInt("wager"), s.getInt("payout"));
    }

    @Test
    void hoglinBaccaratPaysTheSideThatWinsTheCoup() {
        open("hoglin_baccarat");
        play("press Hoglin", "tick", "press Deal on", "tick");
        CompoundTag coup = last("coup");
        assertStaked();
        assertEquals(BaccaratMenu.HOGLIN, coup.getInt("side"));
        int p = BaccaratMenu.points(Arrays.stream(coup.getIntArray("player")).boxed().toList());
        int b = BaccaratMenu.points(Arrays.stream(coup.getIntArray("banker")).boxed().toList());
        // Index 0 is the player, 1 the banker and 2 a tie. This bet pays a multiplier only when
        // index 1 wins.
        int winner = p > b ? 0 : b > p ? 1 : 2;
        assertEquals(winner, coup.getInt("winner"));
        int payout = coup.getInt("payout");
        if (winner == 1) assertFair(BET * BaccaratMenu.multiplier(1, RTP), payout);
        else assertEquals(winner == 2 ? BET : 0, payout); // a tie pushes
        // Allows up to six dealt cards plus margin.
        tickUntil(() -> !menu().isBusy(), 6 * BaccaratMenu.CARD_TICKS + 15);
        assertPaid(coup.getInt("wager"), payout);
    }

    @Test
    void scratchMapPaysTheTripleOnceScratched() {
        open("scratch_map");
        play("press Buy map", "tick");
        CompoundTag ticket = last("ticket");
        assertStaked();
        int[] cells = ticket.getIntArray("cells");
        int prize = ticket.getInt("prize");
        for (int sym = 0; sym < ScratchMenu.SYMBOLS; sym++) {
            int s = sym;
            long seen = Arrays.stream(cells).filter(c -> c == s).count();
            // The prize symbol must appear exactly three times, and every other symbol at most
            // twice. With prize -1 no symbol may reach three.
            assertEquals(sym == prize ? 3 : Math.min(seen, 2), seen, "symbol " + sym + " in " + Arrays.toString(cells));
        }
        // A negative prize means no triple and a payout of 0.
        double mult = prize < 0 ? 0 : ScratchMenu.multiplier(prize, RTP);
        assertFair(BET * mult, ticket.getInt("payout"));
        play("press Reveal all");
        tickUntil(() -> !menu().isBusy(), 40);
        assertPaid(ticket.getInt("wager"), ticket.getInt("payout"));
    }

    @Test
    void tradersDealTakesTheOfferAfterTheFirstBoxes() {
        open("traders_deal");
        play("press Start", "tick");
        assertStaked();
        // Boxes are 27 px apart from x 19, and the first one clicked becomes the player's own.
        click(19 + 11, 24 + 9); // box 0 is mine
        assertEquals(0, last("state").getInt("mine"));
        // Opening boxes 1 to 3 sets bits 1 to 3 of opened: 0b1110 = 14.
        for (int b = 1; b <= 3; b++) click(19 + b * 27 + 11, 24 + 9);
        CompoundTag offer = last("state");
        assertEquals("offer", offer.getString("phase"));
        assertEquals(0b1110, offer.getInt("opened"));
        play("press Deal:", "tick");
        CompoundTag done = last("state");
        assertEquals("done", done.getString("phase"));
        int[] shown = done.getIntArray("shown");
        double closed = 0;
        // The seven unopened boxes are box 0 and boxes 4 to 9. The offer must be 0.9 times the
        // mean of their values.
        for (int b : new int[] {0, 4, 5, 6, 7, 8, 9}) closed += DealMenu.VALUES[shown[b]];
        assertEquals(RTP * closed / 7, done.getDouble("mult"), 1e-9);
        // Taking the deal pays exactly the offer made before it.
        assertEquals(offer.getDouble("offer"), done.getDouble("mult"), 1e-9);
        assertFair(BET * done.getDouble("mult"), done.getInt("payout"));
        assertPaid(done.getInt("wager"), done.getInt("payout"));
    }
}
