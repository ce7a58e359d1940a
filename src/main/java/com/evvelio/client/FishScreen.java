/*
 * Animates a fishing round on the client and shows the bait and catch odds beside it. The cast
 * button sends an action, and a "cast" message to onGameMessage stores the round's tier, variant,
 * bite delay, multiplier, wager and payout, then starts tick at 0. containerTick advances tick
 * once per game tick, times the sounds and ends the round with a 100-tick result banner.
 * drawGameForeground reads the same tick plus the partial tick to fly the bobber, bob it, pull it
 * under and lift the catch. The side panel draws the chance bar and multipliers from FishMenu data
 * for the selected bait.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.FishMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class FishScreen extends GameScreen<FishMenu> {

    private static final int WATER_Y = 44;
    private static final int ROD_X = 24, ROD_Y = 24;
    private static final int BOB_X = 104, BOB_Y = 58;
    /**
     * Bobber flight time in ticks; the bite delay from the message is added to it, so the wait
     * counts from the splash.
     */
    private static final int FLY = 10;

    /**
     * Rows are indexed by tier (junk, fish, treasure, legend), and variant picks an item within
     * the row.
     */
    private static final Item[][] CATCH = {
            {Items.LILY_PAD, Items.BOWL, Items.LEATHER_BOOTS, Items.STRING, Items.STICK},
            {Items.COD, Items.SALMON, Items.TROPICAL_FISH, Items.PUFFERFISH},
            {Items.NAME_TAG, Items.SADDLE, Items.NAUTILUS_SHELL, Items.ENCHANTED_BOOK},
            {Items.TRIDENT, Items.HEART_OF_THE_SEA, Items.ENCHANTED_GOLDEN_APPLE}
    };
    private static final String[] TIER_KEYS = {"gui.slots.tier.junk", "gui.slots.tier.fish", "gui.slots.tier.treasure", "gui.slots.tier.legend"};
    /**
     * Indexed like TIER_KEYS and the columns of FishMenu.CHANCE.
     */
    private static final int[] TIER_COLORS = {DIM, BLUE, GOLD, 0xFFC77DFF};

    private ToggleChip worm, lure, magnet;

    /**
     * tick is -1 when no round is running, otherwise ticks since the cast; wait is the absolute
     * tick of the bite.
     */
    private int tick = -1, wait, tier, variant, wager, payout, resultTicks;
    private double mult;

    public FishScreen(FishMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        int px = x + 161;
        // Each chip only sends its bait index (0, 1 or 2); its lit state is rebuilt from
        // menu.bait() every tick.
        worm = gameWidget(new ToggleChip(px, y + 31, 29, 11, Component.translatable("gui.slots.bait.worm"), b -> sendAction(FishMenu.ACTION_SET_BAIT, 0)));
        lure = gameWidget(new ToggleChip(px + 30, y + 31, 30, 11, Component.translatable("gui.slots.bait.lure"), b -> sendAction(FishMenu.ACTION_SET_BAIT, 1)));
        magnet = gameWidget(new ToggleChip(px, y + 43, 60, 11, Component.translatable("gui.slots.bait.magnet"), b -> sendAction(FishMenu.ACTION_SET_BAIT, 2)));
    }

    private boolean fishing() {
        return tick >= 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // Bait can't be changed while the menu is busy or a round is animating.
        boolean idle = !menu.isBusy() && !fishing();
        magnet.active = lure.active = worm.active = idle;
        worm.on = menu.bait() == 0;
        lure.on = menu.bait() == 1;
        magnet.on = menu.bait() == 2;

        if (resultTicks > 0) resultTicks--;
        if (fishing()) {
            tick++;
            if (tick == FLY) play(SoundEvents.FISHING_BOBBER_SPLASH, 1.3f);
            // Idle splashes fall on multiples of 25 between splash and bite, e.g. with wait 60 at
            // ticks 25 and 50.
            if (tick > FLY && tick < wait && tick % 25 == 0) play(SoundEvents.GENERIC_SPLASH, 1.8f);
            if (tick == wait) play(SoundEvents.FISHING_BOBBER_SPLASH, 0.8f);
            if (tick == wait + 4) play(SoundEvents.FISHING_BOBBER_RETRIEVE, 1f);
            // 24 ticks after the bite matches the 24-tick lift of the catch in drawGameForeground;
            // resetting tick to -1 ends fishing().
            if (tick >= wait + 24) {
                tick = -1;
                resultTicks = 100;
                // Any tier above 2 gets the challenge sound.
                switch (tier) {
                    case 0 -> play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f);
                    case 1 -> play(SoundEvents.EXPERIENCE_ORB_PICKUP, 1f);
                    case 2 -> play(SoundEvents.PLAYER_LEVELUP, 1.2f);
                    default -> play(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1f);
                }
            }
        }
    }

    @Override
    protected void onMainButton() {
        sendAction(FishMenu.ACTION_CAST, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        // The label switches to reeling once tick reaches the bite tick.
        return fishing() ? Component.translatable(tick >= wait ? "gui.slots.reeling" : "gui.slots.waiting_bite") : Component.translatable("gui.slots.cast");
    }

    @Override
    protected boolean mainButtonActive() {
        // A cast also needs a non-empty credit stack.
        return !fishing() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy() || fishing();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Messages with any other event are ignored.
        if (nbt.getString("event").equals("cast")) {
            tier = nbt.getInt("tier");
            variant = nbt.getInt("variant");
            // E.g. a "wait" of 40 puts the bite at tick 50.
            wait = FLY + nbt.getInt("wait");
            mult = nbt.getDouble("mult");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
            // Clearing resultTicks hides the previous round's banner at once.
            tick = 0;
            resultTicks = 0;
            play(SoundEvents.FISHING_BOBBER_THROW, 1f);
        }
    }

    private ItemStack catchStack() {
        // Clamping keeps a stray tier inside the table, and floorMod wraps any variant into the
        // row, e.g. -1 on the junk row of 5 gives index 4, the stick.
        Item[] list = CATCH[Mth.clamp(tier, 0, 3)];
        return new ItemStack(list[Math.floorMod(variant, list.length)]);
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF2A3A5A, 0xFF1A2440);

        g.fillGradient(x + AREA_X1 + 2, y + WATER_Y, x + AREA_X2 - 2, y + AREA_Y2 - 2, 0xFF1F5A7A, 0xFF0E2A40);

        float t = screenTicks + delta;
        for (int i = 0; i < 6; i++) {
            // Ripples drift right and wrap every 124 pixels, e.g. i=2 at t=100 gives
            // (46+40)%124=86.
            int wx = x + 22 + (int) ((i * 23 + t * 0.4f) % 124);
            int wy = y + WATER_Y + 4 + (i * 7) % 26;
            g.fill(wx, wy, wx + 6, wy + 1, 0x403FA0C8);
        }

        // the rod
        g.fill(x + AREA_X1 + 2, y + WATER_Y - 2, x + 34, y + WATER_Y + 2, 0xFF6A4A2A);
        g.fill(x + 30, y + WATER_Y + 2, x + 32, y + AREA_Y2 - 3, 0xFF4A321A);
        g.fill(x + 16, y + WATER_Y - 8, x + 18, y + WATER_Y - 2, 0xFF4A321A);
        // Eight two-pixel steps climbing diagonally form the rod tip.
        for (int i = 0; i < 8; i++) {
            g.fill(x + 16 + i, y + WATER_Y - 8 - i * 2 + (i > 3 ? 1 : 0), x + 16 + i + 2, y + WATER_Y - 7 - i * 2, 0xFF8A5A2A);
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        // bobber position & physics
        float t = fishing() ? tick + minecraft.getTimer().getGameTimeDeltaPartialTick(false) : 0f;
        // The bobber rests at BOB_X/BOB_Y unless a round is running; t includes the partial tick
        // for smooth motion.
        float bx = BOB_X, by = BOB_Y;
        boolean showLine = fishing();
        if (fishing()) {
            if (t < FLY) {
                // During flight the bobber moves linearly from the rod tip, with a sine arc that
                // peaks 18 pixels high at u=0.5.
                float u = t / FLY;
                bx = Mth.lerp(u, ROD_X, BOB_X);
                by = Mth.lerp(u, ROD_Y, BOB_Y) - (float) Math.sin(u * Math.PI) * 18;
            } else if (t < wait) {
                by += (float) Math.sin(t * 0.25f) * 0.8f;
                // The last 12 ticks before the bite add a fast jitter on top of the slow bob.
                if (wait - t < 12) by += (float) Math.sin(t * 2.2f) * 1.2f;
            } else {
                by += 3; // bobber pulled under
            }
        }

        g.pose().pushPose();
        // Raising the depth keeps the line, bobber and banner above the items drawn beneath.
        g.pose().translate(0, 0, 150);

        if (showLine) {
            // The line is 24 one-pixel dots; each pass plots the previous point, so the first dot
            // sits at the rod tip. It sags 5 pixels before the bite and 1 after.
            int steps = 24;
            float px = ROD_X, py = ROD_Y;
            for (int i = 1; i <= steps; i++) {
                float u = i / (float) steps;
                float lx = Mth.lerp(u, ROD_X, bx);
                float ly = Mth.lerp(u, ROD_Y, by) + (float) Math.sin(u * Math.PI) * (t < wait ? 5 : 1);
                g.fill(Math.round(px), Math.round(py), Math.round(px) + 1, Math.round(py) + 1, 0xC0E0E0E0);
                px = lx;
                py = ly;
            }

            // The bobber stays drawn until 4 ticks after the bite, the tick of the retrieve sound.
            if (t < wait || t < wait + 4) {
                int ix = Math.round(bx), iy = Math.round(by);
                g.fill(ix - 2, iy - 2, ix + 2, iy, 0xFFE03A2E);
                g.fill(ix - 2, iy, ix + 2, iy + 2, 0xFFF4EFE4);
                if (t >= FLY) {
                    // Each ring lasts 20 ticks, growing from 3 to 12 pixels of half-width while
                    // alpha falls from 140 to 0.
                    float r = ((t - FLY) % 20) / 20f; // expanding rings on the surface
                    int rw = Math.round(3 + r * 9);
                    int alpha = (int) ((1 - r) * 140);
                    g.fill(BOB_X - rw, WATER_Y + 17, BOB_X + rw, WATER_Y + 18, (alpha << 24) | 0xBFE6FF);
                }
            }

            if (t >= wait) {
                // Over 24 ticks the catch hops 16 pixels in an arc from the bobber to (70, 38) and
                // scales from 0.6 to 1.2; at 12 ticks u=0.5 and s=0.9.
                float u = Mth.clamp((t - wait) / 24f, 0f, 1f);
                float cx = Mth.lerp(u, BOB_X, 70);
                float cy = Mth.lerp(u, BOB_Y, 38) - (float) Math.sin(u * Math.PI) * 16;
                float s = 0.6f + u * 0.6f;
                item(g, catchStack(), Math.round(cx - 8 * s), Math.round(cy - 8 * s), s);
                // Drops show for about the first 7 ticks, rising at one of three speeds set by
                // i%3.
                if (u < 0.3f) { // splash drops
                    for (int i = 0; i < 5; i++) {
                        int sx = BOB_X - 6 + i * 3, sy = BOB_Y - (int) (u * 30 * (i % 3 + 1) / 2);
                        g.fill(sx, sy, sx + 1, sy + 2, 0xC0BFE6FF);
                    }
                }
            }
        }

        // result banner
        if (resultTicks > 0) {
            int cx = 84;
            item(g, catchStack(), cx - 12, 24, 1.5f);
            Component label = Component.translatable(TIER_KEYS[tier]);
            centered(g, label, cx, 52, TIER_COLORS[tier]);
            // A paid catch shows the multiplier and payout; otherwise the wager is shown as lost.
            Component r = payout > 0 ? Component.translatable("gui.slots.fish_paid", mult(mult), payout) : Component.translatable("gui.slots.fish_junk", wager);
            int w = font.width(r) + 8;
            Draw.card(g, cx - w / 2, 63, cx + w / 2, 75, 3, payout > 0 ? GREEN : RED, 0xE0101820, 0xE00A1018);
            centered(g, r, cx, 65, payout > 0 ? GREEN : RED);
        } else if (!fishing()) {
            centered(g, Component.translatable("gui.slots.fish_ready"), 94, 30, 0xFFBFE6FF);
        }
        g.pose().popPose();

        // catch table
        final int tx = 163, rx = 219, pcx = 191;
        double rtp = ClientSlots.rtp;
        int bait = menu.bait();

        g.drawString(font, Component.translatable("gui.slots.bait"), tx, 22, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.catches"), tx, 58, GOLD, false);

        // probability bar (junk | fish | treasure | legend)
        int barX = 162, barW = 58, acc = 0;
        for (int i = 0; i < 4; i++) {
            // Cumulative chances are scaled as parts per thousand onto 58 pixels, e.g.
            // 500/400/90/10 gives edges at 29, 52, 57 and 58.
            int x1 = barX + acc * barW / 1000;
            acc += FishMenu.CHANCE[bait][i];
            int x2 = barX + acc * barW / 1000;
            g.fill(x1, 68, x2, 72, TIER_COLORS[i]);
        }

        for (int i = 0; i < 4; i++) {
            int ly = 76 + i * 10;
            g.drawString(font, Component.translatable(TIER_KEYS[i] + ".short"), tx, ly, TIER_COLORS[i], false);
            // Multipliers of 10 or more print without decimals, e.g. "12x", smaller ones with two,
            // e.g. "1.50x", right-aligned at rx.
            String m = String.format(FishMenu.multiplier(bait, i, rtp) >= 10 ? "%.0fx" : "%.2fx", FishMenu.multiplier(bait, i, rtp));
            g.drawString(font, m, rx - font.width(m), ly, WHITE, false);
            // && binds tighter than ||, so the bar hover fires only on the first row; the tip
            // shows each chance divided by 10 with integer division.
            if (isHovering(160, ly - 1, 62, 10, mouseX, mouseY) || isHovering(barX, 66, barW, 8, mouseX, mouseY) && i == 0) {
                hoveredTip = Component.translatable("gui.slots.catch_tip", FishMenu.CHANCE[bait][0] / 10, FishMenu.CHANCE[bait][1] / 10,
                        FishMenu.CHANCE[bait][2] / 10, FishMenu.CHANCE[bait][3] / 10);
            }
        }

        // rtp is a fraction shown as a rounded percent, e.g. 0.96 shows 96.
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }
}
