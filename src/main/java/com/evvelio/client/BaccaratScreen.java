/*
 * Draws a baccarat table whose coup comes from the server as one "coup" message holding both
 * hands, the winner, the chosen side, the multiplier, the wager and the payout. onGameMessage
 * stores that data and starts a tick counter. Each containerTick advances the counter, plays a
 * page-turn per card and, once the last card is due, a result sound. visible() turns the counter
 * into how many cards of each hand to show. The background and foreground passes both read
 * visible(), so card frames, faces and running point totals appear together.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.BaccaratMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

/**
 * Baccarat. The cards of a coup are revealed one at a time during the deal,
 * with a page-turn on each.
 */
public class BaccaratScreen extends GameScreen<BaccaratMenu> {

    /**
     * Indexed by card / 4, so index 0 is the placeholder for a rank value of zero; SUITS is
     * indexed by card % 4.
     */
    private static final String[] RANKS = {"?", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    private static final String[] SUITS = {"\u2660", "\u2665", "\u2666", "\u2663"};
    private static final String[] SIDES = {"piglin", "hoglin", "tie"};
    /**
     * Parallel to SIDES: piglin, hoglin, tie.
     */
    private static final int[] SIDE_COLORS = {GOLD, 0xFFE07A6A, 0xFF9CD86C};

    private static final int CARD_W = 15;
    private static final int CARD_H = 20;

    /**
     * One chip per entry of SIDES; its index is the argument sent with ACTION_SIDE.
     */
    private ToggleChip[] sideChips = new ToggleChip[3];

    /**
     * Card codes of the last coup; both stay empty until the first coup arrives, and visible() and
     * the foreground treat an empty player hand as "nothing dealt yet".
     */
    private int[] player = new int[0];
    private int[] banker = new int[0];
    /**
     * -1 means no deal is animating; from 0 it counts client ticks, with a new card due every 12.
     */
    private int tick = -1;
    private int winner, side, wager, payout, resultTicks;
    private double mult;

    public BaccaratScreen(BaccaratMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        for (int i = 0; i < 3; i++) {
            // The loop index must be copied into a final local so the lambda can capture it.
            final int s = i;
            sideChips[i] = gameWidget(new ToggleChip(x + PANEL_X1 + 4, y + 31 + i * 12, 58, 11,
                    Component.translatable("gui.slots.bac." + SIDES[i]), b -> sendAction(BaccaratMenu.ACTION_SIDE, s)));
        }
    }

    private boolean dealing() {
        return tick >= 0;
    }

    /** How many cards of each hand to show at the current point of the deal. */
    private int[] visible() {
        if (player.length == 0) return new int[]{0, 0};
        // Example: tick 0 gives n = 1 (the first player card), tick 13 gives n = 2, and tick 36
        // gives n = 4; outside a deal every card shows.
        int n = dealing() ? tick / 12 + 1 : Integer.MAX_VALUE;
        int p = 0;
        int b = 0;
        // Deal order: player, banker, player, banker, then any thirds.
        final int[][] order = new int[6][];
        int k = 0;
        order[k++] = new int[]{0, 0};
        order[k++] = new int[]{1, 0};
        order[k++] = new int[]{0, 1};
        order[k++] = new int[]{1, 1};
        // Third cards join the order only when a hand holds more than two, so k ends at 4, 5 or 6.
        if (player.length > 2) order[k++] = new int[]{0, 2};
        if (banker.length > 2) order[k++] = new int[]{1, 2};
        // Stops at whichever comes first, the cards dealt so far or the cards that exist.
        for (int i = 0; i < k && i < n; i++) {
            if (order[i][0] == 0) p++;
            else b++;
        }
        return new int[]{p, b};
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        for (int i = 0; i < 3; i++) {
            sideChips[i].on = menu.side() == i;
            // Side choices are locked while the server is busy or the deal is still animating, so
            // the side cannot change mid-coup.
            sideChips[i].active = !menu.isBusy() && !dealing();
        }
        if (resultTicks > 0) {
            resultTicks--;
        }

        if (dealing()) {
            tick++;
            // A soft page-turn per card.
            if (tick % 12 == 0 && tick / 12 < player.length + banker.length) {
                play(SoundEvents.BOOK_PAGE_TURN, 1.3f);
            }
            // Example: a coup of five cards ends the animation at tick 60, when every card is
            // visible and the result sound plays.
            if (tick >= (player.length + banker.length) * 12) {
                tick = -1;
                resultTicks = 100;
                if (payout > wager) {
                    // A win plays a bigger fanfare when the multiplier is at least 9.
                    play(mult >= 9 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
                } else if (payout == wager) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 0.9f);
                } else {
                    // On a loss the sound follows the winning side: hoglin for winner 1, piglin
                    // otherwise.
                    play(winner == 1 ? SoundEvents.HOGLIN_ANGRY : SoundEvents.PIGLIN_CELEBRATE, 1.0f);
                }
            }
        }
    }

