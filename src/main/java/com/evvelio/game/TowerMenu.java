/*
 * Runs a ten-floor door-picking game on the server. A start action takes the wager and rolls the
 * ghast doors for every floor up front. Each pick then either clears a floor or ends the run. A
 * cashout pays the wager times a multiplier that grows with each floor cleared. The difficulty is
 * kept in menu property 0 and copied into a field at start, so every later pick, multiplier and
 * state message uses the value chosen when the run began.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public class TowerMenu extends GameMenu {

    public static final int ACTION_START = 1;
    public static final int ACTION_PICK = 2;     // arg = door 0..doorSlots-1
    public static final int ACTION_CASHOUT = 3;
    public static final int ACTION_SET_DIFFICULTY = 4;

    public static final int FLOORS = 10;

    /** {doorSlots, ghastSlots} per difficulty. */
    public static final int[][] LEVELS = {{3, 1}, {2, 1}, {3, 2}};

    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;
    private int floor;       // floors cleared so far; == FLOORS means it topped out
    private int difficulty;
    private int[] traps = new int[FLOORS]; // per-floor bitmask of doors hiding a ghast
    private int[] picks = new int[FLOORS]; // picked door per floor

    public TowerMenu(int containerId, Inventory inv) {
        super(Slots.TOWER_MENU.get(), "nether_tower", containerId, inv, 1);
        setProp(0, 0);
    }

    /**
     * Clamps property 0 into 0..2 so the result can never index past the three rows of LEVELS.
     */
    public int difficulty() {
        return Math.max(0, Math.min(2, prop(0)));
    }

    /** Multiplier after clearing {@code floors} at the given difficulty. */
    public static double multiplier(int difficulty, int floors, double rtp) {
        int doors = LEVELS[difficulty][0];
        int safe = doors - LEVELS[difficulty][1];
        // Each floor multiplies by doors / safe doors, the inverse of the chance of surviving it,
        // so before rtp the expected return stays 1. For example, difficulty 0 gives 1.5 per
        // floor, which is 1.5^3 = 3.375 after three floors and about 57.7 at the top; difficulties
        // 1 and 2 top out at 1024 and 59049. Zero floors gives rtp alone.
        return rtp * Math.pow((double) doors / safe, floors);
    }

    /** Places ghast traps floor by floor: {@code LEVELS[difficulty][1]} distinct doors each. */
    public static int[] placeTraps(int difficulty, RandomSource rng) {
        int doors = LEVELS[difficulty][0];
        int ghasts = LEVELS[difficulty][1];
        int[] t = new int[FLOORS];
        for (int f = 0; f < FLOORS; f++) {
            int mask = 0;
            int placed = 0;
            // A door already in the mask is drawn again, so the loop ends only while ghasts does
            // not exceed doors, and each floor ends with exactly ghasts bits set.
            while (placed < ghasts) {
                int d = rng.nextInt(doors);
                if ((mask & (1 << d)) == 0) {
                    mask |= 1 << d;
                    placed++;
                }
            }
            t[f] = mask;
        }
        return t;
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_SET_DIFFICULTY -> {
                if (!isBusy()) {
                    // The difficulty can only change between runs and is clamped to 0..2.
                    setProp(0, Math.max(0, Math.min(2, arg)));
                }
            }
            case ACTION_START -> {
                ItemStack taken = takeWager(sp);
                if (taken == null) {
                    return;
                }
                // One item is kept as the payout template, and the stack size becomes the stake.
                wagerItem = taken.copyWithCount(1);
                wager = taken.getCount();
                // Snapshot of the difficulty, so the whole run uses one door count and one
                // multiplier curve.
                difficulty = difficulty();
                traps = placeTraps(difficulty, sp.getRandom());
                picks = new int[FLOORS];
                floor = 0;
                setBusy(true);
                broadcastChanges();
                sendState(sp, "playing", 0);
            }
            case ACTION_PICK -> {
                // The door bound comes from the run's difficulty, and picks made while no run is
                // active are dropped.
                if (!isBusy() || arg < 0 || arg >= LEVELS[difficulty][0]) {
                    return;
                }
                // Floor stays below FLOORS while busy, because reaching FLOORS cashes out and
                // clears busy, so this index cannot overflow.
                picks[floor] = arg;
                // Bit arg of this floor's mask marks a ghast; the stake is lost, and the
                // non-playing status makes the state message reveal the traps.
                if ((traps[floor] & (1 << arg)) != 0) {
                    setBusy(false);
                    broadcastChanges();
                    sendState(sp, "lost", 0);
                    wagerItem = ItemStack.EMPTY;
                } else {
                    floor++;
                    if (floor >= FLOORS) {
                        cashOut(sp); // topped out, bank the top multiplier
                    } else {
                        sendState(sp, "playing", 0);
                    }
                }
            }
            case ACTION_CASHOUT -> {
                // Cashing out at floor 0 would return only wager × rtp, so at least one floor must
                // be cleared first.
                if (isBusy() && floor > 0) {
                    cashOut(sp);
                }
            }
            default -> {
            }
        }
    }

    private void cashOut(Player p) {
        // Example: difficulty 0, three floors cleared, wager 8 and rtp 1 give 8 × 3.375 = 27
        // before Odds.roundFair turns it into a whole count.
        double mult = multiplier(difficulty, floor, Odds.rtp());
        int count = Odds.roundFair(wager * mult, p.getRandom());
        setBusy(false);
        pay(p, wagerItem, count);
        announceBigWin(p, "item.slots.nether_tower", mult, count, wagerItem);
        // finishNow can pass any Player, so the state message goes out only when the player is a
        // ServerPlayer.
        if (p instanceof ServerPlayer sp) {
            sendState(sp, "cashed", count);
        }
        wagerItem = ItemStack.EMPTY;
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        // Nothing to animate; the player picks the pace.
    }

    @Override
    protected void finishNow(Player p) {
        if (isBusy()) {
            // With no floor cleared, the full stake is returned without rtp; otherwise the cleared
            // floors are banked exactly as a cashout would.
            if (floor == 0) {
                setBusy(false);
                pay(p, wagerItem, wager); // nothing cleared yet, refund
                wagerItem = ItemStack.EMPTY;
            } else {
                cashOut(p);               // auto-bank floors already cleared
            }
        }
    }

    private void sendState(ServerPlayer sp, String status, int payout) {
        double rtp = Odds.rtp();
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "state");
        nbt.putString("status", status);
        nbt.putInt("difficulty", difficulty);
        nbt.putInt("floor", floor);
        nbt.putIntArray("picks", picks);
        // The trap layout is sent as an empty array while playing and revealed only once the run
        // is lost or cashed.
        nbt.putIntArray("traps", status.equals("playing") ? new int[0] : traps);
        nbt.putDouble("mult", multiplier(difficulty, floor, rtp));
        // This is the multiplier the next cleared floor would give; it is 0 once all floors are
        // cleared.
        nbt.putDouble("next", floor < FLOORS ? multiplier(difficulty, floor + 1, rtp) : 0);
        nbt.putInt("wager", wager);
        nbt.putInt("payout", payout);
        sendGame(sp, nbt);
    }
}
