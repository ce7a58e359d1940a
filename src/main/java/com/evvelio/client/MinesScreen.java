/*
 * Client screen for the mines game on a 5x5 grid. The minus and plus buttons send a clamped mine
 * count, the random button asks for a random reveal, and the main button either starts a round or
 * cashes out. A click on a hidden tile sends ACTION_REVEAL with its index. Each server "state"
 * message replaces all local fields; revealed and mines are bitmasks with bit i for tile i in
 * row-major order. render stores the mouse position so the background can draw hover, and the
 * stats panel derives multipliers from MinesMenu.multiplier and ClientSlots.rtp.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;
import com.evvelio.game.MinesMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Mines: 5x5 grid of hidden tiles; reveal gems and cash out before hitting a mine.
 */
public class MinesScreen extends GameScreen<MinesMenu> {
    /**
     * Tile pitch is TILE + GAP = 14, so the 5 columns span 70 pixels, and GRID_X = 49 centres them
     * on x 84.
     */
    private static final int GRID_X = 84 - 35, GRID_Y = 20, TILE = 13, GAP = 1;
    private static final ItemStack GEM = new ItemStack(Items.EMERALD);
    private static final ItemStack MINE = new ItemStack(Items.TNT);

    private StyledButton minesMinus, minesPlus, randomButton;

    /**
     * Server status string. The code distinguishes "playing", "lost", "cashed" and "idle"; any
     * other value is treated like idle in the banner.
     */
    private String status = "idle";
    /**
     * revealed and mines are 25-bit tile masks; hit is the index of the mine that ended the round,
     * or -1.
     */
    private int revealed, mines, picks, hit = -1, wager, payout;
    private double curMult, nextMult;
    /**
     * Last mouse position from render, for hover in drawGameBackground, which receives no mouse
     * coordinates.
     */
    private int lastMouseX, lastMouseY;

    public MinesScreen(MinesMenu handler, Inventory inventory, Component title) {
        super(handler, inventory, title);
    }

    @Override
    protected void initGame(int x, int y) {
        minesMinus = addRenderableWidget(StyledButton.chip(x + PANEL_X1 + 4, y + 33, 14, 13,
                Component.literal("-"), -1, b -> changeMines(-1)));
        minesPlus = addRenderableWidget(StyledButton.chip(x + PANEL_X2 - 18, y + 33, 14, 13,
                Component.literal("+"), -1, b -> changeMines(1)));
        randomButton = addRenderableWidget(StyledButton.chip(x + PANEL_X1 + 4, y + 110, 58, 13,
                Component.translatable("gui.slots.random_tile"), BLUE, b -> sendAction(MinesMenu.ACTION_RANDOM, 0)));
    }

    private void changeMines(int dir) {
        // Holding shift steps by 5. The result is clamped to 1..24 so at least one tile stays
        // safe; for example 22 plus 5 becomes 24.
        int step = Screen.hasShiftDown() ? 5 : 1;
        sendAction(MinesMenu.ACTION_SET_MINES, Math.max(1, Math.min(24, menu.mines() + dir * step)));
    }

    private boolean playing() {
        // A round is live only when the menu is busy and the last state said "playing".
        return menu.isBusy() && status.equals("playing");
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // The mine count is locked while a round is running; the random tile is only usable during
        // one.
        minesMinus.active = minesPlus.active = !menu.isBusy();
        randomButton.active = playing();
    }

    @Override
    protected void onMainButton() {
        if (playing()) sendAction(MinesMenu.ACTION_CASHOUT, 0);
        else sendAction(MinesMenu.ACTION_START, 0);
    }

    @Override
    protected Component mainButtonLabel() {
        if (playing()) {
            // Before the first pick the button prompts for a tile; after that it shows the
            // cash-out estimate.
            return picks == 0 ? Component.translatable("gui.slots.pick_a_tile")
                    : Component.translatable("gui.slots.cash_out_items", estimate(curMult));
        }
        return Component.translatable("gui.slots.start");
    }

