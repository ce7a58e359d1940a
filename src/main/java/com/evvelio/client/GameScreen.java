/*
 * Runs the shared shell of a container game screen: the frame, the inventory slots, the bet
 * controls and a main button. When the menu supports duels it also shows solo/duel tabs and a list
 * of nearby players. init builds the widgets and then calls initGame. containerTick refreshes each
 * button's label, its enabled state and whether the game widgets are visible. renderBg and
 * renderLabels draw either the game or the duel view, depending on menu.isDuelMode(). Server
 * messages come in through receive, which handles "nearby" and "duel" itself and passes every
 * other message to onGameMessage. User actions go out through sendAction as an action code plus
 * one int argument.
 */
package com.evvelio.client;

import com.evvelio.SlotsNet;
import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.GameMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/** Common chrome + the solo/duel mode switch shared by every game screen. */
public abstract class GameScreen<T extends GameMenu> extends AbstractContainerScreen<T> {

    // shared geometry: game area on the left, info card on the right
    protected static final int W = 232, H = 230;
    // game area
    protected static final int AREA_X1 = 14, AREA_Y1 = 18, AREA_X2 = 154, AREA_Y2 = 92;
    /**
     * Info card on the right. Like all geometry here it is relative to leftPos/topPos, and duel
     * mode uses it for the rules and pot text.
     */
    protected static final int PANEL_X1 = 158, PANEL_Y1 = 18, PANEL_X2 = 224, PANEL_Y2 = 142;

    // palette
    protected static final int GOLD = 0xFFFFC94A, DIM = 0xFF9C8C78, WHITE = 0xFFFFFFFF;
    protected static final int GREEN = 0xFF6CE36C, RED = 0xFFFF6A5C, BLUE = 0xFF6CB6FF;
    /**
     * Colors for the outer frame card drawn in renderBg.
     */
    private static final int FRAME_BORDER = 0xFF5A3A0E, FRAME_TOP = 0xFF2A1A12, FRAME_BOTTOM = 0xFF160E0A;

    /**
     * These are created in init, and containerTick writes their active flags and label, so init
     * must run before the first tick.
     */
    protected StyledButton minusButton, plusButton, maxButton, mainButton;
    /**
     * Reset to null at the start of every render, so a tip lasts only for the frame in which a
     * game widget sets it. It is drawn after the slot tooltips.
     */
    protected Component hoveredTip; // set during render by game widgets
    /**
     * Both stay null when the menu has no duel support. containerTick checks only soloChip and
     * relies on the two being created together.
     */
    private ToggleChip soloChip, duelChip;
    /**
     * Cleared and refilled each time init runs, so rebuilding the screen does not pile up stale
     * widgets.
     */
    private final List<AbstractWidget> gameWidgets = new ArrayList<>();

    // duel state
    private final List<String> nearbyNames = new ArrayList<>();
    /**
     * Parallel to nearbyNames by index. It is padded with "?" when the server sends fewer
     * distances than names.
     */
    private final List<String> nearbyDists = new ArrayList<>();
    /**
     * Name with an outstanding challenge, where empty means none. pressMain sets or clears it
     * locally, each "nearby" message overwrites it from "pending", and a "duel" result clears it.
     */
    private String pendingTarget = "";
    /**
     * Highlighted row. It is kept across refreshes while that name is still listed, otherwise it
     * falls back to the first name or "".
     */
    private String selectedName = "";
    protected CompoundTag lastDuel; // last duel result received
    protected int screenTicks;      // client ticks since the screen opened
    /**
     * Set together with lastDuel. The animation clock is screenTicks minus this value.
     */
    protected int duelAt = -1000;   // screenTicks when lastDuel arrived

    /**
     * Fixing the image size before init lets AbstractContainerScreen center leftPos/topPos on the
     * W×H frame.
     */
    protected GameScreen(T handler, Inventory inv, Component title) {
        super(handler, inv, title);
        this.imageWidth = W;
        this.imageHeight = H;
    }

    /**
     * Called only for presses in solo mode. In duel mode pressMain handles challenge and cancel
     * itself.
     */
    protected abstract void onMainButton();

