/*
 * Renders and drives a floor-by-floor door-picking game on the client: the player starts a climb
 * with the main button, clicks one door per floor, and may cash out once at least one floor is
 * cleared. Each change of round state arrives from the server as a "state" message that overwrites
 * the local fields, so the screen mirrors that state and sends start, pick, cash-out and
 * difficulty actions back through sendAction. A five-row window scrolls with the current floor.
 * The background and foreground passes both take door geometry from doors(), which follows the
 * round's difficulty while a round is live or finished, and the menu's selection otherwise.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.TowerMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TowerScreen extends GameScreen<TowerMenu> {

    /**
     * Layout is in panel-relative pixels: five visible floor rows, each 12 high with a 2 pixel gap
     * (14 per step), and doors packed between x 56 and 150 with 3 pixel gaps.
     */
    private static final int ROWS = 5;
    private static final int ROW_Y = 21;
    private static final int ROW_H = 12;
    private static final int ROW_GAP = 2;
    private static final int DOORS_X1 = 56;
    private static final int DOORS_X2 = 150;
    private static final int DOOR_GAP = 3;
    private static final ItemStack NUGGET = new ItemStack(Items.GOLD_NUGGET);

    private ToggleChip easy, med, hard;
    /**
     * Holds one of "idle", "playing", "lost" or "cashed". It starts idle and each server state
     * message replaces it, except that containerTick drops a finished result back to idle.
     */
    private String status = "idle";
    private int difficulty;
    private int floor;
    private int wager;
    private int payout;
    /**
     * Holds the door index taken on each floor, as sent by the server. Each read checks the length
     * first, because a message replaces the whole array.
     */
    private int[] picks = new int[10];
    /**
     * Holds one bitmask of trap doors per floor. It stays empty until the first state message, and
     * the traps are only drawn after a round ends.
     */
    private int[] traps = new int[0];
    private double curMult;
    private double nextMult;

    /**
     * Holds the latest mouse position, cached by render. drawGameBackground needs it for door
     * hover shading but does not receive it.
     */
    private int lastMouseX;
    private int lastMouseY;

    public TowerScreen(TowerMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        int px = x + PANEL_X1 + 1;
        // Each chip sends its difficulty index (0, 1 or 2) to the menu. Their on and active flags
        // are set every tick in containerTick.
        easy = gameWidget(new ToggleChip(px + 2, y + 32, 19, 11,
                Component.translatable("gui.slots.easy"), b -> sendAction(TowerMenu.ACTION_SET_DIFFICULTY, 0)));
        med = gameWidget(new ToggleChip(px + 22, y + 32, 19, 11,
                Component.translatable("gui.slots.medium"), b -> sendAction(TowerMenu.ACTION_SET_DIFFICULTY, 1)));
        hard = gameWidget(new ToggleChip(px + 42, y + 32, 19, 11,
                Component.translatable("gui.slots.hard"), b -> sendAction(TowerMenu.ACTION_SET_DIFFICULTY, 2)));
    }

    private boolean playing() {
        // A round counts as live only while the menu reports busy and the last server status was
        // "playing".
        return menu.isBusy() && status.equals("playing");
    }

    private int diff() {
        // Once a round has started or ended, geometry and labels follow the difficulty that round
        // used, so a finished board keeps its door count. Only in the idle state does this follow
        // the menu's selection.
        return (playing() || !status.equals("idle")) ? difficulty : menu.difficulty();
    }

    private int doors() {
        // Column 0 of a LEVELS row is the door count per floor; the side panel reads column 1 as
        // the ghast count.
        return TowerMenu.LEVELS[diff()][0];
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        int d = menu.difficulty();
        easy.on = d == 0;
        med.on = d == 1;
        hard.on = d == 2;
        easy.active = hard.active = med.active = !menu.isBusy();
        // Changing difficulty after a finished round clears the result. When the menu is not busy,
        // the status is lost or cashed, and the menu difficulty no longer matches the round's, the
        // board returns to idle and diff() falls back to the menu.
        if (!menu.isBusy() && !status.equals("idle") && !status.equals("playing") && d != difficulty) status = "idle";
    }

    @Override
    protected void onMainButton() {
        if (playing()) sendAction(TowerMenu.ACTION_CASHOUT, 0);
        else sendAction(TowerMenu.ACTION_START, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        if (playing()) {
            // Before the first pick there is nothing to cash, so the button only prompts.
            // Afterwards it shows the wager times the current multiplier to one decimal, e.g. a
            // wager of 8 at 1.5x gives "12.0".
            return floor == 0
                    ? Component.translatable("gui.slots.pick_a_door")
                    : Component.translatable("gui.slots.cash_out_items",
                    String.format("%.1f", wager * curMult));
        }
        return Component.translatable("gui.slots.climb");
    }

    @Override
    protected boolean mainButtonActive() {
        // Cashing out needs at least one cleared floor; starting needs an idle menu and a
        // non-empty credit stack.
        return playing() ? floor > 0 : (!menu.isBusy() && !menu.creditStack().isEmpty());
    }

    @Override
    protected boolean busy() {
        return menu.isBusy();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("state")) {
            String s = nbt.getString("status");
            int f = nbt.getInt("floor");

            // Sounds are chosen from the incoming status before the fields are overwritten.
            // Entering floor 0 in play charges, each cleared floor raises the pitch by 0.08 (floor
            // 3 plays at 1.04), a loss screams, and cashing out at 10x or more uses the challenge
            // fanfare.
            if (s.equals("playing") && f == 0) play(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1f);
            else if (s.equals("playing")) play(SoundEvents.NETHER_GOLD_ORE_BREAK, 0.8f + f * 0.08f);
            else if (s.equals("lost")) play(SoundEvents.GHAST_SCREAM, 1f);
            else if (s.equals("cashed"))
                play(nbt.getDouble("mult") >= 10 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.1f);

            // Every field is replaced from the message, so the screen carries no round state of
            // its own between messages.
            status = s;
            difficulty = nbt.getInt("difficulty");
            floor = f;
            picks = nbt.getIntArray("picks");
            traps = nbt.getIntArray("traps");
            curMult = nbt.getDouble("mult");
            nextMult = nbt.getDouble("next");
            wager = nbt.getInt("wager");
            payout = nbt.getInt("payout");
        }
    }

    private int baseFloor() {
        // Returns the lowest floor in the five-row window. It trails the current floor by two so
        // the live row sits mid-window, clamped to 0..5 so the window never scrolls past floors
        // 5..9. For example, floor 1 gives 0, floor 4 gives 2 and floor 9 gives 5.
        return Math.max(0, Math.min(5, floor - 2));
    }

    private int rowY(int f) {
        int r = f - baseFloor();
        // Rows stack bottom-up: r counts up from the window base, so higher floors get smaller y.
        // At floor 4 (base 2), floor 2 sits at 21 + 4*14 = 77 and floor 6 at 21.
        return ROW_Y + (ROWS - 1 - r) * (ROW_H + ROW_GAP);
    }

    private int doorW() {
        // Splits the 94 pixel span into equal door widths after subtracting the gaps, truncating
        // any remainder. With three doors, (94 - 6) / 3 gives 29, leaving one spare pixel at the
        // right.
        return (DOORS_X2 - DOORS_X1 - (doors() - 1) * DOOR_GAP) / doors();
    }

    private int doorX(int d) {
        // Each door starts one width plus one gap after the previous one; with three doors they
        // start at 56, 88 and 120.
        return DOORS_X1 + d * (doorW() + DOOR_GAP);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only a left click on the live row picks a door, and never during a duel. The click is
        // consumed so the base screen does not also handle it. Door coordinates are
        // panel-relative, as isHovering expects.
        if (playing() && button == 0 && !duel()) {
            for (int d = 0; d < doors(); d++) {
                if (isHovering(doorX(d), rowY(floor), doorW(), ROW_H, mx, my)) {
                    play(SoundEvents.WOODEN_DOOR_OPEN, 1f);
                    sendAction(TowerMenu.ACTION_PICK, d);
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        super.render(g, mouseX, mouseY, partialTick);
    }

    private boolean ended() {
        return status.equals("lost") || status.equals("cashed");
    }

    private boolean isTrap(int f, int d) {
        // Bit d of traps[f] marks door d on floor f as a trap, e.g. a mask of 5 marks doors 0 and
        // 2. Floors beyond the array count as trap-free.
        return f < traps.length && (traps[f] & (1 << d)) != 0;
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float partialTick) {
        Draw.card(g, x + AREA_X1, y + ROW_Y - 3, x + AREA_X2, y + AREA_Y2, 4,
                0xFFC9962E, 0xFF2A0E0E, 0xFF180606);

        int base = baseFloor();
        for (int f = base; f < base + ROWS; f++) {
            int ry = y + rowY(f);
            for (int d = 0; d < doors(); d++) {
                int dx = x + doorX(d), w = doorW();
                int border, top, bottom;
                boolean picked = f < picks.length && picks[f] == d;
                // Colour rules are checked in order: passed rows (green for the taken door), then
                // the live row (gold, lit under the cursor), then the losing pick on the current
                // floor (blinking red), then everything else dark.
                if (f < floor) {
                    // Already passed.
                    if (picked) {
                        border = GREEN; top = 0xFF2F6B2A; bottom = 0xFF1F4A1C;
                    } else {
                        border = 0xFF3A1C22; top = 0xFF2A1418; bottom = 0xFF1E0E10;
                    }
                } else if (f == floor && playing()) {
                    // Choose here (live row, brighter).
                    boolean hover = isHovering(doorX(d), rowY(f), w, ROW_H, lastMouseX, lastMouseY);
                    border = GOLD; top = hover ? 0xFF8A3A48 : 0xFF5A2632; bottom = hover ? 0xFF6A2834 : 0xFF441A24;
                } else if (f == floor && status.equals("lost") && picked) {
                    border = RED; top = blink(0xFFD63A2E, 0xFF7A1A12); bottom = 0xFF5A120C;
                } else {
                    border = 0xFF2A1418; top = 0xFF1A0A0C; bottom = 0xFF12060A;
                }
                Draw.card(g, dx, ry, dx + w, ry + ROW_H, 2, border, top, bottom);
            }
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        double rtp = ClientSlots.rtp;
        int base = baseFloor();

        // Multipliers + chosen-door nuggets.
        for (int f = base; f < base + ROWS; f++) {
            int ry = rowY(f);
            // The label beside floor f is the multiplier earned by clearing it, so it asks for f +
            // 1 cleared floors. It is right-aligned to x 52, just left of the doors.
            String label = String.format("%.2fx", TowerMenu.multiplier(diff(), f + 1, rtp));
            int lc = f < floor ? GREEN : (f == floor && playing() ? GOLD : 0xFF5A4A3A);
            g.drawString(font, label, 52 - font.width(label), ry + 2, lc, false);

            for (int d = 0; d < doors(); d++) {
                int cx = doorX(d) + doorW() / 2 - 4;
                boolean picked = f < picks.length && picks[f] == d;
                if (f < floor && picked) item(g, NUGGET, cx - 1, ry + 1, 0.625f);
                // Trap ghasts are revealed on every visible row, but only once the round is lost
                // or cashed.
                if (ended() && isTrap(f, d)) drawGhast(g, cx, ry + 2);
            }
        }

        int cx = 84;
        if (ended()) {
            Component banner = status.equals("lost")
                    ? Component.translatable("gui.slots.ghast_got_you", wager)
                    : Component.translatable("gui.slots.cashed", mult(curMult), payout);
            int w = font.width(banner) + 10;
            g.pose().pushPose();
            // The banner is lifted to depth 300, above the 200 used for ghasts, so it covers the
            // rows beneath it.
            g.pose().translate(0, 0, 300);
            Draw.card(g, cx - w / 2, 48, cx + w / 2, 62, 3, status.equals("lost") ? RED : GREEN, 0xEE1A0C0A, 0xEE100806);
            centered(g, banner, cx, 51, status.equals("lost") ? RED : GREEN);
            g.pose().popPose();
        }

        // ---- Side panel ----
        int tx = 163, rx = 219, pcx = (tx + rx) / 2;
        g.drawString(font, Component.translatable("gui.slots.difficulty"), tx, 23, GOLD, false);
        // Unlike diff(), the side panel switches back to the menu's difficulty as soon as the
        // round is no longer live. It then previews the next climb while the board still shows the
        // finished one.
        int d = playing() ? difficulty : menu.difficulty();
        int[] lv = TowerMenu.LEVELS[d];
        Component dg = Component.translatable("gui.slots.doors_ghasts", lv[0], lv[1]);
        int dw = font.width(dg) + 10;
        drawGhast(g, pcx - dw / 2, 47);
        g.drawString(font, dg, pcx - dw / 2 + 10, 47, DIM, false);

        int shownFloor = (playing() || ended()) ? floor : 0;
        row(g, Component.translatable("gui.slots.floor"), shownFloor + "/10", 59, WHITE);
        // Outside a live round, "now" shows the bare return-to-player factor and "next" shows the
        // first-floor multiplier for the selected difficulty.
        double now = playing() ? curMult : rtp;
        double next = playing() ? nextMult : TowerMenu.multiplier(d, 1, rtp);
        row(g, Component.translatable("gui.slots.now"), mult(now), 69, WHITE);
        row(g, Component.translatable("gui.slots.next"), next > 0 ? mult(next) : "-", 79, GREEN);

        // The per-floor safe chance is the share of non-ghast doors, rounded; 3 doors with 1 ghast
        // gives 67%, which shows green because it is at least 50%.
        int safe = Math.round(100f * (lv[0] - lv[1]) / lv[0]);
        row(g, Component.translatable("gui.slots.safe_chance"), safe + "%", 89, safe >= 50 ? GREEN : RED);
        // The top prize is the multiplier for all ten floors. It is printed with thousands
        // grouping and no decimals once it reaches 1000.
        String top = TowerMenu.multiplier(d, 10, rtp) >= 1000
                ? String.format("%,.0fx", TowerMenu.multiplier(d, 10, rtp))
                : String.format("%.1fx", TowerMenu.multiplier(d, 10, rtp));
        row(g, Component.translatable("gui.slots.top"), top, 99, GOLD);

        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }

    /**
     * Draws an 8 by 9 pixel ghast at depth 200: a light body, three 2-pixel tentacles, dark eyes
     * and a red mouth.
     */
    private void drawGhast(GuiGraphics g, int x, int y) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 200);
        g.fill(x, y, x + 8, y + 7, 0xFFF0F0F0);
        g.fill(x, y + 7, x + 2, y + 9, 0xFFD8D8D8);
        g.fill(x + 3, y + 7, x + 5, y + 9, 0xFFD8D8D8);
        g.fill(x + 6, y + 7, x + 8, y + 9, 0xFFD8D8D8);
        g.fill(x + 1, y + 2, x + 3, y + 4, 0xFF303030);
        g.fill(x + 5, y + 2, x + 7, y + 4, 0xFF303030);
        g.fill(x + 3, y + 5, x + 5, y + 6, 0xFF8A2020);
        g.pose().popPose();
    }

    /**
     * Draws the label at x 163 and right-aligns the value to x 219, matching tx and rx in the side
     * panel.
     */
    private void row(GuiGraphics g, Component label, String value, int y, int color) {
        g.drawString(font, label, 163, y, DIM, false);
        g.drawString(font, value, 219 - font.width(value), y, color, false);
    }
}