    private String estimate(double m) {
        // Wager times multiplier, formatted to one decimal: wager 10 at 1.47x shows "14.7".
        return String.format("%.1f", wager * m);
    }

    @Override
    protected boolean mainButtonActive() {
        // During play, cashing out needs at least one pick; otherwise starting needs an idle menu
        // and a non-empty credit stack.
        return playing() ? picks > 0 : !menu.isBusy()
                && !menu.creditStack().isEmpty();
    }

    @Override
    protected boolean busy() {
        return menu.isBusy();
    }

    @Override
    public void onGameMessage(CompoundTag nbt) {
        if (!nbt.getString("event").equals("state")) return;
        String newStatus = nbt.getString("status");
        int newPicks = nbt.getInt("picks");
        // Sounds are chosen by comparing the new state with the old fields, so this must run
        // before they are overwritten below. The pickup pitch rises 0.06 per safe pick; at 3 picks
        // it is 0.98.
        if (newStatus.equals("playing") && newPicks > picks && status.equals("playing")) {
            play(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8f + 0.06f * newPicks);
        } else if (newStatus.equals("playing") && newPicks == 0) {
            play(SoundEvents.LEVER_CLICK, 1.0f);
        } else if (newStatus.equals("lost")) {
            play(SoundEvents.GENERIC_EXPLODE.value(), 1.2f);
        } else if (newStatus.equals("cashed")) {
            play(nbt.getDouble("mult") >= 10.0 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                    : SoundEvents.PLAYER_LEVELUP, 1.2f);
        }
        // Each state message replaces the whole local state.
        status = newStatus;
        revealed = nbt.getInt("revealed");
        mines = nbt.getInt("mines");
        picks = newPicks;
        hit = nbt.getInt("hit");
        curMult = nbt.getDouble("mult");
        nextMult = nbt.getDouble("next");
        wager = nbt.getInt("wager");
        payout = nbt.getInt("payout");
    }

    private int tileX(int i) {
        // Column is i % 5 and row is i / 5; tile 7 is column 2, row 1, at (77, 34).
        return GRID_X + (i % 5) * (TILE + GAP);
    }

