/*
 * Client screen for a pig-race betting game, fed by server messages. A "card" message fills the
 * pig names and win chances. A "race" message carries the winner, the player's pig, the wager, the
 * payout and a seed. That seed is turned into one motion curve per lane and animated over 160
 * ticks, followed by an 80-tick result banner. The fields raceTick, resultTicks, curve and pig are
 * shared by ticking and drawing, and they decide between the idle picker, the live race and the
 * result. Duel replays reuse the same curve and progress math with two lanes.
 */
package com.evvelio.client;

import com.evvelio.client.ui.Draw;
import com.evvelio.game.PigMenu;

import java.util.Random;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;

public class PigScreen extends GameScreen<PigMenu> {
  /**
   * Layout in pixels: six lanes 11 high starting at y 21. A pig's x runs from TRACK_X1 at progress
   * 0 to FINISH_X at progress 1.
   */
  private static final int LANE_Y = 21, LANE_H = 11, TRACK_X1 = 19, FINISH_X = 130, PIG_W = 13, LIST_Y = 33, LIST_H = 11;

  /**
   * names index into PigMenu.NAMES. raceNames is a copy taken when a race starts, so banners keep
   * the race's names even if a later card message replaces names.
   */
  private int[] names = new int[0], chances = new int[0], raceNames = new int[0];
  /**
   * raceTick is -1 when no race is running. resultTicks counts down the result display.
   */
  private int raceTick = -1, winner = -1, pig, wager, payout, resultTicks;
  private double mult;
  private float[][] curve;
  private int lastLeader = -1;

  public PigScreen(PigMenu handler, Inventory inventory, Component title) { super(handler, inventory, title); }

  private boolean racing() { return raceTick >= 0; }

  @Override
  protected void containerTick() {
    super.containerTick();
    if (resultTicks > 0) resultTicks--;
    if (!racing()) return;
    raceTick++;
    // Plays every 10 ticks; raceTick % 30 is then 0, 10 or 20, giving pitches 1.0, about 1.17 and
    // about 1.33.
    if (raceTick % 10 == 0) play(SoundEvents.PIG_STEP, 1f + raceTick % 30 / 60f);
    int leader = leader(raceTick);
    // A change of leader only plays a sound between ticks 21 and 149, though lastLeader is still
    // updated on every tick.
    if (leader != lastLeader && raceTick > 20 && raceTick < 150) play(SoundEvents.PIG_AMBIENT, 1.2f);
    lastLeader = leader;
    // At tick 160 the race stops and the result shows for 80 ticks. A winning bet with a
    // multiplier of 10 or more gets the challenge sound instead of the level-up sound.
    if (raceTick >= 160) {
      raceTick = -1;
      resultTicks = 80;
      if (winner == pig) play(mult >= 10 ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.PLAYER_LEVELUP, 1.1f);
      else play(SoundEvents.PIG_HURT, 0.9f);
    }
  }

  @Override protected void onMainButton() { sendAction(PigMenu.ACTION_RACE, 0); }

  @Override
  protected Component mainButtonLabel() {
    return racing() || busy()
        ? Component.translatable("gui.slots.racing")
        : Component.translatable("gui.slots.bet_on", pigName(menu.pick()));
  }

  @Override protected boolean mainButtonActive() {
    // Requires all six names from a card message and a non-empty credit stack.
    return !racing() && !busy() && names.length == 6 && !menu.creditStack().isEmpty();
  }

  @Override protected boolean busy() { return menu.isBusy() || racing(); }

  /**
   * Falls back to "?" when the lane is past the array, for example before the first card message
   * arrives.
   */
  private String pigName(int lane) { return names.length > lane ? PigMenu.NAMES[names[lane]] : "?"; }

  private String raceName(int lane) { return raceNames.length > lane ? PigMenu.NAMES[raceNames[lane]] : "?"; }

