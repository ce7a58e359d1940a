/*
 * Runs a Space Invaders simulation without drawing anything. Each call to step advances one tick
 * from three input flags and moves the player, its single shot, the invader grid, enemy shots, the
 * bonus phantom and the destructible bunkers. It also moves a phase machine through TITLE,
 * PLAYING, DYING, CLEARED and OVER. Callers draw from the public fields and react to the bits
 * OR'ed into events. step only ever sets those bits, so clearing them is the caller's job. start
 * must be called to leave TITLE, because step does nothing else in that phase.
 */
package com.evvelio.client.arcade;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Space Invaders style game for the Arcade Cabinet.
 */
public final class InvadersGame {
    public static final int W = 168;
    public static final int H = 192;
    public static final int COLS = 11;
    public static final int ROWS = 5;
    public static final int CELL_W = 12;
    public static final int CELL_H = 12;
    public static final int PHANTOM_Y = 16;
    public static final int BUNKER_Y = 140;
    public static final int PLAYER_Y = 166;
    public static final int GROUND_Y = 180;
    /**
     * Left edges of the four bunkers, each 22 pixels wide and 16 tall, with their top at BUNKER_Y.
     */
    public static final int[] BUNKER_X = {16, 54, 92, 130};
    /**
     * Points per invader row, indexed from the top: row 0 is worth 30 and the bottom two rows 10.
     */
    static final int[] POINTS = {30, 20, 20, 10, 10};
    static final int[] PHANTOM_POINTS = {50, 100, 150, 300};

    public enum Phase { TITLE, PLAYING, DYING, CLEARED, OVER }

    /**
     * Bit flags OR'ed into events during a tick, so several can be reported at once.
     */
    public static final int EV_SHOOT = 1;
    public static final int EV_KILL = 1 << 1;
    public static final int EV_MARCH = 1 << 2;
    public static final int EV_HIT = 1 << 3;
    public static final int EV_PHANTOM = 1 << 4;
    public static final int EV_PHANTOM_HIT = 1 << 5;
    public static final int EV_LIFE = 1 << 6;
    public static final int EV_CLEAR = 1 << 7;
    public static final int EV_OVER = 1 << 8;
    public static final int EV_BUNKER = 1 << 9;
    public static final int EV_ARROW = 1 << 10;
    public static final int EV_FIRE = 1 << 11;
    public static final int EV_WAVE = 1 << 12;

    public static final class Shot {
        public float x;
        public float y;
        public final int kind; // 0 player, 1 zig, 2 plunger, 3 roller
        public int age;

        Shot(float x, float y, int kind) {
            this.x = x;
            this.y = y;
            this.kind = kind;
        }

        /**
         * Collision box per kind: the player shot is 2x3, plunger 1x6, zig 3x5 and roller 3x3.
         */
        public float w() {
            return kind == 0 ? 2 : kind == 2 ? 1 : 3;
        }

        public float h() {
            return kind == 0 ? 3 : kind == 2 ? 6 : kind == 3 ? 3 : 5;
        }
    }

    /**
     * Short-lived visual effect; a Pop with text set (the phantom score) lasts 60 ticks instead of
     * 14.
     */
    public static final class Pop {
        public final float x;
        public final float y;
        public final int kind; // 0 explosion, 1 shot impact
        public int age;
        public String text;

        Pop(float x, float y, int kind) {
            this.x = x;
            this.y = y;
            this.kind = kind;
        }
    }

    private final Random rng = new Random();
    public Phase phase = Phase.TITLE;
    public int score;
    public int lives;
    public int wave = 1;
    public int ticks;
    public int phaseTicks;
    public int events;
    public int marchNote;
    public int frame;
    public int lastBonus;
    /**
     * Score at which the next extra life is awarded.
     */
    private int nextLife;
    public float px = 84;
    public Shot shot;
    public final List<Shot> enemyShots = new ArrayList<>();
    public final List<Pop> pops = new ArrayList<>();