    private int tileY(int i) {
        return GRID_Y + (i / 5) * (TILE + GAP);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (playing() && button == 0) {
            for (int i = 0; i < 25; i++) {
                // Revealed tiles ignore clicks.
                if ((revealed & (1 << i)) != 0) continue;
                if (isHovering(tileX(i), tileY(i), TILE, TILE, mx, my)) {
                    play(SoundEvents.UI_BUTTON_CLICK.value(), 1.4f);
                    sendAction(MinesMenu.ACTION_REVEAL, i);
                    // Returning true consumes the click, so the base handler never sees it.
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
        int gx = x + GRID_X, gy = y + GRID_Y, size = 5 * (TILE + GAP);
        Draw.card(g, gx - 4, gy - 4, gx + size + 3, gy + size + 3, 4, 0xFF4A63BA, 0xFF16200F, 0xFF0E150A);
        // Once the round has ended as lost or cashed, the mine layout is drawn.
        boolean over = !status.equals("playing") && !status.equals("idle");
        for (int i = 0; i < 25; i++) {
            int tx = x + tileX(i), ty = y + tileY(i);
            boolean isRevealed = (revealed & (1 << i)) != 0;
            boolean isMine = (mines & (1 << i)) != 0;
            // The mine that ended the round blinks red.
            if (isRevealed && i == hit) {
                g.fill(tx, ty, tx + TILE, ty + TILE, blink(0xFFD63A2E, 0xFF7A1A12));
            } else if (isRevealed) {
                g.fill(tx, ty, tx + TILE, ty + TILE, 0xFF1F3A1A);
                g.fill(tx, ty, tx + TILE, ty + 1, 0xFF2F5A28);
            } else if (over && isMine) {
                g.fill(tx, ty, tx + TILE, ty + TILE, 0xFF3A1A16);
            } else {
                // Unrevealed tile with a subtle hover.
                boolean hover = playing() && isHovering(tileX(i), tileY(i), TILE, TILE, lastMouseX, lastMouseY);
                int top = hover ? 0xFF6E8BB0 : 0xFF4E6280;
                int bottom = hover ? 0xFF4A6286 : 0xFF33425A;
                g.fillGradient(tx, ty, tx + TILE, ty + TILE, top, bottom);
                g.fill(tx, ty, tx + TILE, ty + 1, 0xFF8AA2C4);
            }
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Saved here so the hover test in drawGameBackground can use it.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        super.render(g, mouseX, mouseY, delta);
    }

    @Override
    protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
        boolean over = !status.equals("playing") && !status.equals("idle");
        for (int i = 0; i < 25; i++) {
            boolean isRevealed = (revealed & (1 << i)) != 0;
            boolean isMine = (mines & (1 << i)) != 0;
            // Gems go on revealed safe tiles; TNT goes on revealed mines and, after the round
            // ends, on every mine.
            if (isRevealed && !isMine) item(g, GEM, tileX(i) + 1, tileY(i) + 1, 0.7f);
            else if ((isRevealed || over) && isMine) item(g, MINE, tileX(i) + 1, tileY(i) + 1, 0.7f);
        }

        Component top;
        int tc;
        switch (status) {
            case "playing" -> {
                top = picks == 0 ? Component.translatable("gui.slots.pick_a_tile")
                        : Component.translatable("gui.slots.safe_picks", picks);
                tc = DIM;
            }
            case "lost" -> {
                top = Component.translatable("gui.slots.boom", wager);
                tc = RED;
            }
            case "cashed" -> {
                top = Component.translatable("gui.slots.cashed", mult(curMult), payout);
                tc = GREEN;
            }
            default -> {
                top = Component.translatable("gui.slots.mines_ready");
                tc = DIM;
            }
        }
        centered(g, top, 84, 88, tc);

        // Stats panel.
        int px = 163, c = 191;
        g.drawString(font, Component.translatable("gui.slots.mines"), px, 23, GOLD, false);
        // Mine count with TNT icon.
        String count = String.valueOf(menu.mines());
        centeredScaled(g, count, c, 40, 1.0f, WHITE);
        item(g, MINE, c + font.width(count) / 2 + 2, 36, 0.5f);
        // Current / next multipliers + chance for the next pick.
        double rtp = ClientSlots.rtp;
        int m = menu.mines();
        // Picks count toward the odds only during a live round.
        int done = playing() ? picks : 0;
        double now = playing() ? curMult : rtp;
        // When idle, the panel previews the first pick: the current value shows rtp and the next
        // value comes from multiplier(m, 1, rtp).
        double next = playing() ? nextMult : MinesMenu.multiplier(m, 1, rtp);
        g.drawString(font, Component.translatable("gui.slots.now"), px, 54, DIM, false);
        g.drawString(font, mult(now), 219 - font.width(mult(now)), 54, WHITE, false);
        g.drawString(font, Component.translatable("gui.slots.next"), px, 65, DIM, false);
        // A non-positive next multiplier is shown as "-".
        g.drawString(font, next > 0 ? mult(next) : "-", 219 - font.width(next > 0 ? mult(next) : "-"), 65, GREEN, false);
        // Safe tiles left over hidden tiles left. With 3 mines and 2 picks this is 20/23, shown as
        // 87% in green since it is at least 0.5.
        double chance = (double) (25 - m - done) / (25 - done);
        g.drawString(font, Component.translatable("gui.slots.safe_chance"), px, 76, DIM, false);
        String pct = Math.round(chance * 100.0) + "%";
        g.drawString(font, pct, 219 - font.width(pct), 76, chance >= 0.5 ? GREEN : RED, false);
        // Max theoretical win.
        g.drawString(font, Component.translatable("gui.slots.max_win"), px, 90, DIM, false);
        // The largest win is the multiplier after every one of the 25 - m safe tiles has been
        // picked.
        String max = mult(MinesMenu.multiplier(m, 25 - m, rtp));
        g.drawString(font, max, 219 - font.width(max), 99, GOLD, false);

        centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100.0)), c, 129, DIM);
    }
}
