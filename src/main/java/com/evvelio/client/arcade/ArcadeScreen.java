/*
 * Runs one arcade game inside a Minecraft screen and records the player's input for every game
 * tick. Each client tick, tick() takes the current input bitmask built by keyPressed/keyReleased,
 * appends it to a trace and advances the engine with it. Once the game ends, or the player leaves
 * or restarts, submit() passes that trace to onFinish exactly once. Outside code then calls
 * verifiedResult and setLeaderboard to show the checked score and rankings. render draws the
 * engine's fixed 320x180 board scaled to fit, with a side panel for best score and leaderboard.
 */
package com.evvelio.client.arcade;

import com.evvelio.arcade.engine.ArcadeEngine;
import com.evvelio.client.ui.Draw;
import com.evvelio.client.ui.StyledButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

public final class ArcadeScreen extends Screen {
    /**
     * Owns the game state; it advances only through step() calls made in tick(), so its state
     * always matches the inputs recorded in trace.
     */
    private final ArcadeEngine engine;
    private final Consumer<int[]> onFinish;
    private final Runnable onExit;
    private final Runnable onRestart;
    /**
     * One input mask per engine step, in step order, so entry i is the input used on step i; this
     * list is what onFinish receives.
     */
    private final List<Integer> trace = new ArrayList<>();
    /**
     * Holds at most 10 lines, because setLeaderboard truncates its input.
     */
    private List<String> leaderboard = List.of();
    private final int personalBest;
    /**
     * Bitwise OR of the game keys currently held; it is cleared whenever play pauses, resumes or
     * ends, so stale keys never reach a step.
     */
    private int mask;
    /**
     * -1 means the outside result has not arrived yet; render and the BEST line fall back to local
     * values until it does.
     */
    private int verifiedScore = -1;
    private int verifiedBest = -1;
    private boolean started;
    private boolean paused;
    private boolean submitted;
    private boolean leaving;
    private boolean windowActive = true;
    private int frameX;
    private int frameY;
    private int frameW;
    private int frameH;
    private int panelX;
    private int panelY;
    private int panelW;
    private int leaderboardOffset;
    private Button pauseButton;
    private Button restartButton;
    private Button exitButton;
    private float boardScale = 1f;
    private int boardX;
    private int boardY;
    private int boardW;
    private int boardH;

    /**
     * Uses the same callback for exit and restart.
     */
    public ArcadeScreen(String gameId, long seed, int best, Consumer<int[]> onFinish, Runnable onExit) {
        this(gameId, seed, best, onFinish, onExit, onExit);
    }

    public ArcadeScreen(String gameId, long seed, int best, Consumer<int[]> onFinish, Runnable onExit, Runnable onRestart) {
        // The title is looked up as a translation key built from the game id.
        super(Component.translatable("arcade.slots." + gameId + ".name"));
        this.engine = ArcadeEngine.create(gameId, seed);
        this.personalBest = best;
        this.onFinish = onFinish;
        this.onExit = onExit;
        this.onRestart = onRestart;
    }