  @Override
  public void onGameMessage(CompoundTag nbt) {
    switch (nbt.getString("event")) {
      case "card" -> {
        names = nbt.getIntArray("names");
        chances = nbt.getIntArray("chances");
      }
      case "race" -> {
        raceNames = names.clone();
        winner = nbt.getInt("winner");
        pig = nbt.getInt("pig");
        mult = nbt.getDouble("mult");
        wager = nbt.getInt("wager");
        payout = nbt.getInt("payout");
        // Passing the server's winner gives that lane scale 1, so it is the only pig that can
        // reach the finish.
        curve = curves(nbt.getLong("seed"), 6, winner);
        raceTick = 0;
        lastLeader = -1;
        resultTicks = 0;
        play(SoundEvents.PIG_AMBIENT, 1f);
        play(SoundEvents.NOTE_BLOCK_BELL.value(), 1.5f);
      }
      default -> {}
    }
  }

  /** Per-lane racing curve params: {scale, wobbleAmp, wobbleFreq, phase}; the winner's scale is 1. */
  static float[][] curves(long seed, int lanes, int winner) {
    Random r = new Random(seed);
    float[][] c = new float[lanes][4];
    for (int i = 0; i < lanes; i++) {
      // The winner skips this nextFloat draw, so the later random values depend on the winner's
      // lane. Other lanes get scale 0.80 to 0.98 and so end short of 1.
      c[i][0] = i == winner ? 1f : 0.80f + r.nextFloat() * 0.18f;
      c[i][1] = 0.02f + r.nextFloat() * 0.03f;
      // Wobble amplitude is 0.02 to 0.05, frequency is 1, 1.5 or 2 cycles, and phase is 0 to about
      // 2π.
      c[i][2] = 1f + r.nextInt(3) * 0.5f;
      c[i][3] = r.nextFloat() * 6.283f;
    }
    return c;
  }

  /** Position in [0,1] at normalized time u, with a small bounded sine wobble. */
  static float progress(float[] c, float u) {
    u = Math.max(0f, Math.min(1f, u));
    // The sin(πu) factor is zero at u=0 and u=1, so every lane starts at 0 and ends exactly at its
    // scale. Example: u=0.5, amp 0.04, freq 1.5, phase 0 gives sin(1.5π)=-1, so h=0.46; with scale
    // 0.9 the result is 0.414.
    float h = u + c[1] * (float) (Math.sin(Math.PI * u) * Math.sin(2 * Math.PI * c[2] * u + c[3]));
    return c[0] * Math.max(0f, Math.min(1f, h));
  }

  private int leader(float t) {
    if (curve == null) return -1;
    int best = 0;
    // Time is normalized by the 160-tick race length. On a tie the lower lane stays leader because
    // the comparison is strict.
    for (int i = 1; i < curve.length; i++) if (progress(curve[i], t / 160f) > progress(curve[best], t / 160f)) best = i;
    return best;
  }

  @Override
  public boolean mouseClicked(double mx, double my, int button) {
    // Each row hit box is 60 wide at x 161, matching the highlighted list rows. Picking is blocked
    // during a duel or while busy.
    if (!duel() && !busy() && button == 0) for (int i = 0; i < 6; i++) {
      if (isHovering(161, LIST_Y + i * LIST_H - 1, 60, LIST_H, mx, my)) {
        sendAction(PigMenu.ACTION_PICK, i);
        play(SoundEvents.UI_BUTTON_CLICK.value(), 1.3f);
        return true;
      }
    }
    return super.mouseClicked(mx, my, button);
  }

  static void drawLanes(GuiGraphics g, int x, int y, int lanes, int laneY, int laneH) {
    for (int i = 0; i < lanes; i++) {
      int ly = y + laneY + i * laneH;
      g.fill(x + AREA_X1 + 3, ly, x + AREA_X2 - 3, ly + laneH - 1, i % 2 == 0 ? 0xFF3A2A16 : 0xFF33240F);
    }
    // checkered finish line
    for (int yy = 0; yy < lanes * laneH; yy += 2) {
      // Each pass draws a 4×2 block of four 2×1 cells alternating light and dark.
      g.fill(x + FINISH_X + PIG_W, y + laneY + yy, x + FINISH_X + PIG_W + 2, y + laneY + yy + 1, 0xFFF4EFE4);
      g.fill(x + FINISH_X + PIG_W + 2, y + laneY + yy, x + FINISH_X + PIG_W + 4, y + laneY + yy + 1, 0xFF1A1A1A);
      g.fill(x + FINISH_X + PIG_W, y + laneY + yy + 1, x + FINISH_X + PIG_W + 2, y + laneY + yy + 2, 0xFF1A1A1A);
      g.fill(x + FINISH_X + PIG_W + 2, y + laneY + yy + 1, x + FINISH_X + PIG_W + 4, y + laneY + yy + 2, 0xFFF4EFE4);
    }
  }

