/*
 * Drives a client dice game screen where the player picks a target from 2 to 98, chooses over or
 * under, and rolls against a result from 0 to 9999 shown as hundredths. Clicks, drags and buttons
 * go to the server through sendAction. Roll and duel results arrive as NBT and start an eight-tick
 * animation, which containerTick advances and the draw methods read for the number, the die and
 * the bar marker. A target set locally overrides the menu's value until the server reports the
 * same number.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.DiceMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

public class DiceScreen extends GameScreen<DiceMenu> {

    // Bar geometry (relative to leftPos/topPos)
    private static final int BAR_X1 = 24, BAR_X2 = 144, BAR_Y = 54, BAR_H = 7;
    /**
     * Length of the roll animation in client ticks; both the countdown in containerTick and the
     * marker easing in progress divide by it.
     */
    private static final int ANIM = 8;

    private ToggleChip overChip, underChip;
    private ToggleChip auto0, auto10, auto50;
    private StyledButton targetMinus, targetPlus;
    /**
     * Client-side random source used only for the animation's flicker numbers and sound pitches,
     * never for the result.
     */
    private final RandomSource fx = RandomSource.create();

    /**
     * -1 means no roll has been shown yet, so the number reads "--.--" and the die shows four
     * spots.
     */
    private int shownRoll = -1;
    /**
     * -1 also hides the result marker; once set, it is where the next marker slide starts.
     */
    private int finalRoll = -1;
    private int animTicks;
    private int autoLeft;
    private int lastWager, lastPayout;
    private float markerFrom, markerTo;
    private boolean lastWin;
    private boolean hasResult;
    private boolean dragging;
    private double lastMult;
    private int localTarget = -1;   // target set locally, until the server confirms it
    private float lastDelta;        // partial tick of the last background draw

    public DiceScreen(DiceMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        int px = x + PANEL_X1 + 4;
        targetMinus = gameWidget(StyledButton.chip(px,                    y + 32, 14, 13, Component.literal("-"), -1, b -> nudge(-1)));
        targetPlus = gameWidget(StyledButton.chip(x + PANEL_X2 - 18,           y + 32, 14, 13, Component.literal("+"), -1, b -> nudge(1)));
        overChip = gameWidget(new ToggleChip(px - 1, y + 48, 30, 11, Component.translatable("gui.slots.over"),  b -> sendAction(DiceMenu.ACTION_SET_DIR, 1)));
        underChip = gameWidget(new ToggleChip(px + 29, y + 48, 30, 11, Component.translatable("gui.slots.under"), b -> sendAction(DiceMenu.ACTION_SET_DIR, 0)));
        auto0 = gameWidget(new ToggleChip(px, y + 96, 18, 11, Component.translatable("gui.slots.off"), b -> sendAction(DiceMenu.ACTION_SET_AUTO, 0)));
        auto10 = gameWidget(new ToggleChip(px + 20, y + 96, 18, 11, Component.literal("10"), b -> sendAction(DiceMenu.ACTION_SET_AUTO, 10)));
        auto50 = gameWidget(new ToggleChip(px + 40, y + 96, 18, 11, Component.literal("50"), b -> sendAction(DiceMenu.ACTION_SET_AUTO, 50)));
    }

    /**
     * A pending local target wins over the menu's value; -1 or 0 means none is pending.
     */
    private int target() { return localTarget > 0 ? localTarget : menu.target(); }

    private void nudge(int dir) {
        int step = Screen.hasShiftDown() ? 10 : 1;
        // Shift makes each press move ten steps, e.g. 50 with shift and + asks for 60; setTarget
        // clamps anything past the ends.
        setTarget(target() + dir * step);
    }

    private void setTarget(int t) {
        t = Mth.clamp(t, 2, 98);
        // While dragging, repeated mouse moves that land on the same value send nothing. The value
        // is still sent when no local target is pending, even if it equals the menu's.
        if (t == target() && localTarget > 0) return;
        localTarget = t;
        sendAction(DiceMenu.ACTION_SET_TARGET, t);
    }

    private boolean autoRunning() { return menu.isBusy(); }

    @Override
    protected void containerTick() {
        super.containerTick();
        // drop the pending value once the server reports the same target
        if (localTarget > 0 && localTarget == menu.target() && !dragging) localTarget = -1;
        boolean idle = !menu.isBusy();
        targetMinus.active = targetPlus.active = idle;
        overChip.active = underChip.active = idle;
        auto0.active = auto10.active = auto50.active = idle;
        overChip.on = menu.over();
        underChip.on = !menu.over();
        auto0.on = menu.autoSetting() == 0;
        auto10.on = menu.autoSetting() == 10;
        // Chips mirror the menu's state and do not change on click, so a toggle shows only after
        // the server applies it.
        auto50.on = menu.autoSetting() == 50;

        // Counts down from 8. Ticks 7 to 1 show a random number, and the even ones (6, 4, 2) play
        // a click. At 0 the real roll appears with a win or loss sound, and a multiplier of 10 or
        // more uses the bigger win sound.
        if (animTicks > 0) {
            animTicks--;
            if (animTicks > 0) {
                shownRoll = fx.nextInt(10000);
                if (animTicks % 2 == 0) play(SoundEvents.BONE_BLOCK_HIT, 1.2f + fx.nextFloat() * 0.4f);
            } else {
                shownRoll = finalRoll;
                if (lastWin)
                    play(lastMult >= 10 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.EXPERIENCE_ORB_PICKUP, 1f);
                else
                    play(SoundEvents.BONE_BLOCK_BREAK, 0.8f);
            }
        }
    }

    @Override protected void onMainButton() {
        // while an auto-run is live the button becomes a stop
        if (autoRunning()) sendAction(DiceMenu.ACTION_STOP, 0);
        else sendAction(DiceMenu.ACTION_ROLL, 0);
    }

    @Override protected Component mainButtonLabel() {
        if (autoRunning()) return Component.translatable("gui.slots.stop_auto", autoLeft);
        return menu.autoSetting() > 0
                ? Component.translatable("gui.slots.auto_roll", menu.autoSetting())
                : Component.translatable("gui.slots.roll");
    }

    @Override
    protected boolean mainButtonActive() {
        // always clickable while an auto-run is live, so it can be stopped
        return autoRunning() || animTicks == 0 && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() { return menu.isBusy() || animTicks > 0; }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (nbt.getString("event").equals("roll")) {
            // The animation starts before the outcome fields are filled. This is fine because
            // containerTick and the draw code read them only on later frames.
            startAnim(nbt.getInt("roll"));
            lastWin = nbt.getBoolean("win");
            lastMult = nbt.getDouble("mult");
            lastPayout = nbt.getInt("payout");
            lastWager = nbt.getInt("wager");
            autoLeft = nbt.getInt("autoLeft");
            hasResult = true;
        }
    }

    private void startAnim(int roll) {
        // The first roll slides the marker from mid-bar (5000); later rolls slide from the
        // previous result.
        markerFrom = finalRoll < 0 ? 5000 : finalRoll;
        markerTo = roll;
        finalRoll = roll;
        animTicks = ANIM;
    }

    @Override
    protected void onDuelResult(CompoundTag nbt) {
        // A "you" of 0 means this player is side A, so its own roll is rollA; otherwise it is
        // rollB.
        int mine = nbt.getInt("you") == 0 ? nbt.getInt("rollA") : nbt.getInt("rollB");
        startAnim(mine);
        // Clearing hasResult keeps duel results white instead of tinting them with the last solo
        // outcome.
        hasResult = false;
    }

    @Override
    protected Component duelResultText(CompoundTag d) {
        boolean first = d.getInt("you") == 0;
        int mine = first ? d.getInt("rollA") : d.getInt("rollB");
        int theirs = first ? d.getInt("rollB") : d.getInt("rollA");
        // A win shows twice the stake and a loss shows the stake, e.g. a stake of 5 gives "+10" or
        // "-5".
        String verdict = d.getInt("winner") == d.getInt("you")
                ? "+" + d.getInt("stake") * 2 : "-" + d.getInt("stake");
        return Component.translatable("gui.slots.dice_duel_result", fmt(mine), fmt(theirs), verdict);
    }

    /**
     * Rolls are hundredths, so 4217 is formatted as "42.17".
     */
    private static String fmt(int roll) { return String.format("%.2f", roll / 100.0); }

    // --- target bar: click or drag to set (value = x fraction across the bar) ---

    private boolean onBar(double mx, double my) {
        // The hit box (21..147 by 48..67) is a little larger than the bar so the handle is easy to
        // grab. Points in the margin can map slightly outside 0..100, and setTarget clamps them.
        return isHovering(21, 48, 126, 19, mx, my);
    }

    private int barValue(double mx) {
        // Maps the pointer's fraction across the 120-pixel bar to 0..100, e.g. leftPos + 84 gives
        // 60 / 120 * 100 = 50.
        return (int) Math.round((mx - leftPos - BAR_X1) / (BAR_X2 - BAR_X1) * 100);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only a left click starts a drag, and never during a duel or while the menu is busy.
        if (!duel() && !menu.isBusy() && button == 0 && onBar(mx, my)) {
            dragging = true;
            setTarget(barValue(mx));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            setTarget(barValue(mx));
            return true;
        }
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (dragging) {
            // Any button release ends the drag, and containerTick may then drop the pending
            // target.
            dragging = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    private float progress(float delta) {
        if (animTicks <= 0) return 1f;
        // Blends in the partial tick for smooth motion, e.g. animTicks 4 and delta 0.5 give 1 -
        // 3.5 / 8 = 0.5625.
        float t = 1f - (animTicks - delta) / ANIM;
        return Mth.clamp(t, 0f, 1f);
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        lastDelta = delta;
        // inset backdrop behind the bar
        Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4,
                0xFFC9962E, 0xFF1A1420, 0xFF100C14);

        int t = target();
        boolean over = menu.over();
        // The target is a whole percentage, e.g. 50 puts the split 60 pixels into the bar.
        int split = x + BAR_X1 + Math.round((BAR_X2 - BAR_X1) * t / 100f);
        // bar: win zone tinted green, lose zone red (inverted for "under")
        int left = over ? 0xFF7A2A24 : 0xFF2F6B2A;
        int right = over ? 0xFF2F6B2A : 0xFF7A2A24;
        g.fill(x + BAR_X1, y + BAR_Y, split, y + BAR_Y + BAR_H, left);
        g.fill(split, y + BAR_Y, x + BAR_X2, y + BAR_Y + BAR_H, right);
        g.fill(x + BAR_X1, y + BAR_Y, x + BAR_X2, y + BAR_Y + 1, 0x33FFFFFF);
        // split handle
        Draw.card(g, split - 3, y + BAR_Y - 3, split + 3, y + BAR_Y + BAR_H + 3, 1,
                0xFF6E4A12, GOLD, 0xFFE0A83A);
        // result arrow above the bar
        if (finalRoll >= 0) {
            float p = progress(delta);
            // Ease-out curve: 0.5625 becomes 1 - 0.4375² ≈ 0.81, so the marker slows as it reaches
            // the result.
            p = 1f - (1f - p) * (1f - p);
            float v = markerFrom + (markerTo - markerFrom) * p;
            // Roll values span 0..10000 across the bar, e.g. 2500 lands 30 pixels from the left
            // end.
            float mx = x + BAR_X1 + (BAR_X2 - BAR_X1) * v / 10000f;
            int col = animTicks > 0 ? WHITE
                    : (!duel() && hasResult ? (lastWin ? GREEN : RED) : WHITE);
            Draw.triangle(g, mx - 4, y + BAR_Y - 9, mx + 4, y + BAR_Y - 9, mx, y + BAR_Y - 2, col);
        }
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        int cx = 84;
        // result number
        String num = shownRoll < 0 ? "--.--" : fmt(shownRoll);
        // The number stays white until a solo result has finished animating, then turns green or
        // red.
        int col = shownRoll < 0 || animTicks > 0 || !hasResult ? WHITE : (lastWin ? GREEN : RED);
        drawDie(g, cx - 42, 24);
        // number drawn at double size
        centeredScaled(g, num, cx + 10, 33, 2.0f, col);

        // bar labels
        g.drawString(font, "0", 22, 64, DIM, false);
        centered(g, Component.literal("50"), 84, 64, DIM);
        // Right-aligns "100" so it ends two pixels past the bar's right edge.
        g.drawString(font, "100", 144 - font.width("100") + 2, 64, DIM, false);

        // message
        String side = Component.translatable(menu.over() ? "gui.slots.over" : "gui.slots.under").getString().toLowerCase();
        Component line;
        int lc;
        if (hasResult && animTicks == 0) {
            line = lastWin
                    ? Component.translatable("gui.slots.dice_win", lastPayout, mult(lastMult))
                    : Component.translatable("gui.slots.dice_lose", lastWager);
            lc = lastWin ? GREEN : RED;
        } else {
            // The target is stored as a whole number, so ".00" is added to match the hundredths
            // format of rolls.
            line = Component.translatable("gui.slots.dice_hint", side, target() + ".00");
            lc = DIM;
        }
        centered(g, line, cx, 81, lc);
        // The remaining auto-roll count from the last roll message is shown only while the menu is
        // busy.
        if (menu.isBusy() && autoLeft > 0) {
            String a = autoLeft + "";
            g.drawString(font, a, 148 - font.width(a), 22, BLUE, false);
        }

        // right-hand panel
        int tx = 163, rx = 219, pcx = 191;
        g.drawString(font, Component.translatable("gui.slots.target"), tx, 23, GOLD, false);
        centered(g, Component.literal(target() + ".00"), pcx, 35, WHITE);
        double chance = DiceMenu.chance(target(), menu.over());
        double rtp = ClientSlots.rtp;
        g.drawString(font, Component.translatable("gui.slots.chance"), tx, 64, DIM, false);
        // The chance is treated as a fraction, e.g. 0.49 is shown as "49%".
        String c = Math.round(chance * 100) + "%";
        g.drawString(font, c, rx - font.width(c), 64, WHITE, false);
        g.drawString(font, Component.translatable("gui.slots.payout"), tx, 74, DIM, false);
        // The payout multiplier is computed from the current target and direction, including the
        // return-to-player value held in ClientSlots.
        String m = mult(DiceMenu.payout(target(), menu.over(), rtp));
        g.drawString(font, m, rx - font.width(m), 74, GREEN, false);
        g.drawString(font, Component.translatable("gui.slots.auto"), tx, 86, GOLD, false);

        // footnotes
        centered(g, Component.translatable("gui.slots.drag_hint"), pcx, 112, DIM);
        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
    }

    // pixel die with spots matching the current face
    private void drawDie(GuiGraphics g, int x, int y) {
        Draw.card(g, x, y, x + 18, y + 18, 3, 0xFF8C7F62, 0xFFF0E8D0, 0xFFD8CCAE);
        // The face is picked from the number on screen, e.g. 4217 / 7 = 602 and 602 mod 6 = 2 give
        // three spots. Flicker numbers therefore change the face during the animation.
        int face = shownRoll < 0 ? 4 : 1 + Math.floorMod(shownRoll / 7, 6);
        int[][] spots = switch (face) {
            case 1 -> new int[][]{{1, 1}};
            case 2 -> new int[][]{{0, 0}, {2, 2}};
            case 3 -> new int[][]{{0, 0}, {1, 1}, {2, 2}};
            case 4 -> new int[][]{{0, 0}, {2, 0}, {0, 2}, {2, 2}};
            case 5 -> new int[][]{{0, 0}, {2, 0}, {1, 1}, {0, 2}, {2, 2}};
            default -> new int[][]{{0, 0}, {2, 0}, {0, 1}, {2, 1}, {0, 2}, {2, 2}};
        };
        for (int[] p : spots) {
            // Spots sit on a 3×3 grid with a 4-pixel pitch starting 4 pixels into the 18-pixel
            // die, and each spot is a 3×3 square.
            int px = x + 4 + p[0] * 4, py = y + 4 + p[1] * 4;
            g.fill(px, py, px + 3, py + 3, 0xFF3A2C22);
        }
    }
}