    @Override
    protected void init() {
        // Worked example for a 854x480 window: frame 600x316, panel 136 wide, availableW 426,
        // scale min(426/320, 238/180) ≈ 1.322, board 423x238. The constants 12, 37 and 78 reserve
        // margins for the title, the score row and the controls text.
        frameW = Math.min(width - 24, 600);
        frameH = Math.min(height - 24, 316);
        frameX = (width - frameW) / 2;
        frameY = (height - frameH) / 2;
        panelW = Math.max(88, Math.min(136, frameW / 4));
        int availableW = frameW - panelW - 38;
        boardScale = Math.min(availableW / 320f, (frameH - 78) / 180f);
        boardW = Math.round(320f * boardScale);
        boardH = Math.round(180f * boardScale);
        boardX = frameX + 12 + (availableW - boardW) / 2;
        boardY = frameY + 37 + (frameH - 78 - boardH) / 2;
        panelX = frameX + frameW - panelW - 10;
        panelY = frameY + 25;
        int buttonY = frameY + frameH - 74;
        pauseButton = addRenderableWidget(StyledButton.gold(panelX + 6, buttonY, panelW - 12, 18,
                Component.literal("Play"), b -> togglePause()));
        restartButton = addRenderableWidget(StyledButton.chip(panelX + 6, buttonY + 23, panelW - 12, 18,
                Component.literal("New run"), 0xFFFFD166, b -> restart()));
        exitButton = addRenderableWidget(StyledButton.chip(panelX + 6, buttonY + 46, panelW - 12, 18,
                Component.literal("Save & leave"), 0xFFD6E4DC, b -> leave()));
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void tick() {
        boolean active = minecraft.isWindowActive();
        // Only a change from focused to unfocused pauses the game, so getting focus back does not
        // resume it by itself.
        if (started && windowActive && !active) { paused = true; mask = 0; }
        windowActive = active;
        if (started && !paused && !engine.gameOver()) {
            // Once MAX_TICKS inputs are recorded, neither recording nor stepping continues, which
            // keeps trace and engine in lockstep.
            if (trace.size() < ArcadeEngine.MAX_TICKS) {
                trace.add(mask);
                engine.step(mask);
            }
            // Checked right after the step, so the run is submitted on the same tick the game
            // ends.
            if (engine.gameOver()) submit();
        }
        if (pauseButton != null) {
            pauseButton.setMessage(Component.literal(!started ? "Play" : paused ? "Resume" : "Pause"));
            // Disabling all buttons while leaving stops a second click from running the exit or
            // restart callback twice.
            pauseButton.active = !engine.gameOver() && !leaving;
            restartButton.active = exitButton.active = !leaving;
        }
    }

    private void togglePause() {
        // A finished game cannot be restarted or unpaused here; only the New run button starts
        // over.
        if (engine.gameOver()) return;
        if (!started) {
            started = true;
            paused = false;
        } else paused = !paused;
        // Keys held before the pause are dropped. keyPressed does not set bits while paused, so a
        // key held through the pause counts only after it is pressed again.
        mask = 0;
    }

    private void submit() {
        // The flag makes game over, leave, restart and removed() safe to combine: only the first
        // call with a non-empty trace sends anything, and an untouched run sends nothing.
        if (submitted || trace.isEmpty()) return;
        submitted = true;
        int[] record = new int[trace.size()];
        for (int i = 0; i < record.length; i++) record[i] = trace.get(i);
        onFinish.accept(record);
    }

    private void restart() {
        // restart and leave share the leaving flag, so whichever runs first blocks the other. The
        // trace is submitted before the callback runs, so partial runs are still reported.
        if (leaving) return;
        leaving = true;
        mask = 0;
        submit();
        onRestart.run();
    }

    private void leave() {
        if (leaving) return;
        leaving = true;
        mask = 0;
        submit();
        onExit.run();
    }

    /**
     * Called by outside code after the run is submitted; from then on render shows these values
     * instead of the local score.
     */
    public void verifiedResult(int score, int best) {
        verifiedScore = score;
        verifiedBest = best;
    }

    public void setLeaderboard(String text) {
        leaderboard = text == null || text.isBlank() ? List.of() : text.lines().limit(10).toList();
    }

    public ArcadeEngine engine() { return engine; }
    /**
     * Returns a fresh copy of the inputs recorded so far, independent of the submitted flag.
     */
    public int[] recordedInputs() { return trace.stream().mapToInt(Integer::intValue).toArray(); }

    @Override
    public void onClose() {
        // Escape closes the screen only before the first start or after game over; mid-run it
        // toggles pause instead.
        if (engine.gameOver() || !started) leave();
        else togglePause();
    }

    @Override
    public void removed() {
        // Runs whenever the screen is replaced, including when the exit callback closes it. It
        // ensures a run abandoned any other way is still submitted.
        mask = 0;
        submit();
        super.removed();
    }

    // Input bits: 1 left, 2 right, 4 up, 8 down, 16 action, 32 alternate.
    private static int inputFor(int key) {
        // Returns 0 for unmapped keys, which callers treat as a non-game key and pass on to
        // Screen.
        return switch (key) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_A -> ArcadeEngine.LEFT;
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_D -> ArcadeEngine.RIGHT;
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_W -> ArcadeEngine.UP;
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_S -> ArcadeEngine.DOWN;
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_ENTER -> ArcadeEngine.ACTION;
            case GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT,
                 GLFW.GLFW_KEY_Z, GLFW.GLFW_KEY_X -> ArcadeEngine.ALT;
            default -> 0;
        };
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // Order matters: Escape and P are handled before game input, and Space/Enter start or
        // resume the game before they can become the ACTION bit.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        if (key == GLFW.GLFW_KEY_P) { togglePause(); return true; }
        // Sets started directly without clearing mask, and the key that started the game is not
        // recorded as input.
        if (!started && (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER)) { started = true; return true; }
        if (paused && (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER)) { togglePause(); return true; }
        int bit = inputFor(key);
        if (bit != 0) {
            // A game key is consumed even when ignored, so it never triggers the screen's default
            // key handling.
            if (!paused && !engine.gameOver()) mask |= bit;
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean keyReleased(int key, int scan, int modifiers) {
        int bit = inputFor(key);
        // Released bits are cleared in every state, so a key released during a pause does not stay
        // stuck.
        if (bit != 0) { mask &= ~bit; return true; }
        return super.keyReleased(key, scan, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xB0080C11);
        Draw.card(g, frameX, frameY, frameX + frameW, frameY + frameH, 6, 0xFF5A3A0E, 0xFF2A1A12, 0xFF160E0A);
        Draw.hexGrid(g, frameX + 4, frameY + 4, frameX + frameW - 4, frameY + frameH - 4, 7f, 0x0DFFE2B0);
        Draw.card(g, boardX - 4, boardY - 4, boardX + boardW + 4, boardY + boardH + 4, 4, 0xFF6B5432, 0xFF120C0A, 0xFF0C0806);
        Draw.card(g, panelX, panelY, panelX + panelW, frameY + frameH - 8, 4, 0xFF6B5432, 0xFF1C130E, 0xFF120C0A);
        g.drawCenteredString(font, title, boardX + boardW / 2, frameY + 9, 0xFFFFD166);
        String scoreText = "SCORE " + engine.score();
        g.drawString(font, scoreText, boardX, boardY - 13, 0xFFD8E5DE, false);
        String life = "LIVES " + Math.max(0, engine.lives());
        g.drawString(font, life, boardX + boardW - font.width(life), boardY - 13, 0xFF9BDD78, false);
        // The scissor plus translate and scale let the engine draw in its own 320x180 coordinates,
        // clipped to the board rectangle.
        g.enableScissor(boardX, boardY, boardX + boardW, boardY + boardH);
        g.pose().pushPose();
        g.pose().translate(boardX, boardY, 0);
        g.pose().scale(boardScale, boardScale, 1f);
        engine.render(new ArcadeEngine.Canvas() {
            @Override public void fill(int x1, int y1, int x2, int y2, int color) {
                g.fill(x1, y1, x2, y2, color);
            }
            @Override public void line(int x1, int y1, int x2, int y2, int color) {
                // Bresenham line stepping that plots one 1x1 fill per point. The 700-iteration cap
                // stops the loop even for endpoints far outside the board.
                int dx = Math.abs(x2 - x1);
                int dy = Math.abs(y2 - y1);
                int sx = x1 < x2 ? 1 : -1;
                int sy = y1 < y2 ? 1 : -1;
                int error = dx - dy;
                for (int n = 0; n < 700; n++) {
                    g.fill(x1, y1, x1 + 1, y1 + 1, color);
                    if (x1 == x2 && y1 == y2) break;
                    int e = error * 2;
                    if (e > -dy) { error -= dy; x1 += sx; }
                    if (e < dx) { error += dx; y1 += sy; }
                }
            }
            @Override public void text(String text, int x, int y, int color) {
                g.pose().pushPose();
                g.pose().translate(x, y, 0);
                // Canvas text is drawn at 70% of font size on top of the board scale.
                g.pose().scale(0.7f, 0.7f, 1f);
                g.drawString(font, text, 0, 0, color, false);
                g.pose().popPose();
            }
        }, partialTick);
        g.pose().popPose();
        g.disableScissor();
        // Draws faint one-pixel scanlines every 3 pixels over the board.
        for (int yy = boardY; yy < boardY + boardH; yy += 3) g.fill(boardX, yy, boardX + boardW, yy + 1, 0x10000000);
        int center = boardX + boardW / 2;
        if (!started || paused || engine.gameOver()) {
            g.fill(boardX, boardY, boardX + boardW, boardY + boardH, 0xD0101728);
            String heading = engine.gameOver() ? "RUN COMPLETE" : paused ? "PAUSED" : "READY?";
            // Centres an overlay block about 155 pixels tall, keeping it at least 10 pixels below
            // the top on short boards.
            int yy = boardY + Math.max(10, (boardH - 155) / 2);
            g.drawCenteredString(font, heading, center, yy, 0xFFFFD166);
            yy += 21;
            if (engine.gameOver()) {
                // Shows the local score until verifiedResult replaces the -1 sentinel.
                g.drawCenteredString(font, "Score " + (verifiedScore < 0 ? engine.score() : verifiedScore), center, yy, 0xFFE9F1ED);
                yy += 15;
                g.drawCenteredString(font, verifiedScore < 0 ? "Saving your run..." : "High score saved", center, yy, 0xFF9BDD78);
                yy += 20;
            } else {
                List<FormattedCharSequence> lines = font.split(Component.literal(engine.hint()), Math.max(100, boardW - 28));
                for (FormattedCharSequence line : lines) {
                    g.drawCenteredString(font, line, center, yy, 0xFFE9F1ED);
                    yy += 11;
                }
                g.drawCenteredString(font, !started ? "Space or Play to start" : "Space or P to resume",
                        center, yy + 6, 0xFF9BDD78);
                yy += 27;
            }
        }
        g.drawCenteredString(font, "BEST " + Math.max(personalBest, verifiedBest), panelX + panelW / 2,
                panelY + 9, 0xFFFFD166);
        g.drawCenteredString(font, "WORLD TOP", panelX + panelW / 2, panelY + 25, 0xFF9DB7A4);
        // Fits 12-pixel rows between the list top and the buttons. For the 316-tall frame above:
        // (82+316-84-148)/12 = 13 rows. mouseScrolled repeats this formula, and the two must stay
        // equal.
        int rows = Math.max(1, (frameY + frameH - 84 - (panelY + 41)) / 12);
        if (leaderboard.isEmpty()) {
            g.drawCenteredString(font, "No scores yet", panelX + panelW / 2, panelY + 44, 0xFF80988B);
        } else {
            for (int i = leaderboardOffset; i < Math.min(leaderboard.size(), leaderboardOffset + rows); i++) {
                String line = (i + 1) + ". " + leaderboard.get(i);
                // Each row is numbered from its absolute index and cut to the panel width; the
                // first entry is highlighted.
                g.drawString(font, font.plainSubstrByWidth(line, panelW - 12), panelX + 6, panelY + 41 + (i - leaderboardOffset) * 12,
                        i == 0 ? 0xFFFFD166 : 0xFFC1D0C6, false);
            }
        }
        if (leaderboard.size() > rows)
            g.drawCenteredString(font, "Scroll for scores", panelX + panelW / 2, frameY + frameH - 85, 0xFF80988B);
        String controls = "Arrows / WASD  ·  Space  ·  X";
        if (font.width(controls) > boardW) controls = "WASD · Space · X";
        g.drawCenteredString(font, controls, center, boardY + boardH + 10, 0xFF9EB8A6);
        // Assumes 20 ticks per second: 2530 ticks gives 2530/1200 = 2 minutes and (2530/20)%60 = 6
        // seconds, shown as 2:06.
        g.drawCenteredString(font, "P: pause   " + String.format(Locale.ROOT, "%d:%02d",
                engine.ticks() / 1200, (engine.ticks() / 20) % 60), center, boardY + boardH + 22, 0xFF748D7F);
        // Drawn last so the buttons appear above the board and overlay.
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Scrolling counts only over the leaderboard part of the panel, above the buttons.
        if (mx >= panelX && mx < panelX + panelW && my >= panelY && my < frameY + frameH - 76) {
            int rows = Math.max(1, (frameY + frameH - 84 - (panelY + 41)) / 12);
            // One notch moves one row, with scrolling up lowering the offset. The offset is
            // clamped to [0, size-rows], so it stays 0 when every entry fits.
            leaderboardOffset = Math.max(0, Math.min(Math.max(0, leaderboard.size() - rows),
                    leaderboardOffset - (int) Math.signum(sy)));
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
