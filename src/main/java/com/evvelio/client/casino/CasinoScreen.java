/*
 * Drives the client side of a casino container: one screen draws whichever game menu.game()
 * selects, along with its table, odds, paytable notes and help, and turns clicks into actions sent
 * to the server. Each server "casino_state" message replaces the whole state tag in onGameMessage,
 * and most getters read that tag before falling back to values synced by the menu. A selection is
 * sent at once but also held in localChoice, so the screen shows the new pick until menu.choice()
 * reports it; containerTick then drops the local copy. initGame builds the per-game buttons, and
 * every tick refreshes whether they are active.
 */
package com.evvelio.client.casino;

import com.evvelio.client.ClientSlots;
import com.evvelio.client.GameScreen;
import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.expansion.casino.CasinoMenu;
import com.evvelio.expansion.casino.CasinoRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public final class CasinoScreen extends GameScreen<CasinoMenu> {
	/**
	 * Starts empty, so before the first message getInt reads 0 and getIntArray reads an empty
	 * array, and every draw path falls back to placeholders.
	 */
	private CompoundTag state = new CompoundTag();
	private final List<StyledButton> choices = new ArrayList<>();
	private StyledButton special, category;
	/**
	 * Tick of the last state message. Starting far in the past keeps the result animations, which
	 * run while screenTicks - messageAt < 8, from firing before any message arrives.
	 */
	private int messageAt = -1000;
	/**
	 * -1 means no pending pick; any other value overrides the menu's choice until the server
	 * echoes it back.
	 */
	private int localChoice = -1;

	/**
	 * Opaque ARGB colours used only by this screen; the other colours come from GameScreen.
	 */
	private static final int FELT = 0xFF123B35;
	private static final int INK = 0xFF102323;
	private static final int CREAM = 0xFFF0DFB7;

	public CasinoScreen(CasinoMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
	}

	private int game() { return menu.game(); }

	// The latest state message takes precedence over the menu's synced phase.
	private int phase() { return state.contains("phase") ? state.getInt("phase") : menu.phase(); }

	private int choice() { return localChoice >= 0 ? localChoice : menu.choice(); }

	/**
	 * Phase 1 is a round in progress; phase 2 is a finished round whose payout is shown. Any other
	 * value is treated as idle.
	 */
	private boolean playing() { return phase() == 1; }

	private int[] visible() { return state.getIntArray("visible"); }

	/**
	 * A per-round return rate is used only while playing; idle and result screens show the
	 * client's configured rate.
	 */
	private double returnRate() { return state.contains("return") && playing() ? state.getDouble("return") : ClientSlots.rtp; }

	/**
	 * floorMod wraps both arrows around. With 5 choices, choose(-1) gives 4 and choose(5) gives 0.
	 */
	private void choose(int n) {
		localChoice = Math.floorMod(n, CasinoRules.choices(game()));
		sendAction(CasinoMenu.ACTION_SELECT, localChoice);
	}

	/**
	 * Clearing first stops a repeated init from stacking duplicate arrow buttons. The arrows
	 * appear only when a game has more than one choice. Games 4, 5, 7 and 8 get a second action
	 * button; game 4 sends ACTION_EXTRA and the others send ACTION_PASS.
	 */
	@Override protected void initGame(int x, int y) {
		choices.clear();
		if (CasinoRules.choices(game()) > 1) {
			choices.add(gameWidget(StyledButton.chip(x + 163, y + 82, 25, 14, Component.literal("<"), -1, b -> choose(choice() - 1))));
			choices.add(gameWidget(StyledButton.chip(x + 194, y + 82, 25, 14, Component.literal(">"), -1, b -> choose(choice() + 1))));
		}
		if (game() == 2 || game() == 1) {
			category = gameWidget(StyledButton.chip(x + 163, y + 99, 56, 15, Component.literal("Bet type"), GOLD, b -> nextCategory()));
		}
		if (game() == 4 || game() == 5 || game() == 7 || game() == 8) {
			String label = game() == 4 ? "Double" : (game() == 7 ? "Take back" : "Fold");
			special = gameWidget(StyledButton.chip(x + 163, y + 100, 56, 17, Component.literal(label),
				game() == 4 ? GREEN : DIM, b -> sendAction(game() == 4 ? CasinoMenu.ACTION_EXTRA : CasinoMenu.ACTION_PASS, 0)));
		}
	}

	/**
	 * For game 1, jumps between fixed index ranges: 0–1 to 2, 2 to 3, 3–16 to 17, and 17 or above
	 * back to 0. Choice 5, for example, becomes 17. Otherwise it scans forward with wraparound for
	 * the first roulette bet in a different category, and leaves the choice unchanged if every bet
	 * shares one category.
	 */
	private void nextCategory() {
		if (game() == 1) {
			int n = choice();
			choose(n < 2 ? 2 : n == 2 ? 3 : n < 17 ? 17 : 0);
		} else {
			String group = CasinoRules.ROULETTE.get(choice()).category();
			for (int i = 1; i <= CasinoRules.ROULETTE.size(); i++) {
				int n = (choice() + i) % CasinoRules.ROULETTE.size();
				if (!CasinoRules.ROULETTE.get(n).category().equals(group)) { choose(n); return; }
			}
		}
	}

	@Override protected void containerTick() {
		super.containerTick();
		// Once the synced menu choice matches the local pick, the menu value becomes the source of
		// truth again.
		if (localChoice == menu.choice()) localChoice = -1;
		// Choices can change while idle, or mid-round when picking a tile split.
		boolean select = !menu.isBusy() || playing() && game() == 6;
		for (StyledButton b : choices) b.active = select;
		if (category != null) category.active = select;
		// The extra button only means something mid-round, so it is enabled only while playing.
		if (special != null) special.active = playing();
	}

	/**
	 * The same button starts a round when idle or finished, and advances it while playing.
	 */
	@Override protected void onMainButton() { sendAction(playing() ? CasinoMenu.ACTION_PLAY : CasinoMenu.ACTION_START, 0); }

	@Override protected Component mainButtonLabel() {
		if (!playing()) return Component.literal(phase() == 2 ? "Play again" : "Place bet");
		String s = switch (game()) {
			case 0 -> "Roll for point " + state.getInt("point");
			case 4 -> "Draw third card";
			case 5 -> "Call +2 stakes";
			case 6 -> "Set this split";
			case 7 -> "Let it ride";
			case 8 -> "Play +1 stake";
			case 9 -> "Keep + roll";
			default -> "Play";
		};
		return Component.literal(s);
	}

	@Override protected boolean mainButtonActive() {
		// In game 9 a roll needs a scoring keep first. Starting a round needs the menu idle and
		// enough credits; game 7 needs 3 because it places three stakes.
		if (playing()) return game() != 9 || CasinoRules.keepScore(visible(), state.getInt("mask")) > 0;
		return !menu.isBusy() && menu.creditStack().getCount() >= (game() == 7 ? 3 : 1);
	}

	@Override protected boolean busy() { return menu.isBusy(); }

	@Override public void onGameMessage(CompoundTag nbt) {
		// Ignores other events and states meant for a different game, so a message from another
		// table cannot overwrite this one.
		if (!nbt.getString("event").equals("casino_state") || !nbt.getString("game").equals(menu.gameId())) return;
		// The phase is read before the state is replaced so that a phase change can be detected
		// afterwards.
		int before = phase();
		state = nbt.copy(); localChoice = -1; messageAt = screenTicks;
		// A finished round plays a higher pickup sound when anything was paid and a low bass note
		// otherwise. Mid-round, a click sounds on a phase change or on every update for games 0
		// and 9, where each message is a roll.
		if (phase() == 2) play(nbt.getInt("payout") > 0 ? SoundEvents.EXPERIENCE_ORB_PICKUP
			: SoundEvents.NOTE_BLOCK_BASS.value(), nbt.getInt("payout") > 0 ? 1.1f : 0.8f);
		else if (before != phase() || game() == 0 || game() == 9)
			play(SoundEvents.UI_BUTTON_CLICK.value(), 1.1f);
	}

	@Override protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
		Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFF607B64, FELT, 0xFF082A2C);
		// Games 0, 1 and 9 fall through to the dice branch; 2, 3 and 6 have their own tables, and
		// the rest draw cards.
		if (game() == 2) drawRoulette(g, x, y);
		else if (game() > 1 && game() != 9) {
			if (game() == 3) drawPebbles(g, x, y);
			else if (game() == 6) drawTiles(g, x, y);
			else drawCards(g, x, y);
		} else {
			int[] dice = visible();
			// With no dice yet, two placeholders are drawn for game 0 and three for the others.
			int count = dice.length == 0 ? (game() == 0 ? 2 : 3) : dice.length;
			for (int i = 0; i < count; i++) {
				// Dice sit 26 px apart, centred near x + 84. With three dice, the left edges fall
				// at x + 45, x + 71 and x + 97.
				int dx = x + 84 - count * 13 + i * 26, dy = y + 39;
				// Bit i of "mask" marks die i as kept, and only game 9 mid-round shows it.
				boolean held = playing() && game() == 9 && (state.getInt("mask") & (1 << i)) != 0;
				int face = dice.length > i ? dice[i] : i + 2;
				// For the first 8 ticks after a result, faces cycle through 1–6 with each die
				// offset, so the dice appear to be still rolling.
				boolean anim = phase() == 2 && screenTicks - messageAt < 8;
				if (anim) face = 1 + Math.floorMod(screenTicks + i * 3, 6);
				drawDie(g, dx, dy, face, held);
			}
		}
	}

	private void drawDie(GuiGraphics g, int x, int y, int value, boolean held) {
		Draw.card(g, x, y, x + 23, y + 23, 3, held ? GOLD : 0xFF897C65, held ? 0xFFFFE2A4 : 0xFFF4E6C8, 0xFFD0B991);
		// Pips sit on a 3×3 grid with a 5 px pitch; any value outside 1–5 is drawn as six.
		int[][] pipCells = switch (value) {
			case 1 -> new int[][] {{1, 1}};
			case 2 -> new int[][] {{0, 0}, {2, 2}};
			case 3 -> new int[][] {{0, 0}, {1, 1}, {2, 2}};
			case 4 -> new int[][] {{0, 0}, {2, 0}, {0, 2}, {2, 2}};
			case 5 -> new int[][] {{0, 0}, {2, 0}, {1, 1}, {0, 2}, {2, 2}};
			default -> new int[][] {{0, 0}, {2, 0}, {0, 1}, {2, 1}, {0, 2}, {2, 2}};
		};
		for (int[] p : pipCells) g.fill(x + 5 + p[0] * 5, y + 5 + p[1] * 5, x + 8 + p[0] * 5, y + 8 + p[1] * 5, INK);
		// The gold bar sits just below the 23 px die, inside the click box used by mouseClicked.
		if (held) g.fill(x + 4, y + 25, x + 19, y + 27, GOLD);
	}

	private void drawRoulette(GuiGraphics g, int x, int y) {
		CasinoRules.Bet selected = CasinoRules.ROULETTE.get(choice());
		for (int n = 0; n <= 36; n++) {
			// Zero is a tall cell on the left. Numbers 1–36 fill columns of three with the lowest
			// number at the bottom: 1 lands in the bottom row of column 0 (py = y + 53), and 3 in
			// the top row.
			int px = x + (n == 0 ? 18 : 35 + (n - 1) / 3 * 9), py = y + (n == 0 ? 29 : 27 + (2 - (n - 1) % 3) * 13);
			int w = n == 0 ? 14 : 8, h = n == 0 ? 35 : 12;
			// Every pocket covered by the selected bet is painted gold, so a whole group lights
			// up.
			boolean mark = selected.contains(n);
			boolean red = n > 0 && Set.of(1,3,5,7,9,12,14,16,18,19,21,23,25,27,30,32,34,36).contains(n);
			g.fill(px, py, px + w, py + h, mark ? GOLD : n == 0 ? 0xFF08764D : red ? 0xFF852E38 : 0xFF12262B);
			tiny(g, Integer.toString(n), px + w / 2, py + h / 2, mark ? INK : WHITE, .65f);
		}
	}

	private void drawPebbles(GuiGraphics g, int x, int y) {
		// shown[0] is the heap size; 52 is drawn until the server sends one.
		int[] shown = visible(); int count = shown.length == 0 ? 52 : shown[0];
		// After a result, four more pebbles vanish each tick until the heap is swept.
		int swept = phase() == 2 ? Math.min(count, Math.max(0, (screenTicks - messageAt) * 4)) : 0;
		for (int i = 0; i < count; i++) {
			int px = x + 22 + i % 16 * 8, py = y + 29 + i / 16 * 9;
			// The last (count - 1) % 4 + 1 pebbles always stay, which is 1 to 4. A heap of 50
			// keeps 2, and a heap of 48 keeps 4, matching the rules text.
			boolean gone = i < swept - ((count - 1) % 4 + 1);
			if (!gone) { g.fill(px, py, px + 5, py + 5, 0xFFA4A99D); g.fill(px, py, px + 4, py + 2, 0xFFE2D3B4); }
		}
	}

	private void drawTiles(GuiGraphics g, int x, int y) {
		// The choice indexes tile A's partner: choice 0 pairs A with B, and choice 2 pairs A with
		// D. Both tiles of that pair are outlined gold.
		int[] shown = visible(); int selected = choice(); int pair = selected + 1;
		for (int i = 0; i < 4; i++) {
			int px = x + 27 + i * 28; boolean first = i == 0 || i == pair;
			Draw.card(g, px, y + 32, px + 22, y + 57, 2, first ? GOLD : BLUE, CREAM, 0xFFBDAC86);
			tiny(g, i < shown.length ? Integer.toString(shown[i]) : "?", px + 11, y + 44, INK, 1.4f);
			tiny(g, "ABCD".substring(i, i + 1), px + 11, y + 64, first ? GOLD : BLUE, .8f);
		}
	}

	private void drawCards(GuiGraphics g, int x, int y) {
		int[] shown = visible();
		if (game() == 5) {
			// For game 5, state indices 0–1 are the player's cards, 2–6 the board and 7–8 the
			// dealer's. A missing index draws a face-down card.
			for (int i = 0; i < 2; i++) card(g, x + 23 + i * 22, y + 25, shown.length > i ? shown[i] : -1, 18, 22);
			for (int i = 0; i < 2; i++) card(g, x + 103 + i * 22, y + 25, shown.length > 7 + i ? shown[7 + i] : -1, 18, 22);
			for (int i = 0; i < 5; i++) card(g, x + 25 + i * 24, y + 52, shown.length > 2 + i ? shown[2 + i] : -1, 21, 24);
		} else if (game() == 8) {
			for (int i = 0; i < 3; i++) card(g, x + 19 + i * 22, y + 36, shown.length > i ? shown[i] : -1, 20, 28);
			for (int i = 0; i < 3; i++) card(g, x + 88 + i * 20, y + 36, shown.length > 3 + i ? shown[3 + i] : -1, 18, 28);
		} else if (game() == 4) {
			// In game 4 the third card (index 2) is drawn between the first two, which makes the
			// gap being bet on visible.
			card(g, x + 28, y + 31, shown.length > 0 ? shown[0] : -1, 26, 37);
			card(g, x + 69, y + 31, shown.length > 2 ? shown[2] : -1, 26, 37);
			card(g, x + 110, y + 31, shown.length > 1 ? shown[1] : -1, 26, 37);
		} else for (int i = 0; i < 5; i++) card(g, x + 22 + i * 25, y + 33, shown.length > i ? shown[i] : -1, 22, 33);
	}

	private void card(GuiGraphics g, int x, int y, int value, int w, int h) {
		// A negative value means face down and draws the card back instead of a label.
		boolean face = value >= 0;
		Draw.card(g, x, y, x + w, y + h, 2, face ? 0xFF9C896B : 0xFFC6AD6E, face ? 0xFFF8EDCE : 0xFF28465C, face ? 0xFFD6C8A7 : 0xFF182C42);
		if (face) {
			String label = CasinoRules.card(value);
			// Card values come in blocks of 13; blocks 1 and 2 are labelled in red.
			int color = value / 13 == 1 || value / 13 == 2 ? 0xFFA33337 : INK;
			tiny(g, label, x + w / 2, y + h / 2, color, w <= 20 ? .85f : 1.1f);
		} else {
			g.fill(x + 4, y + 4, x + w - 4, y + h - 4, 0xFF3C6072); g.fill(x + w / 2 - 1, y + 7, x + w / 2 + 1, y + h - 7, 0xFFB9A970);
		}
	}

	@Override protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
		int which = game();
		String heading = switch (which) {
			// Each game gets a heading line here, and a rules or result line below it.
			case 0 -> state.getInt("point") > 0 ? "POINT " + state.getInt("point") : "COME-OUT";
			case 1 -> CasinoRules.choiceLabel(which, choice());
			case 2 -> visible().length > 0 ? "Pocket " + visible()[0] : "37 pockets";
			case 3 -> "Sweep in groups of four";
			case 4 -> playing() ? "Gap " + state.getInt("point") : "RED DOG";
			case 5 -> "YOU                 DEALER";
			case 6 -> "LOW / HIGH \u2014 SUM MOD 10";
			case 7 -> "THREE STAKES";
			case 8 -> "YOU          DEALER";
			default -> state.getInt("score") + " / " + CasinoRules.target(choice()) + " points";
		};
		tiny(g, heading, 84, 23, CREAM, .8f);
		String under = phase() == 2 ? "Returned " + state.getInt("payout") + " credits" :
			switch (which) {
			case 0 -> state.getInt("point") > 0 ? "7 before point loses" : "7 / 11 win; 2 / 3 / 12 lose";
			case 1 -> "Triples lose on Big / Small";
			case 2 -> "Click a number to select";
			case 3 -> CasinoRules.choiceLabel(which, choice());
			case 4 -> "Third rank must be between";
			case 5 -> "Five board cards; best five wins";
			case 6 -> {
				int[] shown = visible();
				// The split is computed only once four tiles are known; before that it shows 0 /
				// 0.
				int[] hands = shown.length >= 4 ? CasinoRules.tilePair(Arrays.copyOf(shown, 4), choice()) : new int[] {0, 0};
				yield "Your hands: " + hands[0] + " / " + hands[1];
			}
			case 7 -> "Stakes riding: " + (playing() ? state.getInt("stakes") : 3);
			case 8 -> "Dealer qualifies: queen high";
			default -> "Click dice to keep 1s / 5s / triples";
		};
		// After a result with all eight tiles present, indices 4–7 are the bank's tiles, scored
		// with their best pairing.
		if (which == 6 && phase() == 2 && visible().length == 8) {
			int[] shown = visible();
			int[] mine = CasinoRules.tilePair(Arrays.copyOf(shown, 4), choice());
			int[] bank = CasinoRules.bestTilePair(Arrays.copyOfRange(shown, 4, 8));
			tiny(g, "You " + mine[0] + "/" + mine[1] + "   Bank " + bank[0] + "/" + bank[1], 84, 74, WHITE, .8f);
		}
		tiny(g, under, 84, 84, phase() == 2 ? state.getInt("payout") > 0 ? GREEN : RED : DIM, .75f);
		String label = CasinoRules.choiceLabel(which, choice());
		// Games without a named choice fall back to a fixed name for the bet.
		if (label.isEmpty()) label = switch (which) {
			case 0 -> "Pass line";
			case 4 -> "Between";
			case 5 -> "Hold'em";
			case 7 -> "Ride / take";
			case 8 -> "Ante / play";
			default -> "Play";
		};
		wrapped(g, label, 163, 24, 56, GOLD, 3);
		double probability = CasinoRules.chance(which, choice());
		double gross = CasinoRules.displayedGross(which, choice(), returnRate());
		int ty = 49;
		// CasinoRules.chance returns a non-finite value for games without a single win
		// probability, and those show a short paytable note instead.
		if (Double.isFinite(probability)) {
			tiny(g, String.format(Locale.ROOT, "%.2f%% win", probability * 100.0), 191, ty, WHITE, .8f);
			tiny(g, String.format(Locale.ROOT, "%.2fx gross", gross), 191, ty + 12, GREEN, .8f);
		} else {
			String note = switch (which) {
				// The tile payout scales from 1.95x at a 0.9 rate; at 0.95 it shows 1.95 × 0.95 /
				// 0.9 ≈ 2.06x.
				case 4 -> "Gap pays 2\u20136x"; case 5 -> "Call: 2\u00d7 ante"; case 6 -> String.format(Locale.ROOT, "%.2fx / push", 1.95 * returnRate() / 0.9); case 7 -> "Pair 10+ pays"; case 8 -> "Play: 1\u00d7 ante"; default -> "";
			};
			wrapped(g, note, 163, ty, 56, WHITE, 3);
		}
		if (which == 2) tiny(g, CasinoRules.ROULETTE.get(choice()).category(), 191, 72, DIM, .75f);
		else if (which == 9 && playing()) tiny(g, "Keep +" + CasinoRules.keepScore(visible(), state.getInt("mask")), 191, 72, GOLD, .85f);
		else if (which == 7 && playing()) tiny(g, "Stake " + (state.getInt("step") + 1) + " of 2", 191, 74, DIM, .8f);
		// While idle, the ante is capped by credits, divided by three for game 7. A bet of 10 with
		// 20 credits in game 7 shows 6.
		int unit = playing() ? state.getInt("ante") : Math.min(menu.bet(), menu.creditStack().getCount() / (which == 7 ? 3 : 1));
		tiny(g, "Ante " + unit + (which == 7 ? " \u00d73" : ""), 191, 120, DIM, .75f);
		tiny(g, "? rules", 191, 133, BLUE, .8f);
		// Hovering the rules text shows the long help, and hovering the table after a result shows
		// the server's status text.
		if (isHovering(PANEL_X1, 120, 66, 22, mouseX, mouseY)) hoveredTip = Component.literal(help());
		if (isHovering(14, 18, 140, 74, mouseX, mouseY) && phase() == 2) hoveredTip = Component.literal(state.getString("status"));
	}

	private String help() {
		String s = switch (game()) {
			case 0 -> "Two dice. Come-out 7/11 wins; 2/3/12 loses. Other sums become the point. Roll the point before 7. Closing rolls the round to its result.";
			case 1 -> "Three fair dice. Small/Big exclude triples. Use Bet type and arrows for exact sums or triples. Gross payout includes your stake.";
			case 2 -> "Choose a bet type, then arrows or click a matching number. Zero loses outside bets. All 37 pockets are equally likely. The shown payout includes your stake.";
			case 3 -> "Choose 1\u20134. A heap of 40\u201379 pebbles is swept away four at a time. Win when the remainder matches; an exact multiple leaves four.";
			case 4 -> "Third card must rank strictly between the first two. Gaps 1/2/3/4+ pay 6/5/3/2x at the default setting. You may double first. Consecutive ranks push; a pair pays 12x only if the third rank matches, otherwise pushes.";
			case 5 -> "After the flop, fold or add two ante stakes. Best five of seven cards wins. Dealer needs pair fours+. Dealer below that: ante wins and play is returned. Ante bonuses: flush 2:1, full house 3:1, quads 10:1, straight flush 20:1, royal 100:1. Other winning antes and play pay 1:1.";
			case 6 -> "Twenty tiles: two each of 0\u20139. Split four into two pairs; each sum counts modulo ten. Compare low to low, high to high against the bank's strongest low hand. Win both for 1.95x; win one to push. Bank wins ties.";
			case 7 -> "Place three equal stakes. Take back or ride one stake before each board reveal. Final five cards pay on all remaining stakes. Net: tens+ pair 1, two pair 2, trips 3, straight 5, flush 8, full house 11, quads 50, straight flush 200, royal 1000. Strategy affects return.";
			case 8 -> "Look at your three cards, then fold or match your ante to play. Dealer needs queen high. Rank order: straight flush, trips, straight, flush, pair, high. Dealer below queen: ante wins, play pushes. Otherwise win both stakes at 1:1, or push a tie.";
			default -> "Choose a target before betting. Keep 1s (100), 5s (50), or a triple (face \u00d7100; 111=1000). Roll unkept dice; all three kept gives three fresh dice. A roll with no scoring keep busts. Reaching your target banks automatically. Shown chance assumes the best keep choices.";
		};
		// The rate is shown as a rounded percentage, so 0.9 reads as 90%.
		return s + " Return setting: " + Math.round(returnRate() * 100.0) + "%. Card and tile paytables scale from the default 90% setting. Fractional credits are rounded fairly.";
	}

	private void wrapped(GuiGraphics g, String text, int x, int y, int width, int color, int max) {
		// Text is wrapped to the given width, lines are 9 px apart, and anything past max lines is
		// dropped.
		int n = 0; for (var line : font.split(Component.literal(text), width)) { if (n++ >= max) break; g.drawString(font, line, x, y, color, false); y += 9; }
	}

	private void tiny(GuiGraphics g, String text, int cx, int cy, int color, float scale) {
		// Text is centred on (cx, cy) after scaling, lifted to z 300 so it draws over the table.
		// Push and pop keep the transform from leaking into later drawing.
		g.pose().pushPose(); g.pose().translate(cx, cy, 300); g.pose().scale(scale, scale, 1); g.drawString(font, text, -font.width(text) / 2, -4, color, false); g.pose().popPose();
	}

	@Override public boolean mouseClicked(double mx, double my, int button) {
		// In game 9 mid-round, clicking a die sends its index. The hit box mirrors the layout in
		// drawGameBackground, using coordinates relative to the screen origin.
		if (button == 0 && game() == 9 && playing()) {
			int[] a = visible();
			for (int i = 0; i < a.length; i++) if (isHovering(84 - a.length * 13 + i * 26, 39, 23, 28, mx, my)) { sendAction(CasinoMenu.ACTION_SELECT, i); return true; }
		}
		if (button == 0 && game() == 2 && !menu.isBusy()) {
			for (int n = 0; n <= 36; n++) {
				// These are the same pocket rectangles as drawRoulette, without the x and y
				// offset, because isHovering works in screen-relative coordinates.
				int px = n == 0 ? 18 : 35 + (n - 1) / 3 * 9, py = n == 0 ? 29 : 27 + (2 - (n - 1) % 3) * 13;
				if (isHovering(px, py, n == 0 ? 14 : 8, n == 0 ? 35 : 12, mx, my)) {
					// A click keeps the current bet category and picks the first bet in it that
					// covers the pocket; if none does, the bet at index n is chosen.
					String group = CasinoRules.ROULETTE.get(choice()).category();
					for (int i = 0; i < CasinoRules.ROULETTE.size(); i++) {
						CasinoRules.Bet bet = CasinoRules.ROULETTE.get(i);
						if (bet.category().equals(group) && bet.contains(n)) { choose(i); return true; }
					}
					choose(n); return true;
				}
			}
		}
		return super.mouseClicked(mx, my, button);
	}
}
