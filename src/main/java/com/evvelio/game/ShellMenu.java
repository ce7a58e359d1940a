/*
 * Runs a shell game in which the shuffle is only animation: the server picks random cup swaps for
 * the client to play, waits readyIn ticks, and draws the ball's cup uniformly when the pick
 * arrives. Cup count and speed live in synced properties 0 and 1 and can change only while idle.
 * The shuffle copies the cup count and wager into fields that the pick and finishNow use, and a
 * win pays rtp times the cup count.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Shell game: three or five cups, pick the cup hiding the ball. The ball's
 *  cup is only drawn when the pick is made. */
public class ShellMenu extends GameMenu {

    public static final int ACTION_SHUFFLE = 1;
    public static final int ACTION_PICK = 2;
    public static final int ACTION_SET_CUPS = 3;
    public static final int ACTION_SET_SPEED = 4;

    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;
    private int cups;
    private int readyIn;

    public ShellMenu(int containerId, Inventory inv) {
        super(Slots.SHELL_MENU.get(), "shell_game", containerId, inv, 2);
        setProp(0, 3);
        setProp(1, 1);
    }

    public int cups() {
        // Any value other than 5 reads as three cups.
        return prop(0) == 5 ? 5 : 3;
    }

    public boolean fast() {
        return prop(1) == 1;
    }

    public static double payout(int cups, double rtp) {
        // A win has a 1-in-cups chance, so the expected return is rtp; five cups at rtp 0.95 pay
        // 4.75 times the wager.
        return rtp * cups;
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_SET_CUPS -> {
                if (!isBusy()) setProp(0, arg == 5 ? 5 : 3);
            }
            case ACTION_SET_SPEED -> {
                if (!isBusy()) setProp(1, arg == 1 ? 1 : 0);
            }
            case ACTION_SHUFFLE -> {
                ItemStack taken = takeWager(sp);
                if (taken == null) return;
                wagerItem = taken.copyWithCount(1);
                wager = taken.getCount();
                // Copies the cup count so the pick is checked against the count that was shuffled.
                cups = cups();
                int swaps = fast() ? 12 : 7;
                int perSwap = fast() ? 5 : 9;
                // Fast mode waits 12 * 5 + 10 = 70 ticks, and slow mode 7 * 9 + 10 = 73.
                readyIn = swaps * perSwap + 10;
                // Stored flat as a0, b0, a1, b1 and so on, with the two cups of each swap always
                // distinct.
                int[] pairs = new int[swaps * 2];
                for (int i = 0; i < swaps; i++) {
                    int a = sp.getRandom().nextInt(cups);
                    int b;
                    do {
                        b = sp.getRandom().nextInt(cups);
                    } while (b == a);
                    pairs[i * 2] = a;
                    pairs[i * 2 + 1] = b;
                }
                setBusy(true);
                broadcastChanges();
                CompoundTag nbt = new CompoundTag();
                nbt.putString("event", "shuffle");
                nbt.putInt("cups", cups);
                nbt.putIntArray("swaps", pairs);
                nbt.putInt("perSwap", perSwap);
                nbt.putInt("wager", wager);
                sendGame(sp, nbt);
            }
            case ACTION_PICK -> {
                // A pick counts only during a round, after the animation time has run out, and for
                // a cup index below the shuffled count.
                if (!isBusy() || readyIn > 0 || arg < 0 || arg >= cups) return;
                int ball = sp.getRandom().nextInt(cups);
                boolean win = ball == arg;
                double mult = payout(cups, Odds.rtp());
                int paid = win ? Odds.roundFair(wager * mult, sp.getRandom()) : 0;
                setBusy(false);
                // A loss skips the pay call entirely.
                if (paid > 0) pay(sp, wagerItem, paid);
                if (win) announceBigWin(sp, "item.slots.shell_game", mult, paid, wagerItem);
                CompoundTag nbt = new CompoundTag();
                nbt.putString("event", "reveal");
                nbt.putInt("picked", arg);
                nbt.putInt("ball", ball);
                nbt.putBoolean("win", win);
                nbt.putInt("payout", paid);
                nbt.putInt("wager", wager);
                sendGame(sp, nbt);
                wagerItem = ItemStack.EMPTY;
            }
        }
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        // Counts down once per game tick until a pick is allowed.
        if (readyIn > 0) readyIn--;
    }

    @Override
    protected void finishNow(Player p) {
        // Closing during a round refunds the full stake instead of resolving a pick.
        if (isBusy()) {
            setBusy(false);
            pay(p, wagerItem, wager);
            wagerItem = ItemStack.EMPTY;
        }
    }
}
