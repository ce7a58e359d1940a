/*
 * Plays rock paper scissors with weapons 0 to 2, either alone against a random villager throw or,
 * through registerDuel, between two players. A solo throw takes the wager, resolves the result and
 * payout at once and passes them to settleLater, while the chosen weapon lives in synced property
 * 0. The payouts are set so that, with each villager throw equally likely, the expected return
 * equals the configured rtp.
 */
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

/** Rock paper scissors against a villager, played with sword, shield and axe. */
public class RpsMenu extends GameMenu {

    public static final int ACTION_THROW = 1;
    public static final int ACTION_SELECT = 2;

    public static final int SWORD = 0;
    public static final int SHIELD = 1;
    public static final int AXE = 2;
    public static final int THROW_TICKS = 30;
    public static final String[] NAMES = {"Sword", "Shield", "Axe"};

    public RpsMenu(int containerId, Inventory inv) {
        super(Slots.RPS_MENU.get(), "villager_showdown", containerId, inv, 1);
        setProp(0, SWORD);
    }

    public int selected() {
        // Clamps the synced value into 0..2 in case the property holds anything else.
        return Math.max(0, Math.min(2, prop(0)));
    }

    /** 1 if {@code a} beats {@code b}, -1 if it loses, 0 for a draw. */
    public static int outcome(int a, int b) {
        if (a == b) return 0;
        // floorMod(a - b, 3) == 1 means a beats b: shield (1) beats sword (0), axe (2) beats
        // shield, and sword beats axe because floorMod(-2, 3) is 1.
        return Math.floorMod(a - b, 3) == 1 ? 1 : -1;
    }

    /** A draw returns the wager, but only if the return can afford that. */
    public static double tieReturn(double rtp) {
        // At rtp 0.95 a draw returns 1.0; at rtp 0.4 it returns 0.4.
        return rtp >= 0.5 ? 1.0 : rtp;
    }

    /** The win multiplier that keeps the bet's expected return at {@code rtp}. */
    public static double winMultiplier(double rtp) {
        // Each result has a one-in-three chance, so win + tie must equal 3 * rtp: rtp 0.95 gives
        // 1.85, and rtp 0.4 gives 0.8, where (0.8 + 0.4) / 3 = 0.4.
        return 3 * rtp - tieReturn(rtp);
    }

    @Override
    public boolean supportsDuel() {
        return true;
    }

    @Override
    protected int duelChoice() {
        return selected();
    }

    @Override
    protected void onAction(ServerPlayer sp, int action, int arg) {
        // While a round is busy, both selecting and throwing are refused.
        if (isBusy()) return;
        switch (action) {
            case ACTION_SELECT -> setProp(0, Math.max(0, Math.min(2, arg)));
            case ACTION_THROW -> {
                // In duel mode the choice is resolved by the duel manager, not by a villager
                // throw.
                if (isDuelMode()) return;
                ItemStack taken = takeWager(sp);
                if (taken == null) return;
                int you = selected();
                int villager = sp.getRandom().nextInt(3);
                int r = outcome(you, villager);
                double rtp = Odds.rtp();
                double mult = r > 0 ? winMultiplier(rtp) : r == 0 ? tieReturn(rtp) : 0;
                // A multiplier of exactly 1 returns the stake count unchanged instead of going
                // through roundFair.
                int payout = mult == 1 ? taken.getCount()
                        : Odds.roundFair(taken.getCount() * mult, sp.getRandom());
                broadcastChanges();
                CompoundTag nbt = new CompoundTag();
                nbt.putString("event", "throw");
                nbt.putInt("you", you);
                nbt.putInt("villager", villager);
                nbt.putInt("result", r);
                nbt.putDouble("mult", mult);
                nbt.putInt("wager", taken.getCount());
                nbt.putInt("payout", payout);
                sendGame(sp, nbt);
                settleLater(taken, payout, 12 + 12 + 12, mult);
            }
        }
    }

    private static String article(int w) {
        // Only Axe takes "an", as the one name that starts with a vowel.
        return (w == AXE ? "an " : "a ") + NAMES[w];
    }

    @Override
    protected void tickGame(ServerPlayer sp) {
    }

    @Override
    protected void finishNow(Player p) {
    }

    /** Registers the two-player version with the duel manager. */
    public static void registerDuel() {
        DuelManager.register("villager_showdown", (rng, c, acceptChoice) -> {
            // Both choices are clamped into 0..2 before they are compared.
            int a = Math.max(0, Math.min(2, c.choice));
            int b = Math.max(0, Math.min(2, acceptChoice));
            int r = outcome(a, b);
            CompoundTag d = new CompoundTag();
            d.putInt("weaponA", a);
            d.putInt("weaponB", b);
            Component summary = Component.literal(c.fromName + " drew " + article(a)
                    + ", " + c.toName + " drew " + article(b));
            // Winner index 0 when the fromName side's weapon wins, 1 when the accepting side's
            // weapon wins, -1 on a draw.
            return new DuelManager.Result(r > 0 ? 0 : r < 0 ? 1 : -1, d, summary);
        }, List.of(
                "gui.slots.rps.0", "gui.slots.rps.1", "gui.slots.rps.2"));
    }
}