  void drawPig(GuiGraphics g, float px, int py, int number, boolean mine, float t) {
    int x = Math.round(px);
    // The bob toggles every 3 ticks, and adding the pig number puts neighbouring pigs out of step.
    int bob = ((int) (t / 3f) + number) % 2;
    int body = mine ? 0xFFFF9FB5 : 0xFFF2A6B6;
    Draw.card(g, x, py + 1 - bob, x + PIG_W - 2, py + 8 - bob, 3, mine ? GOLD : 0xFFB0606E, body, 0xFFE08898);
    g.fill(x + PIG_W - 3, py + 3 - bob, x + PIG_W, py + 6 - bob, 0xFFE58A9C);
    g.fill(x + PIG_W - 2, py + 4 - bob, x + PIG_W - 1, py + 5 - bob, 0xFF8A3A4A);
    g.fill(x + 2, py + 8 - bob, x + 4, py + 9, 0xFFB0606E);
    g.fill(x + PIG_W - 6, py + 8 - bob, x + PIG_W - 4, py + 9, 0xFFB0606E);
    g.pose().pushPose();
    g.pose().translate(x + 4.5f, py + 2.5f - bob, 0f);
    g.pose().scale(0.6f, 0.6f, 1f);
    g.drawString(font, String.valueOf(number), 0, 0, 0xFF5A1A2A, false);
    g.pose().popPose();
  }

  @Override
  protected void drawGameBackground(GuiGraphics g, int x, int y, float delta) {
    Draw.card(g, x + AREA_X1, y + AREA_Y1, x + AREA_X2, y + AREA_Y2, 4, 0xFFC9962E, 0xFF2B1D0E, 0xFF1F150A);
    drawLanes(g, x, y, 6, LANE_Y, LANE_H);
    // During a race or its result, the highlight follows the pig that was bet on rather than the
    // current pick.
    int sel = !racing() && resultTicks <= 0 ? menu.pick() : pig;
    int ry = y + LIST_Y + sel * LIST_H - 1;
    Draw.card(g, x + PANEL_X1 + 3, ry, x + PANEL_X2 - 3, ry + LIST_H, 2, 0xFFC9962E, 0xFF3A2810, 0xFF2A1C0A);
  }

