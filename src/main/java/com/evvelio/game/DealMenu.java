package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Trader's Deal. Ten boxes hold shuffled multipliers. Pick your box, open
 * several over a few rounds, and after each round either take the offer
 * (the mean of the unopened boxes times the RTP) or play on. After the last
 * round keep your box or swap it for the one remaining unopened box.
 * No properties — this tab is play-only.
 * Server->client NBT: "event" = state { phase, mine, opened, shown = int[10]
 * (multiplier index, or -1 while hidden), toOpen, round, offer, wager,
 * payout } (payout and mult set once the round settles).
 */
public class DealMenu extends GameMenu {
    public static final int ACTION_START = 1;
    public static final int ACTION_PICK = 2;
    public static final int ACTION_OPEN = 3;
    public static final int ACTION_DEAL = 4;
    public static final int ACTION_NO_DEAL = 5;
    public static final int ACTION_KEEP = 6;
    public static final int ACTION_SWAP = 7;

    public static final int BOXES = 10;
    /** Boxes to open before each offer. */
    public static final int[] ROUNDS = {3, 3, 2};

    /** Board multipliers before normalising. */
    private static final double[] RAW = {0.01, 0.1, 0.25, 0.5, 0.75, 1.0, 1.5, 2.0, 5.0, 15.0};
    /** Normalised so the mean box value is 1 — the RTP scales it. */
    public static final double[] VALUES = normalised();

    private ItemStack wagerItem = ItemStack.EMPTY;
    private int wager;
    private int mine = -1;
    private int opened;
    private int round;
    private int toOpen;
    /**
     * boxes[b] is the index into VALUES held by box b. opened is a bitmask with bit b set once box
     * b is opened.
     */
    private final int[] boxes = new int[BOXES];
    private String phase = "idle";

    public DealMenu(int containerId, Inventory inv) {
        super(Slots.DEAL_MENU.get(), "traders_deal", containerId, inv, 0);
    }

    private static double[] normalised() {
        double s = 0;
        for (double v : RAW) s += v;
        double[] out = new double[RAW.length];
        for (int i = 0; i < RAW.length; i++) out[i] = RAW[i] * RAW.length / s;
        return out;
    }

    /** Mean value of the unopened boxes times rtp. */
    public static double offer(int[] boxes, int opened, double rtp) {
        double sum = 0;
        int n = 0;
        for (int b = 0; b < BOXES; b++) {
            // The player's own box is never opened, so it always counts toward the offer and n is
            // at least 1 in play.
            if ((opened & (1 << b)) != 0) continue;
            sum += VALUES[boxes[b]];
            n++;
        }
        // Before any box is opened the offer is rtp * 1.
        return n == 0 ? 0 : rtp * sum / n;
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_START -> {
                // Allowed whenever not mid-round.
                if (!phase.equals("idle") && !phase.equals("done")) return;
                ItemStack taken = takeWager(sp);
                if (taken == null) return;
                wagerItem = taken.copyWithCount(1);
                wager = taken.getCount();
                // Shuffles a permutation of indices, so each value sits in exactly one box.
                for (int i = 0; i < BOXES; i++) boxes[i] = i;
                for (int i = BOXES - 1; i > 0; i--) { // Fisher-Yates
                    int j = sp.getRandom().nextInt(i + 1);
                    int t = boxes[i]; boxes[i] = boxes[j]; boxes[j] = t;
                }
                opened = 0;
                mine = -1;
                round = 0;
                phase = "pick";
                setBusy(true);
                broadcastChanges();
                sendState(sp, 0);
            }
            case ACTION_PICK -> {
                // Any of the ten boxes may be picked; there is no confirmation step.
                if (!phase.equals("pick") || arg < 0 || arg >= BOXES) return;
                mine = arg;
                phase = "open";
                toOpen = ROUNDS[0];
                sendState(sp, 0);
            }
            case ACTION_OPEN -> {
                // The player's own box and already-opened boxes can't be opened.
                if (!phase.equals("open") || arg < 0 || arg >= BOXES
                        || arg == mine || (opened & (1 << arg)) != 0) return;
                opened |= 1 << arg;
                toOpen--;
                if (toOpen == 0) phase = "offer";
                sendState(sp, 0);
            }
            case ACTION_DEAL -> {
                if (phase.equals("offer")) finish(sp, offer(boxes, opened, Odds.rtp()));
            }
            case ACTION_NO_DEAL -> {
                if (!phase.equals("offer")) return;
                // round runs one past the last ROUNDS entry to reach the final choice.
                round++;
                if (round < ROUNDS.length) {
                    phase = "open";
                    toOpen = ROUNDS[round];
                } else {
                    phase = "final";
                }
                sendState(sp, 0);
            }
            case ACTION_KEEP, ACTION_SWAP -> {
                if (!phase.equals("final")) return;
                if (action == ACTION_SWAP) {
                    // Exactly one box besides mine is still closed here, so the loop always finds
                    // it.
                    for (int b = 0; b < BOXES; b++) {
                        if (b != mine && (opened & (1 << b)) == 0) { mine = b; break; }
                    }
                }
                // The final choice pays the single box's value, not an average.
                finish(sp, Odds.rtp() * VALUES[boxes[mine]]);
            }
        }
    }

    private void finish(Player p, double mult) {
        int payout = Odds.roundFair(wager * mult, p.getRandom());
        phase = "done";
        setBusy(false);
        pay(p, wagerItem, payout);
        announceBigWin(p, "item.slots.traders_deal", mult, payout, wagerItem);
        if (p instanceof ServerPlayer sp) {
            // phase is already "done" here, so the state reveals every box.
            CompoundTag nbt = state(payout);
            nbt.putDouble("mult", mult);
            sendGame(sp, nbt);
        }
        wagerItem = ItemStack.EMPTY;
    }

    private CompoundTag state(int payout) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "state");
        nbt.putString("phase", phase);
        nbt.putInt("mine", mine);
        nbt.putInt("opened", opened);
        nbt.putInt("toOpen", toOpen);
        nbt.putInt("round", round);
        int[] shown = new int[BOXES];
        for (int b = 0; b < BOXES; b++) {
            // Hidden boxes go out as -1 until the round is done.
            shown[b] = (phase.equals("done") || (opened & (1 << b)) != 0) ? boxes[b] : -1;
        }
        nbt.putIntArray("shown", shown);
        // The offer is sent in every state, not only during the offer phase.
        nbt.putDouble("offer", offer(boxes, opened, Odds.rtp()));
        nbt.putInt("wager", wager);
        nbt.putInt("payout", payout);
        return nbt;
    }

    private void sendState(ServerPlayer sp, int payout) {
        sendGame(sp, state(payout));
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        // No auto timers — this game waits on the player's choices.
    }

    @Override
    protected void finishNow(Player p) {
        // Before a pick the wager is refunded. Later phases, final included, settle at the current
        // offer, the mean of what remains unopened.
        if (phase.equals("idle") || phase.equals("done")) return;
        if (phase.equals("pick")) {
            // Never played into it — refund the wager.
            phase = "done";
            setBusy(false);
            pay(p, wagerItem, wager);
            wagerItem = ItemStack.EMPTY;
        } else {
            finish(p, offer(boxes, opened, Odds.rtp()));
        }
    }
}