    /**
     * alive[row][col] marks live invaders, and aliveCount is kept equal to the number of true
     * entries; fx and fy are the top-left of the formation.
     */
    public final boolean[][] alive = new boolean[ROWS][COLS];
    public int aliveCount;
    public float fx;
    public float fy;
    /**
     * dir is +1 for rightward marching and -1 for leftward; stepTimer counts ticks to the next
     * march step.
     */
    private int dir = 1;
    private int stepTimer;
    private int fireTimer;

    /**
     * Per-pixel solidity of each bunker, indexed [bunker][row 0..15][column 0..21].
     */
    public final boolean[][][] bunkers = new boolean[4][16][22];

    public boolean phantomOn;
    public float phantomX;
    private int phantomDir;
    private int phantomTimer;

    /**
     * True also for the DYING and CLEARED pauses, which still count as part of a game.
     */
    public boolean playing() {
        return phase == Phase.PLAYING || phase == Phase.DYING || phase == Phase.CLEARED;
    }

    public void start() {
        score = 0;
        lives = 3;
        wave = 1;
        nextLife = 1500;
        px = 84;
        setupWave();
        // The first phantom is due after 900 to 1499 ticks.
        phantomTimer = 900 + rng.nextInt(600);
        setPhase(Phase.PLAYING);
    }

    private void setPhase(Phase p) {
        phase = p;
        phaseTicks = 0;
    }

