/*
 * Implements thirty small arcade games behind one factory. create matches a string id to a
 * concrete Game subclass and hands it the id and seed. Each game extends Game, which adds shared
 * drawing helpers to ArcadeEngine, and overrides update for one tick of logic and draw to paint
 * the current state onto a Canvas. Moving objects in most games are Body instances whose kind, hp
 * and age fields are given a different meaning by each game; setting hp or age to a sentinel marks
 * an object so the removeIf at the end of the tick drops it. Falling adds a shared cell grid for
 * the two drop-piece puzzles. Games that advance by levels rebuild their state in a wave or reset
 * method, usually called from the constructor and again when a level is cleared.
 */
package com.evvelio.arcade.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The arcade games; each class is a separate small game sharing the drawing
 * helpers in {@link Game}.
 */
final class ArcadeGames {
    /**
     * Not meant to be instantiated; the class only groups the factory and the nested games.
     */
    private ArcadeGames() {
    }

    /**
     * The seed is passed on unchanged to ArcadeEngine's constructor. Ids must match exactly,
     * including case, and any other id throws IllegalArgumentException carrying that id. A null id
     * makes the string switch itself throw NullPointerException before any case is tried.
     */
    static ArcadeEngine create(String id, long seed) {
        return switch (id) {
            case "slime_breaker" -> new Breaker(id, seed);
            case "copper_paddles" -> new Paddles(id, seed);
            case "orchard_snake" -> new Snake(id, seed);
            case "beetle_barrage" -> new Beetles(id, seed);
            case "sky_siege" -> new Siege(id, seed);
            case "void_drifter" -> new Drifter(id, seed);
            case "minecart_dash" -> new Minecart(id, seed);
            case "iceway_rally" -> new Rally(id, seed);
            case "river_hopper" -> new Hopper(id, seed);
            case "lantern_labyrinth" -> new Labyrinth(id, seed);
            case "deep_digger" -> new Digger(id, seed);
            case "gem_gardener" -> new Gardener(id, seed);
            case "barrel_ascent" -> new Barrels(id, seed);
            case "moon_lander" -> new Lander(id, seed);
            case "cave_wings" -> new Wings(id, seed);
            case "shield_command" -> new Shield(id, seed);
            case "redstone_defense" -> new Defense(id, seed);
            case "tankworks" -> new Tanks(id, seed);
            case "deepwater_patrol" -> new Submarine(id, seed);
            case "blast_cellar" -> new Bomber(id, seed);
            case "crate_keeper" -> new Crates(id, seed);
            case "block_foundry" -> new Foundry(id, seed);
            case "crystal_columns" -> new Columns(id, seed);
            case "bubble_bastion" -> new Bubbles(id, seed);
            case "prism_swap" -> new Match(id, seed);
            case "rune_pairs" -> new Pairs(id, seed);
            case "note_rails" -> new Notes(id, seed);
            case "burrow_bonk" -> new Bonk(id, seed);
            case "glow_cycles" -> new Cycles(id, seed);
            case "circuit_weaver" -> new Pipes(id, seed);
            default -> throw new IllegalArgumentException(id);
        };
    }

    /**
     * A general-purpose moving object. Its fields mean different things from game to game: kind
     * may be a row, lane, colour, ledge index or obstacle type; hp may be health, a target height,
     * a rebound count or a removal flag; age may be a lifetime, a pump count or a removal flag
     * such as 99 or 999. hp starts at 1, so a new Body passes the hp > 0 alive checks.
     */
    static final class Body {
        float x;
        float y;
        float vx;
        float vy;
        int kind;
        int hp = 1;
        int age;

        Body(float x, float y, float vx, float vy, int kind) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.kind = kind;
        }

