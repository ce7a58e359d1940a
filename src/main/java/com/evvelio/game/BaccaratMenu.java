/*
 * Plays one automated baccarat coup for each ACTION_DEAL. The wager is taken from the tray, and
 * coup deals both hands under the fixed third-card rules. The result is priced against the side
 * stored in prop 0, the cards and payout are sent to the client, and settleLater pays out after a
 * delay that grows with the number of cards shown. Multipliers come from Odds.rtp() and the P_
 * constants, so the expected return of any side, before rounding, equals that rtp.
 */
package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.Slots;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class BaccaratMenu extends GameMenu {
   public static final int ACTION_DEAL = 1;
   public static final int ACTION_SIDE = 2;
   public static final int PIGLIN = 0;
   public static final int HOGLIN = 1;
   public static final int TIE = 2;
   public static final int CARD_TICKS = 12;
   /** These three constants sum to 1. */
   public static final double P_PIGLIN = 0.4461465121;
   public static final double P_HOGLIN = 0.4584279179;
   public static final double P_TIE = 0.09542557;

   public BaccaratMenu(int containerId, Inventory inv) {
      super(Slots.BACCARAT_MENU.get(), "hoglin_baccarat", containerId, inv, 1);
      // Prop 0 holds the chosen side, so a new menu defaults to PIGLIN.
      this.setProp(0, 0);
   }

   public int side() {
      return Math.max(0, Math.min(2, this.prop(0)));
   }

   /**
    * Below or at an rtp of 0.2, a tie loses a player or banker bet instead of returning it.
    */
   public static boolean pushOnTie(double rtp) {
      return rtp > 0.2;
   }

   /**
    * Each multiplier makes P·mult plus any push share equal rtp. At rtp 0.96, TIE pays 0.96/0.0954
    * ≈ 10.06. PIGLIN pays (0.96 − 0.0954)/0.4461 ≈ 1.94, and HOGLIN pays 0.8646/0.4584 ≈ 1.89.
    */
   public static double multiplier(int side, double rtp) {
      if (side == TIE) {
         return rtp / P_TIE;
      }

      double push = pushOnTie(rtp) ? P_TIE : 0.0;
      return (rtp - push) / (side == PIGLIN ? P_PIGLIN : P_HOGLIN);
   }

   /**
    * Card codes are rank·4 + suit. Ranks 10–13 count as 0 and an ace (rank 1) counts as 1, so code
    * 37 (rank 9) is worth 9.
    */
   public static int value(int card) {
      int rank = card / 4;
      return rank >= 10 ? 0 : rank;
   }

   public static int points(List<Integer> cards) {
      int sum = 0;

      for (int card : cards) {
         sum += value(card);
      }

      return sum % 10;
   }

   /** Returns PIGLIN, HOGLIN, or TIE after drawing everything an automated table needs. */
   public static int coup(RandomSource rng, List<Integer> player, List<Integer> banker) {
      // Cards are dealt alternately into the caller's lists, which end up holding every card
      // drawn, for the client animation.
      player.add(card(rng));
      banker.add(card(rng));
      player.add(card(rng));
      banker.add(card(rng));
      int p = points(player);
      int b = points(banker);
      // A natural 8 or 9 on either side ends the coup with no third cards.
      if (p >= 8 || b >= 8) {
         return p > b ? PIGLIN : (b > p ? HOGLIN : TIE);
      }

      Integer third = null;
      if (p <= 5) {
         third = card(rng);
         player.add(third);
      }

      boolean bankerDraws;
      // If the player stood on 6 or 7, the banker draws on 0–5 like the player. Otherwise the
      // banker's draw depends on its total and the value of the player's third card.
      if (third == null) {
         bankerDraws = b <= 5;
      } else {
         int thirdValue = value(third);
         bankerDraws = switch (b) {
            case 0, 1, 2 -> true;
            case 3 -> thirdValue != 8;
            case 4 -> thirdValue >= 2 && thirdValue <= 7;
            case 5 -> thirdValue >= 4 && thirdValue <= 7;
            case 6 -> thirdValue == 6 || thirdValue == 7;
            default -> false;
         };
      }

      if (bankerDraws) {
         banker.add(card(rng));
      }

      p = points(player);
      b = points(banker);
      return p > b ? PIGLIN : b > p ? HOGLIN : TIE;
   }

   /**
    * Each draw is independent, with rank 1–13 and suit 0–3 (codes 4–55). No shoe is depleted, so
    * duplicate cards can appear in one coup.
    */
   static int card(RandomSource rng) {
      return (1 + rng.nextInt(13)) * 4 + rng.nextInt(4);
   }

   @Override
   protected void onAction(ServerPlayer serverPlayer, int action, int arg) {
      if (!this.isBusy()) {
         switch (action) {
            case ACTION_DEAL:
               ItemStack taken = this.takeWager(serverPlayer);
               if (taken == null) {
                  return;
               }

               List<Integer> player = new ArrayList<>();
               List<Integer> banker = new ArrayList<>();
               int winner = coup(serverPlayer.getRandom(), player, banker);
               int side = this.side();
               double rtp = Odds.rtp();
               double mult;
               if (winner == side) {
                  mult = multiplier(side, rtp);
               } else if (winner == TIE && pushOnTie(rtp)) {
                  mult = 1.0;
               } else {
                  mult = 0.0;
               }

               // An exact 1.0 (a push) returns the wager unchanged, with no fair rounding. For
               // example, 10 items at 1.94 gives 19.4, rounded by Odds.roundFair.
               int payout = mult == 1.0
                  ? taken.getCount()
                  : Odds.roundFair(taken.getCount() * mult, serverPlayer.getRandom());
               this.broadcastChanges();
               CompoundTag nbt = new CompoundTag();
               nbt.putString("event", "coup");
               nbt.putIntArray("player", player.stream().mapToInt(Integer::intValue).toArray());
               nbt.putIntArray("banker", banker.stream().mapToInt(Integer::intValue).toArray());
               nbt.putInt("winner", winner);
               nbt.putInt("side", side);
               nbt.putDouble("mult", mult);
               nbt.putInt("wager", taken.getCount());
               nbt.putInt("payout", payout);
               this.sendGame(serverPlayer, nbt);
               // With 4 cards the delay is 4·12 + 10 = 58; with 6 cards it is 82.
               this.settleLater(
                  taken,
                  payout,
                  (player.size() + banker.size()) * CARD_TICKS + 10,
                  mult
               );
               break;
            case ACTION_SIDE:
               // Clamping keeps the side inside 0–2, matching side().
               this.setProp(0, Math.max(0, Math.min(2, arg)));
         }
      }
   }

   @Override
   protected void tickGame(ServerPlayer serverPlayer) {
   }

   @Override
   protected void finishNow(Player player) {
   }
}
