/*
 * Draws a rock-paper-scissors game against a villager, with three weapon buttons, a result line
 * and a pay table, and animates a throw once the server reports its outcome. Clicking a weapon
 * sends ACTION_SELECT and the main button sends ACTION_THROW; the outcome then arrives as a
 * "throw" message that restarts a local tick counter. containerTick advances that counter through
 * a 30-tick arm-pumping animation and then holds the result for 100 ticks, and both draw methods
 * read the same counter and the last throw's fields. A separate duel animation uses the same
 * weapon art, driven by an elapsed time and a tag describing both players.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.RpsMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class RpsScreen extends GameScreen<RpsMenu> {
    /**
     * Index order (0 sword, 1 shield, 2 axe) is shared by the selection, the server's you/villager
     * values, the duel weaponA/weaponB values and the rps.<i> and rps_beats.<i> translation keys.
     */
    static final ItemStack[] WEAPONS = {
        new ItemStack(Items.IRON_SWORD), new ItemStack(Items.SHIELD), new ItemStack(Items.IRON_AXE)};

    private static final int PICK_Y = 32, PICK_W = 19;

    /**
     * -1 means idle, and any value of 0 or more means a throw animation is running, as throwing()
     * checks.
     */
    private int tick = -1;
    /**
     * Copied from the last "throw" message; resultTicks counts down the 100 ticks the outcome
     * stays fresh after the animation ends.
     */
    private int you, villager, result, wager, payout, resultTicks;
    private double mult;

    public RpsScreen(RpsMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    private boolean throwing() { return tick >= 0; }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (resultTicks > 0) resultTicks--;
        if (throwing()) {
            tick++;
            // tick is raised before this test, so the villager sound plays at ticks 8, 16 and 24,
            // with pitch rising from about 1.13 to 1.4.
            if (tick % 8 == 0 && tick < 30) play(SoundEvents.VILLAGER_AMBIENT, 1.0f + tick / 60f);
            // At tick 30 the animation stops, the result window opens and two sounds play: one for
            // win, tie or loss, and one chosen by whether the villager threw the shield.
            if (tick >= 30) {
                tick = -1;
                resultTicks = 100;
                if (result > 0) play(SoundEvents.PLAYER_LEVELUP, 1.2f);
                else if (result == 0) play(SoundEvents.SHIELD_BLOCK, 1.0f);
                else play(SoundEvents.VILLAGER_CELEBRATE, 1.0f);
                play(villager == 1 ? SoundEvents.SHIELD_BLOCK : SoundEvents.PLAYER_ATTACK_STRONG, 1.0f);
            }
        }
    }

    @Override protected void onMainButton() { sendAction(RpsMenu.ACTION_THROW, 0); }
    @Override protected Component mainButtonLabel() {
        return throwing()
            ? Component.translatable("gui.slots.rps_throwing")
            : Component.translatable("gui.slots.rps_draw",
                Component.translatable("gui.slots.rps." + menu.selected()));
    }
    @Override protected boolean mainButtonActive() {
        // A throw needs a non-empty credit stack and no animation or busy menu, so a second throw
        // cannot start while the first is still showing.
        return !throwing() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }
    @Override protected boolean busy() { return menu.isBusy() || throwing(); }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Only "throw" events are handled; other events leave the state unchanged.
        if (nbt.getString("event").equals("throw")) {
            you = nbt.getInt("you");
            villager = nbt.getInt("villager");
            result = nbt.getInt("result");
            mult = nbt.getDouble("mult");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
            // Setting tick to 0 starts the animation, and clearing resultTicks hides the previous
            // outcome until this one is revealed.
            tick = 0;
            resultTicks = 0;
        }
    }

    /**
     * Buttons sit 20 pixels apart (19 wide plus a 1-pixel gap), so i = 0, 1, 2 gives x = 162, 182,
     * 202.
     */
    private int pickX(int i) { return 162 + i * (PICK_W + 1); }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Selection is blocked during a duel, while busy (including the throw animation) and for
        // any button but the left one.
        if (!duel() && !busy() && button == 0) {
            for (int i = 0; i < 3; i++) {
                if (isHovering(pickX(i), PICK_Y, PICK_W, PICK_W, mx, my)) {
                    sendAction(RpsMenu.ACTION_SELECT, i);
                    play(SoundEvents.ARMOR_EQUIP_IRON.value(), 1.2f);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    static void drawVillager(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 12, y + 14, 0xFFB38A6A);              // head
        g.fill(x, y, x + 12, y + 2, 0xFF5A3A22);               // hair line
        g.fill(x + 2, y + 5, x + 10, y + 6, 0xFF3A2A1A);       // eyebrow
        g.fill(x + 2, y + 6, x + 4, y + 8, WHITE);
        g.fill(x + 3, y + 6, x + 4, y + 8, 0xFF2E8A3A);
        g.fill(x + 8, y + 6, x + 10, y + 8, WHITE);
        g.fill(x + 8, y + 6, x + 9, y + 8, 0xFF2E8A3A);
        g.fill(x + 5, y + 6, x + 7, y + 12, 0xFF9A6E52);       // nose
        g.fill(x + 4, y + 12, x + 8, y + 13, 0xFF6A4A3A);      // mouth
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        // arena
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF2A2214, 0xFF1A150C);
        // player (left) pad
        Draw.card(g, x + 26, y + 60, x + 62, y + 66, 2, 0xFF4A3828, 0xFF5A4A36, 0xFF3A2C20);
        // villager (right) pad
        Draw.card(g, x + 106, y + 60, x + 142, y + 66, 2, 0xFF4A3828, 0xFF5A4A36, 0xFF3A2C20);
        // weapon pick buttons
        for (int i = 0; i < 3; i++) {
            boolean on = menu.selected() == i;
            Draw.card(g, x + pickX(i), y + PICK_Y, x + pickX(i) + PICK_W, y + PICK_Y + PICK_W, 3,
                on ? 0xFFC9962E : 0xFF4A3828, on ? 0xFF4A3414 : 0xFF2C1E12, on ? 0xFF33230C : 0xFF1F150C);
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        // Adding the partial tick makes the animation move smoothly between game ticks; when idle
        // t stays 0.
        float t = throwing() ? tick + minecraft.getTimer().getGameTimeDeltaPartialTick(false) : 0;
        int yw, vw; float bob = 0;
        if (throwing()) {
            // The weapons switch every 7 ticks, and the villager's index is always one step ahead
            // of the player's, so the two never match while shaking; at t = 15, shake = 2 gives
            // player 2 (axe) and villager 0 (sword).
            int shake = (int) (t / 7f);
            yw = shake % 3;
            vw = (shake + 1) % 3;
            // The bob ranges from 0 to 6 pixels and lifts both weapons together.
            bob = (float) Math.abs(Math.sin(t * 0.45f)) * 6f;  // rock-paper-scissors arm pumps
        } else {
            yw = (resultTicks > 0 || payout > 0 || wager > 0) ? you : menu.selected();
            vw = villager;
        }
        // wager stays set after a throw, so the outcome keeps showing after resultTicks runs out,
        // until the next throw starts.
        boolean shown = !throwing() && (resultTicks > 0 || wager > 0);

        // combatants stand on the pads
        centered(g, Component.translatable("gui.slots.you"), 26 + 18, 23, GOLD);
        centered(g, Component.translatable("gui.slots.villager"), 124, 23, 0xFF9CD86C);
        // While shaking, the cycling weapon is shown; when idle with no outcome shown, the current
        // selection; otherwise the weapon actually thrown.
        item(g, WEAPONS[throwing() ? yw : (!menu.isBusy() && !shown) ? menu.selected() : you], 32, Math.round(36 - bob), 1.5f);
        drawVillager(g, 136, 44);
        // The villager's weapon stays hidden until a throw has started.
        if (throwing() || shown) {
            item(g, WEAPONS[vw], 108, Math.round(36 - bob), 1.5f);
        }
        centeredScaled(g, "VS", 84, 46, 1.5f, 0xFFFF9A3A);

        Component line; int lc;
        if (throwing()) { line = Component.translatable("gui.slots.rps_shoot"); lc = blink(GOLD, WHITE); }
        else if (shown) {
            if (result > 0) { line = Component.translatable("gui.slots.rps_win", payout); lc = GREEN; }
            else if (result == 0) { line = Component.translatable("gui.slots.rps_tie"); lc = GOLD; }
            else { line = Component.translatable("gui.slots.rps_lose", wager); lc = RED; }
        } else { line = Component.translatable("gui.slots.rps_ready"); lc = DIM; }
        centered(g, line, 84, 78, lc);

        // pay table: what beats what + payouts
        int tx = 163;
        int rx = 219, pcx = 191;
        // Payout figures are computed from the client's current RTP, so the table follows any
        // change to that value.
        double rtp = ClientSlots.rtp;
        g.drawString(font, Component.translatable("gui.slots.weapon"), tx, 22, GOLD, false);
        for (int i = 0; i < 3; i++) {
            item(g, WEAPONS[i], pickX(i) + 2, PICK_Y + 2, 0.95f);
            if (isHovering(pickX(i), PICK_Y, PICK_W, PICK_W, mouseX, mouseY))
                hoveredTip = Component.translatable("gui.slots.rps_beats." + i);
        }
        // Shows what the currently selected weapon beats, while hovering a button shows the same
        // text for that button as a tooltip.
        centered(g, Component.translatable("gui.slots.rps_beats." + menu.selected()), pcx, 56, DIM);
        g.drawString(font, Component.translatable("gui.slots.pays"), tx, 72, GOLD, false);
        // Both multipliers are right-aligned so their right edge sits at rx.
        String w = mult(RpsMenu.winMultiplier(rtp));
        g.drawString(font, Component.translatable("gui.slots.rps_win_label"), tx, 83, DIM, false);
        g.drawString(font, w, rx - font.width(w), 83, GREEN, false);
        String tie = mult(RpsMenu.tieReturn(rtp));
        g.drawString(font, Component.translatable("gui.slots.rps_tie_label"), tx, 93, DIM, false);
        g.drawString(font, tie, rx - font.width(tie), 93, GOLD, false);
        centered(g, Component.translatable("gui.slots.rps_odds"), pcx, 106, DIM);
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }

    @Override
    protected boolean drawDuelAnimation(GuiGraphics g, CompoundTag d, float since) {
        // Returning false after 90 time units ends the duel animation.
        if (since > 90) return false;
        Draw.card(g, 15, 19, 153, 91, 3, 0xFFC9962E, 0xFF2A2214, 0xFF1A150C);
        int you = d.getInt("you");
        // you is 0 or 1 and picks which of the two stored weapons belongs to the viewer; the other
        // one becomes the opponent's.
        int mine = you == 0 ? d.getInt("weaponA") : d.getInt("weaponB");
        int theirs = you == 0 ? d.getInt("weaponB") : d.getInt("weaponA");
        // you on the left, opponent on the right
        centered(g, Component.translatable("gui.slots.you"), 26 + 18, 23, GOLD);
        centered(g, Component.literal(d.getString("opponent")), 124, 23, 0xFF9CD86C);
        int shake = (int) (since / 7f);
        // The first 30 units shake and bob like a normal throw; after that the real weapons stay
        // still and the result line appears.
        float bob = since < 30 ? (float) Math.abs(Math.sin(since * 0.45f)) * 6f : 0;
        item(g, WEAPONS[since < 30 ? shake % 3 : mine], 32, Math.round(40 - bob), 1.5f);
        item(g, WEAPONS[since < 30 ? (shake + 1) % 3 : theirs], 112, Math.round(40 - bob), 1.5f);
        centeredScaled(g, "VS", 84, 50, 1.5f, 0xFFFF9A3A);
        if (since >= 30) {
            int w = d.getInt("winner");
            // winner -1 is a tie; a win shows twice the stake as the amount received, and a loss
            // shows the stake.
            Component r = w == -1 ? Component.translatable("gui.slots.duel_tie", d.getString("opponent"))
                    : w == you ? Component.translatable("gui.slots.duel_won", d.getInt("stake") * 2, d.getString("opponent"))
                    : Component.translatable("gui.slots.duel_lost", d.getInt("stake"), d.getString("opponent"));
            centered(g, r, 84, 78, w == -1 ? GOLD : w == you ? GREEN : RED);
        }
        return true;
    }
}