        /**
         * Adds one tick of velocity and counts that tick in age. Games that set age to a large
         * sentinel depend on their removeIf running before the next move.
         */
        void move() {
            x += vx;
            y += vy;
            age++;
        }
    }

    /**
     * Base class for every game here. It adds drawing helpers on top of ArcadeEngine, and each
     * subclass supplies update and draw.
     */
    abstract static class Game extends ArcadeEngine {
        Game(String id, long seed) {
            super(id, seed);
        }

        /**
         * Scatters 28 single-pixel stars at fixed spots. The multipliers 67 and 37 spread the
         * index across the screen and the modulo wraps it, so the pattern is the same every frame
         * and uses no random state. For i = 1 the raw values are x = 86 and y = 48, before the
         * modulo.
         */
        void backdrop(Canvas g) {
            for (int i = 0; i < 28; i++) {
                int x = (i * 67 + 19) % WIDTH;
                int y = (i * 37 + 11) % HEIGHT;
                g.fill(x, y, x + 1, y + 1, 0xFF34415A);
            }
        }

        /**
         * Draws a 10 by 7 hull centred on x with a 4 by 4 turret above it; y sits roughly in the
         * middle of the hull.
         */
        void ship(Canvas g, float x, float y, int c) {
            box(g, x - 5, y - 3, 10, 7, c);
            box(g, x - 2, y - 7, 4, 4, c);
        }

        /**
         * Draws a figure 9 wide and 15 tall whose top-left corner is (x, y): a head, a body and
         * two feet. Gardener tests collisions against a 9 by 15 box that matches this figure.
         */
        void person(Canvas g, float x, float y, int c) {
            box(g, x + 2, y, 5, 5, c);
            box(g, x, y + 5, 9, 7, c);
            box(g, x, y + 12, 3, 3, c);
            box(g, x + 6, y + 12, 3, 3, c);
        }

        /**
         * Outlines the w by h area at (x, y) two pixels out, which leaves a one-pixel gap between
         * the area and the white frame.
         */
        void cursor(Canvas g, int x, int y, int w, int h) {
            g.line(x - 2, y - 2, x + w + 1, y - 2, WHITE);
            g.line(x - 2, y + h + 1, x + w + 1, y + h + 1, WHITE);
            g.line(x - 2, y - 2, x - 2, y + h + 1, WHITE);
            g.line(x + w + 1, y - 2, x + w + 1, y + h + 1, WHITE);
        }

        /**
         * Draws a 4-pixel bar: first the full width in DARK, then a part filled in proportion to
         * value / max, clamped to 0..1 so values outside the range draw as empty or full. With
         * value 35 of 100 and width 50, 17.5 pixels are filled.
         */
        void meter(Canvas g, int value, int max, int x, int y, int width, int color) {
            box(g, x, y, width, 4, DARK);
            box(g, x, y, width * clamp((float) value / max, 0, 1), 4, color);
        }
    }

    /**
     * Brick breaker with a wall of 60 bricks in 10 columns and 6 rows, each brick holding 1 to 3
     * hits. The ball rides on the paddle until it is launched. Clearing the wall scores 200,
     * raises the stage and rebuilds the wall.
     */
    static final class Breaker extends Game {
        /**
         * Left edge of the 50-pixel paddle; update clamps it to 0..270, so the right edge reaches
         * at most 320.
         */
        float paddle = 135;
        float x = 160;
        float y = 140;
        float vx = 2.4f;
        float vy = -2.6f;
        /**
         * False while the ball sits on the paddle waiting to be served.
         */
        boolean launched;
        /**
         * Hits left for each brick, indexed column + row * 10; 0 means the brick is gone.
         */
        final int[] bricks = new int[60];

        Breaker(String id, long s) {
            super(id, s);
            hint = "Left/Right: paddle   Space: launch";
            wave();
        }

        /**
         * Each brick gets 1 + (row + stage) % 3 hits, so rows cycle through three strengths and
         * the cycle shifts by one per stage. At stage 1, row 0 gets 2 hits, row 1 gets 3 and row 2
         * gets 1. The method also parks the ball above the centre of the paddle.
         */
        void wave() {
            for (int i = 0; i < bricks.length; i++) bricks[i] = 1 + (i / 10 + stage) % 3;
            launched = false;
            x = paddle + 25;
            y = 149;
        }

        @Override
        protected void update() {
            paddle = clamp(paddle + horizontal() * 5, 0, 270);
            // Before launch the ball follows the paddle centre, and launching resets the velocity,
            // so every serve starts at the same angle.
            if (!launched) {
                x = paddle + 25;
                y = 149;
                if (pressed(ACTION)) {
                    launched = true;
                    vx = 2.4f;
                    vy = -2.6f;
                }
                return;
            }
            x += vx;
            y += vy;
            // Side walls sit at x 3 and 317 and the ceiling at y 3. The ceiling uses abs, so after
            // touching it the ball always heads down, even if it was already moving down.
            if (x < 3 || x > 317) {
                vx = -vx;
            }
            if (y < 3) {
                vy = Math.abs(vy);
            }
            // Paddle catch window: the ball must be moving down, with y between 148 and 158 and x
            // within the paddle plus 3 pixels on either side. Each catch adds 0.08 to the speed,
            // up to 5. vx depends on where the ball lands: the paddle centre gives 0, and the left
            // edge (x = paddle) gives -25 * 0.16 = -4.
            if (vy > 0 && y > 148 && y < 158 && x > paddle - 3 && x < paddle + 53) {
                vy = -Math.min(5, Math.abs(vy) + .08f);
                vx = (x - paddle - 25) * .16f;
                points(1);
            }
            // Only the first brick that overlaps the ball's 4 by 4 box is hit in a tick. The break
            // stops a ball touching two bricks from flipping vy twice and carrying on through.
            for (int i = 0; i < 60; i++) {
                if (bricks[i] > 0) {
                    int bx = 10 + (i % 10) * 30;
                    int by = 15 + (i / 10) * 12;
                    if (overlaps(x - 2, y - 2, 4, 4, bx, by, 28, 9)) {
                        bricks[i]--;
                        vy = -vy;
                        points(10);
                        break;
                    }
                }
            }
            // The ball has fallen past the paddle, so the player is hit and the ball goes back
            // onto the paddle.
            if (y > 185) {
                hit();
                launched = false;
            }
            // The sum is zero only when every brick is gone, because counts are lowered only while
            // above zero and never go negative.
            if (Arrays.stream(bricks).sum() == 0) {
                points(200);
                stage++;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (int i = 0; i < 60; i++) {
                if (bricks[i] > 0) {
                    // Colour shows the hits left: 1 is green, 2 is cyan and 3 is purple.
                    int c = bricks[i] == 1 ? GREEN : bricks[i] == 2 ? CYAN : PURPLE;
                    box(g, 10 + (i % 10) * 30, 15 + (i / 10) * 12, 28, 9, c);
                    box(g, 12 + (i % 10) * 30, 17 + (i / 10) * 12, 24, 2, WHITE);
                }
            }
            box(g, paddle, 154, 50, 5, GOLD);
            dot(g, x, y, 2, WHITE);
        }
    }

    /**
     * One-player pong against a computer paddle on the right. The player's 36-pixel paddle stands
     * at x 10. A ball passing x 325 wins the point and one passing x -5 loses it.
     */
    static final class Paddles extends Game {
        /**
         * Top of the player's paddle. ai is the top of the computer's paddle. Both are clamped to
         * 0..144, so a 36-pixel paddle ends at 180.
         */
        float py = 70;
        float ai = 70;
        float x = 160;
        float y = 90;
        float vx = -3;
        float vy = 1.3f;
        /**
         * Ticks the ball waits after a reset before it starts moving.
         */
        int serve = 20;

        Paddles(String id, long s) {
            super(id, s);
            hint = "Up/Down: paddle   Space: fast return";
        }

        /**
         * Serves again from the centre towards the player, at horizontal speed 3 plus 0.15 per
         * stage, with a random vertical speed taken from unit() and a random height taken from
         * next(120).
         */
        void reset() {
            x = 160;
            y = 30 + next(120);
            vx = -3 - stage * .15f;
            vy = (unit() - .5f) * 4;
            serve = 20;
        }

        @Override
        protected void update() {
            py = clamp(py + vertical() * 5, 0, 144);
            // The computer moves its paddle centre (ai + 18) towards the ball at 1.8 plus 0.12 per
            // stage, capped at 2.9 pixels per tick. signum gives 0 when the two are exactly lined
            // up, so the paddle does not jitter.
            ai = clamp(ai + Math.signum(y - ai - 18) * (1.8f + Math.min(1.1f, stage * .12f)), 0, 144);
            // Post-decrement: serve counts down every tick, and the ball stays still on any tick
            // where serve was above zero.
            if (serve-- > 0) return;
            x += vx;
            y += vy;
            if (y < 3 || y > 177) vy = -vy;
            // Only a ball moving left can hit the player's paddle, so it cannot bounce twice on
            // one pass. Holding Space (ACTION) adds 0.45 to the return speed instead of 0.1.
            if (vx < 0 && x < 17 && x > 8 && y > py - 3 && y < py + 39) {
                vx = Math.abs(vx) + (held(ACTION) ? .45f : .1f);
                // The return angle comes from the contact point. A hit 18 pixels below the top, at
                // the paddle centre, gives vy 0; a hit at the very top (y = py) gives -18 * 0.17 =
                // -3.06.
                vy = (y - py - 18) * .17f;
                points(5);
            }
            // The computer returns the ball at the same speed it arrived, so the rally only speeds
            // up on the player's returns.
            if (vx > 0 && x > 303 && x < 312 && y > ai - 3 && y < ai + 39) {
                vx = -Math.abs(vx);
                vy = (y - ai - 18) * .17f;
            }
            // Beating the computer scores 100 and raises the stage, which speeds up both the next
            // serve and the computer's paddle.
            if (x > 325) {
                points(100);
                stage++;
                reset();
            }
            if (x < -5) {
                hit();
                reset();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int y = 0; y < HEIGHT; y += 12) box(g, 159, y, 2, 6, DARK);
            box(g, 10, py, 5, 36, CYAN);
            box(g, 305, ai, 5, 36, RED);
            dot(g, x, y, 3, WHITE);
        }
    }

    /**
     * Snake on a 30 by 16 grid, with cells stored as x + y * 30 and the head as the first element
     * of tail. The snake steps one cell every max(2, 6 - stage / 3) ticks, and eating grows it by
     * one.
     */
    static final class Snake extends Game {
        /**
         * Cells of the snake, head first; addFirst and removeLast move it along the board.
         */
        final List<Integer> tail = new ArrayList<>();
        int dx = 1;
        int dy;
        /**
         * Cell index of the current fruit.
         */
        int apple;

        Snake(String id, long s) {
            super(id, s);
            hint = "Arrows: steer   Eat fruit; leave room to turn";
            reset();
        }

        /**
         * Three cells on row 8 heading right, with the head at column 8.
         */
        void reset() {
            tail.clear();
            tail.add(8 * 30 + 8);
            tail.add(8 * 30 + 7);
            tail.add(8 * 30 + 6);
            dx = 1;
            dy = 0;
            fruit();
        }

        void fruit() {
            // Draws again until the fruit lands off the snake. update ends the game at 479 cells
            // and never calls this again, so a free cell is left whenever it runs.
            do apple = next(480); while (tail.contains(apple));
        }

        @Override
        protected void update() {
            // A turn is only accepted across the current axis (dx == 0 for left and right, dy == 0
            // for up and down), so the snake cannot reverse into itself. Input is read every tick
            // but applied only on move ticks, and a second turn pressed before a move replaces the
            // first.
            if (pressed(LEFT) && dx == 0) {
                dx = -1;
                dy = 0;
            } else if (pressed(RIGHT) && dx == 0) {
                dx = 1;
                dy = 0;
            } else if (pressed(UP) && dy == 0) {
                dx = 0;
                dy = -1;
            } else if (pressed(DOWN) && dy == 0) {
                dx = 0;
                dy = 1;
            }
            // Step timing: every 6 ticks at stage 1, every 5 at stage 3, and every 2 from stage 12
            // onward.
            if (ticks % Math.max(2, 6 - stage / 3) != 0) return;
            int h = tail.getFirst();
            int x = h % 30 + dx;
            int y = h / 30 + dy;
            int n = x + y * 30;
            boolean eat = n == apple;
            // Leaving the board or running into the body costs a life. The current last cell is
            // allowed because it moves away this step. When eating, n is the fruit cell, which is
            // never on the tail, so this exception never lets the head into the body.
            if (x < 0 || x >= 30 || y < 0 || y >= 16 || (tail.contains(n) && n != tail.getLast())) {
                hit();
                reset();
                return;
            }
            // The new head is always added, and the tail end is removed only when nothing was
            // eaten, so eating grows the snake by one.
            tail.addFirst(n);
            if (eat) {
                points(50);
                // The stage rises whenever the score lands on a multiple of 250.
                if (score % 250 == 0) stage++;
                // 479 of the 480 cells filled counts as a finished game; ended is set instead of
                // placing another fruit.
                if (tail.size() >= 479) {
                    ended = true;
                    return;
                }
                fruit();
            } else tail.removeLast();
        }

        @Override
        protected void draw(Canvas g) {
            box(g, 8, 8, 304, 164, DARK);
            box(g, 10, 10, 300, 160, 0xFF172922);
            for (int i = 0; i < tail.size(); i++) {
                int p = tail.get(i);
                box(g, 11 + (p % 30) * 10, 11 + (p / 30) * 10, 8, 8, i == 0 ? GOLD : GREEN);
            }
            dot(g, 15 + (apple % 30) * 10, 15 + (apple / 30) * 10, 3, RED);
        }
    }

    /**
     * Shooter in which bugs march sideways over a garden of mushrooms and drop a row at each edge
     * or mushroom, while the player moves along the bottom strip and fires upward. Mushrooms sit
     * on a 16 by 8 grid of 20 by 16 pixel cells, and shots break them. Clearing every bug raises
     * the stage, which adds a bug and speeds up the next wave.
     */
    static final class Beetles extends Game {
        float px = 160;
        final List<Body> bugs = new ArrayList<>();
        final List<Body> shots = new ArrayList<>();
        /**
         * Mushroom flags indexed column + row * 16, for 20-pixel columns and 16-pixel rows.
         */
        final boolean[] mushrooms = new boolean[16 * 8];

        Beetles(String id, long s) {
            super(id, s);
            hint = "Arrows: move below garden   Space: fire";
            wave();
        }

        void wave() {
            bugs.clear();
            for (int i = 0; i < 9 + stage; i++) bugs.add(new Body(20 + i * 12, 14, 1.3f + stage * .12f, 0, 0));
            // Every cell is drawn again, replacing the old field, so mushrooms that were shot away
            // can come back in the next wave.
            for (int i = 0; i < mushrooms.length; i++) mushrooms[i] = next(10) < 2;
        }

        @Override
        protected void update() {
            px = clamp(px + horizontal() * 4, 7, 313);
            // While Space is held, one shot is fired every 4 ticks.
            if (held(ACTION) && ticks % 4 == 0) {
                shots.add(new Body(px, 158, 0, -6, 0));
            }
            for (Body b : bugs) {
                b.x += b.vx;
                // At an edge the bug is clamped back inside, drops 12 pixels and turns around.
                if (b.x < 6 || b.x > 314) {
                    b.x = clamp(b.x, 6, 314);
                    b.y += 12;
                    b.vx = -b.vx;
                }
                // x / 20 gives the column and y / 16 the row. On a mushroom the bug drops a row,
                // turns around and steps three times its speed to get past it.
                int cell = (int) b.x / 20 + ((int) b.y / 16) * 16;
                if (cell >= 0 && cell < mushrooms.length && mushrooms[cell]) {
                    b.y += 12;
                    b.vx = -b.vx;
                    b.x += b.vx * 3;
                }
                // Bugs that pass y 168 jump back to 145, so they keep patrolling the player's
                // strip instead of leaving the screen.
                if (b.y > 168) b.y = 145;
                // Contact is checked only once a bug is below y 149, within 13 pixels of the
                // player at (px, 163). The player is hit and the bug goes back to the top.
                if (b.y > 149 && near(b.x, b.y, px, 163, 13)) {
                    hit();
                    b.y = 12;
                }
            }
            for (Body shot : shots) {
                shot.move();
                // A shot kills at most one bug, and age 999 marks it spent so the removeIf below
                // drops it. The mushroom check still runs for a shot that has just hit a bug.
                for (Body b : bugs) if (b.hp > 0 && near(shot.x, shot.y, b.x, b.y, 7)) {
                    b.hp = 0;
                    shot.age = 999;
                    points(20);
                    break;
                }
                int cell = (int) shot.x / 20 + ((int) shot.y / 16) * 16;
                if (cell >= 0 && cell < mushrooms.length && mushrooms[cell]) {
                    mushrooms[cell] = false;
                    shot.age = 999;
                    points(1);
                }
            }
            bugs.removeIf(b -> b.hp <= 0);
            // Shots are removed above the screen or after 100 ticks, which the 999 marker also
            // exceeds.
            shots.removeIf(b -> b.y < 0 || b.age > 100);
            if (bugs.isEmpty()) {
                stage++;
                points(100);
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            box(g, 0, 147, WIDTH, 33, 0xFF1A263C);
            for (int i = 0; i < mushrooms.length; i++) if (mushrooms[i]) {
                box(g, (i % 16) * 20 + 5, (i / 16) * 16 + 2, 10, 5, PURPLE);
                box(g, (i % 16) * 20 + 9, (i / 16) * 16 + 7, 3, 4, GOLD);
            }
            for (Body b : bugs) {
                dot(g, b.x, b.y, 5, GREEN);
                dot(g, b.x - 1, b.y - 2, 1, WHITE);
            }
            for (Body b : shots) box(g, b.x, b.y, 2, 5, GOLD);
            ship(g, px, 165, CYAN);
        }
    }

    /**
     * Invader shooter. A formation of 10 by 4 enemies moves as one through the shift and descent
     * offsets instead of moving each Body. Enemies fire at random, and the player has four cover
     * blocks and a timed shield.
     */
    static final class Siege extends Game {
        float px = 160;
        /**
         * Horizontal offset added to every enemy's stored x; it swings between -10 and 40.
         */
        float shift;
        float dir = 1;
        /**
         * Vertical offset added to every enemy's y; it grows by 7 at each turn.
         */
        float descent;
        /**
         * Ticks left on the active shield, during which enemy shots cause no hit.
         */
        int shieldTicks;
        /**
         * Ticks before the shield can be raised again; set to 100 on each use.
         */
        int shieldCooldown;
        final List<Body> enemies = new ArrayList<>();
        final List<Body> shots = new ArrayList<>();
        /**
         * Strength left in four cover blocks at x 43 + i * 70. Each shot that touches a block
         * takes one point from it.
         */
        final int[] cover = {12, 12, 12, 12};

        Siege(String id, long s) {
            super(id, s);
            hint = "Left/Right: move   Space: shoot   X: shield";
            wave();
        }

        void wave() {
            enemies.clear();
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 10; col++) {
                    // kind holds the row, which sets the score value and the colour.
                    enemies.add(new Body(22 + col * 25, 15 + row * 17, 0, 0, row));
                }
            }
            shift = 0;
            descent = 0;
        }

        @Override
        protected void update() {
            px = clamp(px + horizontal() * 4, 8, 312);
            if (shieldTicks > 0) shieldTicks--;
            if (shieldCooldown > 0) shieldCooldown--;
            if (pressed(ALT) && shieldCooldown == 0) {
                shieldTicks = 25;
                shieldCooldown = 100;
            }
            // The formation moves at 0.6 plus 0.1 per stage, and at each bound it turns around and
            // drops 7 pixels.
            shift += dir * (.6f + stage * .1f);
            if (shift > 40 || shift < -10) {
                dir = -dir;
                descent += 7;
            }
            if (held(ACTION) && ticks % 6 == 0) shots.add(new Body(px, 158, 0, -6, 0));
            // Every max(8, 30 - stage) ticks a randomly chosen enemy fires. The shot starts at the
            // drawn position, meaning the stored position plus both offsets.
            if (ticks % Math.max(8, 30 - stage) == 0 && !enemies.isEmpty()) {
                Body e = enemies.get(next(enemies.size()));
                shots.add(new Body(e.x + shift, e.y + descent, 0, 2.4f + stage * .1f, 1));
            }
            for (Body b : shots) {
                b.move();
                if (b.kind == 0) {
                    for (Body e : enemies) if (e.hp > 0 && near(b.x, b.y, e.x + shift, e.y + descent, 7)) {
                        e.hp = 0;
                        b.age = 999;
                        // Row 0 is worth 20 + 3 * 5 = 35, and row 3 is worth 20.
                        points(20 + (3 - e.kind) * 5);
                        break;
                    }
                } else if (near(b.x, b.y, px, 164, 9)) {
                    // An enemy shot near the player at (px, 164) is used up either way, but it
                    // only calls hit() when the shield is down.
                    if (shieldTicks == 0) hit();
                    b.age = 999;
                }
                // Shots from both sides wear down cover, and the shot is marked spent on contact.
                for (int i = 0; i < cover.length; i++) if (cover[i] > 0 && overlaps(b.x, b.y, 2, 4, 43 + i * 70, 137, 24, 8)) {
                    cover[i]--;
                    b.age = 999;
                }
            }
            // Shots are dropped off screen or when marked with age 999, which exceeds the 300-tick
            // limit.
            shots.removeIf(b -> b.y < 0 || b.y > 184 || b.age > 300);
            enemies.removeIf(e -> e.hp <= 0);
            for (Body e : enemies) {
                // If any enemy reaches y 155 with the offsets applied, the player is hit and the
                // formation is rebuilt. The break is needed because wave() has just cleared and
                // refilled the list being iterated, and carrying on would throw
                // ConcurrentModificationException.
                if (e.y + descent > 155) {
                    hit();
                    wave();
                    break;
                }
            }
            if (enemies.isEmpty()) {
                points(200);
                stage++;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (Body e : enemies) {
                int c = e.kind % 2 == 0 ? GREEN : PURPLE;
                box(g, e.x + shift - 6, e.y + descent - 4, 12, 8, c);
                box(g, e.x + shift - 8, e.y + descent - 2, 16, 3, c);
            }
            for (Body b : shots) box(g, b.x, b.y, 2, 5, b.kind == 0 ? CYAN : RED);
            for (int i = 0; i < cover.length; i++) if (cover[i] > 0) {
                box(g, 43 + i * 70, 137, 24, Math.max(2, cover[i] / 2), GOLD);
            }
            ship(g, px, 166, CYAN);
            if (shieldTicks > 0) cursor(g, (int) px - 10, 155, 20, 18);
            // Cooldown shown rounded up in units of 20 ticks: 100 ticks shows 5s, and 1 tick shows
            // 1s.
            g.text(shieldCooldown == 0 ? "X READY" : "X " + (shieldCooldown + 19) / 20 + "s", 5, 172, CYAN);
        }
    }

    /**
     * Asteroids-style game on a screen that wraps at the edges. The ship turns, thrusts and fires.
     * A size-3 rock splits into two size-2 rocks when shot, and those split into size-1 rocks.
     * Clearing the screen starts a stage with one more rock.
     */
    static final class Drifter extends Game {
        float x = 160;
        float y = 90;
        float vx;
        float vy;
        /**
         * Heading in radians; -1.57 is about -π/2, which points up on a screen where y grows
         * downward.
         */
        float angle = -1.57f;
        final List<Body> rocks = new ArrayList<>();
        final List<Body> shots = new ArrayList<>();

        Drifter(String id, long s) {
            super(id, s);
            hint = "Left/Right: turn   Up: thrust   Space: fire   X: brake";
            wave();
        }

        void wave() {
            // Places 3 + stage rocks. Each rock tries up to 64 random spots at least 45 pixels
            // from the ship (2025 = 45²), measuring distance the short way across the wrapped
            // edges. If no spot qualifies, it falls back to the point half a screen away on both
            // axes.
            for (int i = 0; i < 3 + stage; i++) {
                float rx = wrap(x + 160, WIDTH);
                float ry = wrap(y + 90, HEIGHT);
                for (int attempt = 0; attempt < 64; attempt++) {
                    float candidateX = next(WIDTH);
                    float candidateY = next(HEIGHT);
                    float dx = Math.abs(candidateX - x);
                    float dy = Math.abs(candidateY - y);
                    dx = Math.min(dx, WIDTH - dx);
                    dy = Math.min(dy, HEIGHT - dy);
                    if (dx * dx + dy * dy >= 2_025f) {
                        rx = candidateX;
                        ry = candidateY;
                        break;
                    }
                }
                // New rocks are size 3, the largest, with a random drift taken from unit().
                rocks.add(new Body(rx, ry, (unit() - .5f) * 2, (unit() - .5f) * 2, 3));
            }
        }

        @Override
        protected void update() {
            // The ship turns 0.14 radians per tick while Left or Right is held.
            angle += horizontal() * .14f;
            if (held(UP)) {
                vx += (float) Math.cos(angle) * .18f;
                vy += (float) Math.sin(angle) * .18f;
            }
            // Drag keeps 99.5% of speed per tick, or 90% while X (ALT) is held.
            vx *= held(ALT) ? .9f : .995f;
            vy *= held(ALT) ? .9f : .995f;
            vx = clamp(vx, -4, 4);
            vy = clamp(vy, -4, 4);
            // Adding WIDTH before % keeps the result positive, because Java's % takes the sign of
            // the dividend. Speeds are clamped to ±4, far under one screen width.
            x = (x + vx + WIDTH) % WIDTH;
            y = (y + vy + HEIGHT) % HEIGHT;
            if (held(ACTION) && ticks % 5 == 0) {
                // A shot goes out every 5 ticks at 6 pixels per tick along the heading, plus the
                // ship's own velocity.
                shots.add(new Body(x, y, (float) Math.cos(angle) * 6 + vx, (float) Math.sin(angle) * 6 + vy, 0));
            }
            // Fragments are collected in spawn and added after the loop, so rocks is not changed
            // while it is being iterated.
            List<Body> spawn = new ArrayList<>();
            for (Body r : rocks) {
                r.move();
                r.x = (r.x + WIDTH) % WIDTH;
                r.y = (r.y + HEIGHT) % HEIGHT;
                // The collision radius grows with size: 16 for size 3 and 8 for size 1. It is only
                // checked while invulnerable is zero; after a hit the ship returns to the centre
                // at rest.
                if (invulnerable == 0 && near(r.x, r.y, x, y, r.kind * 4 + 4)) {
                    hit();
                    x = 160;
                    y = 90;
                    vy = vx = 0;
                }
                for (Body b : shots) {
                    // Shots hit within kind * 4 + 2 pixels and only count during their first 35
                    // ticks. A rock already set to hp 0 cannot be hit again in the same tick.
                    // Points are (4 - kind) * 25, so smaller rocks are worth more: 25, 50 and 75.
                    if (b.age < 35 && r.hp > 0 && near(b.x, b.y, r.x, r.y, r.kind * 4 + 2)) {
                        r.hp = 0;
                        // age 99 retires the shot, since it is past the 35-tick lifetime.
                        b.age = 99;
                        points((4 - r.kind) * 25);
                        if (r.kind > 1) for (int i = 0; i < 2; i++)
                            spawn.add(new Body(r.x, r.y, (unit() - .5f) * 3, (unit() - .5f) * 3, r.kind - 1));
                    }
                }
            }
            for (Body b : shots) {
                b.move();
                b.x = (b.x + WIDTH) % WIDTH;
                b.y = (b.y + HEIGHT) % HEIGHT;
            }
            shots.removeIf(b -> b.age > 35);
            rocks.removeIf(r -> r.hp <= 0);
            rocks.addAll(spawn);
            // Fragments were just added, so the stage only advances when no rock and no fragment
            // remains.
            if (rocks.isEmpty()) {
                stage++;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (Body r : rocks) {
                int rr = r.kind * 4;
                // Rocks are drawn with the outline helper as squares reaching kind * 4 from the
                // centre.
                cursor(g, (int) r.x - rr, (int) r.y - rr, rr * 2, rr * 2);
            }
            for (Body b : shots) dot(g, b.x, b.y, 1, GOLD);
            // Ship triangle: the tip 8 pixels ahead along the heading, and two rear points 6
            // pixels out at ±2.4 radians.
            int tx = (int) (x + Math.cos(angle) * 8), ty = (int) (y + Math.sin(angle) * 8);
            g.line(tx, ty, (int) (x + Math.cos(angle + 2.4) * 6), (int) (y + Math.sin(angle + 2.4) * 6), CYAN);
            g.line(tx, ty, (int) (x + Math.cos(angle - 2.4) * 6), (int) (y + Math.sin(angle - 2.4) * 6), CYAN);
            if (held(UP)) dot(g, x - (float) Math.cos(angle) * 9, y - (float) Math.sin(angle) * 9, 2, RED);
        }
    }

    /**
     * Endless runner. A cart at x 43 jumps and ducks past three kinds of obstacle scrolling from
     * the right. It scores for distance over time and for each obstacle it passes.
     */
    static final class Minecart extends Game {
        /**
         * Bottom of the cart. 139 is rail level, and y never goes past it.
         */
        float y = 139;
        float vy;
        final List<Body> obstacles = new ArrayList<>();
        int distance;

        Minecart(String id, long s) {
            super(id, s);
            hint = "Space/Up: jump   Down: duck under beams";
        }

        @Override
        protected void update() {
            // Jumping is only allowed on the ground, since y >= 139 holds only while resting on
            // the rails.
            if ((pressed(ACTION) || pressed(UP)) && y >= 139) vy = -6;
            vy += .45f;
            // Gravity is 0.45 per tick; landing is clamped to rail level and the vertical speed is
            // zeroed.
            y = Math.min(139, y + vy);
            if (y == 139) vy = 0;
            // Scroll speed starts at 3 and rises by one pixel per 1000 ticks, capped at 6.
            float speed = 3 + Math.min(3, ticks / 1_000f);
            // Spawns come every max(20, 48 - 2 * stage) ticks. kind is 0 for a post, 1 for a
            // hanging beam and 2 for a pit.
            if (ticks % Math.max(20, 48 - stage * 2) == 0) obstacles.add(new Body(330, 0, -speed, 0, next(3)));
            // Ducking cuts the cart's height to 10, but only while it is on the ground.
            int height = held(DOWN) && y >= 139 ? 10 : 20;
            for (Body b : obstacles) {
                b.x -= speed;
                // Post: a 12 by 22 box starting at y 128, tested against the cart box that runs
                // from y - height to y.
                if (b.kind == 0 && overlaps(43, y - height, 20, height, b.x, 128, 12, 22)) {
                    hit();
                    b.age = 999;
                }
                // The beam hangs from y 107 to 127. A standing cart spans 119–139 and overlaps it;
                // a ducking cart spans 129–139 and passes under.
                if (b.kind == 1 && overlaps(43, y - height, 20, height, b.x, 107, 24, 20)) {
                    hit();
                    b.age = 999;
                }
                // Pit: the cart falls in only when it is at or near the ground (y >= 137) while
                // the pit is under it, between x 28 and 62.
                if (b.kind == 2 && b.x < 62 && b.x > 28 && y >= 137) {
                    hit();
                    b.age = 999;
                }
                // hp serves as a passed flag, so each obstacle scores 15 only once, when it first
                // passes x 30.
                if (b.x < 30 && b.hp == 1) {
                    points(15);
                    b.hp = 0;
                }
            }
            obstacles.removeIf(b -> b.x < -30 || b.age == 999);
            distance++;
            if (ticks % 20 == 0) points(1);
            // Stage follows time: one more every 600 ticks.
            stage = 1 + ticks / 600;
        }

        @Override
        protected void draw(Canvas g) {
            // Rail ties scroll 3 pixels per tick and wrap every 30 pixels.
            for (int i = 0; i < 12; i++) box(g, i * 30 - ((ticks * 3) % 30), 149, 22, 5, 0xFF6A5244);
            box(g, 0, 145, WIDTH, 3, GOLD);
            for (Body b : obstacles) {
                if (b.kind == 0) {
                    box(g, b.x, 128, 12, 17, RED);
                    continue;
                }
                if (b.kind == 1) {
                    box(g, b.x, 107, 24, 20, PURPLE);
                    g.line((int) b.x, 0, (int) b.x, 107, DARK);
                    continue;
                }
                box(g, b.x, 145, 34, 12, 0xFF050813);
            }
            box(g, 42, y - (held(DOWN) ? 10 : 20), 22, held(DOWN) ? 10 : 20, CYAN);
            dot(g, 47, y + 2, 3, GOLD);
            dot(g, 60, y + 2, 3, GOLD);
        }
    }

    /**
     * Top-down driving game. The car stays at y 150 and moves across five lanes while traffic and
     * fuel cans scroll towards it. The chosen speed affects fuel use, scroll rate and score.
     */
    static final class Rally extends Game {
        float x = 160;
        float fuel = 100;
        final List<Body> traffic = new ArrayList<>();
        int speed = 2;

        Rally(String id, long s) {
            super(id, s);
            hint = "Left/Right: steer   Up: accelerate   Down: brake   Collect fuel";
        }

        @Override
        protected void update() {
            // Steering is slower while accelerating, 3 pixels per tick instead of 4, and the car
            // is held to the road between x 76 and 244.
            x = clamp(x + horizontal() * (held(UP) ? 3 : 4), 76, 244);
            // Speed is 5 while accelerating, 2 while braking and 3 otherwise; Up wins when both
            // are held.
            speed = held(UP) ? 5 : held(DOWN) ? 2 : 3;
            // Fuel drops 0.035 per unit of speed each tick, so at speed 3 a full tank lasts about
            // 952 ticks.
            fuel -= .035f * speed;
            if (ticks % Math.max(12, 35 - stage) == 0)
                traffic.add(new Body(88 + next(5) * 36, -20, 0, 1.1f + unit(), next(5) == 0 ? 1 : 0));
            for (Body b : traffic) {
                // Motion is relative: things move down by the player's speed minus their own, so a
                // vehicle faster than the player drifts up the screen.
                b.y += speed - b.vy;
                if (near(x, 150, b.x, b.y, 14)) {
                    if (b.kind == 1) {
                        // A fuel can adds 28 fuel, up to 100, and scores 30; a car costs a hit and
                        // 7 fuel. Either way the object is marked for removal.
                        fuel = Math.min(100, fuel + 28);
                        points(30);
                    } else {
                        hit();
                        fuel -= 7;
                    }
                    b.age = 999;
                }
            }
            traffic.removeIf(b -> b.y > 200 || b.age == 999);
            // An empty tank costs a hit and refills to 70.
            if (fuel <= 0) {
                hit();
                fuel = 70;
            }
            // Every 10 ticks the game scores the current speed, so driving faster scores more.
            if (ticks % 10 == 0) points(speed);
            stage = 1 + ticks / 800;
        }

        @Override
        protected void draw(Canvas g) {
            box(g, 67, 0, 186, HEIGHT, 0xFF334B60);
            for (int i = 0; i < 8; i++) for (int l = 1; l < 5; l++)
                box(g, 68 + l * 36, i * 30 + ticks * speed % 30 - 30, 2, 12, WHITE);
            for (Body b : traffic) {
                box(g, b.x - 8, b.y - 12, 16, 24, b.kind == 1 ? GREEN : RED);
                box(g, b.x - 5, b.y - 7, 10, 6, BLUE);
            }
            box(g, x - 8, 138, 16, 24, CYAN);
            box(g, x - 5, 141, 10, 5, WHITE);
            meter(g, (int) fuel, 100, 5, 10, 50, GREEN);
            g.text("FUEL", 5, 18, WHITE);
        }
    }

    /**
     * Frogger-style crossing on a 20-column grid. Rows 1–4 are a road, row 5 is a safe verge, rows
     * 6–9 are a river of logs, and reaching row 10 lands on one of five goal pads. Lanes slide by
     * offsets that change every tick, alternating direction row by row.
     */
    static final class Hopper extends Game {
        /**
         * Column 0–19 at 16 pixels each; row counts up from 0 at the bottom.
         */
        int px = 9;
        int row = 0;
        /**
         * Scroll offset for each lane. Road rows use their row number as the index and river rows
         * use row - 1, so rows 6–9 use indices 5–8; index 0 is never moved.
         */
        final float[] offsets = new float[9];
        /**
         * Pads already reached; landing on one of these again counts as a hit.
         */
        final boolean[] goals = new boolean[5];

        Hopper(String id, long s) {
            super(id, s);
            hint = "Arrows: hop   Ride logs; reach all five lily pads";
        }

        /**
         * True when x, shifted by the lane offset and wrapped to a 160-pixel period, falls within
         * the first 96 pixels, which is the log; the other 64 pixels are water.
         */
        boolean logAt(float x, int r) {
            return wrap(x + offsets[r], 160) < 96;
        }

        @Override
        protected void update() {
            // Row is not capped from above, because any row of 10 or more is handled at once as
            // reaching the pads.
            if (repeat(LEFT, 4)) px--;
            if (repeat(RIGHT, 4)) px++;
            if (repeat(UP, 4)) row++;
            if (repeat(DOWN, 4)) row--;
            row = Math.max(0, row);
            px = Math.max(0, Math.min(19, px));
            for (int r = 1; r < 9; r++) offsets[r] += (r % 2 == 0 ? 1 : -1) * (1 + stage * .08f);
            if (row >= 10) {
                // The pad comes from the column: px / 4 gives 0–4, so each pad covers four
                // columns.
                int goal = Math.min(4, px / 4);
                if (goals[goal]) hit();
                else {
                    goals[goal] = true;
                    points(100);
                }
                row = 0;
                px = 9;
                boolean all = true;
                // all stays true only if every pad is set.
                for (boolean a : goals) all &= a;
                if (all) {
                    Arrays.fill(goals, false);
                    stage++;
                    points(300);
                }
                return;
            }
            if (row >= 1 && row <= 4) {
                // Cars repeat every 96 pixels and are 29 wide, so the frog is struck when its
                // shifted x wraps below 29.
                float pos = wrap(px * 16 + offsets[row], 96);
                if (pos < 29) {
                    hit();
                    row = 0;
                }
            }
            if (row >= 6 && row <= 9) {
                // In the river the frog must stand on a log. While it does, it is carried one
                // column every 9 ticks, and being carried off either edge is a hit.
                if (!logAt(px * 16, row - 1)) {
                    hit();
                    row = 0;
                } else if (ticks % 9 == 0) {
                    // This matches the drawn drift. An even row uses an odd lane index, whose
                    // offset shrinks each tick, so its logs move right on screen.
                    px += row % 2 == 0 ? 1 : -1;
                    if (px < 0 || px > 19) {
                        hit();
                        row = 0;
                        px = 9;
                    }
                }
            }
            // Every 1200 ticks of the game clock the frog is hit and sent back to row 0, wherever
            // it is.
            if (ticks % 1_200 == 0) {
                hit();
                row = 0;
            }
        }

        @Override
        protected void draw(Canvas g) {
            box(g, 0, 84, WIDTH, 80, 0xFF293149);
            box(g, 0, 4, WIDTH, 65, 0xFF173F58);
            for (int r = 1; r <= 4; r++) {
                // Drawn x subtracts the offset, so a growing offset moves that lane left.
                for (int i = -2; i < 5; i++)
                    box(g, i * 96 - offsets[r] % 96, 166 - r * 16, 29, 12, RED);
            }
            for (int r = 6; r <= 9; r++) {
                for (int i = -2; i < 4; i++)
                    box(g, i * 160 - offsets[r - 1] % 160, 166 - r * 16, 96, 12, 0xFF96714A);
            }
            for (int i = 0; i < 5; i++) box(g, 8 + i * 64, 1, 42, 9, goals[i] ? GOLD : GREEN);
            person(g, px * 16 + 3, 165 - row * 16, CYAN);
        }
    }

    /**
     * Maze chase on a 20 by 11 board. The player eats sparks, gold lanterns make ghosts flee and
     * become catchable for 100 ticks, and ghosts step towards or away from the player. Eating
     * every spark and lantern starts the next stage.
     */
    static final class Labyrinth extends Game {
        /**
         * Cell values: 0 empty, 1 wall, 2 spark, 3 lantern; the index is x + y * 20.
         */
        final int[] board = new int[20 * 11];
        int px = 1;
        int py = 1;
        int power;
        final List<Body> ghosts = new ArrayList<>();

        Labyrinth(String id, long s) {
            super(id, s);
            hint = "Arrows: collect sparks   Gold lanterns let you chase ghosts";
            wave();
        }

        void wave() {
            for (int y = 0; y < 11; y++) for (int x = 0; x < 20; x++)
                board[x + y * 20] = x == 0 || y == 0 || x == 19 || y == 10 || (x % 4 == 0 && y % 3 != 1) ? 1 : 2;
            // The start cell is emptied, and lanterns go in the bottom corners at (1, 9) and (18,
            // 9).
            board[1 + 20] = 0;
            board[18 + 9 * 20] = 3;
            board[1 + 9 * 20] = 3;
            px = 1;
            py = 1;
            ghosts.clear();
            // Three ghosts at columns 17, 16 and 15 on row 9.
            for (int i = 0; i < 3; i++) ghosts.add(new Body(17 - i, 9, 0, 0, 0));
        }

        /**
         * Inside the board and not a wall; both the player and the ghosts use this test.
         */
        boolean open(int x, int y) {
            return x >= 0 && x < 20 && y >= 0 && y < 11 && board[x + y * 20] != 1;
        }

        @Override
        protected void update() {
            if (power > 0) power--;
            // The player steps every 3 ticks. Horizontal input wins over vertical, so there are no
            // diagonal moves.
            if (ticks % 3 == 0) {
                int nx = px + horizontal();
                int ny = py + (horizontal() == 0 ? vertical() : 0);
                if (open(nx, ny)) {
                    px = nx;
                    py = ny;
                }
                // The cell under the player is scored and emptied on every move tick, even when
                // the move was blocked.
                int c = board[px + py * 20];
                if (c == 2) points(5);
                if (c == 3) {
                    points(30);
                    power = 100;
                }
                board[px + py * 20] = 0;
            }
            // Ghosts move every 7 ticks at stage 1 and every 3 ticks from stage 12.
            if (ticks % Math.max(3, 7 - stage / 3) == 0) {
                for (Body b : ghosts) {
                    int gx = (int) b.x, gy = (int) b.y;
                    List<Integer> options = new ArrayList<>();
                    for (int d = 0; d < 4; d++) {
                        int nx = gx + (d == 0 ? -1 : d == 1 ? 1 : 0), ny = gy + (d == 2 ? -1 : d == 3 ? 1 : 0);
                        if (open(nx, ny)) options.add(d);
                    }
                    if (!options.isEmpty()) {
                        // The default is a random open direction. When next(4) != 0 it is replaced
                        // by the first open direction, in left, right, up, down order, that passes
                        // the distance test below.
                        int d = options.get(next(options.size()));
                        // Mostly take the first step that closes in on the player (or flees while powered up).
                        if (next(4) != 0) for (int k : options) {
                            int nx = gx + (k == 0 ? -1 : k == 1 ? 1 : 0), ny = gy + (k == 2 ? -1 : k == 3 ? 1 : 0);
                            // Multiplying both Manhattan distances by -1 while power lasts
                            // reverses the comparison, so the same test picks a step that
                            // increases the distance.
                            if ((Math.abs(nx - px) + Math.abs(ny - py)) * (power > 0 ? -1 : 1) <
                                (Math.abs(gx - px) + Math.abs(gy - py)) * (power > 0 ? -1 : 1)) {
                                d = k;
                                break;
                            }
                        }
                        b.x += d == 0 ? -1 : d == 1 ? 1 : 0;
                        b.y += d == 2 ? -1 : d == 3 ? 1 : 0;
                    }
                }
            }
            // Checked after both sides have moved. A powered catch scores 100 and sends the ghost
            // back to (17, 9); otherwise the player restarts at (1, 1).
            for (Body b : ghosts) if (px == (int) b.x && py == (int) b.y) {
                if (power > 0) {
                    points(100);
                    b.x = 17;
                    b.y = 9;
                } else {
                    hit();
                    px = 1;
                    py = 1;
                }
            }
            boolean clear = true;
            // Only sparks and lanterns keep the level going; walls and empty cells do not count.
            for (int c : board) if (c == 2 || c == 3) {
                clear = false;
                break;
            }
            if (clear) {
                stage++;
                points(300);
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int y = 0; y < 11; y++) for (int x = 0; x < 20; x++) {
                int c = board[x + y * 20];
                if (c == 1) box(g, x * 16 + 1, y * 16 + 1, 14, 14, BLUE);
                if (c == 2) dot(g, x * 16 + 8, y * 16 + 8, 1, GOLD);
                if (c == 3) dot(g, x * 16 + 8, y * 16 + 8, 4, GOLD);
            }
            dot(g, px * 16 + 8, py * 16 + 8, 5, power > 0 ? GOLD : CYAN);
            for (Body b : ghosts) box(g, b.x * 16 + 3, b.y * 16 + 3, 10, 11, power > 0 ? BLUE : RED);
        }
    }

    /**
     * Digging game. The player tunnels through a 20 by 11 field of dirt, gems and rocks. Rocks
     * fall into cleared space and crush whatever is beneath, and bugs chase the player and can be
     * pumped until they pop. The stage ends when no bugs and no gems remain.
     */
    static final class Digger extends Game {
        final int[] dirt = new int[20 * 11]; // 0 air,1 dirt,2 gem,3 rock
        int px = 1;
        int py = 1;
        final List<Body> enemies = new ArrayList<>();

        Digger(String id, long s) {
            super(id, s);
            hint = "Arrows: dig   Space: pump nearby bugs   Drop rocks from above";
            wave();
        }

        void wave() {
            // Each cell is a rock when next(15) == 0, otherwise a gem when next(9) == 0, otherwise
            // dirt; row 0 is then cleared as open surface.
            for (int i = 0; i < dirt.length; i++) dirt[i] = next(15) == 0 ? 3 : next(9) == 0 ? 2 : 1;
            for (int x = 0; x < 20; x++) dirt[x] = 0;
            px = 1;
            py = 0;
            enemies.clear();
            // Bugs start at column 3 + next(16) and row 3 + next(7), below the surface row.
            for (int i = 0; i < 3 + stage; i++) enemies.add(new Body(3 + next(16), 3 + next(7), 0, 0, 0));
        }

        @Override
        protected void update() {
            if (ticks % 3 == 0) {
                // Rocks block movement. Any other cell is entered and emptied, with dirt scoring 1
                // and gems 50.
                int nx = (int) clamp(px + horizontal(), 0, 19);
                int ny = (int) clamp(py + (horizontal() == 0 ? vertical() : 0), 0, 10);
                int c = dirt[nx + ny * 20];
                if (c != 3) {
                    px = nx;
                    py = ny;
                    if (c == 1) points(1);
                    if (c == 2) points(50);
                    dirt[nx + ny * 20] = 0;
                }
            }
            if (ticks % 6 == 0) {
                // Rocks fall one cell every 6 ticks. Scanning from row 9 upward moves each rock at
                // most once per pass, since a rock moved into row y + 1 is not visited again. Row
                // 10 is not scanned because it has nothing below it.
                for (int y = 9; y >= 0; y--) for (int x = 0; x < 20; x++) if (dirt[x + y * 20] == 3 && dirt[x + (y + 1) * 20] == 0) {
                    dirt[x + y * 20] = 0;
                    dirt[x + (y + 1) * 20] = 3;
                    // A rock falling onto the player is a hit; one falling onto a bug kills it for
                    // 100.
                    if (px == x && py == y + 1) {
                        hit();
                        px = 1;
                        py = 0;
                    }
                    for (Body b : enemies) if (b.hp > 0 && (int) b.x == x && (int) b.y == y + 1) {
                        b.hp = 0;
                        points(100);
                    }
                }
            }
            if (ticks % 9 == 0) for (Body b : enemies) if (b.hp > 0) {
                // Bugs move every 9 ticks. On a coin flip from next(2) they step one column
                // towards the player; otherwise, or when already in the player's column, they step
                // one row towards the player. They are stopped by rocks and clear any dirt they
                // enter.
                int dx = Integer.compare(px, (int) b.x), dy = Integer.compare(py, (int) b.y), nx = (int) b.x + (next(2) == 0 ? dx : 0), ny = (int) b.y;
                if (nx == (int) b.x) ny += dy;
                if (nx >= 0 && nx < 20 && ny >= 0 && ny < 11 && dirt[nx + ny * 20] != 3) {
                    b.x = nx;
                    b.y = ny;
                    dirt[nx + ny * 20] = 0;
                }
            }
            for (Body b : enemies) {
                if (b.hp <= 0) continue;
                // Pumping: while Space is held, every 6 ticks each bug within Manhattan distance 2
                // gains one in age, and the third pump kills it for 60. age also enlarges the
                // bug's drawn radius.
                if (held(ACTION) && ticks % 6 == 0 && Math.abs(b.x - px) + Math.abs(b.y - py) <= 2) {
                    b.age++;
                    if (b.age >= 3) {
                        b.hp = 0;
                        points(60);
                    }
                }
                // Positions are compared as floats; bugs only ever hold whole cell numbers, so
                // exact equality works.
                if (b.hp > 0 && b.x == px && b.y == py) {
                    hit();
                    px = 1;
                    py = 0;
                }
            }
            enemies.removeIf(b -> b.hp <= 0);
            boolean gems = false;
            for (int c : dirt) if (c == 2) {
                gems = true;
                break;
            }
            // The stage clears only when no bug is left and no gem remains in the field.
            if (enemies.isEmpty() && !gems) {
                stage++;
                points(250);
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < dirt.length; i++) {
                int x = i % 20 * 16, y = i / 20 * 16, c = dirt[i];
                if (c > 0) {
                    box(g, x, y, 16, 16, c == 3 ? 0xFF79838F : 0xFF73503E);
                    if (c == 1) box(g, x + 2, y + 5, 2, 2, 0xFFB48050);
                    if (c == 2) dot(g, x + 8, y + 8, 4, CYAN);
                }
            }
            for (Body b : enemies) dot(g, b.x * 16 + 8, b.y * 16 + 8, 4 + b.age, RED);
            person(g, px * 16 + 3, py * 16 + 1, GOLD);
            if (held(ACTION)) cursor(g, px * 16 - 10, py * 16 - 10, 36, 36);
        }
    }

    /**
     * Platformer across fixed ledges. The player collects the three gems above each raised ledge
     * and stomps or avoids bugs patrolling those ledges. Once every gem is gone, reaching the gate
     * at the top left finishes the level.
     */
    static final class Gardener extends Game {
        float x = 20;
        float y = 146;
        float vy;
        boolean grounded;
        /**
         * Each ledge is {left x, top y, width}; the first is the full-width ground.
         */
        final float[][] ledges = {{0, 165, WIDTH}, {25, 130, 75}, {135, 112, 70}, {235, 88, 70}, {100, 63, 85}, {12, 36, 62}};
        final List<Body> gems = new ArrayList<>();
        final List<Body> bugs = new ArrayList<>();

        Gardener(String id, long s) {
            super(id, s);
            hint = "Arrows: move   Space/Up: jump   Collect gems, then reach the gate";
            wave();
        }

        void wave() {
            gems.clear();
            for (int i = 1; i < ledges.length; i++) {
                float[] p = ledges[i];
                // Three gems per raised ledge, 18 pixels apart and 8 above the surface; the ground
                // gets none.
                for (int n = 0; n < 3; n++) gems.add(new Body(p[0] + 12 + n * 18, p[1] - 8, 0, 0, 0));
            }
            bugs.clear();
            for (int i = 1; i < ledges.length; i++)
                bugs.add(new Body(ledges[i][0] + 10, ledges[i][1] - 10, 1, 0, i));
            x = 20;
            y = 146;
            vy = 0;
        }

        @Override
        protected void update() {
            x = clamp(x + horizontal() * 2.7f, 0, 309);
            // Jumping uses the grounded flag left by the previous tick's landing check.
            if ((pressed(ACTION) || pressed(UP)) && grounded) {
                vy = -6.7f;
                grounded = false;
            }
            float old = y;
            vy += .37f;
            y += vy;
            grounded = false;
            for (float[] p : ledges) {
                // One-way landing. It applies only while falling, only if the feet (y + 15) were
                // no lower than 2 pixels below the ledge top last tick and have now reached it,
                // and only if the 9-wide body overlaps the ledge. Ledges can therefore be jumped
                // through from below.
                if (vy >= 0 && old + 15 <= p[1] + 2 && y + 15 >= p[1] && x + 9 > p[0] && x < p[0] + p[2]) {
                    y = p[1] - 15;
                    vy = 0;
                    grounded = true;
                }
            }
            for (Body gem : gems)
                if (near(x + 4, y + 6, gem.x, gem.y, 12)) {
                    gem.hp = 0;
                    points(20);
                }
            gems.removeIf(b -> b.hp == 0);
            for (Body b : bugs) {
                float[] p = ledges[b.kind];
                b.x += b.vx * (1 + stage * .1f);
                // Bugs turn around 3 pixels inside the ledge's left edge and 12 inside its right
                // edge, so their 10-wide box stays on the ledge.
                if (b.x < p[0] + 3 || b.x > p[0] + p[2] - 12) b.vx = -b.vx;
                if (overlaps(x, y, 9, 15, b.x, b.y, 10, 10)) {
                    // Stomp: falling faster than 1 with the feet above the bug's middle last tick
                    // kills the bug and bounces the player up. Any other contact is a hit, once
                    // per overlapping bug per tick.
                    if (vy > 1 && old + 15 < b.y + 5) {
                        b.hp = 0;
                        vy = -4;
                        points(30);
                    } else hit();
                }
            }
            bugs.removeIf(b -> b.hp == 0);
            if (y > 185) {
                hit();
                x = 20;
                y = 146;
                vy = 0;
            }
            // Gate: with no gems left, standing left of x 30 and above y 36 ends the level for
            // 200.
            if (gems.isEmpty() && x < 30 && y < 36) {
                points(200);
                stage++;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (float[] p : ledges) {
                box(g, p[0], p[1], p[2], 5, GREEN);
                box(g, p[0], p[1] + 5, p[2], 4, 0xFF73503E);
            }
            for (Body b : gems) dot(g, b.x, b.y, 3, CYAN);
            for (Body b : bugs) box(g, b.x, b.y, 10, 10, RED);
            box(g, 12, 18, 12, 18, gems.isEmpty() ? GOLD : DARK);
            person(g, x, y, CYAN);
        }
    }

    /**
     * Climbing game with five floors linked by four ladders, while barrels roll along each floor
     * and drop to the floor below at the walls. Reaching the top right on floor 4 scores 500 and
     * restarts with a higher stage.
     */
    static final class Barrels extends Game {
        float x = 15;
        float y = 150;
        float vy;
        /**
         * Floor tops from the bottom (index 0, y 165) to the top (index 4, y 25).
         */
        final int[] floors = {165, 130, 95, 60, 25};
        /**
         * x of ladder i, which joins floor i to floor i + 1.
         */
        final int[] ladders = {280, 30, 275, 32};
        final List<Body> barrels = new ArrayList<>();
        /**
         * Index of the floor the player last stood on or passed while climbing.
         */
        int floor;
        boolean climbing;

        Barrels(String id, long s) {
            super(id, s);
            hint = "Left/Right: move   Up/Down: ladders   Space: jump barrels";
        }

        @Override
        protected void update() {
            x = clamp(x + horizontal() * 2.7f, 0, 310);
            climbing = false;
            for (int i = 0; i < 4; i++)
                if (Math.abs(x - ladders[i]) < 12 && y + 15 >= floors[i + 1] && y + 15 <= floors[i] + 3 && vertical() != 0) {
                    y += vertical() * 2;
                    climbing = true;
                    vy = 0;
                }
            if (!climbing) {
                // Jumping is only allowed with the feet within 3 pixels of the current floor.
                if (pressed(ACTION) && Math.abs(y + 15 - floors[floor]) < 3) vy = -4.7f;
                float old = y;
                vy += .42f;
                y += vy;
                for (int i = 0; i < 5; i++)
                    if (vy >= 0 && old + 15 <= floors[i] + 2 && y + 15 >= floors[i]) {
                        y = floors[i] - 15;
                        floor = i;
                        vy = 0;
                        break;
                    }
            } else for (int i = 0; i < 5; i++) if (Math.abs(y + 15 - floors[i]) < 4) floor = i;
            if (ticks % Math.max(18, 52 - stage * 3) == 0)
                barrels.add(new Body(6, 18, 2 + stage * .14f, 0, 4));
            for (Body b : barrels) {
                b.x += b.vx;
                // At a wall a barrel turns around and drops to floor kind - 1, 7 pixels above its
                // surface. Once kind goes below 0, past floor 0, the barrel is removed.
                if (b.x > 313 || b.x < 4) {
                    b.x = clamp(b.x, 4, 313);
                    b.kind--;
                    b.vx = -b.vx;
                    if (b.kind >= 0) b.y = floors[b.kind] - 7;
                    else b.hp = 0;
                }
                // Any barrel within 10 pixels of the body centre sends the player back to the
                // start. Jumping clears a barrel only by gaining height.
                if (near(x + 5, y + 9, b.x, b.y, 10)) {
                    hit();
                    x = 15;
                    y = 150;
                    floor = 0;
                    vy = 0;
                }
            }
            barrels.removeIf(b -> b.hp <= 0);
            if (floor == 4 && x > 275) {
                points(500);
                stage++;
                x = 15;
                y = 150;
                floor = 0;
                barrels.clear();
            }
            // Every 20 ticks the game scores the floor index, so time spent higher up pays more.
            if (ticks % 20 == 0) points(floor);
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < 5; i++) {
                box(g, 0, floors[i], WIDTH, 4, 0xFF8D5967);
                if (i < 4) for (int y = floors[i + 1]; y < floors[i]; y += 5) {
                    g.line(ladders[i], y, ladders[i] + 10, y, GOLD);
                    g.line(ladders[i], y, ladders[i], y + 5, GOLD);
                    g.line(ladders[i] + 10, y, ladders[i] + 10, y + 5, GOLD);
                }
            }
            for (Body b : barrels) {
                dot(g, b.x, b.y, 5, 0xFFBD8651);
                g.line((int) b.x - 3, (int) b.y, (int) b.x + 3, (int) b.y, GOLD);
            }
            person(g, x, y, CYAN);
            box(g, 290, 6, 15, 18, GOLD);
        }
    }

    /**
     * Lunar lander. The player tilts and thrusts against gravity until reaching y 156. A soft,
     * upright touchdown on the pad scores, and anything else is a hit; both outcomes start a new
     * descent.
     */
    static final class Lander extends Game {
        float x = 70;
        float y = 20;
        float vx;
        float vy;
        /**
         * Tilt in radians: 0 is upright, and the value is clamped to ±1.2.
         */
        float angle;
        float fuel = 100;
        int padX = 220;
        int padW = 48;

        Lander(String id, long s) {
            super(id, s);
            hint = "Left/Right: tilt   Up/Space: thrust   Land gently and upright";
        }

        void reset() {
            x = 40 + next(80);
            y = 20;
            vx = .4f;
            vy = 0;
            angle = 0;
            fuel = 100;
            // The pad shrinks by 2 per stage from 50, to no less than 24, and is placed at x 160 +
            // next(110).
            padW = Math.max(24, 50 - stage * 2);
            padX = 160 + next(110);
        }

        @Override
        protected void update() {
            angle = clamp(angle + horizontal() * .06f, -1.2f, 1.2f);
            if ((held(UP) || held(ACTION)) && fuel > 0) {
                // Thrust acts along the tilt: sin gives the sideways part at 0.08 and cos the
                // upward part at 0.11. Each tick of thrust costs 0.2 fuel, so a full tank gives
                // 500 ticks of burn.
                vx += (float) Math.sin(angle) * .08f;
                vy -= (float) Math.cos(angle) * .11f;
                fuel -= .2f;
            }
            // Gravity is 0.043 per tick, so upright thrust at 0.11 more than cancels it.
            vy += .043f;
            x += vx;
            y += vy;
            // The side walls bounce the lander back at half speed.
            if (x < 5 || x > 315) {
                vx = -vx * .5f;
                x = clamp(x, 5, 315);
            }
            // The ceiling stops the climb and gives a slight downward speed.
            if (y < 4) {
                y = 4;
                vy = .1f;
            }
            if (y >= 156) {
                // Landing requires x strictly inside the pad, vertical speed under 0.75,
                // horizontal speed under 0.65 and tilt under 0.25 radians. The score is 300 plus
                // twice the whole fuel left: with 62.7 fuel that is 300 + 2 * 62 = 424.
                if (x > padX && x < padX + padW && Math.abs(vy) < .75f && Math.abs(vx) < .65f && Math.abs(angle) < .25f) {
                    points(300 + (int) fuel * 2);
                    stage++;
                    reset();
                } else {
                    hit();
                    reset();
                }
            }
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (int x = 0; x < WIDTH; x += 8)
                box(g, x, 164 + (int) (Math.sin(x * .07) * 3), 8, 20, 0xFF596277);
            box(g, padX, 163, padW, 3, GREEN);
            g.text("PAD", padX + 3, 170, GREEN);
            int tx = (int) (x + Math.sin(angle) * 7), ty = (int) (y - Math.cos(angle) * 7);
            g.line(tx, ty, (int) x - 6, (int) y + 5, CYAN);
            g.line(tx, ty, (int) x + 6, (int) y + 5, CYAN);
            g.line((int) x - 6, (int) y + 5, (int) x + 6, (int) y + 5, CYAN);
            if ((held(UP) || held(ACTION)) && fuel > 0)
                dot(g, x - (float) Math.sin(angle) * 7, y + (float) Math.cos(angle) * 9, 2, RED);
            meter(g, (int) fuel, 100, 5, 7, 60, GOLD);
            // Locale.ROOT keeps a dot as the decimal separator whatever the default locale.
            g.text("V " + String.format(Locale.ROOT, "%.1f", vy), 5, 16, WHITE);
        }
    }

    /**
     * Flappy-style flyer. Gates of two pillars with a gap scroll in from the right, and each flap
     * sets an upward speed. The stage follows the score, one per 300, which narrows the gaps and
     * speeds up new gates.
     */
    static final class Wings extends Game {
        float y = 80;
        float vy;
        final List<Body> gates = new ArrayList<>();

        Wings(String id, long s) {
            super(id, s);
            hint = "Space/Up: flap   Fly through the moving cave openings";
        }

        @Override
        protected void update() {
            // A flap sets vy to -3.8 instead of adding to it, so rapid taps do not stack.
            if (pressed(ACTION) || pressed(UP)) vy = -3.8f;
            vy += .24f;
            y += vy;
            // ticks % 55 == 1 spawns a gate every 55 ticks, with the gap centre at 45 + next(85)
            // and a small random drift.
            if (ticks % 55 == 1)
                gates.add(new Body(330, 45 + next(85), -2.2f - stage * .08f, (unit() - .5f) * .2f, 0));
            for (Body b : gates) {
                b.move();
                b.y = clamp(b.y + b.vy, 40, 140);
                // The gap is 64 minus 2 per stage, at least 38. The bird collides while a gate is
                // between x 45 and 77 and the bird is outside b.y ± gap / 2.
                float gap = Math.max(38, 64 - stage * 2);
                if (b.x < 77 && b.x > 45 && (y < b.y - gap / 2 || y > b.y + gap / 2)) {
                    hit();
                    b.hp = 0;
                    y = 80;
                    vy = 0;
                }
                // kind 0 marks a gate not yet scored; passing x 50 scores 50 once and sets kind 1.
                if (b.x < 50 && b.kind == 0) {
                    points(50);
                    b.kind = 1;
                }
            }
            gates.removeIf(b -> b.hp <= 0 || b.x < -25);
            // Flying off the top or bottom costs a hit and recentres the bird.
            if (y < 5 || y > 175) {
                hit();
                y = 80;
                vy = 0;
            }
            stage = 1 + score / 300;
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (Body b : gates) {
                float gap = Math.max(38, 64 - stage * 2);
                box(g, b.x, 0, 22, b.y - gap / 2, 0xFF566C77);
                box(g, b.x, b.y + gap / 2, 22, HEIGHT - b.y - gap / 2, 0xFF566C77);
                box(g, b.x - 2, b.y - gap / 2 - 5, 26, 5, GREEN);
                box(g, b.x - 2, b.y + gap / 2, 26, 5, GREEN);
            }
            box(g, 55, y - 4, 13, 8, GOLD);
            box(g, 51, y + (ticks % 6 < 3 ? -8 : 2), 9, 5, CYAN);
            dot(g, 66, y - 2, 1, WHITE);
        }
    }

    /**
     * Missile defence. Missiles fall towards five towns while the player aims a crosshair and
     * launches interceptors from (160, 173), which burst into growing rings at the aimed height.
     * Lives start at 5, one per town, and only a town's first strike takes a life.
     */
    static final class Shield extends Game {
        float aimX = 160;
        float aimY = 70;
        /**
         * Interceptors left: reset to 20 each stage and topped up by some kills, to at most 30.
         */
        int ammunition = 20;
        final List<Body> missiles = new ArrayList<>();
        final List<Body> interceptors = new ArrayList<>();
        final List<Body> bursts = new ArrayList<>();
        final boolean[] cities = {true, true, true, true, true};

        Shield(String id, long s) {
            super(id, s);
            hint = "Arrows: aim   Space: launch   Protect the five towns";
            lives = 5;
        }

        @Override
        protected void update() {
            aimX = clamp(aimX + horizontal() * 5, 0, 319);
            aimY = clamp(aimY + vertical() * 5, 5, 145);
            if (held(ACTION) && ticks % 5 == 0 && ammunition > 0) {
                float dx = aimX - 160, dy = aimY - 173, len = (float) Math.sqrt(dx * dx + dy * dy);
                // Speed 5 along the line from the launcher to the crosshair; aimY stays at 145 or
                // above, so len is always at least 28.
                Body b = new Body(160, 173, dx / Math.max(1, len) * 5, dy / Math.max(1, len) * 5, 0);
                // hp holds the height at which the interceptor bursts
                b.hp = (int) aimY;
                interceptors.add(b);
                ammunition--;
            }
            if (ticks % Math.max(12, 36 - stage * 2) == 0) {
                int target = next(5);
                float sx = next(WIDTH), tx = 30 + target * 65, speed = .7f + stage * .05f;
                // A missile aimed at the town centred at 30 + 65 * target. Its horizontal speed is
                // set so that it covers tx - sx over 168 pixels of descent, arriving at the town's
                // x when it reaches the ground line.
                missiles.add(new Body(sx, 0, (tx - sx) / 168 * speed, speed, target));
            }
            for (Body b : interceptors) {
                b.move();
                // Interceptors travel upward, so reaching the stored target height means arrival;
                // hp -99 then flags the interceptor for removal.
                if (b.y <= b.hp) {
                    bursts.add(new Body(b.x, b.y, 0, 0, 0));
                    b.hp = -99;
                }
            }
            interceptors.removeIf(b -> b.hp == -99);
            for (Body b : bursts) b.age++;
            for (Body m : missiles) {
                m.move();
                for (Body b : bursts)
                    if (near(m.x, m.y, b.x, b.y, Math.min(18, b.age * 2))) {
                        m.hp = 0;
                        points(20);
                        // A kill refunds one charge when the missile's age is a multiple of 3.
                        if (m.age % 3 == 0) ammunition = Math.min(30, ammunition + 1);
                        break;
                    }
                if (m.y > 168) {
                    // Only the first missile to reach a town costs a life; later ones there simply
                    // vanish.
                    if (cities[m.kind]) {
                        cities[m.kind] = false;
                        lives--;
                    }
                    m.hp = 0;
                }
            }
            missiles.removeIf(b -> b.hp <= 0);
            bursts.removeIf(b -> b.age > 24);
            // Every 500 ticks the stage rises, charges reset to 20 and 100 points are awarded.
            if (ticks % 500 == 0) {
                stage++;
                ammunition = 20;
                points(100);
            }
        }

        @Override
        protected void draw(Canvas g) {
            backdrop(g);
            for (Body m : missiles) {
                g.line((int) (m.x - m.vx * 18), (int) (m.y - m.vy * 18), (int) m.x, (int) m.y, RED);
                dot(g, m.x, m.y, 1, WHITE);
            }
            for (Body b : interceptors) dot(g, b.x, b.y, 1, CYAN);
            for (Body b : bursts) {
                int r = Math.min(18, b.age * 2);
                cursor(g, (int) b.x - r, (int) b.y - r, r * 2, r * 2, GOLD);
            }
            for (int i = 0; i < 5; i++) if (cities[i]) {
                box(g, 21 + i * 65, 164, 19, 14, GREEN);
                box(g, 26 + i * 65, 159, 8, 6, GREEN);
            }
            ship(g, 160, 175, BLUE);
            cursor(g, (int) aimX - 5, (int) aimY - 5, 10, 10);
            g.text("CHARGES " + ammunition, 5, 5, GOLD);
        }

        /**
         * Outlines exactly x..x+w by y..y+h in colour c, unlike Game's white cursor with its
         * one-pixel gap; the extra colour parameter makes it an overload.
         */
        void cursor(Canvas g, int x, int y, int w, int h, int c) {
            g.line(x, y, x + w, y, c);
            g.line(x, y + h, x + w, y + h, c);
            g.line(x, y, x, y + h, c);
            g.line(x + w, y, x + w, y + h, c);
        }
    }

    /**
     * Tower defence on a 6 by 3 grid of sockets between three lanes. Mobs walk right along the
     * lanes, and each tower fires at the first mob in range. Each mob leaving the right edge costs
     * one of the 10 lives, and kills and elapsed time pay energy for building and upgrading.
     */
    static final class Defense extends Game {
        /**
         * Tower level per socket, from 0 (empty) to 3; the index is column + row * 6.
         */
        final int[] towers = new int[18];
        /**
         * Ticks until each tower may fire again.
         */
        final int[] cooldowns = new int[18];
        final List<Body> mobs = new ArrayList<>();
        int cx;
        int cy;
        int energy = 60;

        Defense(String id, long s) {
            super(id, s);
            hint = "Arrows: select socket   Space: build (20)   X: upgrade (25)";
            lives = 10;
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 5)) cx = Math.max(0, cx - 1);
            if (repeat(RIGHT, 5)) cx = Math.min(5, cx + 1);
            if (repeat(UP, 5)) cy = Math.max(0, cy - 1);
            if (repeat(DOWN, 5)) cy = Math.min(2, cy + 1);
            int p = cx + cy * 6;
            // Building costs 20 energy; an upgrade below level 3 costs 25.
            if (pressed(ACTION) && towers[p] == 0 && energy >= 20) {
                towers[p] = 1;
                energy -= 20;
            }
            if (pressed(ALT) && towers[p] > 0 && towers[p] < 3 && energy >= 25) {
                towers[p]++;
                energy -= 25;
            }
            if (ticks % Math.max(12, 52 - stage * 3) == 0) {
                // A mob starts left of the screen at y 41 + 51 * next(3), inside one of the lane
                // strips drawn from y 35, 86 and 137, with 2 + stage / 2 hit points.
                Body b = new Body(-8, 41 + next(3) * 51, .7f + stage * .08f, 0, 0);
                b.hp = 2 + stage / 2;
                mobs.add(b);
            }
            for (int i = 0; i < towers.length; i++) if (towers[i] > 0) {
                if (cooldowns[i] > 0) cooldowns[i]--;
                if (cooldowns[i] == 0) {
                    // Tower centres are at (30 + 51 * column, 23 + 51 * row), and range is 42 + 8
                    // per level: 50, 58 or 66.
                    float tx = 30 + (i % 6) * 51, ty = 23 + (i / 6) * 51;
                    for (Body b : mobs)
                        if (b.hp > 0 && near(b.x, b.y, tx, ty, 42 + towers[i] * 8)) {
                            // Damage equals the tower level, and the cooldown is max(5, 20 - 3 *
                            // level): 17, 14 or 11 ticks. The break limits each shot to one mob,
                            // the first in list order that is in range.
                            b.hp -= towers[i];
                            cooldowns[i] = Math.max(5, 20 - towers[i] * 3);
                            // A kill pays 20 points and 7 energy. Mobs already at 0 hp are skipped
                            // by the check above, so no second tower kills the same mob again.
                            if (b.hp <= 0) {
                                points(20);
                                energy += 7;
                            }
                            break;
                        }
                }
            }
            for (Body b : mobs) {
                b.move();
                // A mob leaving the right edge costs a life directly.
                if (b.x > WIDTH) {
                    lives--;
                    b.hp = 0;
                }
            }
            mobs.removeIf(b -> b.hp <= 0);
            if (ticks % 600 == 0) {
                stage++;
                energy += 20;
                points(100);
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < 3; i++) box(g, 0, 35 + i * 51, WIDTH, 15, 0xFF5C514C);
            for (int i = 0; i < 18; i++) {
                int x = 23 + (i % 6) * 51, y = 13 + (i / 6) * 51;
                box(g, x, y, 16, 16, towers[i] > 0 ? CYAN : DARK);
                if (towers[i] > 0) {
                    g.text("" + towers[i], x + 5, y + 4, WHITE);
                    // The shot line is drawn only in the first ticks after firing, while the
                    // cooldown is still above 14.
                    if (cooldowns[i] > 14) g.line(x + 8, y + 8, x + 15, y + 22, GOLD);
                }
            }
            for (Body b : mobs) {
                box(g, b.x - 5, b.y - 5, 10, 10, RED);
                g.text("" + b.hp, (int) b.x - 3, (int) b.y - 4, WHITE);
            }
            cursor(g, 23 + cx * 51, 13 + cy * 51, 16, 16);
            g.text("ENERGY " + energy, 5, 168, GOLD);
        }
    }

    /**
     * Tank arena on an 8 by 10 grid of 32 by 22 wall cells. The player drives, faces the last
     * direction moved and fires along it. Enemies creep towards the player one pixel per axis
     * every 5 ticks and shoot aimed shells, and every shell can rebound once off a wall.
     */
    static final class Tanks extends Game {
        float x = 30;
        float y = 90;
        /**
         * Facing: 0 left, 1 right, 2 up, 3 down.
         */
        int face = 1;
        final List<Body> enemies = new ArrayList<>();
        final List<Body> shots = new ArrayList<>();
        final boolean[] walls = new boolean[80];

        Tanks(String id, long s) {
            super(id, s);
            hint = "Arrows: drive/aim   Space: fire   Shots rebound once off walls";
            wave();
        }

        void wave() {
            // Walls appear only in columns 2–7, each where next(7) == 0; cell 45 (column 5, row 4)
            // is always cleared.
            for (int i = 0; i < walls.length; i++) walls[i] = i % 10 > 1 && i % 10 < 8 && next(7) == 0;
            walls[45] = false;
            enemies.clear();
            boolean[] reachable = reachableCells();
            for (int i = 0; i < 3 + stage; i++) {
                // Fallback spawn on the side opposite the player on both axes, used when no random
                // spot qualifies.
                float ex = x < 160 ? 304 : 16;
                float ey = y > 90 ? 33 : 143;
                boolean found = false;
                for (int attempt = 0; attempt < 64; attempt++) {
                    // Up to 64 random spots from x 230 + next(60) and y 20 + next(140). A spot
                    // must be in a cell reachable from the player, not inside a wall, and more
                    // than 30 pixels from the player.
                    float candidateX = 230 + next(60);
                    float candidateY = 20 + next(140);
                    int cell = (int) candidateX / 32 + ((int) candidateY / 22) * 10;
                    if (reachable[cell] && !wall(candidateX, candidateY) &&
                        !near(candidateX, candidateY, x, y, 30)) {
                        ex = candidateX;
                        ey = candidateY;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Open the player's row and the fallback row so the enemy stays reachable.
                    for (int col = 0; col < 10; col++) {
                        walls[col + ((int) y / 22) * 10] = false;
                        walls[col + ((int) ey / 22) * 10] = false;
                    }
                    // reachable is recomputed so that later enemies in this loop see the rows that
                    // were just opened.
                    reachable = reachableCells();
                }
                enemies.add(new Body(ex, ey, 0, 0, 0));
            }
        }

        /**
         * Breadth-first flood fill over open cells from the player's cell, using the list as a
         * queue read by index. It first clears any wall under the player, so the start cell always
         * counts as open.
         */
        boolean[] reachableCells() {
            boolean[] reached = new boolean[walls.length];
            List<Integer> queue = new ArrayList<>();
            int start = (int) x / 32 + ((int) y / 22) * 10;
            walls[start] = false;
            reached[start] = true;
            queue.add(start);
            for (int k = 0; k < queue.size(); k++) {
                int p = queue.get(k), col = p % 10, row = p / 10;
                // Neighbour indices, with -1 for sides that fall off the 10 by 8 grid.
                int[] neighbors = {col > 0 ? p - 1 : -1, col < 9 ? p + 1 : -1,
                    row > 0 ? p - 10 : -1, row < 7 ? p + 10 : -1};
                for (int n : neighbors) if (n >= 0 && !walls[n] && !reached[n]) {
                    reached[n] = true;
                    queue.add(n);
                }
            }
            return reached;
        }

        /**
         * Looks up the cell under a pixel. Points off the grid count as open, so the bounds come
         * from the clamps in update and from removing shots that leave the screen.
         */
        boolean wall(float x, float y) {
            int col = (int) x / 32;
            int row = (int) y / 22;
            return col >= 0 && col < 10 && row >= 0 && row < 8 && walls[col + row * 10];
        }

        @Override
        protected void update() {
            int dx = horizontal();
            int dy = vertical();
            if (dx != 0) face = dx > 0 ? 1 : 0;
            else if (dy != 0) face = dy > 0 ? 3 : 2;
            float nx = clamp(x + dx * 2.4f, 7, 313);
            float ny = clamp(y + dy * 2.4f, 7, 173);
            // A move happens in full or not at all, and only the new centre point is tested
            // against walls.
            if (!wall(nx, ny)) {
                x = nx;
                y = ny;
            }
            if (held(ACTION) && ticks % 8 == 0) {
                shots.add(new Body(x, y, face == 0 ? -5 : face == 1 ? 5 : 0, face == 2 ? -5 : face == 3 ? 5 : 0, 0));
            }
            for (Body e : enemies) {
                if (ticks % 5 == 0) {
                    float ex = e.x + Math.signum(x - e.x), ey = e.y + Math.signum(y - e.y);
                    if (!wall(ex, ey)) {
                        e.x = ex;
                        e.y = ey;
                    }
                }
                // Each enemy fires when ticks % 70 equals a fresh next(4) draw, which gives
                // roughly one shell per 70 ticks at a slightly random phase.
                if (ticks % 70 == next(4)) {
                    float ddx = x - e.x, ddy = y - e.y, len = (float) Math.sqrt(ddx * ddx + ddy * ddy);
                    shots.add(new Body(e.x, e.y, ddx / Math.max(1, len) * 3, ddy / Math.max(1, len) * 3, 1));
                }
                // Touching an enemy calls hit() on every tick of contact.
                if (near(x, y, e.x, e.y, 12)) hit();
            }
            for (Body b : shots) {
                float ox = b.x, oy = b.y;
                b.move();
                if (wall(b.x, b.y)) {
                    // hp counts rebounds: on the first wall touch the shell steps back and
                    // reverses, and the second touch retires it.
                    if (b.hp == 1) {
                        b.x = ox;
                        b.y = oy;
                        b.vx = -b.vx;
                        b.vy = -b.vy;
                        b.hp++;
                    } else b.age = 999;
                }
                if (b.kind == 0) {
                    // With no break, one player shell can destroy several enemies it overlaps in
                    // the same tick.
                    for (Body e : enemies) if (e.hp > 0 && near(b.x, b.y, e.x, e.y, 9)) {
                        e.hp = 0;
                        b.age = 999;
                        points(50);
                    }
                } else if (near(x, y, b.x, b.y, 8)) {
                    hit();
                    b.age = 999;
                }
            }
            enemies.removeIf(b -> b.hp <= 0);
            shots.removeIf(b -> b.age > 120 || b.x < 0 || b.x > WIDTH || b.y < 0 || b.y > HEIGHT);
            if (enemies.isEmpty()) {
                stage++;
                points(150);
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < walls.length; i++) if (walls[i]) {
                box(g, i % 10 * 32, i / 10 * 22, 31, 21, 0xFF7B6D61);
                box(g, i % 10 * 32 + 2, i / 10 * 22 + 2, 27, 2, GOLD);
            }
            for (Body e : enemies) {
                box(g, e.x - 7, e.y - 7, 14, 14, RED);
                box(g, e.x - 10, e.y - 8, 3, 16, DARK);
                box(g, e.x + 7, e.y - 8, 3, 16, DARK);
            }
            for (Body b : shots) dot(g, b.x, b.y, 2, b.kind == 0 ? GOLD : RED);
            box(g, x - 7, y - 7, 14, 14, CYAN);
            g.line((int) x, (int) y, (int) x + (face == 0 ? -12 : face == 1 ? 12 : 0), (int) y + (face == 2 ? -12 : face == 3 ? 12 : 0), WHITE);
        }
    }

    /**
     * Side-scrolling submarine. Three kinds of hazard come from the right, torpedoes travel right,
     * and oxygen drains underwater and refills near the surface.
     */
    static final class Submarine extends Game {
        float x = 55;
        float y = 90;
        float oxygen = 100;
        final List<Body> hazards = new ArrayList<>();
        final List<Body> torpedoes = new ArrayList<>();

        Submarine(String id, long s) {
            super(id, s);
            hint = "Arrows: dive/steer   Space: torpedo   Surface to refill oxygen";
        }

        @Override
        protected void update() {
            x = clamp(x + horizontal() * 3, 10, 300);
            y = clamp(y + vertical() * 2.5f, 12, 165);
            // Above y 24 oxygen rises 0.65 per tick; otherwise it falls 0.065, so a full tank
            // lasts about 1538 ticks submerged.
            oxygen -= y < 24 ? -.65f : .065f;
            oxygen = Math.min(100, oxygen);
            if (held(ACTION) && ticks % 8 == 0) torpedoes.add(new Body(x + 12, y, 5, 0, 0));
            if (ticks % Math.max(12, 38 - stage * 2) == 0)
                hazards.add(new Body(330, 35 + next(125), -1.7f - stage * .15f, 0, next(3)));
            for (Body b : hazards) {
                b.move();
                if (b.kind == 2) b.y += (float) Math.sin(b.age * .1) * .7f;
                // Ramming a hazard costs a hit and destroys the hazard.
                if (near(x, y, b.x, b.y, b.kind == 1 ? 13 : 10)) {
                    hit();
                    b.hp = 0;
                }
                for (Body t : torpedoes)
                    if (b.hp > 0 && near(t.x, t.y, b.x, b.y, 10)) {
                        b.hp = 0;
                        t.age = 999;
                        points(b.kind == 1 ? 40 : 20);
                    }
            }
            for (Body t : torpedoes) t.move();
            hazards.removeIf(b -> b.hp <= 0 || b.x < -20);
            torpedoes.removeIf(b -> b.age > 70 || b.x > 330);
            // Running out of oxygen costs a hit, refills to 70 and lifts the submarine to y 15,
            // inside the refill zone.
            if (oxygen <= 0) {
                hit();
                oxygen = 70;
                y = 15;
            }
            if (ticks % 30 == 0) points(1);
            stage = 1 + ticks / 700;
        }

        @Override
        protected void draw(Canvas g) {
            box(g, 0, 0, WIDTH, 23, 0xFF315E77);
            g.line(0, 24, WIDTH, 24, CYAN);
            for (Body b : hazards) {
                if (b.kind == 1) {
                    box(g, b.x - 12, b.y - 4, 24, 8, RED);
                    box(g, b.x - 4, b.y - 9, 8, 5, RED);
                } else {
                    dot(g, b.x, b.y, 6, b.kind == 0 ? PURPLE : GREEN);
                    g.line((int) b.x - 8, (int) b.y, (int) b.x + 8, (int) b.y, GOLD);
                }
            }
            for (Body t : torpedoes) box(g, t.x, t.y - 1, 7, 3, GOLD);
            box(g, x - 12, y - 5, 24, 10, CYAN);
            box(g, x - 2, y - 11, 5, 7, CYAN);
            dot(g, x + 6, y, 2, WHITE);
            meter(g, (int) oxygen, 100, 5, 5, 75, GREEN);
        }
    }

    /**
     * Bomb maze on 15 by 11 cells with fixed pillars, breakable crates, timed bombs whose flames
     * reach two cells, wandering enemies and an exit that only works once every enemy is gone.
     */
    static final class Bomber extends Game {
        /**
         * 0 floor, 1 pillar or border, 2 crate, 3 exit; the index is x + y * 15.
         */
        final int[] map = new int[15 * 11];
        int px = 1;
        int py = 1;
        final List<Body> bombs = new ArrayList<>();
        final List<Body> flames = new ArrayList<>();
        final List<Body> enemies = new ArrayList<>();

        Bomber(String id, long s) {
            super(id, s);
            hint = "Arrows: move   Space: plant bomb   Clear crates; find the exit";
            wave();
        }

        void wave() {
            for (int y = 0; y < 11; y++) {
                for (int x = 0; x < 15; x++)
                    map[x + y * 15] = x == 0 || x == 14 || y == 0 || y == 10 || (x % 2 == 0 && y % 2 == 0)
                        ? 1 : (next(3) == 0 ? 2 : 0);
            }
            // Cells 16, 17 and 31 are (1,1), (2,1) and (1,2): the start and its two neighbours,
            // kept clear so the first bomb can be escaped.
            map[31] = map[17] = map[16] = 0;
            // The exit sits at (13, 9), the corner opposite the start.
            map[13 + 9 * 15] = 3;
            enemies.clear();
            for (int i = 0; i < 2 + stage; i++) {
                // ex = 11 - 2 * next(3) is always odd, and pillars only stand where both
                // coordinates are even, so an enemy never starts on a pillar; any crate there is
                // cleared.
                int ex = 11 - next(3) * 2;
                int ey = 7 - next(3) * 2;
                map[ex + ey * 15] = 0;
                enemies.add(new Body(ex, ey, 0, 0, 0));
            }
            py = px = 1;
            bombs.clear();
            flames.clear();
        }

        /**
         * A cell is walkable when it is inside the map, neither pillar nor crate, and holds no
         * bomb; the exit is walkable. Both the player and the enemies use this test.
         */
        boolean open(int x, int y) {
            if (x < 0 || x >= 15 || y < 0 || y >= 11 || map[x + y * 15] == 1 || map[x + y * 15] == 2) return false;
            for (Body b : bombs) if (b.x == x && b.y == y) return false;
            return true;
        }

        void explode(Body b) {
            flames.add(new Body(b.x, b.y, 0, 0, 0));
            // In each of the four directions flames reach up to 2 cells and stop at a pillar or
            // the edge. A crate is destroyed for 10 and also stops the flame in that cell.
            for (int d = 0; d < 4; d++) for (int range = 1; range <= 2; range++) {
                int x = (int) b.x + (d == 0 ? -range : d == 1 ? range : 0);
                int y = (int) b.y + (d == 2 ? -range : d == 3 ? range : 0);
                if (x < 0 || x >= 15 || y < 0 || y >= 11 || map[x + y * 15] == 1) break;
                flames.add(new Body(x, y, 0, 0, 0));
                if (map[x + y * 15] == 2) {
                    map[x + y * 15] = 0;
                    points(10);
                    break;
                }
            }
        }

        @Override
        protected void update() {
            if (ticks % 3 == 0) {
                int nx = px + horizontal(), ny = py + (horizontal() == 0 ? vertical() : 0);
                if (open(nx, ny)) {
                    px = nx;
                    py = ny;
                }
            }
            // At most three bombs at a time, and at most one per cell.
            if (pressed(ACTION) && bombs.size() < 3) {
                boolean there = false;
                for (Body b : bombs)
                    there |= b.x == px && b.y == py;
                if (!there) bombs.add(new Body(px, py, 0, 0, 0));
            }
            for (Body b : bombs) {
                b.age++;
                // A bomb explodes on its 45th tick and is removed in the same tick.
                if (b.age == 45) explode(b);
            }
            bombs.removeIf(b -> b.age >= 45);
            // Flames last until age 10. On each tick a player standing on a flame is hit, and any
            // enemy on one dies for 80.
            for (Body f : flames) {
                f.age++;
                if (f.x == px && f.y == py) {
                    hit();
                    py = px = 1;
                }
                for (Body e : enemies) if (e.hp > 0 && e.x == f.x && e.y == f.y) {
                    e.hp = 0;
                    points(80);
                }
            }
            flames.removeIf(b -> b.age > 10);
            if (ticks % 9 == 0) for (Body e : enemies) {
                // Every 9 ticks each enemy picks a random direction and moves if that cell is
                // open; otherwise it stays put.
                int d = next(4), nx = (int) e.x + (d == 0 ? -1 : d == 1 ? 1 : 0), ny = (int) e.y + (d == 2 ? -1 : d == 3 ? 1 : 0);
                if (open(nx, ny)) {
                    e.x = nx;
                    e.y = ny;
                }
            }
            enemies.removeIf(b -> b.hp <= 0);
            for (Body e : enemies) if (e.x == px && e.y == py) {
                hit();
                py = px = 1;
            }
            // Standing on the exit only completes the stage when no enemies remain.
            if (px == 13 && py == 9 && enemies.isEmpty()) {
                points(300);
                stage++;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < 15 * 11; i++) {
                int x = 40 + i % 15 * 16, y = 2 + i / 15 * 16, c = map[i];
                if (c == 1) box(g, x, y, 15, 15, 0xFF586477);
                if (c == 2) {
                    box(g, x, y, 15, 15, 0xFF8C6648);
                    g.line(x, y, x + 14, y + 14, GOLD);
                }
                if (c == 3)
                    box(g, x + 3, y + 3, 10, 10, enemies.isEmpty() ? GREEN : BLUE);
            }
            for (Body b : bombs) dot(g, 48 + b.x * 16, 10 + b.y * 16, 5, b.age % 8 < 4 ? RED : GOLD);
            for (Body f : flames) box(g, 42 + f.x * 16, 4 + f.y * 16, 12, 12, GOLD);
            for (Body e : enemies) box(g, 44 + e.x * 16, 6 + e.y * 16, 9, 9, RED);
            person(g, 44 + px * 16, 3 + py * 16, CYAN);
        }
    }

    /**
     * Crate-pushing puzzle. Rooms from LEVELS are parsed into floor and crate arrays, and the
     * player pushes single crates onto ring cells. Rooms cycle with the stage, and X restarts the
     * room at the cost of a life.
     */
    static final class Crates extends Game {
        /**
         * Rooms of 8 rows of 12 characters: '#' wall, '$' crate, '.' ring, '@' player start, space
         * for floor.
         */
        static final String[][] LEVELS = {
            {"############", "#          #", "#  $  $    #", "#          #", "#  .  .    #", "#    @     #", "#          #", "############"},
            {"############", "#    #     #", "# .$ # $.  #", "#    @     #", "# .$ # $.  #", "#    #     #", "#          #", "############"},
            {"############", "#          #", "# ..  #    #", "# $$  # .  #", "#     # $  #", "#  @       #", "#          #", "############"},
            {"############", "#   . .    #", "#   $ $    #", "# #     ## #", "#  $ @ $   #", "#  .   .   #", "#          #", "############"}
        };
        /**
         * Floor layer only, holding '#', '.' or ' '; the index is x + y * 12.
         */
        final char[] floor = new char[96];
        final boolean[] crates = new boolean[96];
        int px;
        int py;
        int moves;

        Crates(String id, long s) {
            super(id, s);
            hint = "Arrows: push crates onto rings   X: reset this room (one life)";
            lives = 5;
            wave();
        }

        void wave() {
            // Stage 1 loads LEVELS[0], and stage 5 loads it again after all four rooms.
            String[] rows = LEVELS[(stage - 1) % LEVELS.length];
            Arrays.fill(crates, false);
            moves = 0;
            for (int y = 0; y < 8; y++) for (int x = 0; x < 12; x++) {
                char c = rows[y].charAt(x);
                floor[x + y * 12] = c == '#' ? '#' : (c == '.' ? '.' : ' ');
                crates[x + y * 12] = c == '$';
                if (c == '@') {
                    px = x;
                    py = y;
                }
            }
        }

        /**
         * A cell a crate can be pushed into: inside the room, not a wall and holding no crate.
         */
        boolean free(int x, int y) {
            return x >= 0 && x < 12 && y >= 0 && y < 8 && floor[x + y * 12] != '#' && !crates[x + y * 12];
        }

        @Override
        protected void update() {
            if (pressed(ALT)) {
                lives--;
                wave();
                return;
            }
            int dx = repeat(LEFT, 5) ? -1 : repeat(RIGHT, 5) ? 1 : 0;
            int dy = dx == 0 ? (repeat(UP, 5) ? -1 : repeat(DOWN, 5) ? 1 : 0) : 0;
            if (dx != 0 || dy != 0) {
                int nx = px + dx, ny = py + dy;
                if (nx >= 0 && nx < 12 && ny >= 0 && ny < 8 && floor[nx + ny * 12] != '#') {
                    // Only one crate can be pushed. The crate moves only if the cell beyond it is
                    // free, which also stops a crate being pushed into another crate.
                    if (crates[nx + ny * 12] && free(nx + dx, ny + dy)) {
                        crates[nx + ny * 12] = false;
                        crates[nx + dx + (ny + dy) * 12] = true;
                        px = nx;
                        py = ny;
                        moves++;
                    } else if (!crates[nx + ny * 12]) {
                        px = nx;
                        py = ny;
                        moves++;
                    }
                }
            }
            boolean complete = true;
            // The room is complete when every ring holds a crate; crates off the rings do not
            // matter.
            for (int i = 0; i < 96; i++) if (floor[i] == '.' && !crates[i]) complete = false;
            if (complete) {
                // The bonus is 150 minus 3 per move, not below 0, so 20 moves give 500 + 90 = 590.
                points(500 + Math.max(0, 150 - moves * 3));
                stage++;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < 96; i++) {
                int x = 64 + i % 12 * 16, y = 16 + i / 12 * 18;
                if (floor[i] == '#') box(g, x, y, 15, 17, 0xFF566476);
                else {
                    box(g, x, y, 15, 17, 0xFF26394A);
                    if (floor[i] == '.') cursor(g, x + 4, y + 5, 7, 7);
                }
                if (crates[i]) {
                    box(g, x + 1, y + 2, 13, 13, floor[i] == '.' ? GREEN : 0xFFBD8651);
                    g.line(x + 2, y + 3, x + 12, y + 13, GOLD);
                }
            }
            person(g, 67 + px * 16, 18 + py * 18, CYAN);
            g.text("MOVES " + moves, 65, 165, GOLD);
        }
    }

    /**
     * Shared base for the two falling-piece puzzles: a cols by rows grid of colour indices, the
     * falling piece's position px, py, and a fall timer.
     */
    abstract static class Falling extends Game {
        final int cols;
        final int rows;
        final int[] grid;
        int px;
        int py;
        int fallClock;

        Falling(String id, long seed, int cols, int rows) {
            super(id, seed);
            this.cols = cols;
            this.rows = rows;
            grid = new int[cols * rows];
        }

        /**
         * Reads a cell with edge rules: left, right and below the grid return 9 (solid), and above
         * the top returns 0 (empty), so pieces can start partly above the grid.
         */
        int at(int x, int y) {
            return x < 0 || x >= cols || y >= rows ? 9 : (y < 0 ? 0 : grid[x + y * cols]);
        }

        void drawGrid(Canvas g) {
            int unit = 10;
            // Centres the grid in 10-pixel units: for 10 columns, left = (WIDTH - 100) / 2.
            int left = (WIDTH - cols * unit) / 2;
            box(g, left - 2, 10, cols * unit + 4, rows * unit + 4, DARK);
            for (int y = 0; y < rows; y++) for (int x = 0; x < cols; x++) if (grid[x + y * cols] > 0)
                tile(g, left + x * unit, 12 + y * unit, grid[x + y * cols]);
        }

        void tile(Canvas g, int x, int y, int color) {
            int[] colors = {DARK, CYAN, GOLD, PURPLE, GREEN, RED, BLUE, 0xFFF4AB67};
            // Colour indices above 7 use the last entry in the table.
            box(g, x, y, 9, 9, colors[Math.min(7, color)]);
            box(g, x + 1, y + 1, 7, 1, WHITE);
        }

        /**
         * The stack has topped out: a life is taken directly, invulnerable is cleared and the grid
         * is emptied so play continues.
         */
        void overflow() {
            lives--;
            invulnerable = 0;
            Arrays.fill(grid, 0);
        }
    }

    /**
     * Falling blocks with seven four-cell shapes. Full rows are removed and everything above moves
     * down.
     */
    static final class Foundry extends Falling {
        /**
         * Each shape lists four (x, y) cell pairs inside a 4 by 2 box.
         */
        static final int[][] SHAPES = {{0, 1, 1, 1, 2, 1, 3, 1}, {0, 0, 1, 0, 0, 1, 1, 1},
            {1, 0, 0, 1, 1, 1, 2, 1}, {0, 0, 0, 1, 1, 1, 2, 1}, {2, 0, 0, 1, 1, 1, 2, 1},
            {1, 0, 2, 0, 0, 1, 1, 1}, {0, 0, 1, 0, 1, 1, 2, 1}};
        int shape;
        int rotation;
        int nextShape;

        Foundry(String id, long s) {
            super(id, s, 10, 16);
            hint = "Left/Right: slide   Up/X: rotate   Down: lower   Space: drop";
            nextShape = next(7);
            spawn();
        }

        /**
         * Rotates cell i of the current shape rot quarter turns by mapping (x, y) to (3 - y, x)
         * each turn; cellY repeats the same steps for y. Four turns return to the start: (1, 0) →
         * (3, 1) → (2, 3) → (0, 2) → (1, 0).
         */
        int cellX(int i, int rot) {
            int x = SHAPES[shape][i * 2], y = SHAPES[shape][i * 2 + 1];
            for (int r = 0; r < rot; r++) {
                int z = x;
                x = 3 - y;
                y = z;
            }
            return x;
        }

        int cellY(int i, int rot) {
            int x = SHAPES[shape][i * 2], y = SHAPES[shape][i * 2 + 1];
            for (int r = 0; r < rot; r++) {
                int z = x;
                x = 3 - y;
                y = z;
            }
            return y;
        }

        /**
         * Every cell must read 0 from at, so walls, the floor and filled cells all block, while
         * space above the grid does not.
         */
        boolean fits(int x, int y, int r) {
            for (int i = 0; i < 4; i++)
                if (at(x + cellX(i, r), y + cellY(i, r)) != 0) return false;
            return true;
        }

        /**
         * Takes the previewed shape, draws a new preview and places the piece at column 3, one row
         * above the grid; if it does not fit there, the board overflows.
         */
        void spawn() {
            shape = nextShape;
            nextShape = next(7);
            rotation = 0;
            px = 3;
            py = -1;
            fallClock = 0;
            if (!fits(px, py, 0)) overflow();
        }

        void lock() {
            for (int i = 0; i < 4; i++) {
                int x = px + cellX(i, rotation), y = py + cellY(i, rotation);
                // Any cell still above the top when the piece locks means the stack reached the
                // top.
                if (y < 0) {
                    overflow();
                    spawn();
                    return;
                }
                grid[x + y * cols] = shape + 1;
            }
            int cleared = 0;
            // Scans from the bottom up. A full row is removed by copying every row above it down
            // one, and y++ makes the loop check the same row index again, since it now holds what
            // was above.
            for (int y = rows - 1; y >= 0; y--) {
                boolean full = true;
                for (int x = 0; x < cols; x++) full &= grid[x + y * cols] > 0;
                if (full) {
                    for (int yy = y; yy > 0; yy--) System.arraycopy(grid, (yy - 1) * cols, grid, yy * cols, cols);
                    Arrays.fill(grid, 0, cols, 0);
                    cleared++;
                    y++;
                }
            }
            // The score is the square of rows cleared times 100: one row gives 100, two give 400,
            // four give 1600.
            points(cleared * cleared * 100);
            // The stage follows the score, one per 1000.
            stage = 1 + score / 1_000;
            spawn();
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 4) && fits(px - 1, py, rotation)) px--;
            if (repeat(RIGHT, 4) && fits(px + 1, py, rotation)) px++;
            if (pressed(ALT) || pressed(UP)) {
                // Rotation is tried in place, then one column left, then one column right; if none
                // fits, the press is ignored.
                int r = (rotation + 1) % 4;
                if (fits(px, py, r)) rotation = r;
                else if (fits(px - 1, py, r)) {
                    px--;
                    rotation = r;
                } else if (fits(px + 1, py, r)) {
                    px++;
                    rotation = r;
                }
            }
            if (pressed(ACTION)) {
                // A hard drop scores 1 per row fallen and locks the piece at once.
                while (fits(px, py + 1, rotation)) {
                    py++;
                    points(1);
                }
                lock();
                return;
            }
            fallClock++;
            // Gravity acts every max(2, 12 - stage) ticks, or every tick while Down (DOWN) is
            // held; from stage 10 it acts every 2 ticks.
            if (fallClock >= (held(DOWN) ? 1 : Math.max(2, 12 - stage))) {
                fallClock = 0;
                if (fits(px, py + 1, rotation)) py++;
                else lock();
            }
        }

        @Override
        protected void draw(Canvas g) {
            drawGrid(g);
            for (int i = 0; i < 4; i++) {
                int x = px + cellX(i, rotation), y = py + cellY(i, rotation);
                if (y >= 0) tile(g, 110 + x * 10, 12 + y * 10, shape + 1);
            }
            g.text("NEXT", 228, 20, GOLD);
            for (int i = 0; i < 4; i++)
                tile(g, 230 + SHAPES[nextShape][i * 2] * 10, 35 + SHAPES[nextShape][i * 2 + 1] * 10, nextShape + 1);
        }
    }

    /**
     * Falling columns of three jewels in an 8 by 16 well. Locked jewels clear in runs of three or
     * more along rows, columns or diagonals, and chain reactions score more.
     */
    static final class Columns extends Falling {
        /**
         * Colours from top to bottom.
         */
        final int[] piece = new int[3];

        Columns(String id, long s) {
            super(id, s, 8, 16);
            hint = "Left/Right: slide   Up/X: cycle colors   Space: drop   Match three";
            spawn();
        }

        void spawn() {
            px = 3;
            // The column starts at row -2, so only its bottom jewel is inside the grid.
            py = -2;
            fallClock = 0;
            for (int i = 0; i < 3; i++) piece[i] = 1 + next(5);
            if (!fits(px, py)) overflow();
        }

        boolean fits(int x, int y) {
            for (int i = 0; i < 3; i++) if (at(x, y + i) != 0) return false;
            return true;
        }

        void resolve() {
            int combo = 1;
            while (true) {
                boolean[] clear = new boolean[grid.length];
                for (int y = 0; y < rows; y++) for (int x = 0; x < cols; x++) if (at(x, y) > 0)
                    for (int d = 0; d < 4; d++) {
                        // Four directions from each cell: right, down, down-right and up-right.
                        // Runs are only measured forward, so a count started in the middle of a
                        // run is shorter and already covered from its start.
                        int dx = d == 0 ? 1 : d == 1 ? 0 : 1, dy = d == 0 ? 0 : d == 1 ? 1 : d == 2 ? 1 : -1, n = 1;
                        while (x + dx * n >= 0 && x + dx * n < cols && y + dy * n >= 0 && y + dy * n < rows && at(x + dx * n, y + dy * n) == at(x, y)) n++;
                        if (n >= 3) for (int i = 0; i < n; i++) clear[x + dx * i + (y + dy * i) * cols] = true;
                    }
                int count = 0;
                for (int i = 0; i < grid.length; i++) if (clear[i]) {
                    grid[i] = 0;
                    count++;
                }
                if (count == 0) break;
                // combo goes up each cascade round: the first round pays 15 per jewel, the second
                // 30, and so on.
                points(count * 15 * combo++);
                // Compaction per column: jewels are copied down to the lowest free cell in their
                // original order, and a cell is cleared once its jewel has moved.
                for (int x = 0; x < cols; x++) {
                    int target = rows - 1;
                    for (int y = rows - 1; y >= 0; y--) if (grid[x + y * cols] > 0) {
                        grid[x + target * cols] = grid[x + y * cols];
                        if (target != y) grid[x + y * cols] = 0;
                        target--;
                    }
                }
            }
            stage = 1 + score / 600;
        }

        void lock() {
            for (int i = 0; i < 3; i++) {
                // Locking while part of the column is above the grid counts as an overflow.
                if (py + i < 0) {
                    overflow();
                    spawn();
                    return;
                }
                grid[px + (py + i) * cols] = piece[i];
            }
            resolve();
            spawn();
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 4) && fits(px - 1, py)) px--;
            if (repeat(RIGHT, 4) && fits(px + 1, py)) px++;
            if (pressed(ALT) || pressed(UP)) {
                // Cycling moves the bottom colour to the top and shifts the other two down.
                int c = piece[2];
                piece[2] = piece[1];
                piece[1] = piece[0];
                piece[0] = c;
            }
            if (pressed(ACTION)) {
                while (fits(px, py + 1)) py++;
                lock();
                return;
            }
            if (++fallClock >= (held(DOWN) ? 1 : Math.max(2, 12 - stage))) {
                fallClock = 0;
                if (fits(px, py + 1)) py++;
                else lock();
            }
        }

        @Override
        protected void draw(Canvas g) {
            drawGrid(g);
            for (int i = 0; i < 3; i++) if (py + i >= 0)
                tile(g, 120 + px * 10, 12 + (py + i) * 10, piece[i]);
            g.text("MATCH 3+", 225, 25, GOLD);
            g.text("ROWS", 225, 40, WHITE);
            g.text("COLUMNS", 225, 53, WHITE);
            g.text("DIAGONALS", 225, 66, WHITE);
        }
    }

    /**
     * Bubble shooter on a 14 by 12 grid with every other row offset. One shot is in flight at a
     * time, groups of three or more of a colour pop, and bubbles no longer linked to the top row
     * fall. Every seventh shot pushes the grid down a row, and any bubble in the bottom two rows
     * is a hit.
     */
    static final class Bubbles extends Game {
        /**
         * Colour per cell, 0 for empty; the index is column + row * 14.
         */
        final int[] grid = new int[14 * 12];
        float angle = -1.57f;
        Body shot;
        int color = 1;
        /**
         * Shots settled since the wave began; it drives the row push.
         */
        int shots;

        Bubbles(String id, long s) {
            super(id, s);
            hint = "Left/Right: aim   Space: fire   Match three; drop loose groups";
            wave();
        }

        void wave() {
            Arrays.fill(grid, 0);
            for (int y = 0; y < 4; y++) for (int x = 0; x < 14; x++)
                grid[x + y * 14] = 1 + next(Math.min(5, 3 + stage / 2));
            color = 1 + next(3);
            shots = 0;
        }

        /**
         * Odd rows are shifted 7 pixels right for the staggered layout, and cells are 14 pixels
         * apart.
         */
        int gx(int p) {
            return 62 + p % 14 * 14 + ((p / 14) % 2) * 7;
        }

        int gy(int p) {
            return 10 + p / 14 * 12;
        }

        /**
         * Neighbours are found by distance: any cell centre within 15 pixels. That covers the two
         * side cells at 14 and the four diagonal cells at about 13.9 (dx 7, dy 12). The whole grid
         * is scanned on every call.
         */
        List<Integer> neighbors(int p) {
            List<Integer> out = new ArrayList<>();
            for (int i = 0; i < grid.length; i++) if (i != p && near(gx(i), gy(i), gx(p), gy(p), 15)) out.add(i);
            return out;
        }

        /**
         * Snaps the shot into the empty cell nearest where it stopped. If no empty cell is left,
         * the player is hit and a new wave starts.
         */
        void settle(float x, float y) {
            int best = -1;
            float distance = 999_999;
            for (int i = 0; i < grid.length; i++) if (grid[i] == 0) {
                float dx = gx(i) - x, dy = gy(i) - y, dd = dx * dx + dy * dy;
                if (dd < distance) {
                    distance = dd;
                    best = i;
                }
            }
            if (best < 0) {
                hit();
                wave();
                return;
            }
            grid[best] = shot.kind;
            List<Integer> group = new ArrayList<>();
            group.add(best);
            // Flood fill of same-coloured neighbours outward from the new bubble.
            for (int k = 0; k < group.size(); k++) for (int n : neighbors(group.get(k)))
                if (grid[n] == shot.kind && !group.contains(n)) group.add(n);
            if (group.size() >= 3) {
                for (int p : group) grid[p] = 0;
                points(group.size() * 20);
                // Anything no longer connected to the top row falls.
                boolean[] attached = new boolean[grid.length];
                List<Integer> queue = new ArrayList<>();
                for (int i = 0; i < 14; i++) if (grid[i] > 0) {
                    queue.add(i);
                    attached[i] = true;
                }
                // Breadth-first search from every bubble in row 0, over any colour; bubbles it
                // does not reach drop for 30 each.
                for (int k = 0; k < queue.size(); k++) for (int n : neighbors(queue.get(k)))
                    if (grid[n] > 0 && !attached[n]) {
                        attached[n] = true;
                        queue.add(n);
                    }
                for (int i = 0; i < grid.length; i++) if (grid[i] > 0 && !attached[i]) {
                    grid[i] = 0;
                    points(30);
                }
            }
            shot = null;
            shots++;
            if (shots % 7 == 0) {
                // Shifts every row down by one and fills row 0 with new colours; the old row 11 is
                // overwritten.
                for (int row = 11; row > 0; row--) System.arraycopy(grid, (row - 1) * 14, grid, row * 14, 14);
                for (int i = 0; i < 14; i++) grid[i] = 1 + next(Math.min(5, 3 + stage / 2));
            }
            // Indices 140 and up are rows 10 and 11; a bubble there is a hit and restarts the
            // wave.
            for (int i = 140; i < grid.length; i++) if (grid[i] > 0) {
                hit();
                wave();
                return;
            }
            boolean empty = true;
            for (int c : grid) empty &= c == 0;
            if (empty) {
                stage++;
                points(300);
                wave();
            }
        }

        @Override
        protected void update() {
            // Aim is held between -2.9 and -0.24 radians, so shots always travel upward.
            angle = clamp(angle + horizontal() * .045f, -2.9f, -.24f);
            if (pressed(ACTION) && shot == null) {
                shot = new Body(160, 165, (float) Math.cos(angle) * 5, (float) Math.sin(angle) * 5, color);
                color = 1 + next(Math.min(5, 3 + stage / 2));
            }
            if (shot != null) {
                shot.move();
                // Side walls at x 56 and 264 reflect the shot.
                if (shot.x < 56 || shot.x > 264) shot.vx = -shot.vx;
                // The shot stops at the ceiling or within 13 pixels of any bubble.
                boolean touch = shot.y < 9;
                for (int i = 0; i < grid.length && !touch; i++)
                    if (grid[i] > 0 && near(shot.x, shot.y, gx(i), gy(i), 13)) touch = true;
                if (touch) settle(shot.x, shot.y);
            }
        }

        int color(int c) {
            return new int[]{DARK, CYAN, GOLD, PURPLE, GREEN, RED}[c];
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < grid.length; i++) if (grid[i] > 0) {
                dot(g, gx(i), gy(i), 6, color(grid[i]));
                dot(g, gx(i) - 2, gy(i) - 2, 1, WHITE);
            }
            g.line(55, 0, 55, 155, DARK);
            g.line(265, 0, 265, 155, DARK);
            g.line(160, 165, (int) (160 + Math.cos(angle) * 27), (int) (165 + Math.sin(angle) * 27), WHITE);
            dot(g, 160, 165, 5, color(color));
            if (shot != null) dot(g, shot.x, shot.y, 6, color(shot.kind));
        }
    }

    /**
     * Match-three on an 8 by 8 board against a clock. The player swaps neighbouring gems, matches
     * clear and cascade, and new gems fill from the top. The board is kept free of ready-made
     * matches and always left with at least one legal move.
     */
    static final class Match extends Game {
        final int[] grid = new int[8 * 8];
        /**
         * time counts down one per tick, starts at 30 * 60 and is capped at 40 * 60 by bonuses.
         */
        int cx, cy, selected = -1, time = 30 * 60, combo;

        Match(String id, long s) {
            super(id, s);
            hint = "Arrows: select gem   Space: select, then neighbor   X: cancel";
            for (int i = 0; i < grid.length; i++) grid[i] = 1 + next(5);
            // resolve(false) clears any runs in the random start without scoring them.
            resolve(false);
            ensurePlayable();
        }

        /**
         * Marks every cell in a horizontal or vertical run of three or more. Each cell marks the
         * triple that starts at it, so longer runs are covered by overlapping triples.
         */
        boolean[] matches() {
            boolean[] m = new boolean[64];
            for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
                int p = x + y * 8, c = grid[p];
                if (c == 0) continue;
                if (x < 6 && grid[p + 1] == c && grid[p + 2] == c) m[p] = m[p + 1] = m[p + 2] = true;
                if (y < 6 && grid[p + 8] == c && grid[p + 16] == c) m[p] = m[p + 8] = m[p + 16] = true;
            }
            return m;
        }

        boolean resolve(boolean award) {
            boolean any = false;
            combo = 0;
            // At most 30 cascade rounds. Each round clears the marked cells and, when awarding,
            // scores count * 20 * round and adds 8 ticks per gem; it then drops gems and refills
            // the top of each column.
            for (int round = 0; round < 30; round++) {
                boolean[] m = matches();
                int count = 0;
                for (int i = 0; i < grid.length; i++) if (m[i]) {
                    grid[i] = 0;
                    count++;
                }
                if (count == 0) break;
                any = true;
                combo++;
                if (award) {
                    points(count * 20 * combo);
                    time = Math.min(40 * 60, time + count * 8);
                }
                for (int x = 0; x < 8; x++) {
                    int target = 7;
                    for (int y = 7; y >= 0; y--)
                        if (grid[x + y * 8] > 0) grid[x + target-- * 8] = grid[x + y * 8];
                    while (target >= 0) grid[x + target-- * 8] = 1 + next(5);
                }
            }
            return any;
        }

        /**
         * Tries every swap with the right-hand and lower neighbour through swapMakesMatch, which
         * swaps, tests and swaps back, leaving the board unchanged.
         */
        boolean hasLegalMove() {
            for (int p = 0; p < grid.length; p++) {
                if (p % 8 < 7 && swapMakesMatch(p, p + 1)) return true;
                if (p / 8 < 7 && swapMakesMatch(p, p + 8)) return true;
            }
            return false;
        }

        boolean swapMakesMatch(int a, int b) {
            int value = grid[a];
            grid[a] = grid[b];
            grid[b] = value;
            boolean result = false;
            for (boolean match : matches()) result |= match;
            value = grid[a];
            grid[a] = grid[b];
            grid[b] = value;
            return result;
        }

        void ensurePlayable() {
            if (hasLegalMove()) return;
            selected = -1;
            for (int attempt = 0; attempt < 32; attempt++) {
                for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) {
                    int color = 1 + next(5);
                    // Rebuilds the board cell by cell, stepping the colour up to five times to
                    // avoid a run with the two cells to its left or the two above.
                    for (int tries = 0; tries < 5; tries++) {
                        boolean row = x >= 2 && grid[x - 1 + y * 8] == color && grid[x - 2 + y * 8] == color;
                        boolean column = y >= 2 && grid[x + (y - 1) * 8] == color && grid[x + (y - 2) * 8] == color;
                        if (!row && !column) break;
                        color = color % 5 + 1;
                    }
                    grid[x + y * 8] = color;
                }
                if (hasLegalMove()) return;
            }
            // Fallback pattern; swapping cells 1 and 9 completes the top row.
            for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++)
                grid[x + y * 8] = 1 + ((x + 2 * y) % 5);
            // The base pattern (x + 2y) % 5 changes colour at every step along a row or column, so
            // it holds no run of three before these four cells are set.
            grid[9] = grid[2] = grid[0] = 1;
            grid[1] = 2;
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 5)) cx = Math.max(0, cx - 1);
            if (repeat(RIGHT, 5)) cx = Math.min(7, cx + 1);
            if (repeat(UP, 5)) cy = Math.max(0, cy - 1);
            if (repeat(DOWN, 5)) cy = Math.min(7, cy + 1);
            if (pressed(ALT)) selected = -1;
            if (pressed(ACTION)) {
                int p = cx + cy * 8;
                // A first press selects a gem. A press on an orthogonal neighbour swaps the two,
                // and a press anywhere else moves the selection.
                if (selected < 0) selected = p;
                else if (Math.abs(selected % 8 - cx) + Math.abs(selected / 8 - cy) == 1) {
                    int a = grid[p];
                    grid[p] = grid[selected];
                    grid[selected] = a;
                    // A swap that clears nothing is undone and costs 35 ticks; a swap that clears
                    // something is followed by a playability check.
                    if (!resolve(true)) {
                        a = grid[p];
                        grid[p] = grid[selected];
                        grid[selected] = a;
                        time -= 35;
                    } else ensurePlayable();
                    selected = -1;
                } else selected = p;
            }
            // The game ends when the clock reaches zero.
            if (--time <= 0) ended = true;
            stage = 1 + score / 1_000;
        }

        @Override
        protected void draw(Canvas g) {
            int[] colors = {DARK, CYAN, GOLD, PURPLE, GREEN, RED};
            for (int i = 0; i < grid.length; i++) {
                int x = 86 + i % 8 * 18, y = 12 + i / 8 * 18;
                box(g, x, y, 16, 16, colors[grid[i]]);
                box(g, x + 3, y + 3, 4, 4, WHITE);
            }
            cursor(g, 86 + cx * 18, 12 + cy * 18, 16, 16);
            if (selected >= 0) cursor(g, 88 + selected % 8 * 18, 14 + selected / 8 * 18, 12, 12);
            meter(g, time, 40 * 60, 86, 164, 142, GREEN);
            g.text("TIME " + time / 20, 5, 10, WHITE);
        }
    }

    /**
     * Memory game with 24 cards in 12 pairs on a 6 by 4 layout, a time limit, and a life lost for
     * each wrong pair.
     */
    static final class Pairs extends Game {
        final int[] cards = new int[24];
        final boolean[] cleared = new boolean[24];
        /**
         * reveal counts the ticks both picked cards stay visible before they are judged.
         */
        int cx, cy, first = -1, second = -1, reveal, attempts, time = 40 * 60;

        Pairs(String id, long s) {
            super(id, s);
            hint = "Arrows: choose card   Space: flip   Remember the matching runes";
            lives = 10;
            wave();
        }

        void wave() {
            // Even card i and card i + 1 share the value i / 2, and a Fisher–Yates shuffle then
            // mixes them using next(i + 1).
            for (int i = 0; i < 24; i++) cards[i] = i / 2;
            for (int i = 23; i > 0; i--) {
                int j = next(i + 1), v = cards[i];
                cards[i] = cards[j];
                cards[j] = v;
            }
            Arrays.fill(cleared, false);
            first = second = -1;
            reveal = attempts = 0;
            time = 40 * 60;
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 5)) cx = Math.max(0, cx - 1);
            if (repeat(RIGHT, 5)) cx = Math.min(5, cx + 1);
            if (repeat(UP, 5)) cy = Math.max(0, cy - 1);
            if (repeat(DOWN, 5)) cy = Math.min(3, cy + 1);
            if (reveal > 0) {
                if (--reveal == 0) {
                    if (cards[first] == cards[second]) {
                        cleared[first] = cleared[second] = true;
                        points(100);
                    } else lives--;
                    first = second = -1;
                }
            } else if (pressed(ACTION)) {
                int p = cx + cy * 6;
                // Cleared cards and the card already picked first cannot be picked.
                if (!cleared[p] && p != first) {
                    if (first < 0) first = p;
                    else {
                        second = p;
                        attempts++;
                        // A match stays shown for 8 ticks, a miss for 22.
                        reveal = cards[first] == cards[second] ? 8 : 22;
                    }
                }
            }
            if (--time <= 0) ended = true;
            boolean all = true;
            for (boolean c : cleared) all &= c;
            if (all) {
                // The room bonus is 100 minus 3 per attempt, not below 0, and 2 lives are added up
                // to a cap of 10.
                points(400 + Math.max(0, 100 - attempts * 3));
                stage++;
                lives = Math.min(10, lives + 2);
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < 24; i++) {
                int x = 64 + i % 6 * 32, y = 13 + i / 6 * 35;
                boolean open = cleared[i] || i == first || i == second;
                box(g, x, y, 28, 31, cleared[i] ? 0xFF203A32 : (open ? 0xFFEEE0BA : BLUE));
                if (!open) box(g, x + 9, y + 10, 10, 10, PURPLE);
                else {
                    // The rune is drawn as a letter counting from 'A' by pair value.
                    g.text("" + (char) ('A' + cards[i]), x + 10, y + 10, cleared[i] ? GREEN : 0xFF26394A);
                    int c = cards[i] % 3;
                    box(g, x + 8, y + 23, 4 + c * 4, 2, c == 0 ? RED : (c == 1 ? PURPLE : CYAN));
                }
            }
            cursor(g, 64 + cx * 32, 13 + cy * 35, 28, 31);
            g.text("ROOM " + stage + "   TIME " + time / 20, 65, 162, GOLD);
        }
    }

    /**
     * Rhythm game. Notes fall in four lanes, and the matching key must be pressed while a note is
     * near the gold line at y 147.
     */
    static final class Notes extends Game {
        final List<Body> notes = new ArrayList<>();
        int combo;
        int misses;

        Notes(String id, long s) {
            super(id, s);
            hint = "Left / Up / Down / Right: hit the matching lane on the gold line";
            lives = 15;
        }

        @Override
        protected void update() {
            // x holds the lane number from next(4), and the note falls at 1.8 plus 0.1 per stage,
            // at most 2.8.
            if (ticks % Math.max(5, 15 - stage) == 0) notes.add(new Body(next(4), 0, 0, 1.8f + Math.min(1, stage * .1f), 0));
            // Input bits for the lanes: left, up, down, right.
            int[] bits = {LEFT, UP, DOWN, RIGHT};
            for (int lane = 0; lane < 4; lane++) {
                if (pressed(bits[lane])) {
                    Body best = null;
                    // In the pressed lane, the note nearest the line within 15 pixels is the one
                    // that counts.
                    for (Body n : notes)
                        if ((int) n.x == lane && Math.abs(n.y - 147) < 15 &&
                            (best == null || Math.abs(n.y - 147) < Math.abs(best.y - 147)))
                            best = n;
                    if (best != null) {
                        int precision = (int) Math.abs(best.y - 147);
                        combo++;
                        // A hit within 5 pixels scores 50, otherwise 25, plus twice the chain,
                        // capped at 100.
                        points((precision < 5 ? 50 : 25) + Math.min(100, combo * 2));
                        best.hp = 0;
                    } else {
                        combo = 0;
                        misses++;
                        // A press with no note near the line breaks the chain, and every third
                        // such miss costs a life.
                        if (misses % 3 == 0) lives--;
                    }
                }
            }
            for (Body n : notes) {
                n.move();
                // A note passing y 166 without being hit costs a life and breaks the chain.
                if (n.y > 166 && n.hp > 0) {
                    n.hp = 0;
                    combo = 0;
                    lives--;
                }
            }
            notes.removeIf(b -> b.hp <= 0);
            stage = 1 + ticks / 800;
        }

        @Override
        protected void draw(Canvas g) {
            int[] colors = {CYAN, PURPLE, GREEN, RED};
            for (int lane = 0; lane < 4; lane++) {
                box(g, 70 + lane * 46, 0, 42, HEIGHT, DARK);
                g.text(new String[]{"LEFT", "UP", "DOWN", "RIGHT"}[lane], 72 + lane * 46, 167, WHITE);
            }
            box(g, 69, 145, 183, 3, GOLD);
            for (Body b : notes) box(g, 78 + b.x * 46, b.y, 26, 7, colors[(int) b.x]);
            g.text("CHAIN " + combo, 5, 12, GOLD);
        }
    }

    /**
     * Whack-a-mole on a 3 by 3 grid. Pests should be bonked and gardeners left alone, against a
     * clock that loses time for every pest that gets away.
     */
    static final class Bonk extends Game {
        final int[] holes = new int[9]; // 0 shut,1 pest,2 gardener
        /**
         * Ticks each occupant stays up.
         */
        final int[] ages = new int[9];
        int cx = 1, cy = 1, time = 30 * 60, combo;

        Bonk(String id, long s) {
            super(id, s);
            hint = "Arrows: choose burrow   Space: bonk red pests   Leave green gardeners";
            lives = 5;
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 4)) cx = Math.max(0, cx - 1);
            if (repeat(RIGHT, 4)) cx = Math.min(2, cx + 1);
            if (repeat(UP, 4)) cy = Math.max(0, cy - 1);
            if (repeat(DOWN, 4)) cy = Math.min(2, cy + 1);
            if (ticks % Math.max(7, 20 - stage * 2) == 0) {
                int p = next(9);
                if (holes[p] == 0) {
                    // next(4) == 0 gives a gardener (2); anything else gives a pest (1).
                    holes[p] = next(4) == 0 ? 2 : 1;
                    // Stay time shrinks by 2 per stage from 45 to no less than 15.
                    ages[p] = Math.max(15, 45 - stage * 2);
                }
            }
            for (int i = 0; i < holes.length; i++) if (holes[i] > 0 && --ages[i] <= 0) {
                // An escaped pest breaks the chain and costs 10 ticks; gardeners leave with no
                // penalty.
                if (holes[i] == 1) {
                    combo = 0;
                    time -= 10;
                }
                holes[i] = 0;
            }
            if (pressed(ACTION)) {
                int p = cx + cy * 3;
                if (holes[p] == 1) {
                    combo++;
                    // The bonus grows by 3 per chain step, capped at +50.
                    points(25 + Math.min(50, combo * 3));
                    holes[p] = 0;
                } else if (holes[p] == 2) {
                    lives--;
                    combo = 0;
                    holes[p] = 0;
                } else combo = 0;
            }
            if (--time <= 0) ended = true;
            stage = 1 + score / 500;
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < 9; i++) {
                int x = 79 + i % 3 * 59, y = 23 + i / 3 * 47;
                box(g, x, y + 18, 44, 12, 0xFF090C14);
                if (holes[i] > 0) {
                    box(g, x + 10, y + 3, 24, 22, holes[i] == 1 ? RED : GREEN);
                    dot(g, x + 16, y + 10, 2, WHITE);
                    dot(g, x + 28, y + 10, 2, WHITE);
                    if (holes[i] == 2) box(g, x + 5, y, 34, 6, GOLD);
                }
            }
            cursor(g, 79 + cx * 59, 23 + cy * 47, 44, 30);
            g.text("TIME " + time / 20 + "   CHAIN " + combo, 80, 169, GOLD);
        }
    }

    /**
     * Light cycles on a 40 by 22 grid. The player and a rival leave trails, and running into a
     * wall or any trail is a hit. Boxing the rival in so that no neighbouring cell is free scores
     * 300 and raises the stage.
     */
    static final class Cycles extends Game {
        final int[] trail = new int[40 * 22]; // 1 player,2 rival
        /**
         * The player starts at (8, 11) heading right and the rival at (31, 11) heading left.
         */
        int px = 8, py = 11, dx = 1, dy, ax = 31, ay = 11, adx = -1, ady;

        Cycles(String id, long s) {
            super(id, s);
            hint = "Arrows: turn   Trap the rival in trails; avoid every wall";
            wave();
        }

        void wave() {
            Arrays.fill(trail, 0);
            px = 8;
            py = 11;
            dx = 1;
            dy = 0;
            ax = 31;
            ay = 11;
            adx = -1;
            ady = 0;
            trail[px + py * 40] = 1;
            trail[ax + ay * 40] = 2;
        }

        boolean free(int x, int y) {
            return x >= 0 && x < 40 && y >= 0 && y < 22 && trail[x + y * 40] == 0;
        }

        @Override
        protected void update() {
            if (pressed(LEFT) && dx == 0) {
                dx = -1;
                dy = 0;
            } else if (pressed(RIGHT) && dx == 0) {
                dx = 1;
                dy = 0;
            } else if (pressed(UP) && dy == 0) {
                dx = 0;
                dy = -1;
            } else if (pressed(DOWN) && dy == 0) {
                dx = 0;
                dy = 1;
            }
            // Both cycles move every 4 ticks, every 3 from stage 4 and every 2 from stage 8.
            if (ticks % Math.max(2, 4 - stage / 4) != 0) return;
            int nx = px + dx, ny = py + dy;
            if (!free(nx, ny)) {
                hit();
                wave();
                return;
            }
            px = nx;
            py = ny;
            trail[px + py * 40] = 1;
            List<Integer> options = new ArrayList<>();
            int[] xx = {-1, 1, 0, 0}, yy = {0, 0, -1, 1};
            for (int d = 0; d < 4; d++) if (free(ax + xx[d], ay + yy[d])) options.add(d);
            // The rival is trapped before it moves, so the round goes to the player.
            if (options.isEmpty()) {
                points(300);
                stage++;
                wave();
                return;
            }
            // The rival turns when blocked (or now and then) towards the most open direction.
            if (!free(ax + adx, ay + ady) || next(12) == 0) {
                int best = options.get(next(options.size())), space = -1;
                for (int d : options) {
                    int room = 0;
                    while (room < 12 && free(ax + xx[d] * (room + 1), ay + yy[d] * (room + 1))) room++;
                    if (room > space) {
                        space = room;
                        best = d;
                    }
                }
                adx = xx[best];
                ady = yy[best];
            }
            ax += adx;
            ay += ady;
            trail[ax + ay * 40] = 2;
            if (ticks % 20 == 0) points(2);
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < trail.length; i++)
                if (trail[i] > 0) box(g, i % 40 * 8, i / 40 * 8, 7, 7, trail[i] == 1 ? 0xFF237879 : 0xFF8D405B);
            dot(g, px * 8 + 3, py * 8 + 3, 3, CYAN);
            dot(g, ax * 8 + 3, ay * 8 + 3, 3, RED);
        }
    }

    /**
     * Pipe puzzle on an 8 by 6 grid. The player rotates tiles so that a path runs from an inlet on
     * the west side of the top-left tile to an outlet on the east side of the bottom-right tile,
     * before the timer runs out.
     */
    static final class Pipes extends Game {
        // bits: 1 north,2 east,4 south,8 west
        final int[] tiles = new int[8 * 6];
        final boolean[] connected = new boolean[8 * 6];
        int cx, cy, time = 1600;

        Pipes(String id, long s) {
            super(id, s);
            hint = "Arrows: select pipe   Space: rotate clockwise   X: counterclockwise";
            wave();
        }

        /**
         * Clockwise quarter turn of the 4-bit mask: north to east, east to south, south to west,
         * and west wraps to north. 9 (north and west) becomes 3 (north and east).
         */
        int rotate(int v) {
            return ((v << 1) & 15) | ((v >> 3) & 1);
        }

        void wave() {
            // Filler tiles are straights (5, north–south) or corners (3, north–east); rotating
            // them gives every straight or corner.
            for (int i = 0; i < tiles.length; i++) tiles[i] = next(2) == 0 ? 5 : 3;
            // Lay a guaranteed path from the top-left inlet to the bottom-right outlet, then scramble every tile.
            int x = 0, y = 0, previous = 8;
            // Each step combines the side it entered from (previous) with the side it leaves by.
            // Moves are forced right on the last row, so the walk ends at (7, 5), whose tile gets
            // an east opening for the outlet.
            while (true) {
                int p = x + y * 8;
                if (x == 7 && y == 5) {
                    tiles[p] = previous | 2;
                    break;
                }
                boolean right = x < 7 && (y == 5 || next(2) == 0);
                int direction = right ? 2 : 4;
                tiles[p] = previous | direction;
                if (right) {
                    x++;
                    previous = 8;
                } else {
                    y++;
                    previous = 1;
                }
            }
            // Each tile then gets next(4) clockwise turns. The solution tiles only need turning
            // back, so the board stays solvable.
            for (int i = 0; i < tiles.length; i++) for (int n = next(4); n-- > 0; ) tiles[i] = rotate(tiles[i]);
            // The time limit is 1800 minus 50 per stage, at least 600.
            time = Math.max(600, 1800 - stage * 50);
        }

        boolean connect() {
            Arrays.fill(connected, false);
            // The inlet needs the top-left tile to open west.
            if ((tiles[0] & 8) == 0) return false;
            List<Integer> q = new ArrayList<>();
            q.add(0);
            connected[0] = true;
            int[] dx = {0, 1, 0, -1}, dy = {-1, 0, 1, 0}, bits = {1, 2, 4, 8}, op = {4, 8, 1, 2};
            for (int k = 0; k < q.size(); k++) {
                int p = q.get(k);
                for (int d = 0; d < 4; d++) {
                    int nx = p % 8 + dx[d], ny = p / 8 + dy[d];
                    if (nx < 0 || nx >= 8 || ny < 0 || ny >= 6) continue;
                    int n = nx + ny * 8;
                    // Two cells join only when both open towards each other; op gives the opposite
                    // bit for each direction.
                    if (!connected[n] && (tiles[p] & bits[d]) != 0 && (tiles[n] & op[d]) != 0) {
                        connected[n] = true;
                        q.add(n);
                    }
                }
            }
            // Solved when the flood reaches cell 47, the bottom-right tile, and that tile opens
            // east.
            return connected[47] && (tiles[47] & 2) != 0;
        }

        @Override
        protected void update() {
            if (repeat(LEFT, 4)) cx = Math.max(0, cx - 1);
            if (repeat(RIGHT, 4)) cx = Math.min(7, cx + 1);
            if (repeat(UP, 4)) cy = Math.max(0, cy - 1);
            if (repeat(DOWN, 4)) cy = Math.min(5, cy + 1);
            int p = cx + cy * 8;
            if (pressed(ACTION)) tiles[p] = rotate(tiles[p]);
            // Three clockwise turns make one counter-clockwise turn.
            if (pressed(ALT)) for (int i = 0; i < 3; i++) tiles[p] = rotate(tiles[p]);
            if (connect()) {
                // The bonus is 400 plus a fifth of the time left.
                points(400 + time / 5);
                stage++;
                wave();
            }
            // Running out of time costs a life and deals a new board.
            if (--time <= 0) {
                lives--;
                wave();
            }
        }

        @Override
        protected void draw(Canvas g) {
            for (int i = 0; i < tiles.length; i++) {
                int x = 64 + i % 8 * 24, y = 10 + i / 8 * 25;
                box(g, x, y, 22, 23, DARK);
                int c = connected[i] ? CYAN : 0xFF9AAFBD, v = tiles[i];
                box(g, x + 8, y + 8, 6, 6, c);
                if ((v & 1) != 0) box(g, x + 8, y, 6, 12, c);
                if ((v & 2) != 0) box(g, x + 10, y + 8, 12, 6, c);
                if ((v & 4) != 0) box(g, x + 8, y + 10, 6, 13, c);
                if ((v & 8) != 0) box(g, x, y + 8, 12, 6, c);
            }
            cursor(g, 64 + cx * 24, 10 + cy * 25, 22, 23);
            g.text("IN >", 25, 19, CYAN);
            g.text("> OUT", 258, 145, GOLD);
            meter(g, time, 1800, 64, 169, 190, GREEN);
        }
    }
}
