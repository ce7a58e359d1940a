/*
 * Client screen for the loot crate game, which animates a strip of items sliding to a stop under a
 * centre pointer. The tier chips send ACTION_SET_TIER and the main button sends ACTION_OPEN. The
 * server answers with an "open" message carrying the strip item ids, the prize and the result
 * values, and onGameMessage starts the roll by setting tick to 0. containerTick advances tick,
 * clicks each time a new cell passes the pointer, and at tick 74 stops the roll and plays a result
 * sound. The background draws the cell cards, and the foreground draws items, banner and a
 * paytable scaled by ClientSlots.rtp.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.LootMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Loot Crate: tier chips and a scrolling item strip that eases onto the prize.
 */
public class LootScreen extends GameScreen<LootMenu> {
    /**
     * Cell width in pixels. The strip comes to rest at offset 27 * SLOT = 594, so cell index 27
     * ends up centred under the pointer.
     */
    private static final int SLOT = 22;
    private static final int STRIP_Y = 40;
    private static final String[] TIERS = {"common", "rare", "mythic"};
    /**
     * Parallel to TIERS and indexed by menu.tier(), so a tier must be 0, 1 or 2.
     */
    private static final int[] TIER_COLORS = {0xFF9CD86C, BLUE, 0xFFC77DFF};

    /**
     * Filled by initGame; containerTick dereferences every element each tick.
     */
    private ToggleChip[] tierChips = new ToggleChip[3];

    private ItemStack[] strip = new ItemStack[0];
    private ItemStack prize = ItemStack.EMPTY;
    /**
     * tick is -1 when no roll is running and counts 0..74 during one.
     */
    private int tick = -1, count, wager;
    /**
     * resultTicks counts down from 200 after a roll lands. lastIndex is the cell last under the
     * pointer, used for clicks. tier is the tier snapshot taken when the roll started.
     */
    private int resultTicks, lastIndex = -1, slot, tier;
    private double mult, prizeValue, betValue;

    public LootScreen(LootMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        for (int i = 0; i < 3; i++) {
            final int t = i;
            // The loop variable is copied into t so the button lambda captures a fixed tier index.
            tierChips[i] = gameWidget(new ToggleChip(x + PANEL_X1 + 4, y + 31 + i * 12, 58, 11,
                    Component.translatable("gui.slots.crate." + TIERS[i]), b -> sendAction(LootMenu.ACTION_SET_TIER, t)));
        }
    }

    private boolean opening() {
        return tick >= 0;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        for (int i = 0; i < 3; i++) {
            // Chips mirror the menu's current tier and lock while the server is busy or a roll is
            // animating.
            tierChips[i].on = menu.tier() == i;
            tierChips[i].active = !menu.isBusy() && !opening();
        }
        if (resultTicks > 0) resultTicks--;
        if (opening()) {
            tick++;
            // The cell under the pointer is offset / SLOT rounded to nearest. At tick 35 the
            // offset is 519.75, which gives 23.625 + 0.5 = 24.125 and so index 24. Because the
            // ease flattens out, clicks come further apart near the end.
            int idx = (int) Math.floor(offset(tick) / SLOT + 0.5f);
            if (idx != lastIndex) {
                lastIndex = idx;
                play(SoundEvents.UI_BUTTON_CLICK.value(), 1.8f);
            }
            // The ease saturates at tick 70; the extra ticks hold the strip at rest before the
            // result. A multiplier of at least 10 plays the challenge sound, at least 1 plays
            // level-up, and anything lower plays a chest close.
            if (tick >= 74) {
                tick = -1;
                resultTicks = 200;
                if (mult >= 1.0) {
                    play(mult >= 10.0 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.2f);
                } else {
                    play(SoundEvents.CHEST_CLOSE, 1.2f);
                }
            }
        }
    }