    @Override
    protected void onMainButton() {
        sendAction(BaccaratMenu.ACTION_DEAL, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        return (dealing() || menu.isBusy())
                ? Component.translatable("gui.slots.dealing")
                : Component.translatable("gui.slots.bac_bet",
                        Component.translatable("gui.slots.bac." + SIDES[menu.side()]));
    }

    @Override
    protected boolean mainButtonActive() {
        // Dealing also needs a non-empty credit stack.
        return !dealing() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy() || dealing();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Messages with any other event are ignored.
        if (nbt.getString("event").equals("coup")) {
            player = nbt.getIntArray("player");
            banker = nbt.getIntArray("banker");
            winner = nbt.getInt("winner");
            side = nbt.getInt("side");
            mult = nbt.getDouble("mult");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
            // Resetting tick to 0 restarts the reveal animation from the first card.
            tick = 0;
            resultTicks = 0;
            play(SoundEvents.BOOK_PAGE_TURN, 1.3f);
        }
    }

    /**
     * Returns the first n entries, clamped to the array length, so an n of Integer.MAX_VALUE from
     * visible() yields the whole hand.
     */
    private static List<Integer> first(int[] a, int n) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < Math.min(n, a.length); i++) {
            l.add(a[i]);
        }
        return l;
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF14304A, 0xFF0C1E30);
        // A line down the middle separating player from banker.
        g.fill(x + 84, y + 22, x + 85, y + 76, 0x40FFFFFF);

        // Card frames are drawn here only for cards already revealed, matching the faces drawn in
        // the foreground.
        int[] v = visible();
        for (int i = 0; i < v[0]; i++) {
            drawCardBg(g, x + 20 + i * 18, y + 44);
        }
        for (int i = 0; i < v[1]; i++) {
            drawCardBg(g, x + 92 + i * 18, y + 44);
        }
    }

    private void drawCardBg(GuiGraphics g, int cx, int cy) {
        // Baccarat cards are never face down.
        Draw.card(g, cx, cy, cx + CARD_W, cy + CARD_H, 2, 0xFF8C7F62, 0xFFF8F2E6, 0xFFE6DCC8);
    }

    /**
     * Example: card 6 gives rank index 6 / 4 = 1 ("A") and suit 6 % 4 = 2; suits 1 and 2 are drawn
     * in red, the others in near-black.
     */
    private void drawFace(GuiGraphics g, int cx, int cy, int card) {
        int suit = card % 4;
        int col = (suit == 1 || suit == 2) ? 0xFFC0392B : 0xFF1A1A1A;
        g.pose().pushPose();
        g.pose().translate(cx + 2, cy + 2, 0);
        g.pose().scale(0.75f, 0.75f, 1.0f);
        g.drawString(font, RANKS[card / 4], 0, 0, col, false);
        g.pose().popPose();
        g.drawString(font, SUITS[suit], cx + CARD_W - 9, cy + CARD_H - 10, col, false);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int[] v = visible();
        boolean has = player.length > 0;
        // Points come only from the cards shown so far, so the totals climb as the deal reveals
        // each card.
        int pPts = BaccaratMenu.points(first(player, v[0]));
        int bPts = BaccaratMenu.points(first(banker, v[1]));

        centered(g, Component.translatable("gui.slots.bac.piglin"), 49, 21, SIDE_COLORS[0]);
        centered(g, Component.translatable("gui.slots.bac.hoglin"), 119, 21, SIDE_COLORS[1]);

        // Points of the cards shown so far.
        if (has) {
            centeredScaled(g, String.valueOf(pPts), 49, 36, 1.4f, WHITE);
            centeredScaled(g, String.valueOf(bPts), 119, 36, 1.4f, WHITE);

            for (int i = 0; i < v[0]; i++) {
                // Uses the same offsets that drawGameBackground adds to x and y, so each face
                // lands on its frame.
                drawFace(g, 20 + i * 18, 44, player[i]);
            }
            for (int i = 0; i < v[1]; i++) {
                drawFace(g, 92 + i * 18, 44, banker[i]);
            }
        }

        // Banner.
        Component line;
        int lc;
        if (dealing()) {
            line = Component.translatable("gui.slots.bac_dealing");
            lc = DIM;
        } else if (has) {
            // winner indexes SIDES; index 2 selects the tie wording instead of the "wins" wording.
            Component w = Component.translatable(winner == 2 ? "gui.slots.bac_tie_result" : "gui.slots.bac_wins",
                    Component.translatable("gui.slots.bac." + SIDES[winner]));
            // The outcome comes from comparing payout with wager: more is a win, equal is a push,
            // less is a loss.
            if (payout > wager) {
                line = Component.translatable("gui.slots.bac_paid", w, payout);
                lc = GREEN;
            } else if (payout == wager) {
                line = Component.translatable("gui.slots.bac_push", w);
                lc = GOLD;
            } else {
                line = Component.translatable("gui.slots.bac_lost", w, wager);
                lc = RED;
            }
        } else {
            line = Component.translatable("gui.slots.bac_ready");
            lc = DIM;
        }
        centered(g, line, 84, 78, lc);

        // Bets and the payouts those choices buy.
        final int tx = 163;
        final int rx = 219;
        final int pcx = 191;
        double rtp = ClientSlots.rtp;
        // Per-side values shown in the hover tooltip, in SIDES order.
        double[] chance = {0.4461465121, 0.4584279179, 0.09542557};
        g.drawString(font, Component.translatable("gui.slots.bet_on_short"), tx, 22, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.pays_x"), tx, 70, GOLD, false);
        for (int i = 0; i < 3; i++) {
            int ly = 80 + i * 10;
            g.drawString(font, Component.translatable("gui.slots.bac_short." + SIDES[i]), tx, ly, SIDE_COLORS[i], false);
            // Multiplier for each side at the current RTP, printed with two decimals and
            // right-aligned at rx.
            String m = String.format("%.2f", BaccaratMenu.multiplier(i, rtp));
            g.drawString(font, m, rx - font.width(m), ly, WHITE, false);
            if (isHovering(tx - 3, ly - 1, 62, 10, mouseX, mouseY)) {
                // Example: 0.4461465121 * 1000 rounds to 446, and dividing by 10.0 shows 44.6.
                hoveredTip = Component.translatable("gui.slots.bac_tip", Math.round(chance[i] * 1000.0) / 10.0);
            }
        }
        centered(g, Component.translatable("gui.slots.bac_push_note"), pcx, 112, DIM);
        // RTP is shown as a whole percentage, e.g. 0.95 becomes 95.
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100.0)), pcx, 129, DIM);
    }
}