    /**
     * Read every tick, but only in solo mode.
     */
    protected abstract Component mainButtonLabel();

    protected abstract boolean mainButtonActive();

    /** Bet controls are locked while this is true. */
    protected abstract boolean busy();

    /** Game-specific server message; the shared "nearby" and "duel" events are handled by {@link #receive}. */
    public abstract void onGameMessage(CompoundTag tag);

    /**
     * x and y are absolute screen coordinates. Called from renderBg only in solo mode.
     */
    protected abstract void drawGameBackground(GuiGraphics g, int x, int y, float delta);

    /**
     * Called from renderLabels, so coordinates are relative to the frame's top-left corner. Called
     * only in solo mode.
     */
    protected abstract void drawGameForeground(GuiGraphics g, int mouseX, int mouseY);

    /**
     * Runs at the end of init, after the shared widgets are built and gameWidgets is cleared.
     * Widgets registered here through gameWidget get hidden in duel mode.
     */
    protected void initGame(int leftPos, int topPos) {
    }

    @Override
    protected void init() {
        // super.init computes leftPos/topPos from imageWidth/imageHeight, and every widget
        // position below depends on them.
        super.init();
        int left = leftPos, top = topPos;
        minusButton = addRenderableWidget(StyledButton.chip(left + 64, top + 101, 14, 14, Component.literal("-"), WHITE,
                b -> changeBet(-1)));
        plusButton = addRenderableWidget(StyledButton.chip(left + 116, top + 101, 14, 14, Component.literal("+"), WHITE,
                b -> changeBet(1)));
        // Sets the bet to the whole credit stack, or 1 when the slot is empty. For example, 37
        // credits gives a bet of 37. Unlike changeBet, this path does not clamp to 10000.
        maxButton = addRenderableWidget(StyledButton.chip(left + 132, top + 101, 22, 14,
                Component.translatable("gui.slots.max"), GOLD, b -> {
                    ItemStack stack = menu.creditStack();
                    sendAction(GameMenu.ACTION_SET_BET, stack.isEmpty() ? 1 : stack.getCount());
                }));
        // main action button
        mainButton = addRenderableWidget(StyledButton.gold(left + 14, top + 124, 140, 18, Component.empty(), b -> pressMain()));
        // solo / duel mode tabs
        if (menu.supportsDuel()) {
            // A click only asks the server to switch mode. The chip's lit state follows
            // menu.isDuelMode() in containerTick, not the click itself.
            soloChip = addRenderableWidget(new ToggleChip(left + 6, top + 4, 28, 11,
                    Component.translatable("gui.slots.solo"), b -> sendAction(GameMenu.ACTION_SET_MODE, 0)));
            duelChip = addRenderableWidget(new ToggleChip(left + 35, top + 4, 28, 11,
                    Component.translatable("gui.slots.duel"), b -> sendAction(GameMenu.ACTION_SET_MODE, 1)));
        }
        gameWidgets.clear();
        initGame(left, top);
    }

    /** Register a game widget so it is hidden while duel mode takes over the play area. */
    protected <W extends AbstractWidget> W gameWidget(W widget) {
        // containerTick sets each registered widget's visible to !duel.
        gameWidgets.add(widget);
        return addRenderableWidget(widget);
    }

    protected boolean duel() {
        return menu.isDuelMode();
    }

    // --- main button dispatch ------------------------------------------------

    private void pressMain() {
        // Solo presses go to the game. In duel mode, an outstanding invite turns the press into a
        // cancel; otherwise the selected player is challenged.
        if (!duel()) {
            onMainButton();
        } else if (!pendingTarget.isEmpty()) {
            // The pending name is cleared without waiting for the server. The next "nearby"
            // message restores it from "pending" if the server still has it.
            sendAction(GameMenu.ACTION_CANCEL_CHALLENGE, 0);
            pendingTarget = "";
        } else {
            int i = nearbyNames.indexOf(selectedName);
            if (i >= 0) {
                // The challenge is sent as the selected row's index in the last received nearby
                // list, not as a name.
                sendAction(GameMenu.ACTION_CHALLENGE, i);
                pendingTarget = selectedName;
            }
        }
    }

