/*
 * Runs a multi-step casino round, driven by a CasinoRules.Session, on top of GameMenu.
 * ACTION_SELECT picks a variant, or an option during play. ACTION_START takes the ante for every
 * initial unit and starts the session. Any other action code goes to the session while it is in
 * phase 1. After each step, afterStep checks for phase 2 to schedule the single settlement, and
 * sync mirrors phase, choice and step into props 0–2 and sends a full state tag. The scheduled
 * flag is shared with finishNow, so a round is paid at most once.
 */
package com.evvelio.expansion.casino;

import com.evvelio.Odds;
import com.evvelio.Slots;
import com.evvelio.game.GameMenu;

import java.util.Random;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CasinoMenu extends GameMenu {
   public static final int ACTION_START = 1;
   public static final int ACTION_SELECT = 2;
   public static final int ACTION_PLAY = 3;
   public static final int ACTION_PASS = 4;
   public static final int ACTION_EXTRA = 5;

   /**
    * Null until the first successful ACTION_START; each later start replaces it with a new
    * session.
    */
   private CasinoRules.Session round;
   /**
    * One-item copy of the staked stack; it decides which item all extra costs, refunds and payouts
    * use.
    */
   private ItemStack unit = ItemStack.EMPTY;
   private int ante;
   private int finalPayout;
   private boolean scheduled;

   public CasinoMenu(String gameId, int containerId, Inventory inventory) {
      super(Slots.BONUS_MENUS.get(gameId).get(), gameId, containerId, inventory, 3);
      CasinoRules.index(gameId);
   }

   public int phase() {
      return this.prop(0);
   }

   public int choice() {
      return this.prop(1);
   }

   public int stage() {
      return this.prop(2);
   }

   public int game() {
      return CasinoRules.index(this.gameId());
   }

   @Override
   protected void onAction(ServerPlayer player, int action, int arg) {
      if (action == ACTION_SELECT) {
         if (this.settling()) {
            return;
         }

         // During play (phase 1), the argument goes to the session, and the client is only synced
         // if the session accepts it; outside play it just stores a variant index, range-checked
         // against CasinoRules.choices.
         if (this.round != null && this.round.phase == 1) {
            if (this.round.select(arg)) {
               this.sync(player);
            }
         } else if (arg >= 0 && arg < CasinoRules.choices(this.game())) {
            this.setProp(1, arg);
         }
      } else if (action == ACTION_START) {
         if (this.isBusy()) {
            return;
         }

         CasinoRules.Session next = new CasinoRules.Session(this.gameId(), this.choice(), Odds.rtp());
         int units = next.initialUnits();
         // The ante is capped so every initial unit can be covered from the tray. For example, bet
         // 10, a tray of 25 and 3 units give min(10, 8) = 8, so 24 items are taken.
         this.ante = Math.min(this.bet(), this.creditStack().getCount() / units);
         if (this.ante <= 0) {
            player.displayClientMessage(Component.literal("This game needs " + units + " stake" + (units == 1 ? "." : "s.")), true);
            return;
         }

         ItemStack stake = this.takeWager(player, this.ante * units);
         if (stake == null) {
            return;
         }

         // The session is only installed after the wager is taken, so a failed take leaves any
         // previous round state untouched.
         this.unit = stake.copyWithCount(1);
         this.round = next;
         this.scheduled = false;
         this.finalPayout = 0;
         this.round.start(this.random(player));
         this.afterStep(player);
      } else if (this.round != null && this.round.phase == 1 && !this.settling()) {
         // A negative cost means the session rejects this action code in its current state; a
         // positive cost is charged as that many antes before the session acts.
         int extra = this.round.actionCost(action);
         if (extra < 0) {
            return;
         }

         if (extra > 0 && !this.takeExtra(this.unit, this.ante * extra)) {
            player.displayClientMessage(Component.literal("Keep " + this.ante * extra + " matching credits in the tray to play."), true);
            return;
         }

         // The session returns a refund counted in antes, paid at once in the staked item.
         int refund = this.round.act(action, this.random(player));
         if (refund > 0) {
            this.pay(player, this.unit, this.ante * refund);
         }

         this.afterStep(player);
      }
   }

   /**
    * A fresh java.util.Random is seeded from the player's RandomSource on each call, because the
    * session API takes java.util.Random.
    */
   private Random random(Player player) {
      return new Random(player.getRandom().nextLong());
   }

   private void afterStep(ServerPlayer player) {
      // Settlement is scheduled once per round: gross is a multiple of the ante, and the delay is
      // 22. The multiplier reported is gross per initial unit, e.g. gross 6 over 3 units gives
      // 2.0.
      if (this.round.phase == 2 && !this.scheduled) {
         int count = Odds.roundFair(this.ante * this.round.gross, player.getRandom());
         this.finalPayout = count;
         this.scheduled = true;
         this.settleLater(this.unit, count, 22, this.round.gross / this.round.initialUnits());
      } else if (this.round.phase == 1) {
         this.setBusy(true);
      }

      this.sync(player);
   }

   private void sync(ServerPlayer player) {
      this.setProp(0, this.round.phase);
      this.setProp(1, this.round.choice);
      this.setProp(2, this.round.step);
      CompoundTag tag = new CompoundTag();
      tag.putString("event", "casino_state");
      tag.putString("game", this.gameId());
      tag.putInt("phase", this.round.phase);
      tag.putInt("choice", this.round.choice);
      tag.putInt("step", this.round.step);
      tag.putInt("point", this.round.point);
      tag.putInt("score", this.round.score);
      tag.putInt("mask", this.round.mask);
      tag.putInt("stakes", this.round.stakes);
      tag.putInt("ante", this.ante);
      tag.putInt("payout", this.finalPayout);
      tag.putIntArray("visible", this.round.visible());
      tag.putString("status", this.round.status);
      tag.putDouble("gross", this.round.gross);
      tag.putDouble("return", this.round.rtp);
      this.sendGame(player, tag);
      this.broadcastChanges();
   }

   @Override
   protected void tickGame(ServerPlayer player) {
   }

   @Override
   protected void finishNow(Player player) {
      // Only an unsettled round in play is closed early. It is paid immediately instead of through
      // settleLater, and scheduled blocks afterStep from paying it again.
      if (this.round != null && this.round.phase == 1 && !this.scheduled) {
         this.round.close(this.random(player));
         this.scheduled = true;
         this.pay(player, this.unit, Odds.roundFair(this.ante * this.round.gross, player.getRandom()));
         this.setBusy(false);
      }
   }
}
