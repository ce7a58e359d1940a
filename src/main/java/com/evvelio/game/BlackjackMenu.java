/*
 * Plays one blackjack round per wager against a dealer, dealt from a freshly filled six-deck shoe.
 * ACTION_DEAL takes the wager and deals. Hit, stand, double and split act on the hand at index
 * active, and advance moves past finished hands until none remain; then finishRound plays the
 * dealer, settles each hand and pays the total. roundOver gates every action and is shared with
 * canDouble, canSplit and sendState, which hides the dealer's hole card until the round ends. Win
 * amounts are scaled by profitFactor of Odds.rtp().
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BlackjackMenu extends GameMenu {
   public static final int ACTION_DEAL = 1;
   public static final int ACTION_HIT = 2;
   public static final int ACTION_STAND = 3;
   public static final int ACTION_DOUBLE = 4;
   public static final int ACTION_SPLIT = 5;
   private final List<Integer> shoe = new ArrayList<>();
   private final List<Integer> dealer = new ArrayList<>();
   private final List<BlackjackMenu.Hand> hands = new ArrayList<>();
   private int active;
   private ItemStack unit = ItemStack.EMPTY;
   /**
    * Starts true, so the first action that can run is ACTION_DEAL.
    */
   private boolean roundOver = true;

   public BlackjackMenu(int containerId, Inventory inv) {
      super(Slots.BLACKJACK_MENU.get(), "twenty_one", containerId, inv, 0);
   }

   /**
    * Scales the profit part of wins. An rtp of 0.996 gives 1.0 (full 1:1 and 3:2). An rtp of 0.9
    * gives 1 − 0.096/0.467 ≈ 0.794. The floor of 0.1 is reached at an rtp of about 0.576 or below.
    */
   public static double profitFactor(double rtp) {
      return Math.max(0.1, 1.0 - (0.996 - rtp) / 0.467);
   }

   public static int rank(int card) {
      return card / 4;
   }

   public static int cardValue(int card) {
      int r = rank(card);
      return r >= 10 ? 10 : r;
   }

   /**
    * Aces are first counted as 1, and one of them is raised to 11 when that stays at or below 21.
    * So A,6 gives 17, but A,6,9 gives 16.
    */
   public static int total(List<Integer> cards) {
      int sum = 0;
      boolean ace = false;

      for (int card : cards) {
         sum += cardValue(card);
         if (rank(card) == 1) {
            ace = true;
         }
      }

      return ace && sum + 10 <= 21 ? sum + 10 : sum;
   }

   /**
    * Same sum as total; true exactly when an ace is currently counted as 11.
    */
   public static boolean soft(List<Integer> cards) {
      int sum = 0;
      boolean ace = false;

      for (int card : cards) {
         sum += cardValue(card);
         if (rank(card) == 1) {
            ace = true;
         }
      }

      return ace && sum + 10 <= 21;
   }

   public static boolean blackjack(List<Integer> cards) {
      return cards.size() == 2 && total(cards) == 21;
   }

   /**
    * Holds 6 × 13 × 4 = 312 codes (rank·4 + suit, 4–55), refilled at every deal, so no cards carry
    * over between rounds.
    */
   static void fillShoe(List<Integer> shoe) {
      shoe.clear();

      for (int deck = 0; deck < 6; deck++) {
         for (int rankIndex = 1; rankIndex <= 13; rankIndex++) {
            for (int suit = 0; suit < 4; suit++) {
               shoe.add(rankIndex * 4 + suit);
            }
         }
      }
   }

   /**
    * Removing a random index deals without replacement from what is left of the shoe.
    */
   static int draw(List<Integer> shoe, RandomSource rng) {
      return shoe.remove(rng.nextInt(shoe.size()));
   }

   /**
    * The dealer stands on every 17, soft or hard, because only the total is checked.
    */
   static void playDealer(List<Integer> dealer, List<Integer> shoe, RandomSource rng) {
      while (total(dealer) < 17) {
         dealer.add(draw(shoe, rng));
      }
   }

   public static int settle(BlackjackMenu.Hand h, List<Integer> dealer, boolean wasSplit, double rtp, RandomSource rng) {
      double factor = profitFactor(rtp);
      int playerTotal = total(h.cards);
      int dealerTotal = total(dealer);
      boolean playerBj = blackjack(h.cards) && !wasSplit;
      boolean dealerBj = blackjack(dealer);
      double pay;
      // The order of checks matters. A bust loses even when the dealer also busts, and naturals
      // are resolved before totals are compared. A split hand's 21 never counts as blackjack, so
      // it can't pay 3:2.
      if (playerTotal > 21) {
         h.result = "bust";
         pay = 0.0;
      } else if (playerBj && !dealerBj) {
         h.result = "blackjack";
         // For stake 10 at factor 1.0, a natural returns 10·2.5 = 25; at factor 0.794 it returns
         // about 21.9 before rounding.
         pay = h.stake * (1.0 + 1.5 * factor);
      } else if (dealerBj && !playerBj) {
         h.result = "lose";
         pay = 0.0;
      } else if (playerBj) {
         h.result = "push";
         pay = h.stake;
      } else if (dealerTotal > 21 || playerTotal > dealerTotal) {
         h.result = "win";
         pay = h.stake * (1.0 + factor);
      } else if (playerTotal == dealerTotal) {
         h.result = "push";
         pay = h.stake;
      } else {
         h.result = "lose";
         pay = 0.0;
      }

      // A push returns the stake exactly; every other amount goes through Odds.roundFair, so a
      // fractional win such as 17.94 becomes a whole count.
      h.payout = pay == h.stake ? h.stake : Odds.roundFair(pay, rng);
      return h.payout;
   }

   /**
    * advance keeps active inside the hand list, so this lookup stays valid while hands exist.
    */
   private BlackjackMenu.Hand cur() {
      return this.hands.get(this.active);
   }

   public boolean canDouble() {
      if (!this.roundOver && !this.hands.isEmpty()) {
         BlackjackMenu.Hand h = this.cur();
         // A double needs an unfinished two-card hand that isn't from split aces, and the tray
         // must hold at least the hand's stake in the same item. Doubling after a split is
         // allowed.
         return !h.done && h.cards.size() == 2 && !h.splitAces && this.trayAvailable() >= h.stake;
      } else {
         return false;
      }
   }

   public boolean canSplit() {
      // Only one split per round is possible, because a second hand makes the size check fail.
      // Equal value, not equal rank, is enough, so a 10 and a king can split.
      if (!this.roundOver && this.hands.size() == 1) {
         BlackjackMenu.Hand h = this.cur();
         return !h.done
            && h.cards.size() == 2
            && cardValue(h.cards.get(0)) == cardValue(h.cards.get(1))
            && this.trayAvailable() >= h.stake;
      } else {
         return false;
      }
   }

   private int trayAvailable() {
      ItemStack tray = this.creditStack();
      // A tray holding a different item, or the same item with other components, counts as 0 and
      // so blocks doubling and splitting.
      return !tray.isEmpty() && ItemStack.isSameItemSameComponents(tray, this.unit) ? tray.getCount() : 0;
   }

   @Override
   protected void onAction(ServerPlayer serverPlayer, int action, int arg) {
      RandomSource rng = serverPlayer.getRandom();
      switch (action) {
         case ACTION_DEAL:
            if (!this.roundOver) {
               return;
            }

            ItemStack taken = this.takeWager(serverPlayer);
            if (taken == null) {
               return;
            }

            // The wager's one-item copy sets which item later doubles, splits and the payout use.
            this.unit = taken.copyWithCount(1);
            fillShoe(this.shoe);
            this.dealer.clear();
            this.hands.clear();
            BlackjackMenu.Hand h = new BlackjackMenu.Hand();
            h.stake = taken.getCount();
            this.hands.add(h);
            this.active = 0;
            h.cards.add(draw(this.shoe, rng));
            this.dealer.add(draw(this.shoe, rng));
            h.cards.add(draw(this.shoe, rng));
            this.dealer.add(draw(this.shoe, rng));
            this.roundOver = false;
            this.setBusy(true);
            this.broadcastChanges();
            // A natural on either side ends the round at once, without asking the player to act.
            if (blackjack(h.cards) || blackjack(this.dealer)) {
               this.finishRound(serverPlayer);
            } else {
               this.sendState(serverPlayer);
            }
            break;
         case ACTION_HIT:
            if (this.roundOver || this.cur().done || this.cur().splitAces) {
               return;
            }

            this.cur().cards.add(draw(this.shoe, rng));
            // Reaching 21 or more finishes the hand automatically, so the player can't hit past a
            // bust or a made 21.
            if (total(this.cur().cards) >= 21) {
               this.cur().done = true;
            }

            this.advance(serverPlayer);
            break;
         case ACTION_STAND:
            if (this.roundOver) {
               return;
            }

            // The stand needs no check on the hand being done: advance always leaves active on an
            // unfinished hand while the round is open.
            this.cur().done = true;
            this.advance(serverPlayer);
            break;
         case ACTION_DOUBLE:
            if (!this.canDouble()) {
               return;
            }

            BlackjackMenu.Hand dh = this.cur();
            if (!this.takeExtra(this.unit, dh.stake)) {
               return;
            }

            // The extra stake is taken before the card is drawn. A hand that can't pay stays
            // unchanged, with no card.
            dh.stake *= 2;
            dh.doubled = true;
            dh.cards.add(draw(this.shoe, rng));
            dh.done = true;
            this.broadcastChanges();
            this.advance(serverPlayer);
            break;
         case ACTION_SPLIT:
            if (!this.canSplit()) {
               return;
            }

            BlackjackMenu.Hand a = this.cur();
            if (!this.takeExtra(this.unit, a.stake)) {
               return;
            }

            BlackjackMenu.Hand b = new BlackjackMenu.Hand();
            b.stake = a.stake;
            // The second card moves to the new hand, and each half gets one fresh card. The new
            // hand is appended, so it is played after the first.
            b.cards.add(a.cards.remove(1));
            boolean aces = rank(a.cards.get(0)) == 1;
            a.cards.add(draw(this.shoe, rng));
            b.cards.add(draw(this.shoe, rng));
            this.hands.add(b);
            // Split aces each get exactly one card and finish at once.
            if (aces) {
               b.splitAces = true;
               a.splitAces = true;
               b.done = true;
               a.done = true;
            }

            this.broadcastChanges();
            this.advance(serverPlayer);
      }
   }

   private void advance(ServerPlayer serverPlayer) {
      while (this.active < this.hands.size() && this.hands.get(this.active).done) {
         this.active++;
      }

      // Once every hand is done, active is pulled back to the last index, so cur() and sendState
      // stay in range while settling.
      if (this.active >= this.hands.size()) {
         this.active = this.hands.size() - 1;
         this.finishRound(serverPlayer);
      } else {
         this.sendState(serverPlayer);
      }
   }

   private void finishRound(Player player) {
      RandomSource rng = player.getRandom();
      // The dealer draws only if some hand hasn't bust and the round wasn't decided by a natural
      // on a single unsplit hand.
      boolean anyLive = this.hands.stream().anyMatch(hand -> total(hand.cards) <= 21);
      boolean naturals = this.hands.size() == 1 && (blackjack(this.hands.get(0).cards) || blackjack(this.dealer));
      if (anyLive && !naturals) {
         playDealer(this.dealer, this.shoe, rng);
      }

      int paid = 0;
      int staked = 0;
      boolean split = this.hands.size() > 1;

      for (BlackjackMenu.Hand h : this.hands) {
         h.done = true;
         staked += h.stake;
         paid += settle(h, this.dealer, split, Odds.rtp(), rng);
      }

      this.roundOver = true;
      this.setBusy(false);
      this.pay(player, this.unit, paid);
      // A win is announced only when the round returns more than was staked, with the ratio as the
      // multiplier: paid 25 on 10 staked gives 2.5.
      if (paid > staked) {
         announceBigWin(player, "item.slots.twenty_one", (double)paid / staked, paid, this.unit);
      }

      // finishRound also runs from finishNow with a plain Player, which gets no state packet.
      if (player instanceof ServerPlayer serverPlayer) {
         this.sendState(serverPlayer);
      }
   }

   private void sendState(ServerPlayer serverPlayer) {
      CompoundTag nbt = new CompoundTag();
      nbt.putString("event", "state");
      nbt.putString("status", this.roundOver ? "done" : "playing");
      int[] d = this.dealer.stream().mapToInt(Integer::intValue).toArray();
      // While the round is open, the dealer's second card is sent as -1, so the client can't see
      // the hole card.
      if (!this.roundOver && d.length > 1) {
         d[1] = -1;
      }

      nbt.putIntArray("dealer", d);
      ListTag list = new ListTag();
      int staked = 0;
      int paid = 0;

      for (BlackjackMenu.Hand h : this.hands) {
         CompoundTag c = new CompoundTag();
         c.putIntArray("cards", h.cards.stream().mapToInt(Integer::intValue).toArray());
         c.putInt("stake", h.stake);
         c.putString("result", h.result);
         c.putInt("payout", h.payout);
         c.putBoolean("doubled", h.doubled);
         list.add(c);
         staked += h.stake;
         paid += h.payout;
      }

      nbt.put("hands", list);
      nbt.putInt("active", this.active);
      nbt.putBoolean("canDouble", this.canDouble());
      nbt.putBoolean("canSplit", this.canSplit());
      nbt.putInt("wager", staked);
      // Per-hand payouts stay 0 until settle runs, and the total is withheld until the round is
      // over.
      nbt.putInt("payout", this.roundOver ? paid : 0);
      this.sendGame(serverPlayer, nbt);
   }

   @Override
   protected void tickGame(ServerPlayer serverPlayer) {
   }

   @Override
   protected void finishNow(Player player) {
      // Forcing every hand done makes finishRound play the dealer and settle the round as it
      // stands.
      if (!this.roundOver) {
         for (BlackjackMenu.Hand h : this.hands) {
            h.done = true;
         }

         this.finishRound(player);
      }
   }

   /**
    * Per-hand state. result stays empty and payout stays 0 until settle fills them in; stake
    * doubles on a double.
    */
   public static final class Hand {
      public final List<Integer> cards = new ArrayList<>();
      public int stake;
      public boolean done;
      public boolean doubled;
      public boolean splitAces;
      public String result = "";
      public int payout;
   }
}