    // --- server messages -----------------------------------------------------

    public final void receive(CompoundTag t) {
        // Dispatches on the "event" string. A missing key reads as "", which falls through to
        // onGameMessage.
        switch (t.getString("event")) {
            case "nearby" -> {
                nearbyNames.clear();
                nearbyDists.clear();
                // getList returns an empty list when the key is missing or holds another element
                // type, so a malformed message just empties the list.
                ListTag names = t.getList("names", Tag.TAG_STRING);
                ListTag dists = t.getList("dists", Tag.TAG_STRING);
                for (int i = 0; i < names.size(); i++) {
                    nearbyNames.add(names.getString(i));
                    // Example: with 3 names and 2 distances, the third player shows "?".
                    nearbyDists.add(i < dists.size() ? dists.getString(i) : "?");
                }
                pendingTarget = t.getString("pending");
                // The selection survives a refresh only if that player is still listed.
                if (!nearbyNames.contains(selectedName)) {
                    selectedName = nearbyNames.isEmpty() ? "" : nearbyNames.get(0);
                }
            }
            case "duel" -> {
                lastDuel = t;
                duelAt = screenTicks;
                pendingTarget = "";
                // A winner of -1 means a tie. Otherwise the winner index is compared with this
                // client's own index in "you".
                int winner = t.getInt("winner"), you = t.getInt("you");
                if (winner == -1) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.0f);
                } else if (winner == you) {
                    play(SoundEvents.PLAYER_LEVELUP, 1.1f);
                } else {
                    play(SoundEvents.NOTE_BLOCK_BASS.value(), 0.6f);
                }
                // Called after the shared state, the timestamp and the sound are set, so the
                // subclass sees the updated lastDuel.
                onDuelResult(t);
            }
            default -> onGameMessage(t);
        }
    }

    protected void onDuelResult(CompoundTag t) {
    }

    /**
     * Draw the duel-resolution animation for the last duel. {@code ticksSince} is fractional
     * screen ticks since the result arrived, so the animation renders smoothly at any framerate.
     * Return true to suppress the static result line (the animation supersedes it).
     */
    protected boolean drawDuelAnimation(GuiGraphics g, CompoundTag duel, float ticksSince) {
        // The default has no animation, so the static result line is always shown.
        return false;
    }

    protected Component duelResultText(CompoundTag t) {
        int winner = t.getInt("winner"), you = t.getInt("you");
        if (winner == -1) {
            return Component.translatable("gui.slots.duel_tie", t.getString("opponent"));
        }
        if (winner == you) {
            // A win shows twice the stake, which is the whole pot, while a loss shows the stake.
            // For example, with a stake of 5 the screen shows "won 10" or "lost 5".
            return Component.translatable("gui.slots.duel_won", t.getInt("stake") * 2, t.getString("opponent"));
        }
        return Component.translatable("gui.slots.duel_lost", t.getInt("stake"), t.getString("opponent"));
    }

    protected int duelResultColor(CompoundTag t) {
        int winner = t.getInt("winner"), you = t.getInt("you");
        // Tie is dim, a win is green and a loss is red, using the same winner/you test as
        // duelResultText.
        return winner == -1 ? DIM : winner == you ? GREEN : RED;
    }

    // --- helpers -------------------------------------------------------------

    private void changeBet(int dir) {
        // Holding Shift moves the bet by 10. Example: a bet of 5 with Shift+minus gives -5, which
        // clamps to 1. A bet of 9995 with Shift+plus gives 10005, which clamps to 10000.
        int step = Screen.hasShiftDown() ? 10 : 1;
        sendAction(GameMenu.ACTION_SET_BET, Math.max(1, Math.min(10000, menu.bet() + dir * step)));
    }

    /** Send a control action to the server. */
    protected void sendAction(int code, int arg) {
        SlotsNet.sendToServer(code, arg);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        screenTicks++;
        boolean busy = busy();
        boolean duel = duel();
        // An invite counts as pending only in duel mode, so a leftover name does not lock the solo
        // controls.
        boolean pending = duel && !pendingTarget.isEmpty();
        // The bet buttons are locked while the game is busy, the menu reports busy, or an invite
        // is waiting.
        maxButton.active = plusButton.active = minusButton.active = !busy && !menu.isBusy() && !pending;
        if (soloChip != null) {
            soloChip.on = !duel;
            duelChip.on = duel;
            soloChip.active = duelChip.active = !menu.isBusy() && !busy && !pending;
        }
        for (AbstractWidget w : gameWidgets) {
            // Hidden widgets are neither drawn nor clicked, which leaves the play area free for
            // the player list.
            w.visible = !duel;
        }
        if (duel) {
            int i = nearbyNames.indexOf(selectedName);
            if (pending) {
                mainButton.setMessage(Component.translatable("gui.slots.cancel_invite"));
            } else if (i >= 0) {
                mainButton.setMessage(Component.translatable("gui.slots.challenge", selectedName));
            } else {
                mainButton.setMessage(Component.translatable("gui.slots.pick_player"));
            }
            // Cancel is always allowed. A challenge needs a listed player selected and credits in
            // the slot.
            mainButton.active = pending || (i >= 0 && !menu.creditStack().isEmpty());
        } else {
            mainButton.setMessage(mainButtonLabel());
            mainButton.active = mainButtonActive();
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Rows are picked with the left button only, and not while an invite is pending. The hit
        // box matches the drawn rows: x 18 is AREA_X1+4, width 132 spans to AREA_X2-4, and row i
        // starts at 32+12i.
        if (duel() && pendingTarget.isEmpty() && button == 0) {
            for (int i = 0; i < nearbyNames.size(); i++) {
                if (isHovering(18, 32 + i * 12, 132, 11, mx, my)) {
                    selectedName = nearbyNames.get(i);
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    // --- chrome --------------------------------------------------------------

    // rows are DUEL_ROW_H tall with a 1px gap between them
    private static final int DUEL_ROW_Y = 32, DUEL_ROW_H = 11;

    private void drawDuelBackground(GuiGraphics g, int x, int y) {
        // Replaces the game's background card over the same play area.
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFF8A5A2E, 0xFF231710, 0xFF150D08);
        boolean pending = !pendingTarget.isEmpty();
        for (int i = 0; i < nearbyNames.size(); i++) {
            // Rows step by DUEL_ROW_H+1. Example: row 2 starts at y+32+2*12 = y+56.
            int rx = x + AREA_X1 + 4, ry = y + DUEL_ROW_Y + i * (DUEL_ROW_H + 1);
            String n = nearbyNames.get(i);
            // While an invite is pending, the highlight follows the invited player instead of the
            // local selection.
            boolean sel = n.equals(pending ? pendingTarget : selectedName);
            Draw.card(g, rx, ry, x + AREA_X2 - 4, ry + DUEL_ROW_H, 2,
                    sel ? 0xFFC9962E : 0xFF4A3828, sel ? 0xFF4A3414 : 0xFF2A1C12, sel ? 0xFF33230C : 0xFF1F150C);
        }
    }

    private void drawDuelForeground(GuiGraphics g) {
        g.drawString(font, Component.translatable("gui.slots.nearby"), AREA_X1 + 5, AREA_Y1 + 4, GOLD, false);
        boolean pending = !pendingTarget.isEmpty();
        if (nearbyNames.isEmpty()) {
            // 84 is the horizontal middle of the play area, (14+154)/2.
            centered(g, Component.translatable("gui.slots.no_players"), 84, 46, DIM);
        }
        for (int i = 0; i < nearbyNames.size(); i++) {
            int ry = DUEL_ROW_Y + i * (DUEL_ROW_H + 1);
            String n = nearbyNames.get(i);
            boolean sel = n.equals(pending ? pendingTarget : selectedName);
            g.drawString(font, n, AREA_X1 + 8, ry + 2, sel ? GOLD : WHITE, false);
            String dist = nearbyDists.get(i) + "m";
            // Distances are right-aligned with an "m" suffix, 8 px inside the area's right edge.
            g.drawString(font, dist, AREA_X2 - 8 - font.width(dist), ry + 2, DIM, false);
        }
        // the duel animation is drawn above everything else
        boolean animating = false;
        if (lastDuel != null) {
            g.pose().pushPose();
            // Pushing the z forward 250 draws the animation over the list and text drawn before
            // it. The pose is popped right after, so later text is unaffected.
            g.pose().translate(0, 0, 250);
            // Fractional ticks since the result arrived. Example: screenTicks 40, duelAt 30 and a
            // partial tick of 0.5 give 10.5.
            animating = drawDuelAnimation(g, lastDuel,
                    screenTicks - duelAt + minecraft.getTimer().getGameTimeDeltaPartialTick(false));
            g.pose().popPose();
        }
        if (pending) {
            // The waiting line takes priority over any past result and blinks between gold and
            // dim.
            centered(g, Component.translatable("gui.slots.waiting_for", pendingTarget), 84, 81, blink(GOLD, DIM));
        } else if (lastDuel != null && !animating) {
            centered(g, duelResultText(lastDuel), 84, 81, duelResultColor(lastDuel));
        }
        // Horizontal middle of the info card: 158 + 66/2 = 191.
        int cx = PANEL_X1 + (PANEL_X2 - PANEL_X1) / 2;
        centered(g, Component.translatable("gui.slots.duel_title"), cx, PANEL_Y1 + 5, GOLD);
        int ly = PANEL_Y1 + 18;
        // The rules key is chosen per game id and wrapped to the card width minus 8 (58 px), with
        // a 9 px line step.
        for (FormattedCharSequence line : font.split(Component.translatable("gui.slots.duel_rules." + menu.gameId()), PANEL_X2 - PANEL_X1 - 8)) {
            g.drawString(font, line, PANEL_X1 + 5, ly, WHITE, false);
            ly += 9;
        }
        ly += 4;
        for (FormattedCharSequence line : font.split(Component.translatable("gui.slots.duel_pot"), PANEL_X2 - PANEL_X1 - 8)) {
            g.drawString(font, line, PANEL_X1 + 5, ly, GREEN, false);
            ly += 9;
        }
        // Sits 13 px above the card's bottom edge.
        centered(g, Component.translatable("gui.slots.no_edge"), cx, PANEL_Y2 - 13, DIM);
    }

    @Override
    protected void renderBg(GuiGraphics g, float delta, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        Draw.card(g, x, y, x + W, y + H, 6, FRAME_BORDER, FRAME_TOP, FRAME_BOTTOM);
        // faint hex pattern behind the top part of the frame
        Draw.hexGrid(g, x + 4, y + 4, x + W - 4, y + 90, 7f,
                0x0EFFC94A);
        // credit slot socket, bet readout and info panel
        Draw.card(g, x + 17 - 2, y + 103 - 2, x + 17 + 18, y + 103 + 18, 2, 0xFFC9962E, 0xFF1A1210, 0xFF120C0A);
        // Bet readout box. Its middle, 80+17, is where renderLabels centers the bet number.
        Draw.card(g, x + 80, y + 101, x + 114, y + 115, 3, 0xFF6B5432, 0xFF120C0A, 0xFF0C0806);
        Draw.card(g, x + PANEL_X1, y + PANEL_Y1, x + PANEL_X2, y + PANEL_Y2, 4, 0xFF6B5432, 0xFF1C130E, 0xFF120C0A);
        // player inventory + hotbar slots
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows 0–2 sit 18 px apart from 148. Row 3 jumps to 206, leaving a 4 px gap before
                // the hotbar. The -1 offset lets each 18 px box frame a 16 px cell.
                int sx = x + 35 + col * 18 - 1, sy = y + 148 + (row == 3 ? 58 : row * 18) - 1;
                g.fill(sx, sy, sx + 18, sy + 18, 0xFF3A2C22);
                g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF1A120E);
            }
        }
        if (duel()) {
            drawDuelBackground(g, x, y);
        } else {
            drawGameBackground(g, x, y, delta);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        String t = title.getString();
        // with the mode tabs present the title is shifted right of them
        int tcx = menu.supportsDuel() ? 149 : 116;
        // keep the title inside the frame
        if (menu.supportsDuel() && tcx + font.width(t) / 2 > W - 6) {
            // Example: a 170 px title centered at 149 would reach 234, past W-6 = 226, so the
            // center moves to 226-85 = 141.
            tcx = W - 6 - font.width(t) / 2;
        }
        g.drawString(font, t, tcx - font.width(t) / 2, 7, GOLD, true);
        // bet amount readout
        String betText = String.valueOf(menu.bet());
        g.drawString(font, betText, 80 + 17 - font.width(betText) / 2, 101 + 3, WHITE, false);
        // bet label and the value of the current bet below
        g.drawString(font, Component.translatable("gui.slots.bet"), 38, 96, DIM, false);
        ItemStack stack = menu.creditStack();
        // Value shows only when the stack has items and unitValue is positive. With an empty slot
        // an insert prompt shows instead, and with credits but no positive unit value neither line
        // is drawn.
        if (!stack.isEmpty() && ClientSlots.unitValue > 0) {
            // The bet is capped by the credits present. Example: unitValue 2.5, bet 20 and 8
            // credits give 20.0.
            double betValue = ClientSlots.unitValue * Math.min(menu.bet(), stack.getCount());
            g.drawString(font, Component.translatable("gui.slots.bet_value", formatValue(betValue)),
                    38, 116, DIM, false);
        } else if (stack.isEmpty()) {
            g.drawString(font, Component.translatable("gui.slots.insert"), 38, 116, DIM, false);
        }
        if (duel()) {
            drawDuelForeground(g);
        } else {
            drawGameForeground(g, mouseX, mouseY);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Cleared before widgets render, so only a tip set during this frame is shown.
        hoveredTip = null;
        super.render(g, mouseX, mouseY, delta);
        // slot tooltips first, then the tooltip set by game widgets
        renderTooltip(g, mouseX, mouseY);
        if (hoveredTip != null) {
            g.renderTooltip(font, hoveredTip, mouseX, mouseY);
        }
    }

    // --- drawing helpers -----------------------------------------------------

    protected void centered(GuiGraphics g, Component text, int cx, int y, int color) {
        g.drawString(font, text, cx - font.width(text) / 2, y, color, true);
    }

    protected void centeredScaled(GuiGraphics g, String text, int cx, int cy, float scale, int color) {
        g.pose().pushPose();
        // Translating to the center before scaling makes the text grow around (cx, cy). The -4
        // offset lifts it about half a line.
        g.pose().translate(cx, cy, 300);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, -font.width(text) / 2, -4, color, true);
        g.pose().popPose();
    }

    protected void item(GuiGraphics g, ItemStack stack, int x, int y, float scale) {
        g.pose().pushPose();
        // The item is scaled around its top-left corner at (x, y).
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1);
        g.renderItem(stack, 0, 0);
        g.pose().popPose();
    }

    protected static String oneIn(double p) {
        if (p <= 0) {
            return "never";
        }
        double n = 1 / p;
        // Example: p = 0.25 gives "1 in 4.0", and p = 0.001 gives "1 in 1,000". Digit separators
        // follow the default locale.
        return n < 10 ? String.format("1 in %.1f", n) : String.format("1 in %,d", Math.round(n));
    }

    protected static String formatValue(double v) {
        // Examples: 2,500,000 gives "2.5M", 12,345 gives "12.3k", 1,234 gives "1,234" and 7.5
        // gives "7.5".
        if (v >= 1_000_000) {
            return String.format("%.1fM", v / 1_000_000);
        }
        if (v >= 10_000) {
            return String.format("%.1fk", v / 1_000);
        }
        return v >= 100 ? String.format("%,.0f", v) : String.format("%.1f", v);
    }

    protected static String mult(double m) {
        // Example: 1.5 gives "1.50x".
        return String.format("%.2fx", m);
    }

    protected static int blink(int a, int b) {
        // Switches every 250 ms, showing a for the even quarter-seconds and b for the odd ones.
        return (Util.getMillis() / 250) % 2 == 0 ? a : b;
    }

    protected static void play(SoundEvent sound, float pitch) {
        // forUI plays a non-positional interface sound at the given pitch.
        Minecraft.getInstance().getSoundManager()
                .play(SimpleSoundInstance.forUI(sound, pitch));
    }
}