    private void setupWave() {
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                alive[r][c] = true;
            }
        }
        aliveCount = COLS * ROWS;
        fx = 18;
        // Each wave starts 6 pixels lower, up to a cap: wave 1 gives fy 30, and wave 6 or later
        // gives 60.
        fy = 30 + Math.min(wave - 1, 5) * 6;
        dir = 1;
        frame = 0;
        stepTimer = 40;
        fireTimer = 90;
        enemyShots.clear();
        shot = null;
        phantomOn = false;
        for (int b = 0; b < 4; b++) {
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 22; x++) {
                    // Bunkers are rebuilt from the 'X' cells of the pattern at every wave.
                    bunkers[b][y][x] = Sprites.BUNKER[y].charAt(x) == 'X';
                }
            }
        }
    }

    /**
     * The +2 centres an 8-pixel-wide invader in its 12-pixel cell.
     */
    public float invaderX(int c) {
        return fx + c * CELL_W + 2;
    }

    public float invaderY(int r) {
        return fy + r * CELL_H;
    }

    /**
     * Pops age before the phase dispatch, so they fade in every phase, including TITLE and OVER.
     */
    public void step(boolean left, boolean right, boolean fire) {
        ticks++;
        phaseTicks++;
        for (var it = pops.iterator(); it.hasNext(); ) {
            Pop p = it.next();
            if (++p.age > (p.text != null ? 60 : 14)) {
                it.remove();
            }
        }
        switch (phase) {
            case PLAYING -> play(left, right, fire);
            case DYING -> {
                // Enemy shots keep falling during DYING but cannot hit; after 100 ticks the player
                // respawns at centre, or the game ends if no lives remain.
                updateEnemyShots(false);
                if (phaseTicks >= 100) {
                    if (lives > 0) {
                        px = 84;
                        setPhase(Phase.PLAYING);
                    } else {
                        setPhase(Phase.OVER);
                        events |= EV_OVER;
                    }
                }
            }
            case CLEARED -> {
                // Pause of 130 ticks before the next wave; score and lives carry over.
                if (phaseTicks >= 130) {
                    wave++;
                    setupWave();
                    events |= EV_WAVE;
                    setPhase(Phase.PLAYING);
                }
            }
            case OVER -> {
                // Returns to TITLE 1200 ticks after game over.
                if (phaseTicks > 20 * 60) {
                    setPhase(Phase.TITLE);
                }
            }
            default -> {
            }
        }
    }

    private void play(boolean left, boolean right, boolean fire) {
        // Pressing both directions cancels out; px moves 1.25 per tick and is clamped to 8..160.
        if (left != right) {
            px = Math.max(8, Math.min(W - 8, px + (left ? -1.25f : 1.25f)));
        }
        // Only one player shot can exist at a time.
        if (fire && shot == null) {
            shot = new Shot(px - 1, PLAYER_Y + 3, 0);
            events |= EV_SHOOT;
        }
        if (shot != null) {
            updateShot();
        }
        // march can kill the player by invasion and switch to DYING, which is why the phase is
        // checked again right after.
        if (--stepTimer <= 0) {
            march();
        }
        if (phase != Phase.PLAYING) {
            return;
        }
        enemyFire();
        updateEnemyShots(true);
        updatePhantom();
        // Wave bonus is 100 per wave capped at 500: wave 3 gives 300, and wave 6 or later gives
        // 500.
        if (aliveCount == 0 && phase == Phase.PLAYING) {
            lastBonus = Math.min(500, 100 * wave);
            addScore(lastBonus);
            enemyShots.clear();
            shot = null;
            phantomOn = false;
            events |= EV_CLEAR;
            setPhase(Phase.CLEARED);
        }
    }

    private void updateShot() {
        // Two 2-pixel substeps per tick move the shot 4 pixels, with a collision check at each.
        // The first hit in the order ceiling, phantom, invader, bunker, enemy shot consumes it.
        for (int sub = 0; sub < 2 && shot != null; sub++) {
            shot.y -= 2;
            float x = shot.x;
            float y = shot.y;
            if (y < 10) {
                pop(x - 3, y, 1);
                shot = null;
                return;
            }
            if (phantomOn && overlap(x, y, 2, 3, phantomX, PHANTOM_Y, 16, 6)) {
                // The phantom is worth a random entry of PHANTOM_POINTS.
                int pts = PHANTOM_POINTS[rng.nextInt(PHANTOM_POINTS.length)];
                addScore(pts);
                phantomOn = false;
                phantomTimer = 1200 + rng.nextInt(900);
                Pop p = pop(phantomX + 4, PHANTOM_Y, 0);
                p.text = String.valueOf(pts);
                events |= EV_PHANTOM_HIT;
                shot = null;
                return;
            }
            // Scans the bottom row first, and a shot kills at most one invader.
            for (int r = ROWS - 1; r >= 0; r--) {
                for (int c = 0; c < COLS; c++) {
                    if (alive[r][c] && overlap(x, y, 2, 3, invaderX(c), invaderY(r), 8, 9)) {
                        alive[r][c] = false;
                        aliveCount--;
                        addScore(POINTS[r]);
                        pop(invaderX(c) - 0.5f, invaderY(r) + 1, 0);
                        events |= EV_KILL;
                        shot = null;
                        return;
                    }
                }
            }
            if (hitBunker(x, y, 2, 3)) {
                shot = null;
                return;
            }
            for (var it = enemyShots.iterator(); it.hasNext(); ) {
                Shot e = it.next();
                // The player shot's box is widened to 4 pixels starting at x-1 for
                // shot-against-shot tests.
                if (overlap(x - 1, y, 4, 3, e.x, e.y, e.w(), e.h())) {
                    it.remove();
                    pop(e.x - 3, e.y, 1);
                    shot = null;
                    return;
                }
            }
        }
    }

    private void march() {
        // Leftmost column, rightmost column and bottom row among live invaders; rc stays -1 when
        // none are alive.
        int lc = COLS;
        int rc = -1;
        int br = -1;
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (alive[r][c]) {
                    lc = Math.min(lc, c);
                    rc = Math.max(rc, c);
                    br = Math.max(br, r);
                }
            }
        }
        // The step interval shrinks as invaders die and waves rise. 55 alive on wave 1 gives
        // 2+30-0=32 ticks; 10 alive on wave 3 gives 2+5-2=5. It never drops below 2.
        stepTimer = Math.max(2, 2 + aliveCount * 30 / 55 - Math.min(wave - 1, 6));
        if (rc < 0) {
            return;
        }
        float left = invaderX(lc);
        float right = invaderX(rc) + 8;
        // The edge test allows a 3-pixel margin plus the next 2-pixel step. At an edge the
        // formation drops 6 and reverses instead of moving sideways.
        if (dir > 0 && right + 2 > W - 3 || dir < 0 && left - 2 < 3) {
            fy += 6;
            dir = -dir;
        } else {
            fx += 2 * dir;
        }
        frame ^= 1;
        marchNote = (marchNote + 1) & 3;
        events |= EV_MARCH;
        // Every live invader erases the bunker pixels under its 8x9 box after each step.
        for (int r = 0; r < ROWS; r++) {
            for (int c = 0; c < COLS; c++) {
                if (alive[r][c]) {
                    crushBunkers(invaderX(c), invaderY(r));
                }
            }
        }
        // Reaching the player's row ends the game outright, since killPlayer(true) sets lives to
        // 0.
        if (invaderY(br) + 9 >= PLAYER_Y) {
            killPlayer(true);
        }
    }

    private void enemyFire() {
        if (--fireTimer > 0) {
            return;
        }
        // Next volley delay: wave 1 gives 44 plus 0..27 ticks, and from wave 10 the base floors at
        // 10.
        fireTimer = Math.max(10, 48 - wave * 4) + rng.nextInt(28);
        // Cap on simultaneous enemy shots: 3 on wave 1, rising to 6.
        if (enemyShots.size() >= Math.min(2 + wave, 6)) {
            return;
        }
        int col = -1;
        // 40% of volleys aim from the non-empty column whose invader centre is nearest px. The
        // rest choose uniformly among non-empty columns by reservoir sampling: the n-th candidate
        // replaces the pick with chance 1/n.
        if (rng.nextFloat() < 0.4f) {
            float best = Float.MAX_VALUE;
            for (int c = 0; c < COLS; c++) {
                float d = Math.abs(invaderX(c) + 4 - px);
                if (bottom(c) >= 0 && d < best) {
                    best = d;
                    col = c;
                }
            }
        } else {
            int n = 0;
            for (int c = 0; c < COLS; c++) {
                if (bottom(c) >= 0 && rng.nextInt(++n) == 0) {
                    col = c;
                }
            }
        }
        if (col >= 0) {
            int row = bottom(col);
            // Shot kind follows the firing row: row 0 fires rollers, rows 1-2 plungers, rows 3-4
            // zigs.
            int kind = row == 0 ? 3 : row < 3 ? 2 : 1;
            enemyShots.add(new Shot(invaderX(col) + 3, invaderY(row) + 9, kind));
            // Zig shots raise no sound event.
            events |= kind == 2 ? EV_ARROW : kind == 3 ? EV_FIRE : 0;
        }
    }

    /**
     * Returns the lowest live row in column c, or -1 if the column is empty.
     */
    private int bottom(int c) {
        for (int r = ROWS - 1; r >= 0; r--) {
            if (alive[r][c]) {
                return r;
            }
        }
        return -1;
    }

    /**
     * canHit is false during DYING, so falling shots can only erode bunkers or reach the ground.
     */
    private void updateEnemyShots(boolean canHit) {
        for (var it = enemyShots.iterator(); it.hasNext(); ) {
            Shot s = it.next();
            s.age++;
            // Plungers fall 1.9 per tick, rollers 1.1 while wobbling sideways on a sine of their
            // age, and zigs 1.3.
            s.y += s.kind == 2 ? 1.9f : s.kind == 3 ? 1.1f : 1.3f;
            if (s.kind == 3) {
                s.x += (float) Math.sin(s.age * 0.25) * 0.35f;
            }
            if (hitBunker(s.x, s.y, (int) s.w(), (int) s.h())) {
                it.remove();
                continue;
            }
            if (canHit && phase == Phase.PLAYING
                && overlap(s.x, s.y, s.w(), s.h(), px - 5, PLAYER_Y + 1, 10, 9)) {
                it.remove();
                killPlayer(false);
                // Returns at once because killPlayer has cleared the list this iterator walks.
                return;
            }
            if (s.y > GROUND_Y - 4) {
                pop(s.x - 3, GROUND_Y - 6, 1);
                it.remove();
            }
        }
    }

    private void updatePhantom() {
        if (!phantomOn) {
            // Spawns only when the timer has run out and at least 8 invaders remain. The timer
            // keeps counting below zero, so a phantom held back this way appears as soon as the
            // next wave's count allows.
            if (--phantomTimer <= 0 && aliveCount >= 8) {
                phantomOn = true;
                phantomDir = rng.nextBoolean() ? 1 : -1;
                // Enters from just off whichever side it travels away from.
                phantomX = phantomDir > 0 ? -16 : W;
            }
        } else {
            phantomX += 0.6f * phantomDir;
            if (ticks % 14 == 0) {
                events |= EV_PHANTOM;
            }
            // Once fully off screen, the next phantom is scheduled 1200 to 2099 ticks later.
            if (phantomX < -18 || phantomX > W + 2) {
                phantomOn = false;
                phantomTimer = 1200 + rng.nextInt(900);
            }
        }
    }

    /**
     * Acts only in PLAYING, so a second hit in the same tick is ignored; an invasion zeroes lives
     * whatever remains.
     */
    private void killPlayer(boolean invaded) {
        if (phase == Phase.PLAYING) {
            lives = invaded ? 0 : Math.max(0, lives - 1);
            shot = null;
            enemyShots.clear();
            events |= EV_HIT;
            setPhase(Phase.DYING);
        }
    }

    private void addScore(int pts) {
        score += pts;
        // At most one life per call, capped at 6 lives. Thresholds run 1500, 5000, 10000, 15000
        // and so on, and keep advancing even when the cap holds lives back.
        if (score >= nextLife) {
            lives = Math.min(lives + 1, 6);
            nextLife += nextLife < 5000 ? 3500 : 5000;
            events |= EV_LIFE;
        }
    }

    private Pop pop(float x, float y, int kind) {
        Pop p = new Pop(x, y, kind);
        pops.add(p);
        return p;
    }

    /**
     * A cheap bounding-box reject per bunker comes first, then a pixel scan from the floored
     * position. The first solid pixel found is eroded and ends the search.
     */
    private boolean hitBunker(float x, float y, int w, int h) {
        for (int b = 0; b < 4; b++) {
            int bx = BUNKER_X[b];
            if (x + w <= bx || x >= bx + 22 || y + h <= BUNKER_Y || y >= BUNKER_Y + 16) {
                continue;
            }
            for (int yy = (int) Math.floor(y); yy < (int) Math.floor(y) + h; yy++) {
                for (int xx = (int) Math.floor(x); xx < (int) Math.floor(x) + w; xx++) {
                    int lx = xx - bx;
                    int ly = yy - BUNKER_Y;
                    if (lx >= 0 && lx < 22 && ly >= 0 && ly < 16 && bunkers[b][ly][lx]) {
                        erode(b, lx, ly);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void erode(int b, int cx, int cy) {
        // Pixels within squared distance 2 (the 3x3 square) are always removed; those up to
        // distance 3 go with 55% chance each. All are clipped to the bunker.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                int x = cx + dx;
                int y = cy + dy;
                int d2 = dx * dx + dy * dy;
                if (x >= 0 && x < 22 && y >= 0 && y < 16
                    && (d2 <= 2 || (d2 <= 9 && rng.nextFloat() < 0.55f))) {
                    bunkers[b][y][x] = false;
                }
            }
        }
        events |= EV_BUNKER;
    }

    /**
     * Checks every pixel of all four bunkers against the invader's 8x9 box and clears those inside
     * it.
     */
    private void crushBunkers(float ix, float iy) {
        for (int b = 0; b < 4; b++) {
            int bx = BUNKER_X[b];
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 22; x++) {
                    if (bunkers[b][y][x] && bx + x >= ix && bx + x < ix + 8 && BUNKER_Y + y >= iy && BUNKER_Y + y < iy + 9) {
                        bunkers[b][y][x] = false;
                    }
                }
            }
        }
    }

    /**
     * Uses strict comparisons, so boxes that only touch at an edge do not overlap.
     */
    static boolean overlap(float ax, float ay, float aw, float ah, float bx, float by, float bw, float bh) {
        return ax < bx + bw && ax + aw > bx && ay < by + bh && ay + ah > by;
    }
}
