/*
 * Client screen that runs a falling-invaders arcade game inside a container screen and shows a
 * high-score panel beside it. Each frame, render advances the InvadersGame in fixed 1/60 s steps,
 * feeding it the left, right and fire flags that the key handlers keep up to date. After each
 * step, afterStep turns the game's event bits into UI sounds and SlotsNet messages. The server
 * answers through receive, which refills the score table, best and rank that the game-over banner
 * and the panel read. renderBg draws the cabinet and scissored playfield, and renderLabels draws
 * the panel relative to the screen origin.
 */
package com.evvelio.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.evvelio.SlotsNet;
import com.evvelio.arcade.ArcadeMenu;
import com.evvelio.arcade.HighScores;
import com.evvelio.client.arcade.InvadersGame;
import com.evvelio.client.arcade.Sprites;
import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public class ArcadeScreen extends AbstractContainerScreen<ArcadeMenu> {
    /**
     * Cabinet size; with FX=12 and the 168-wide playfield, PX1 works out to 190, and the panel
     * spans x 190..290 and y 18..218.
     */
    private static final int W = 298, H = 224;
    private static final int FX = 12, FY = 22;       // playfield inset (168×192)
    private static final int PX1 = FX + 168 + 10, PY1 = 18, PX2 = W - 8, PY2 = H - 6; // panel
    /**
     * Length of one simulation step in seconds; 60 steps run per second of real time.
     */
    private static final double STEP = 1.0 / 60.0;
    /**
     * Bass pitches for the march sound, picked by game.marchNote, so marchNote must stay within
     * 0..3.
     */
    private static final float[] MARCH = {0.71f, 0.63f, 0.56f, 0.5f};

    private static final int GOLD = 0xFFFFC94A, DIM = 0xFF9C8C78, WHITE = 0xFFFFFFFF;
    private static final int GREEN = 0xFF6CE36C, RED = 0xFFFF6A5C, CREEPER = 0xFF5DBB4A;

    private final InvadersGame game = new InvadersGame();
    private final List<HighScores.Entry> table = new ArrayList<>();
    /**
     * True when the server sends a machine-wide table rather than the player's own; this switches
     * the panel heading and the game-over wording.
     */
    private boolean machine = true;
    private int best;
    /**
     * Rank from the last server reply; -1 until one arrives for the current game.
     */
    private int rank = -1;
    private boolean newBest, gotReply;

    private boolean left, right, fire, paused, wasActive = true;
    /**
     * Zero means no previous frame, so the next render uses a dt of 0 instead of a huge gap.
     */
    private long lastNanos;
    /**
     * Unspent real time carried between frames, always below STEP after the step loop runs.
     */
    private double acc;
    /**
     * sentScore is the last score sent to the server, and bannerTicks counts down the wave banner
     * in client ticks.
     */
    private int progressTicks, sentScore, bannerTicks;
    private StyledButton button;

    public ArcadeScreen(ArcadeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageWidth = W;
        imageHeight = H;
    }

    @Override
    protected void init() {
        super.init();
        // The one panel button starts a game when none is running and otherwise toggles pause; its
        // label is refreshed in containerTick.
        button = addRenderableWidget(StyledButton.gold(leftPos + PX1 + 4, topPos + 199, PX2 - PX1 - 8, 16,
                Component.empty(), b -> {
                    if (!game.playing()) {
                        startGame();
                    } else {
                        paused = !paused;
                    }
                    // Drops keyboard focus from the button after a click, so focus doesn't stay on
                    // it.
                    setFocused(null);
                }));
        // Resetting here makes the first frame after init step nothing, so time spent away from
        // the screen is not replayed.
        lastNanos = 0;
    }

    private void startGame() {
        // Clears every per-game field that receive and the game-over banner read, so results from
        // the last game don't show against the new one.
        game.start();
        paused = false;
        rank = -1;
        newBest = false;
        gotReply = false;
        sentScore = 0;
        progressTicks = 0;
        bannerTicks = 110;
        // Message 0 with no value goes to the server at every start.
        SlotsNet.sendToServer(0, 0);
        sfx(SoundEvents.NOTE_BLOCK_BIT.value(), 1.0f, 0.6f);
    }

    /** Arcade scores from the server. */
    public void receive(CompoundTag nbt) {
        // Ignores any payload whose event is not arcade.
        if (!"arcade".equals(nbt.getString("event"))) return;
        machine = nbt.getBoolean("machine");
        table.clear();
        table.addAll(HighScores.from(nbt, "table").entries());
        best = nbt.getInt("best");
        // A negative rank leaves rank, newBest and gotReply as they were, so a table-only update
        // doesn't end the SAVING SCORE... state.
        int r = nbt.getInt("rank");
        if (r >= 0) {
            rank = r;
            newBest = nbt.getBoolean("newBest");
            gotReply = true;
            // Rank 1 plays the challenge fanfare; any other top-ten rank, or a new personal best
            // outside it, plays the level-up sound.
            if (r == 1) sfx(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.6f);
            else if (r > 1 || newBest) sfx(SoundEvents.PLAYER_LEVELUP, 1.2f, 0.4f);
        }
    }

    /** Where the local high-score line stands mid-game: best known or current score. */
    private int hiScore() {
        // Example: a table top of 5000, best 3000 and current score 6000 give 6000, so the HI
        // figure climbs with the player once they pass the record.
        int hi = table.isEmpty() ? 0 : table.get(0).score();
        return Math.max(Math.max(hi, best), game.score);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (bannerTicks > 0) bannerTicks--;
        button.setMessage(Component.translatable(!game.playing() ? "gui.slots.arcade.start"
                : paused ? "gui.slots.arcade.resume" : "gui.slots.arcade.pause"));
    }

    private boolean isLeft(int key, int scan) {
        return key == InputConstants.KEY_LEFT || key == InputConstants.KEY_A
                || minecraft.options.keyLeft.matches(key, scan);
    }

    private boolean isRight(int key, int scan) {
        return key == InputConstants.KEY_RIGHT || key == InputConstants.KEY_D
                || minecraft.options.keyRight.matches(key, scan);
    }

    private boolean isFire(int key, int scan) {
        return key == InputConstants.KEY_SPACE || key == InputConstants.KEY_UP
                || key == InputConstants.KEY_W || minecraft.options.keyJump.matches(key, scan);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape always reaches the default handling, so the screen can be closed mid-game;
        // onClose then reports the unfinished score.
        if (key == InputConstants.KEY_ESCAPE) return super.keyPressed(key, scan, mods);
        if (isLeft(key, scan)) {
            left = true;
            return true;
        }
        if (isRight(key, scan)) {
            right = true;
            return true;
        }
        // Enter only starts or resumes, because fire is set from isFire alone, so Enter never
        // throws while playing.
        if (isFire(key, scan) || key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER) {
            if (!game.playing()) {
                // right after game over, wait a moment so a held key doesn't restart at once
                if (game.phase != InvadersGame.Phase.OVER || game.phaseTicks > 60) startGame();
            } else if (paused) {
                paused = false;
            } else {
                // Fire stays set until keyReleased clears it, so holding the key keeps fire true
                // on every step.
                fire = isFire(key, scan);
            }
            return true;
        }
        if (key == InputConstants.KEY_P) {
            if (game.playing()) paused = !paused;
            return true;
        }
        // while playing, swallow the inventory key so it doesn't close the screen
        if (game.playing() && minecraft.options.keyInventory.matches(key, scan)) return true;
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        if (isLeft(key, scan)) left = false;
        if (isRight(key, scan)) right = false;
        if (isFire(key, scan)) fire = false;
        return super.keyReleased(key, scan, mods);
    }

    @Override
    public void onClose() {
        // report the running score of an unfinished game
        if (game.playing()) SlotsNet.sendToServer(2, game.score);
        super.onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        long now = Util.getNanos();
        // Real seconds since the last frame, taken from the nanosecond clock.
        double dt = lastNanos == 0 ? 0 : (now - lastNanos) / 1e9;
        lastNanos = now;
        boolean active = minecraft.isWindowActive();
        // Acts only when focus is lost, not every frame it stays lost; held flags are cleared
        // because release events may never arrive while unfocused.
        if (wasActive && !active && game.playing()) { // losing window focus pauses the game
            paused = true;
            left = right = fire = false;
        }
        wasActive = active;
        if (!paused) {
            // The 0.25 s cap limits catch-up to 15 steps; after a one-second stall the game
            // advances 15 steps, not 60.
            acc = Math.min(acc + dt, 0.25);
            // Example: a 0.04 s frame runs two steps and carries about 0.0067 s into the next
            // frame.
            while (acc >= STEP) {
                acc -= STEP;
                game.step(left, right, fire);
                afterStep();
            }
        }
        super.render(g, mouseX, mouseY, delta);
    }

    /** Turn the step's event bits into sound and network traffic, and report score progress
     *  every 30 steps while playing. */
    private void afterStep() {
        // Event bits are read and cleared after every step, so each bit is handled once, for the
        // step that raised it.
        int ev = game.events;
        game.events = 0;
        if (ev != 0) {
            if ((ev & 4) != 0) // march
                sfx(SoundEvents.NOTE_BLOCK_BASS.value(), MARCH[game.marchNote], 0.55f);
            if ((ev & 1) != 0) sfx(SoundEvents.SNOWBALL_THROW, 1.3f, 0.35f); // throw
            if ((ev & 2) != 0) sfx(SoundEvents.GENERIC_EXPLODE.value(), 2.0f, 0.12f); // kill
            if ((ev & 0x200) != 0) sfx(SoundEvents.STONE_HIT, 1.4f, 0.25f); // bunker hit
            if ((ev & 0x400) != 0) sfx(SoundEvents.SKELETON_SHOOT, 1.5f, 0.12f);
            if ((ev & 0x800) != 0) sfx(SoundEvents.BLAZE_SHOOT, 1.4f, 0.1f);
            if ((ev & 0x10) != 0) sfx(SoundEvents.PHANTOM_FLAP, 1.3f, 0.3f);
            if ((ev & 0x20) != 0) sfx(SoundEvents.PHANTOM_DEATH, 1.4f, 0.4f);
            if ((ev & 8) != 0) { // player hit
                sfx(SoundEvents.SNOW_GOLEM_DEATH, 1.0f, 0.6f);
                sfx(SoundEvents.GENERIC_EXPLODE.value(), 1.2f, 0.25f);
            }
            if ((ev & 0x40) != 0) sfx(SoundEvents.PLAYER_LEVELUP, 1.6f, 0.45f);
            if ((ev & 0x80) != 0) sfx(SoundEvents.NOTE_BLOCK_BIT.value(), 1.5f, 0.6f);
            if ((ev & 0x1000) != 0) { // new wave
                bannerTicks = 110;
                SlotsNet.sendToServer(3, game.wave);
            }
            if ((ev & 0x100) != 0) { // game over
                sfx(SoundEvents.NOTE_BLOCK_DIDGERIDOO.value(), 0.6f, 0.6f);
                // Message 2 carries the final score; sentScore is updated so the progress report
                // below won't send the same value again.
                SlotsNet.sendToServer(2, game.score);
                sentScore = game.score;
            }
        }
        // Every 30 steps, half a second of game time, message 1 reports the score, but only when
        // it has changed since the last send.
        if (game.playing() && ++progressTicks >= 30) {
            progressTicks = 0;
            if (game.score != sentScore) {
                sentScore = game.score;
                SlotsNet.sendToServer(1, game.score);
            }
        }
    }

    /**
     * Plays a non-positional UI sound.
     */
    private static void sfx(SoundEvent e, float pitch, float volume) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(e, pitch, volume));
    }

    @Override
    protected void renderBg(GuiGraphics g, float delta, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        // Cabinet: shell, bezel, CRT.
        Draw.card(g, x, y, x + W, y + H, 6, 0xFF5A3A0E, 0xFF2A1A12, 0xFF160E0A);
        // A faint hex pattern over the shell; the low alpha byte keeps it subtle.
        Draw.hexGrid(g, x + 4, y + 4, x + W - 4, y + H - 4, 7.0f, 0x0EFFC94A);
        // Bezel four pixels wider than the 168×192 playfield on each side.
        Draw.card(g, x + FX - 4, y + FY - 4, x + FX + 168 + 4, y + FY + 192 + 4, 4,
                0xFF6B5432, 0xFF120C0A, 0xFF0C0806);
        Draw.card(g, x + PX1, y + PY1, x + PX2, y + PY2, 4, 0xFF6B5432, 0xFF1C130E, 0xFF120C0A);

        // ---- playfield ----
        int ox = x + FX, oy = y + FY;
        g.fillGradient(ox, oy, ox + 168, oy + 192, 0xFF0B1020, 0xFF04060C);
        // Scissor clips the title, field, HUD and overlays to the playfield until disableScissor
        // below.
        g.enableScissor(ox, oy, ox + 168, oy + 192);
        if (game.phase == InvadersGame.Phase.TITLE) drawTitle(g, ox, oy);
        else drawField(g, ox, oy);
        drawHud(g, ox, oy);
        if (paused) {
            overlay(g, ox, oy, 80, 112);
            big(g, "PAUSED", ox + 84, oy + 86, 2.0f, GOLD);
            ctext(g, "PRESS P TO PLAY ON", ox + 84, oy + 102, DIM);
        }
        // Darkens every second row for a scanline look; it is drawn last so it covers the HUD and
        // pause overlay as well.
        for (int yy = 0; yy < 192; yy += 2) g.fill(ox, oy + yy, ox + 168, oy + yy + 1, 0x18000000);
        g.disableScissor();
    }

    private void drawHud(GuiGraphics g, int ox, int oy) {
        g.drawString(font, "SCORE", ox + 4, oy + 3, DIM, false);
        // Scores are zero-padded to six digits, so 1234 shows as 001234; the number sits just
        // after the SCORE label.
        g.drawString(font, String.format("%06d", game.score), ox + 4 + font.width("SCORE "), oy + 3, WHITE, false);
        String hi = String.format("%06d", hiScore());
        // HI figure is right-aligned to 4 pixels inside the playfield edge, with its label placed
        // to its left.
        int hx = ox + 168 - 4 - font.width(hi);
        g.drawString(font, hi, hx, oy + 3, GOLD, false);
        g.drawString(font, "HI", hx - font.width("HI "), oy + 3, DIM, false);
        if (game.phase == InvadersGame.Phase.TITLE) return;
        g.fill(ox, oy + 180, ox + 168, oy + 180 + 1, 0xFF3B8A30);
        // One life is held back for the golem on the field except while DYING, when all lives
        // count as spare; icons stop at 5, spaced 9 pixels apart.
        int spare = Math.max(0, game.lives - (game.phase == InvadersGame.Phase.DYING ? 0 : 1));
        g.drawString(font, String.valueOf(game.lives), ox + 4, oy + 180 + 3, WHITE, false);
        for (int i = 0; i < Math.min(spare, 5); i++)
            sprite(g, Sprites.HEAD, ox + 13 + i * 9, oy + 180 + 3);
        String wave = "WAVE " + game.wave;
        g.drawString(font, wave, ox + 168 - 4 - font.width(wave), oy + 180 + 3, DIM, false);
    }

    private void drawTitle(GuiGraphics g, int ox, int oy) {
        int cx = ox + 84;
        big(g, "CREEPER", cx, oy + 22, 2.0f, CREEPER);
        big(g, "INVADERS", cx, oy + 42, 2.0f, WHITE);
        ctext(g, "*SCORE ADVANCE TABLE*", cx, oy + 68, DIM);
        int t = game.ticks;
        // Sprite frames alternate every 10 ticks for the phantom and every 30 for the rows below,
        // using bit 0 of ticks/step.
        sprite(g, Sprites.PHANTOM[(t / 10) & 1], ox + 38, oy + 84);
        g.drawString(font, "= ? MYSTERY", ox + 62, oy + 84, WHITE, false);
        sprite(g, Sprites.BLAZE[(t / 30) & 1], ox + 42, oy + 99);
        g.drawString(font, "= 30 POINTS", ox + 62, oy + 100, WHITE, false);
        sprite(g, Sprites.SKELETON[(t / 30) & 1], ox + 42, oy + 114);
        g.drawString(font, "= 20 POINTS", ox + 62, oy + 115, WHITE, false);
        sprite(g, Sprites.CREEPER[(t / 30) & 1], ox + 42, oy + 129);
        g.drawString(font, "= 10 POINTS", ox + 62, oy + 130, WHITE, false);
        // The prompt shows for 30 ticks and hides for 30.
        if ((t / 30) % 2 == 0) ctext(g, "PRESS SPACE TO PLAY", cx, oy + 154, GOLD);
        ctext(g, "\u2190 \u2192 MOVE    SPACE THROW", cx, oy + 172, DIM);
    }

    private void drawField(GuiGraphics g, int ox, int oy) {
        InvadersGame gm = game;
        // Mystery ship.
        if (gm.phantomOn)
            sprite(g, Sprites.PHANTOM[(gm.ticks / 8) & 1], ox + gm.phantomX, oy + 16);
        // Creeper army.
        for (int r = 0; r < 5; r++)
            for (int c = 0; c < 11; c++)
                if (gm.alive[r][c])
                    sprite(g, Sprites.invader(r)[gm.frame], ox + gm.invaderX(c), oy + gm.invaderY(r));
        // Bunkers, drawn as runs of same-coloured cobble pixels.
        for (int b = 0; b < 4; b++) {
            // Bunkers are 22×16 pixel grids placed at fixed x offsets with their top at y 140.
            int bx = ox + InvadersGame.BUNKER_X[b], by = oy + 140;
            for (int yy = 0; yy < 16; yy++) {
                // xx advances inside the inner while, so the for header has no increment; each run
                // of neighbouring pixels that are present and share one cobble colour becomes a
                // single fill.
                for (int xx = 0; xx < 22; ) {
                    if (!gm.bunkers[b][yy][xx]) { xx++; continue; }
                    int col = Sprites.cobble(xx, yy), start = xx;
                    while (xx < 22 && gm.bunkers[b][yy][xx]
                            && Sprites.cobble(xx, yy) == col) xx++;
                    g.fill(bx + start, by + yy, bx + xx, by + yy + 1, col);
                }
            }
        }
        // Player / death animation.
        if (gm.phase == InvadersGame.Phase.DYING) {
            // The hit animation flickers every 6 ticks for 70 ticks, then the golem is hidden for
            // the rest of DYING.
            if (gm.phaseTicks < 70)
                sprite(g, Sprites.GOLEM_HIT[(gm.phaseTicks / 6) & 1], ox + gm.px - 5, oy + 166 + 2);
        } else if (gm.phase != InvadersGame.Phase.OVER) {
            sprite(g, Sprites.GOLEM, ox + gm.px - 5, oy + 166);
        }
        // Bolts.
        if (gm.shot != null) sprite(g, Sprites.SNOWBALL, ox + gm.shot.x, oy + gm.shot.y);
        for (InvadersGame.Shot s : gm.enemyShots) {
            // Shot kind 2 is drawn as an arrow, 3 as a fireball, and every other kind as a spark.
            Sprites.Sprite sp = switch (s.kind) {
                case 2 -> Sprites.ARROW;
                case 3 -> Sprites.FIREBALL[(s.age / 3) & 1];
                default -> Sprites.SPARK[(s.age / 5) & 1];
            };
            sprite(g, sp, ox + s.x, oy + s.y);
        }
        // Pops (explosions, sparks, floating score text).
        for (InvadersGame.Pop p : gm.pops) {
            if (p.text != null) {
                // Score text floats up one pixel per 6 ages; at age 30 it is 5 pixels above its
                // start.
                ctext(g, p.text, Math.round(ox + p.x + 4), Math.round(oy + p.y - p.age / 6f), GOLD);
            } else if (p.kind == 0) {
                sprite(g, Sprites.BURST[(p.age / 7) & 1], ox + p.x, oy + p.y);
            } else {
                int px = Math.round(ox + p.x + 3), py = Math.round(oy + p.y + 2);
                // Non-burst, non-text pops draw a 5-pixel cross, yellow for the first 7 ages and
                // orange after.
                int col = p.age < 7 ? 0xFFFFD84A : 0xFFF08A1C;
                g.fill(px - 2, py, px + 3, py + 1, col);
                g.fill(px, py - 2, px + 1, py + 3, col);
            }
        }
        // Banners.
        int cx = ox + 84;
        // The CLEARED banner takes the place of the wave banner.
        if (gm.phase == InvadersGame.Phase.CLEARED) {
            overlay(g, ox, oy, 84, 122);
            big(g, "WAVE " + gm.wave + " CLEAR", cx, oy + 90, 1.5f, GREEN);
            ctext(g, "BONUS +" + gm.lastBonus, cx, oy + 108, GOLD);
        } else if (bannerTicks > 0 && gm.phase == InvadersGame.Phase.PLAYING
                && (bannerTicks / 10) % 2 == 0) {
            ctext(g, "WAVE " + gm.wave + "  -  GET READY", cx, oy + 112, WHITE);
        }
        if (gm.phase == InvadersGame.Phase.OVER) {
            overlay(g, ox, oy, 66, 140);
            big(g, "GAME OVER", cx, oy + 74, 2.0f, RED);
            ctext(g, "SCORE " + String.format("%,d", gm.score) + "   WAVE " + gm.wave, cx, oy + 96, WHITE);
            String line = null;
            int col = GREEN;
            // Until the server replies only SAVING SCORE... shows; a reply with rank 0 shows no
            // rank line at all.
            if (!gotReply) {
                line = "SAVING SCORE...";
                col = DIM;
            } else if (rank == 1) {
                line = machine ? "NEW HIGH SCORE!" : "NEW PERSONAL BEST!";
                col = Util.getMillis() / 250 % 2 == 0 ? GOLD : WHITE;
            } else if (rank > 1) {
                line = machine ? "TOP TEN!  #" + rank : "YOUR TOP TEN  #" + rank;
            }
            if (line != null) ctext(g, line, cx, oy + 108, col);
            // A personal best outside the machine's top spot gets a second line, since the rank
            // line alone would hide it.
            if (gotReply && machine && newBest && rank != 1)
                ctext(g, "NEW PERSONAL BEST!", cx, oy + 118, GOLD);
            // Matches the 60-tick wait in keyPressed, so the prompt appears only once a key press
            // can restart.
            if (gm.phaseTicks > 60 && (gm.phaseTicks / 30) % 2 == 0)
                ctext(g, "PRESS SPACE TO PLAY AGAIN", cx, oy + 128, DIM);
        }
    }

    private void overlay(GuiGraphics g, int ox, int oy, int y0, int y1) {
        // Translucent box inset 8 pixels from the playfield sides, edged with one-pixel green
        // lines at top and bottom.
        g.fill(ox + 8, oy + y0, ox + 168 - 8, oy + y1, 0xD0050810);
        g.fill(ox + 8, oy + y0, ox + 168 - 8, oy + y0 + 1, 0xFF3B8A30);
        g.fill(ox + 8, oy + y1 - 1, ox + 168 - 8, oy + y1, 0xFF3B8A30);
    }

    private static void sprite(GuiGraphics g, Sprites.Sprite s, float x, float y) {
        // The position is rounded once, so every run of the sprite moves by the same whole pixel.
        int ix = Math.round(x), iy = Math.round(y);
        for (Sprites.Run r : s.runs())
            g.fill(ix + r.x(), iy + r.y(), ix + r.x() + r.len(), iy + r.y() + 1, r.argb());
    }

    private void ctext(GuiGraphics g, String s, int cx, int y, int color) {
        g.drawString(font, s, cx - font.width(s) / 2, y, color, false);
    }

    /**
     * Centred at -width/2 after scaling, so the text stays centred on cx at any scale.
     */
    private void big(GuiGraphics g, String s, int cx, int y, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(cx, y, 0);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, s, -font.width(s) / 2, 0, color, true);
        g.pose().popPose();
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        String title = this.title.getString();
        // Label coordinates are relative to leftPos and topPos, unlike renderBg, which adds them
        // itself.
        g.drawString(font, title, imageWidth / 2 - font.width(title) / 2, 7, GOLD, true);
        int cx = (PX1 + PX2) / 2;
        Component head = Component.translatable(machine ? "gui.slots.arcade.high_scores"
                : "gui.slots.arcade.your_top");
        g.drawString(font, head, cx - font.width(head) / 2, 23, GOLD, true);
        g.fill(PX1 + 6, 33, PX2 - 6, 34, 0x40FFFFFF);
        boolean blink = Util.getMillis() / 250 % 2 == 0;
        // Ten rows are always drawn 10 pixels apart; rows past the table size show a dash
        // placeholder.
        for (int i = 0; i < 10; i++) {
            int ry = 37 + i * 10;
            String num = (i + 1) + ".";
            // Rank numbers end at x 208, and names start at 211.
            g.drawString(font, num, 208 - font.width(num), ry, DIM, false);
            if (i < table.size()) {
                HighScores.Entry e = table.get(i);
                String sc = String.format("%,d", e.score());
                int scx = PX2 - 6 - font.width(sc);
                // Names are cut to fit with 3 pixels to spare before the right-aligned score.
                String name = font.plainSubstrByWidth(e.name(), scx - 211 - 3);
                // The player's own row blinks gold and white every 250 ms, and only on the
                // game-over screen after a reply.
                boolean mine = gotReply && i + 1 == rank && game.phase == InvadersGame.Phase.OVER;
                int col = mine ? (blink ? GOLD : WHITE) : WHITE;
                g.drawString(font, name, 211, ry, col, false);
                // The top row's score is always gold; otherwise the player's row blinks and the
                // rest are green.
                g.drawString(font, sc, scx, ry, i == 0 ? GOLD : (mine ? col : GREEN), false);
            } else {
                g.drawString(font, "- - -", 211, ry, 0xFF555A66, false);
            }
        }
        g.fill(PX1 + 6, 139, PX2 - 6, 140, 0x40FFFFFF);
        Component bestLabel = Component.translatable("gui.slots.arcade.your_best");
        g.drawString(font, bestLabel, 196, 143, DIM, false);
        // A best of zero shows as a dash.
        String b = best > 0 ? String.format("%,d", best) : "-";
        g.drawString(font, b, PX2 - 6 - font.width(b), 143, WHITE, false);
        g.fill(PX1 + 6, 155, PX2 - 6, 156, 0x40FFFFFF);
        g.drawString(font, Component.translatable("gui.slots.arcade.keys_move"), 196, 160, DIM, false);
        g.drawString(font, Component.translatable("gui.slots.arcade.keys_fire"), 196, 170, DIM, false);
        g.drawString(font, Component.translatable("gui.slots.arcade.keys_pause"), 196, 180, DIM, false);
        g.drawString(font, Component.translatable("gui.slots.arcade.no_bets"), 196, 190, 0xFF6F8A6A, false);
    }
}
