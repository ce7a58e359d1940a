/*
 * Runs a Hi-Lo round on the shared casino menu: the start action takes the wager from the credit
 * slot, draws a first card and marks the menu busy. Each higher or lower call draws a card; a
 * right call multiplies a running factor, a wrong one ends the round with the stake lost. The
 * player may redraw the current card twice per round, or cash out after at least one right call
 * for wager times rtp times factor. Closing the menu mid-round goes through finishNow, and every
 * change is sent to the client as a state event.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Hi-Lo — keep guessing higher/lower; each right call multiplies. */
public class HiLoMenu extends GameMenu {

    public static final int ACTION_START = 1;
    public static final int ACTION_HIGHER = 2;
    public static final int ACTION_LOWER = 3;
    public static final int ACTION_SKIP = 4;
    public static final int ACTION_CASHOUT = 5;
    public static final int SKIPS = 2;

    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;
    private int correct;
    private int skipsLeft;
    private double factor = 1.0;
    /** Drawn cards (4 * rank + suit); the last one is current. */
    private final List<Integer> chain = new ArrayList<>();

    public HiLoMenu(int id, Inventory inv) {
        super(Slots.HILO_MENU.get(), "hi_lo", id, inv, 0);
    }

    /** Step factor for a correct call: the other 12 ranks over the number of winning ranks. */
    public static double factor(int rank, boolean higher) {
        // For rank 5 called higher, wins = 13 - 5 = 8, so the step is 12/8 = 1.5; rank 1 called
        // lower or rank 13 called higher has no winning ranks and returns 0.
        int wins = higher ? 13 - rank : rank - 1;
        return wins <= 0 ? 0 : 12.0 / wins;
    }

    private int current() {
        return chain.get(chain.size() - 1) / 4;
    }

    private int draw(ServerPlayer sp) {
        // Ranks run 1 to 13 and suits 0 to 3, so codes span 4 to 55 and dividing by 4 recovers the
        // rank.
        return (1 + sp.getRandom().nextInt(13)) * 4 + sp.getRandom().nextInt(4);
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_START -> {
                ItemStack bet = takeWager(sp);
                if (bet == null) return;
                wagerItem = bet.copyWithCount(1);
                wager = bet.getCount();
                correct = 0;
                skipsLeft = SKIPS;
                factor = 1;
                chain.clear();
                chain.add(draw(sp));
                setBusy(true);
                broadcastChanges();
                sendState(sp, "playing", 0, "");
            }
            case ACTION_HIGHER, ACTION_LOWER -> {
                if (!isBusy()) return;
                boolean higher = action == ACTION_HIGHER;
                int cur = current();
                double f = factor(cur, higher);
                if (f <= 0) return; // impossible guess (A higher, K lower)
                int next = draw(sp);
                int nr = next / 4;
                chain.add(next);
                // A tie leaves correct and factor unchanged and the round stays open.
                if (nr == cur) {
                    sendState(sp, "playing", 0, "push"); // ties: no multiplier
                } else if (higher ? nr > cur : nr < cur) {
                    correct++;
                    factor *= f;
                    sendState(sp, "playing", 0, "correct");
                } else {
                    // The stake already left the credit slot in takeWager, so clearing busy ends
                    // the round with nothing paid, and finishNow will no longer refund it.
                    setBusy(false);
                    broadcastChanges();
                    sendState(sp, "lost", 0, "wrong");
                    wagerItem = ItemStack.EMPTY;
                }
            }
            case ACTION_SKIP -> {
                if (!isBusy() || skipsLeft <= 0) return;
                skipsLeft--;
                // Replacing the last entry keeps the chain length, and current() now reads the new
                // rank.
                chain.set(chain.size() - 1, draw(sp)); // redraw the current card, no factor loss
                sendState(sp, "playing", 0, "skip");
            }
            case ACTION_CASHOUT -> {
                // Before the first right call the only way out is closing the menu, which refunds
                // the stake.
                if (isBusy() && correct > 0) cashOut(sp);
            }
        }
    }

    private void cashOut(Player p) {
        double mult = Odds.rtp() * factor;
        // With a wager of 4 and rtp times factor of 1.5, the raw payout 6.0 goes through
        // Odds.roundFair.
        int count = Odds.roundFair(wager * mult, p.getRandom());
        setBusy(false);
        pay(p, wagerItem, count);
        announceBigWin(p, "item.slots.hi_lo", mult, count, wagerItem);
        if (p instanceof ServerPlayer sp) sendState(sp, "cashed", count, "");
        wagerItem = ItemStack.EMPTY;
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
    }

    @Override
    protected void finishNow(Player p) {
        // Not busy means no round is open, or it was already lost or cashed out.
        if (!isBusy()) return;
        if (correct == 0) {
            setBusy(false);
            pay(p, wagerItem, wager); // refund before the first correct call
            wagerItem = ItemStack.EMPTY;
        } else {
            cashOut(p);
        }
    }

    private void sendState(ServerPlayer sp, String status, int payout, String last) {
        CompoundTag d = new CompoundTag();
        d.putString("event", "state");
        d.putString("status", status);
        d.putString("last", last);
        d.putIntArray("chain", chain.stream().mapToInt(Integer::intValue).toArray());
        d.putInt("correct", correct);
        d.putInt("skips", skipsLeft);
        // The client sees the multiplier a cash-out would pay right now.
        d.putDouble("mult", Odds.rtp() * factor);
        d.putInt("wager", wager);
        d.putInt("payout", payout);
        sendGame(sp, d);
    }
}