  @Override
  protected void drawGameForeground(GuiGraphics g, int mouseX, int mouseY) {
    // Adding the partial tick smooths motion between ticks. During the result, time is pinned at
    // 160 so pigs stay at their final positions; when idle it is 0.
    float t = racing() ? raceTick + minecraft.getTimer().getGameTimeDeltaPartialTick(false)
        : curve != null && resultTicks > 0 ? 160 : 0;
    int sel = !racing() && resultTicks <= 0 ? menu.pick() : pig;

    g.pose().pushPose();
    g.pose().translate(0, 0, 150);
    for (int i = 0; i < 6; i++) {
      // With no curve, or when neither racing nor showing a result, every pig sits at the start.
      float prog = curve == null || !(racing() || resultTicks > 0) ? 0 : progress(curve[i], t / 160f);
      drawPig(g, TRACK_X1 + prog * (FINISH_X - TRACK_X1), LANE_Y + i * LANE_H, i + 1, i == sel, racing() ? t : 0);
    }

    Component banner = null;
    int color = GOLD;
    if (racing() && raceTick > 15) {
      banner = Component.translatable("gui.slots.pig_leads", leader(t) + 1, raceName(leader(t)));
      color = 0xFFFFE6B0;
    } else if (resultTicks > 0) {
      banner = winner == pig
          ? Component.translatable("gui.slots.pig_won", raceName(winner), payout)
          : Component.translatable("gui.slots.pig_lost", raceName(winner), wager);
      color = winner == pig ? GREEN : RED;
    } else if (names.length == 0) {
      banner = Component.translatable("gui.slots.pig_loading");
    }
    if (banner != null) {
      // The banner is centred at x 84 and moves down to y 82 while racing.
      int cx = 84, w = font.width(banner) + 8, by = racing() ? 82 : 48;
      Draw.card(g, cx - w / 2, by - 2, cx + w / 2, by + 9, 3, color, 0xE01A0C0A, 0xE0100806);
      centered(g, banner, cx, by, color);
    }
    g.pose().popPose();

    int tx = 163, rx = 219, pcx = 191;
    g.drawString(font, Component.translatable("gui.slots.todays_pigs"), tx, LIST_Y - 11, GOLD, false);
    double rtp = ClientSlots.rtp;
    for (int i = 0; i < names.length && i < chances.length; i++) {
      int ly = LIST_Y + i * LIST_H + 1;
      boolean s = i == sel;
      g.drawString(font, pigName(i), tx - 1, ly, s ? GOLD : WHITE, false);
      double o = PigMenu.odds(chances[i], rtp);
      // Odds of 10 or more show no decimals, so 12.3 becomes "12x" while 3.24 becomes "3.2x".
      String os = o >= 10 ? String.format("%.0fx", o) : String.format("%.1fx", o);
      g.drawString(font, os, rx - font.width(os) + 1, ly, s ? GOLD : GREEN, false);
      if (isHovering(161, LIST_Y + i * LIST_H - 1, 60, LIST_H, mouseX, mouseY)) {
        // Chances are divided by 100 and rounded, so 1850 shows as 19.
        hoveredTip = Component.translatable("gui.slots.pig_tip", pigName(i), Math.round(chances[i] / 100.0));
      }
    }
    centered(g, Component.translatable("gui.slots.rtp", Math.round(rtp * 100)), pcx, 129, DIM);
  }

  @Override
  protected boolean drawDuelAnimation(GuiGraphics g, CompoundTag d, float since) {
    // Time runs at double speed and is capped at 160, so the race finishes when since reaches 80.
    // The result line then shows until since passes 130, when false is returned.
    if (since > 130) return false;
    int you = d.getInt("you");
    int w = d.getInt("winner");
    float[][] c = curves(d.getLong("seed"), 2, w);
    float t = Math.min(since * 2f, 160);
    int x0 = 14, y0 = 42;
    Draw.card(g, x0 + 1, 19, 153, 91, 3, 0xFFC9962E, 0xFF2B1D0E, 0xFF1F150A);
    centered(g, Component.translatable("gui.slots.match_race"), 84, 24, GOLD);
    for (int i = 0; i < 2; i++) {
      int ly = y0 + i * 18;
      g.fill(x0 + 5, ly, 149, ly + 11, i == 0 ? 0xFF3A2A16 : 0xFF33240F);
      float prog = progress(c[i], t / 160f);
      drawPig(g, TRACK_X1 + prog * (FINISH_X - TRACK_X1), ly + 1, i + 1, i == you, t);
      // floorMod keeps the index inside NAMES even for negative or oversized pig values.
      String name = PigMenu.NAMES[Math.floorMod(i == 0 ? d.getInt("pigA") : d.getInt("pigB"), PigMenu.NAMES.length)];
      g.pose().pushPose();
      g.pose().translate(0, 0, 10);
      String who = (i == you ? Component.translatable("gui.slots.you").getString() : d.getString("opponent")) + ": " + name;
      g.pose().translate(x0 + 6, ly - 7, 0);
      g.pose().scale(0.75f, 0.75f, 1f);
      g.drawString(font, who, 0, 0, i == you ? GOLD : DIM, false);
      g.pose().popPose();
    }
    if (t >= 160) {
      // A win shows twice the stake; a loss shows the stake itself.
      Component r = w == you
          ? Component.translatable("gui.slots.duel_won", d.getInt("stake") * 2, d.getString("opponent"))
          : Component.translatable("gui.slots.duel_lost", d.getInt("stake"), d.getString("opponent"));
      centered(g, r, 84, y0 + 33, w == you ? GREEN : RED);
    }
    return true;
  }

  @Override protected void onDuelResult(CompoundTag nbt) { play(SoundEvents.PIG_AMBIENT, 1f); }
}