    @Override
    protected void onMainButton() {
        sendAction(LootMenu.ACTION_OPEN, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        return opening() || menu.isBusy()
                ? Component.translatable("gui.slots.opening")
                : Component.translatable("gui.slots.open_crate");
    }

    @Override
    protected boolean mainButtonActive() {
        // Opening also needs a non-empty credit stack in the menu.
        return !opening() && !menu.isBusy() && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy() || opening();
    }

    /** Resolve an item stack from a namespaced id string. */
    private static ItemStack stackOf(String id) {
        // Parses the id and looks the item up in the item registry; every strip entry and the
        // prize go through here.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)));
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        // Only "open" events start a roll; any other event is ignored.
        if (!nbt.getString("event").equals("open")) return;
        ListTag list = nbt.getList("strip", Tag.TAG_STRING);
        strip = new ItemStack[list.size()];
        for (int i = 0; i < list.size(); i++) strip[i] = stackOf(list.getString(i));
        prize = stackOf(nbt.getString("prize"));
        count = nbt.getInt("count");
        mult = nbt.getDouble("mult");
        slot = nbt.getInt("slot");
        prizeValue = nbt.getDouble("prizeValue");
        betValue = nbt.getDouble("betValue");
        wager = nbt.getInt("wager");
        // Snapshot the tier so the crate colour stays that of this roll even if the selection
        // changes.
        tier = menu.tier();
        // Restarting at tick 0 with lastIndex -1 makes the first tick click, and clearing
        // resultTicks hides the previous result.
        tick = 0;
        lastIndex = -1;
        resultTicks = 0;
        play(SoundEvents.BARREL_OPEN, 1.0f);
    }

    /**
     * Cubic ease-out from 0 to 27 cells over 70 ticks. For t = 35, u = 0.5 and ease = 1 - 0.125 =
     * 0.875, which gives 0.875 * 594 = 519.75. A float t lets rendering pass partial ticks.
     */
    private float offset(float t) {
        float u = Math.min(1.0f, t / 70.0f);
        float ease = 1.0f - (float) Math.pow(1.0f - u, 3);
        return ease * 27.0f * SLOT; // prize index * slot width
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        int x0 = x + AREA_X1, x1 = x + AREA_X2, cx = x + 84;
        Draw.card(g, x0, y + 18, x1, y + 92, 4, 0xFFC9962E, 0xFF221810, 0xFF160F0A);

        // While rolling or showing a result, the snapshot tier is used; otherwise the live
        // selection is used.
        int t = opening() || resultTicks > 0 ? tier : menu.tier();
        // No strip has been received yet, so a closed crate is drawn instead.
        if (strip.length == 0) {
            // Sealed crate: simple iron-strap outline.
            Draw.card(g, cx - 18, y + 30, cx + 18, y + 66, 4, 0xFF4A2E14, 0xFF8A5A2A, 0xFF6A4220);
            g.fill(cx - 16, y + 40, cx + 16, y + 42, 0xFF4A2E14);
            g.fill(cx - 16, y + 54, cx + 16, y + 56, 0xFF4A2E14);
            g.fill(cx - 3, y + 44, cx + 3, y + 52, TIER_COLORS[t]);
        } else {
            // Rolling strip clipped to the window.
            g.fill(x0 + 3, y + STRIP_Y - 3, x1 - 3, y + STRIP_Y + SLOT + 3, 0xFF0E0A08);
            // The scissor keeps cards that are only partly visible from drawing outside the
            // window.
            g.enableScissor(x0 + 3, y + STRIP_Y - 3, x1 - 3, y + STRIP_Y + SLOT + 3);
            float off = opening() ? offset(tick + delta) : 27 * SLOT;
            for (int i = 0; i < strip.length; i++) {
                // Left edge of card i. The card with i * SLOT equal to off sits centred on cx;
                // with off = 594, card 27 lands at cx - 11.
                float sx = cx - SLOT / 2.0f + i * SLOT - off;
                // Cards entirely outside the window are skipped.
                if (sx < x0 - SLOT || sx > x1) continue;
                // Cell 27, where the strip rests, blinks gold once the roll has stopped.
                boolean isPrize = i == 27 && !opening();
                int border = isPrize ? blink(GOLD, 0xFFFFF0A0) : 0xFF3A2C22;
                Draw.card(g, Math.round(sx) + 1, y + STRIP_Y, Math.round(sx) + SLOT - 1,
                        y + STRIP_Y + SLOT, 2, border, 0xFF2A1E16, 0xFF1C140E);
            }
            g.disableScissor();
            // Center pointer.
            g.fill(cx - 1, y + STRIP_Y - 6, cx + 1, y + STRIP_Y - 2, GOLD);
            g.fill(cx - 1, y + STRIP_Y + SLOT + 2, cx + 1, y + STRIP_Y + SLOT + 6, GOLD);
        }
    }

    /**
     * Label at the left and value right-aligned to x 219.
     */
    private void row(GuiGraphics g, Component label, String value, int rowY, int color) {
        g.drawString(font, label, 163, rowY, DIM, false);
        g.drawString(font, value, 219 - font.width(value), rowY, color, false);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        // Foreground drawing is relative to the panel origin, but the scissor takes screen
        // coordinates, so x and y are added there.
        int x = leftPos, y = topPos;
        int cx = 84;
        // Item strip (scissored inside foreground).
        if (strip.length > 0) {
            g.enableScissor(x + AREA_X1 + 3, y + STRIP_Y - 3, x + AREA_X2 - 3, y + STRIP_Y + SLOT + 3);
            // Same offset formula as the background, with the partial tick added, so items stay
            // inside their cards between ticks.
            float off = opening() ? offset(tick + minecraft.getTimer().getGameTimeDeltaPartialTick(false))
                    : 27 * SLOT;
            for (int i = 0; i < strip.length; i++) {
                float sx = cx - SLOT / 2.0f + i * SLOT - off;
                if (sx < -8 || sx > 154) continue;
                // The +3 inset places the item inside its 22-pixel cell.
                g.renderItem(strip[i], Math.round(sx) + 3, STRIP_Y + 3);
            }
            g.disableScissor();
        }

        // Banner.
        int tc = DIM;
        Component top;
        if (opening()) {
            top = Component.translatable("gui.slots.crate_rolling");
        } else if (resultTicks > 0 || strip.length > 0) {
            top = Component.translatable("gui.slots.crate_won", count, prize.getHoverName());
            tc = mult >= 1.0 ? GREEN : 0xFFFFE6B0;
        } else {
            top = Component.translatable("gui.slots.crate_hint");
        }
        centered(g, top, cx, 23, tc);

        if (!opening() && strip.length > 0) {
            // Prize value vs. wagered value.
            centered(g, Component.translatable("gui.slots.crate_value",
                    formatValue(prizeValue), formatValue(betValue)), cx, 70, DIM);
            centered(g, Component.literal(mult(mult)), cx, 81, mult >= 1.0 ? GREEN : RED);
            // Tooltip for the prize when hovering the winning slot.
            if (isHovering(cx - SLOT / 2, STRIP_Y, SLOT, SLOT, mouseX, mouseY)) {
                // The tooltip stack's count is clamped to 1..64.
                g.renderTooltip(font, prize.copyWithCount(Math.max(1, Math.min(count, 64))),
                        mouseX - x, mouseY - y);
            }
        } else if (strip.length == 0) {
            // Idle state with no strip: the selected tier name is shown in its colour.
            String key = "gui.slots.crate." + TIERS[menu.tier()];
            centered(g, Component.translatable(key), cx, 72, TIER_COLORS[menu.tier()]);
        }

        // Paytable panel with derived probabilities.
        int px = 163, rx = 219, c = 191;
        double rtp = ClientSlots.rtp;
        int t = menu.tier();
        double[] tab = LootMenu.table(t);
        int[] w = LootMenu.weights(t);
        // total sums all weights, and profit sums the weights of entries whose rtp-scaled
        // multiplier exceeds 1. With weights {50,30,20}, multipliers {0.5,1.2,3} and rtp 0.95, the
        // scaled values are 0.475, 1.14 and 2.85, so profit is 50 out of 100, shown as 50%.
        int total = 0, profit = 0;
        for (int i = 0; i < w.length; i++) {
            total += w[i];
            if (tab[i] * rtp > 1.0) profit += w[i];
        }
        g.drawString(font, Component.translatable("gui.slots.crate_tier"), px, 22, GOLD, false);
        g.drawString(font, Component.translatable("gui.slots.prizes"), px, 70, GOLD, false);
        // The first and last table entries are shown as the low and top prizes.
        row(g, Component.translatable("gui.slots.low"), mult(tab[0] * rtp), 81, RED);
        row(g, Component.translatable("gui.slots.top"), mult(tab[tab.length - 1] * rtp), 91, GOLD);
        row(g, Component.translatable("gui.slots.profit"), Math.round(100.0 * profit / total) + "%",
                101, GREEN);
        // Hovering the prizes panel lists every scaled multiplier with its rounded share of the
        // weights.
        if (isHovering(px - 5, 68, 66, 44, mouseX, mouseY)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tab.length; i++) {
                sb.append(i == 0 ? "" : ", ").append(mult(tab[i] * rtp)).append(" ")
                        .append(Math.round(100.0 * w[i] / total)).append("%");
            }
            hoveredTip = Component.literal(sb.toString());
        }
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100.0)), c, 129, DIM);
    }
}
