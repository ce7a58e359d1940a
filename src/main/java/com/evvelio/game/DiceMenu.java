package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;
import com.evvelio.duel.DuelManager;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Bone Dice. A 0-99.99 roll; set a target and a direction and win if you
 * roll over/under it. The payout multiplier is RTP / win-probability.
 * Auto-roll repeats a set number of times until out of wager or stopped.
 * Properties: 0 target (2-98, in whole numbers), 1 direction (0 = under,
 * wins when roll < target; 1 = over, wins when roll >= target), 2 auto
 * count (0 / 10 / 50).
 * Server->client NBT: "event" = roll { roll, win, mult, payout, wager,
 * autoLeft }.
 */
public class DiceMenu extends GameMenu {
    public static final int ACTION_ROLL = 1;
    public static final int ACTION_SET_TARGET = 2;
    public static final int ACTION_SET_DIR = 3;
    public static final int ACTION_SET_AUTO = 4;
    public static final int ACTION_STOP = 5;

    private static final int AUTO_DELAY = 12;

    private int autoLeft;
    private int autoCooldown;

    public DiceMenu(int containerId, Inventory inv) {
        super(Slots.DICE_MENU.get(), "bone_dice", containerId, inv, 3);
        setProp(0, 50);
        setProp(1, 1);
        setProp(2, 0);
    }

    public int target() {
        // Clamps whatever is stored to 2-98, so the win chance stays between 2% and 98%.
        return Math.max(2, Math.min(98, prop(0)));
    }

    public boolean over() { return prop(1) == 1; }
    public int autoSetting() { return prop(2); }

    /** Probability of winning, as a fraction. */
    public static double chance(int target, boolean over) {
        // Over wins on roll >= target, so target 30 over gives (100 - 30) / 100 = 0.7.
        return over ? (100 - target) / 100.0 : target / 100.0;
    }

    public static double payout(int target, boolean over, double rtp) {
        // Target 25 under has chance 0.25; with an rtp of 0.97 that pays 3.88x. At most it pays 50
        // * rtp.
        return rtp / chance(target, over);
    }

    /** Rolls are stored hundredths: 0-9999. */
    public static boolean wins(int roll, int target, boolean over) {
        // Target 50 over wins on 5000-9999, exactly 5000 of the 10000 rolls.
        return over ? roll >= target * 100 : roll < target * 100;
    }

    @Override
    public boolean supportsDuel() {
        return true;
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        switch (action) {
            case ACTION_ROLL -> {
                // Manual rolls are ignored while auto-roll runs and in duel mode.
                if (isBusy() || isDuelMode()) return;
                if (autoSetting() > 0) {
                    // Auto only arms here; the next tick rolls first, since the cooldown starts at
                    // 0.
                    autoLeft = autoSetting();
                    autoCooldown = 0;
                    setBusy(true);
                } else {
                    roll(sp);
                }
            }
            case ACTION_SET_TARGET -> {
                if (!isBusy()) setProp(0, Math.max(2, Math.min(98, arg)));
            }
            case ACTION_SET_DIR -> {
                if (!isBusy()) setProp(1, arg == 1 ? 1 : 0);
            }
            case ACTION_SET_AUTO -> {
                // Only 10 and 50 are accepted; anything else turns auto off.
                if (!isBusy()) setProp(2, (arg == 10 || arg == 50) ? arg : 0);
            }
            case ACTION_STOP -> stopAuto();
        }
    }

    private void stopAuto() {
        autoLeft = 0;
        setBusy(false);
    }

    /** Rolls one game; returns whether it actually rolled (false = out of wager). */
    private boolean roll(ServerPlayer sp) {
        // Auto-roll keeps the busy flag set; clear it while taking the wager.
        boolean wasBusy = isBusy();
        setBusy(false);
        ItemStack wager = takeWager(sp);
        setBusy(wasBusy);
        if (wager == null) return false;
        int target = target();
        boolean over = over();
        int roll = sp.getRandom().nextInt(10000);
        boolean win = wins(roll, target, over);
        double mult = payout(target, over, Odds.rtp());
        int paid = win ? Odds.roundFair(wager.getCount() * mult, sp.getRandom()) : 0;
        // Nothing is paid on a loss; the wager was already taken.
        if (paid > 0) pay(sp, wager.copyWithCount(1), paid);
        if (win) announceBigWin(sp, "item.slots.bone_dice", mult, paid, wager);
        CompoundTag nbt = new CompoundTag();
        nbt.putString("event", "roll");
        nbt.putInt("roll", roll);
        nbt.putBoolean("win", win);
        nbt.putDouble("mult", mult);
        nbt.putInt("payout", paid);
        nbt.putInt("wager", wager.getCount());
        // autoLeft is decremented only after this returns, so minus 1 shows what remains. Manual
        // rolls send 0.
        nbt.putInt("autoLeft", Math.max(0, autoLeft - 1));
        sendGame(sp, nbt);
        return true;
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
        if (autoLeft <= 0 || !isBusy()) return;
        if (--autoCooldown > 0) return;
        autoCooldown = AUTO_DELAY;
        // Auto stops when a wager can't be taken or the count runs out.
        if (!roll(sp) || --autoLeft <= 0) stopAuto();
    }

    @Override
    protected void finishNow(Player p) {
        // Each roll settles at once, so closing only has to stop auto-roll.
        stopAuto();
    }

    // ---- duel logic ----

    public static void registerDuel() {
        DuelManager.register("bone_dice", (rng, c, acceptChoice) -> {
            int a, b;
            // Ties are rerolled so one side always wins.
            do {
                a = rng.nextInt(10000);
                b = rng.nextInt(10000);
            } while (a == b);
            CompoundTag d = new CompoundTag();
            d.putInt("rollA", a);
            d.putInt("rollB", b);
            Component summary = Component.literal(c.fromName + " rolled " + fmt(a)
                    + ", " + c.toName + " rolled " + fmt(b));
            // The higher roll wins; index 0 is the challenger.
            return new DuelManager.Result(a > b ? 0 : 1, d, summary);
        }, List.of());
    }

    private static String fmt(int roll) {
        // A roll of 4237 shows as "42.37".
        return String.format("%.2f", roll / 100.0);
    }
}
