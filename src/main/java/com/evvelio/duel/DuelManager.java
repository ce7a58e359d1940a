/*
 * Keeps a static registry of duel games and of pending challenges between players, and runs each
 * challenge from invite to payout. challenge stores a Challenge in PENDING under a rising id and
 * sends the target a chat invite whose buttons run the /slotsduel commands from registerCommands,
 * which lead to accept or decline. accept checks the target, takes only the target's stake, asks
 * the game's Resolver for a Result, pays the winner twice the stake and sends a replay tag to any
 * matching open GameMenu. Timeouts (tick), disconnects, declines and withdrawals all go through
 * cancel, which hands c.stake back to the challenger, so the challenger's stake must already be
 * out of their inventory before challenge is called. GAMES, PENDING and nextId are shared static
 * state with no locking.
 */
package com.evvelio.duel;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.evvelio.game.GameMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Duel registry shared by every game item. A challenge is a tiny scripted
 * dialog: invite (accept buttons from the game) → accept/decline → result in
 * chat. Games are pluggable via {@link #register}: a resolver turns the two
 * choices into {@code who won} plus a replay payload for both clients.
 *
 * <p>The opponent's stake is taken at accept time; the challenger's stake is
 * refunded on timeout, decline, cancel or going offline.
 */
public final class DuelManager {
    /**
     * Only static members; no instances are made.
     */
    private DuelManager() {}

    /**
     * Game hook. {@code winner} is 0 = challenger, 1 = opponent, -1 = tie
     * (stakes returned). {@code detail} is forwarded to both clients next to
     * {@code you}, {@code winner} and {@code opponent}. {@code summary} is one
     * line for the chat.
     */
    public interface Resolver {
        /**
         * accept calls this only after the acceptor's stake has been taken; rng is the accepting
         * player's random source and acceptChoice is the index of the accept button that was
         * clicked.
         */
        Result resolve(RandomSource rng, Challenge challenge, int acceptChoice);
    }

    /**
     * accept copies detail once per player before adding its own keys, so the resolver's tag is
     * never changed.
     */
    public record Result(int winner, CompoundTag detail, Component summary) {}

    /** One pending challenge. */
    public static final class Challenge {
        /**
         * Taken from nextId, so ids rise by one per challenge and are never reused; it is embedded
         * in the accept and decline commands.
         */
        public final int id;
        public final UUID from;
        public final UUID to;
        public final String fromName;
        public final String toName;
        public final String game;
        /**
         * Its count is the amount each side puts in; a one-item copy of it is the unit used for
         * all payouts and refunds.
         */
        public final ItemStack stake;
        /** Challenger's own pick (game-specific). */
        public final int choice;
        /**
         * Server tick count at creation, compared against TIMEOUT_TICKS in tick.
         */
        final long created;

        /**
         * UUIDs and names are captured here so cancel and chat messages still work after either
         * player goes offline.
         */
        Challenge(int id, ServerPlayer from, ServerPlayer to, String game, ItemStack stake, int choice,
                  long created) {
            this.id = id;
            this.from = from.getUUID();
            this.to = to.getUUID();
            this.fromName = from.getGameProfile().getName();
            this.toName = to.getGameProfile().getName();
            this.game = game;
            this.stake = stake;
            this.choice = choice;
            this.created = created;
        }
    }

    /**
     * acceptOptionKeys decides whether the invite shows one plain accept button or one button per
     * key.
     */
    private record Game(Resolver resolver, List<String> acceptOptionKeys) {}

    /**
     * Keyed by game name; register replaces an earlier entry with the same name.
     */
    private static final Map<String, Game> GAMES = new HashMap<>();
    private static final Map<Integer, Challenge> PENDING = new HashMap<>();
    private static int nextId = 1;

    /**
     * 600 ticks; the check in tick is strict, so a challenge is cancelled once more than 600 ticks
     * have passed.
     */
    private static final int TIMEOUT_TICKS = 20 * 30; // invites expire after 30 s

    /** Radius for the nearby list and for sending challenges. */
    public static final double RANGE = 16.0;

    /**
     * @param acceptOptionKeys translation keys of the accept buttons the
     *        acceptor chooses between; the chosen index is passed to the
     *        resolver. Empty = a plain accept button.
     */
    public static void register(String game, Resolver resolver, List<String> acceptOptionKeys) {
        // Nothing stops a later call from overwriting a game; pending challenges look their game
        // up again at accept time.
        GAMES.put(game, new Game(resolver, acceptOptionKeys));
    }

    // ----- targeting -----

    /** Up to four nearest players the sender could challenge. */
    public static List<ServerPlayer> nearby(ServerPlayer sp) {
        List<ServerPlayer> out = new ArrayList<>();
        // Only players in the sender's own level are considered.
        for (ServerPlayer p : sp.serverLevel().players()) {
            // Squared distances avoid a square root: RANGE 16 compares against 256.
            if (p != sp && !p.isSpectator() && p.isAlive() && p.distanceToSqr(sp) <= RANGE * RANGE) {
                out.add(p);
            }
        }
        // Nearest first, so trimming to four keeps the closest players.
        out.sort(java.util.Comparator.comparingDouble(p -> p.distanceToSqr(sp)));
        // subList returns a view of out, not a new list.
        return out.size() > 4 ? out.subList(0, 4) : out;
    }

    public static boolean hasOutgoing(ServerPlayer sp) {
        // Scans every pending challenge; cost grows with the number of open invites.
        return PENDING.values().stream().anyMatch(c -> c.from.equals(sp.getUUID()));
    }

    /** Name the sender's open challenge (if any) targets — for the button label. */
    public static String outgoingTargetName(ServerPlayer sp) {
        // With several outgoing challenges the first found in HashMap order is used; no challenge
        // gives an empty string.
        return PENDING.values().stream().filter(c -> c.from.equals(sp.getUUID()))
                .map(c -> c.toName).findFirst().orElse("");
    }

    // ----- flow -----

    /** The stake is returned to the sender on timeout, decline or cancel. */
    public static boolean challenge(ServerPlayer from, ServerPlayer to, String game, ItemStack stake,
                                    int choice) {
        Game g = GAMES.get(game);
        // An unregistered game is reported with the same too_far message as a player out of range
        // or in another level.
        if (g == null || to.serverLevel() != from.serverLevel() || to.distanceToSqr(from) > RANGE * RANGE) {
            // true shows the message above the hotbar instead of in chat.
            from.displayClientMessage(Component.translatable("message.slots.duel.too_far")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // The challenge is recorded before any message is sent, so its id is ready for the button
        // commands.
        Challenge c = new Challenge(nextId++, from, to, game, stake, choice,
                from.getServer().getTickCount());
        PENDING.put(c.id, c);

        MutableComponent invite = Component.translatable("message.slots.duel.invite",
                        from.getDisplayName(), Component.translatable("item.slots." + game), stakeText(stake))
                .withStyle(ChatFormatting.GOLD);
        invite.append(" ");
        if (g.acceptOptionKeys().isEmpty()) {
            invite.append(button(Component.translatable("message.slots.duel.accept"),
                    ChatFormatting.GREEN, "/slotsduel accept " + c.id));
        } else {
            // Button i runs "/slotsduel accept <id> i", for example "/slotsduel accept 7 1" for
            // the second option of challenge 7.
            for (int i = 0; i < g.acceptOptionKeys().size(); i++) {
                invite.append(button(Component.translatable(g.acceptOptionKeys().get(i)),
                        ChatFormatting.GREEN, "/slotsduel accept " + c.id + " " + i)).append(" ");
            }
        }
        invite.append(" ").append(button(Component.translatable("message.slots.duel.decline"),
                ChatFormatting.RED, "/slotsduel decline " + c.id));
        to.displayClientMessage(invite, false);
        from.displayClientMessage(Component.translatable("message.slots.duel.sent", to.getDisplayName(),
                stakeText(stake)).withStyle(ChatFormatting.YELLOW), false);
        return true;
    }

    /**
     * Clicking runs the command as the clicking player; hovering shows the command text.
     */
    private static Component button(Component label, net.minecraft.ChatFormatting color, String command) {
        return Component.literal("[").append(label).append("]").withStyle(s -> s
                .withColor(color).withBold(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(command))));
    }

    private static Component stakeText(ItemStack stake) {
        // Renders for example "3 Diamond" from a stake of three diamonds.
        return Component.literal(stake.getCount() + " ").append(stake.getHoverName());
    }

    /** {@code choice} is the acceptor's pick among the game's accept options. */
    public static void accept(ServerPlayer target, int id, int choice) {
        Challenge c = PENDING.get(id);
        // A missing id or a click by anyone but the invited player gets the same gone message.
        if (c == null || !c.to.equals(target.getUUID())) {
            target.displayClientMessage(Component.translatable("message.slots.duel.gone")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        MinecraftServer server = target.getServer();
        ServerPlayer from = server.getPlayerList().getPlayer(c.from);
        // A challenger who is offline drops the challenge here without calling cancel.
        if (from == null) {
            PENDING.remove(id);
            target.displayClientMessage(Component.translatable("message.slots.duel.gone")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // Accept allows 1.5 × RANGE = 24 blocks (576 squared), looser than the 16 needed to send;
        // on failure the challenge stays pending so the target can retry.
        if (from.serverLevel() != target.serverLevel() || from.distanceToSqr(target) > (RANGE * 1.5) * (RANGE * 1.5)) {
            target.displayClientMessage(Component.translatable("message.slots.duel.too_far")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        int need = c.stake.getCount();
        // Counts the open game tray plus the main inventory; a short target keeps the challenge
        // pending.
        if (available(target, c.stake) < need) {
            target.displayClientMessage(Component.translatable("message.slots.duel.need", stakeText(c.stake))
                    .withStyle(ChatFormatting.RED), false);
            return;
        }

        // Removed before taking items or resolving, so a second click on the same button finds
        // nothing and gets the gone message.
        PENDING.remove(id);
        take(target, c.stake, need);
        Game g = GAMES.get(c.game);
        Result r = g.resolver().resolve(target.getRandom(), c, choice);
        ItemStack unit = c.stake.copyWithCount(1);
        // With a stake of 5 the winner gets 10; on a tie each side gets its 5 back.
        if (r.winner() == 0) {
            give(from, unit, need * 2);
        } else if (r.winner() == 1) {
            give(target, unit, need * 2);
        } else {
            give(from, unit, need);
            give(target, unit, need);
        }

        // Any winner other than -1 is named in the message, with the total pot as the prize.
        Component outcome = r.winner() == -1
                ? Component.translatable("message.slots.duel.tie")
                : Component.translatable("message.slots.duel.won",
                r.winner() == 0 ? from.getDisplayName() : target.getDisplayName(),
                Component.literal(need * 2 + " ").append(unit.getHoverName()));
        // One message object is sent to both players.
        MutableComponent msg = Component.literal("[Slots] ").withStyle(ChatFormatting.GOLD)
                .append(Component.translatable("item.slots." + c.game).withStyle(ChatFormatting.YELLOW))
                .append(Component.literal(": ").withStyle(ChatFormatting.GRAY))
                .append(r.summary().copy().withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" — ").withStyle(ChatFormatting.GRAY))
                .append(outcome.copy().withStyle(ChatFormatting.GREEN));
        from.displayClientMessage(msg, false);
        target.displayClientMessage(msg, false);

        // Replay payload to both clients while they have this game open.
        for (int side = 0; side < 2; side++) {
            // side 0 is the challenger and side 1 the opponent, matching the resolver's winner
            // values.
            ServerPlayer p = side == 0 ? from : target;
            // Each side gets its own copy with its own "you" and "opponent" values.
            CompoundTag nbt = r.detail().copy();
            nbt.putString("event", "duel");
            nbt.putInt("you", side);
            nbt.putInt("winner", r.winner());
            nbt.putString("opponent", side == 0 ? c.toName : c.fromName);
            nbt.putInt("stake", need);
            nbt.putInt("challengerChoice", c.choice);
            nbt.putInt("opponentChoice", choice);
            // Only sent when the player currently has a GameMenu for this same game open;
            // otherwise the replay is skipped.
            if (p.containerMenu instanceof GameMenu m && m.gameId().equals(c.game)) {
                m.sendGame(p, nbt);
            }
        }
    }

    public static void decline(ServerPlayer target, int id) {
        Challenge c = PENDING.get(id);
        // Decline by anyone but the invited player, or for an unknown id, is silently ignored.
        if (c != null && c.to.equals(target.getUUID())) {
            cancel(target.getServer(), c, "message.slots.duel.declined");
        }
    }

    /** Sender may withdraw their own open challenge (returns the stake). */
    public static void cancelOutgoing(ServerPlayer from) {
        // Withdraws only the first outgoing challenge found, in HashMap order.
        PENDING.values().stream().filter(c -> c.from.equals(from.getUUID())).findFirst()
                .ifPresent(c -> cancel(from.getServer(), c, "message.slots.duel.cancelled"));
    }

    private static void cancel(MinecraftServer server, Challenge c, String reasonKey) {
        // Removed first so the refund cannot repeat; a challenger who is offline gets no refund
        // here.
        PENDING.remove(c.id);
        ServerPlayer from = server.getPlayerList().getPlayer(c.from);
        ServerPlayer to = server.getPlayerList().getPlayer(c.to);
        if (from != null) {
            // Returns the challenger's full stake as a one-item unit times the count.
            give(from, c.stake.copyWithCount(1), c.stake.getCount());
            from.displayClientMessage(Component.translatable(reasonKey, c.toName)
                    .withStyle(ChatFormatting.YELLOW), false);
        }
        if (to != null) {
            to.displayClientMessage(Component.translatable(reasonKey, c.fromName)
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    public static void tick(MinecraftServer server) {
        // Skips the copy and tick read when nothing is pending.
        if (PENDING.isEmpty()) return;
        long now = server.getTickCount();
        // Iterates over a copy because cancel removes entries from PENDING.
        for (Challenge c : new ArrayList<>(PENDING.values())) {
            if (now - c.created > TIMEOUT_TICKS) cancel(server, c, "message.slots.duel.expired");
        }
    }

    public static void onDisconnect(ServerPlayer p) {
        // Copied for the same reason as in tick; a player can be on either side of several
        // challenges.
        for (Challenge c : new ArrayList<>(PENDING.values())) {
            if (c.from.equals(p.getUUID()) || c.to.equals(p.getUUID())) {
                cancel(p.getServer(), c, "message.slots.duel.left");
            }
        }
    }

    // ----- stake plumbing -----

    private static int available(ServerPlayer p, ItemStack like) {
        // Items in an open game tray count as well as the inventory.
        int n = p.containerMenu instanceof GameMenu m ? m.trayCount(like) : 0;
        Inventory inv = p.getInventory();
        // Only the main inventory list is scanned.
        for (int i = 0; i < inv.items.size(); i++) {
            ItemStack s = inv.items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, like)) n += s.getCount();
        }
        return n;
    }

    /**
     * Assumes available was checked first; if the items ran short, the rest is simply not taken.
     */
    private static void take(ServerPlayer p, ItemStack like, int count) {
        int left = count;
        // Takes from the open game tray first, then inventory slots in index order.
        if (p.containerMenu instanceof GameMenu m) left -= m.takeFromTray(like, count);
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.items.size() && left > 0; i++) {
            ItemStack s = inv.items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, like)) {
                int n = Math.min(left, s.getCount());
                s.shrink(n);
                left -= n;
            }
        }
        // Marks the inventory dirty so the shrunk stacks are synced.
        inv.setChanged();
    }

    public static void give(ServerPlayer p, ItemStack unit, int count) {
        // With a game menu open, payment goes through the menu's pay and not straight to the
        // inventory.
        if (p.containerMenu instanceof GameMenu m) {
            m.pay(p, unit, count);
        } else {
            // Splits into full stacks: 130 of a 64-stack item goes in as 64, 64 and 2.
            for (int left = count; left > 0; ) {
                int n = Math.min(left, unit.getMaxStackSize());
                p.getInventory().placeItemBackInInventory(unit.copyWithCount(n));
                left -= n;
            }
        }
    }

    // ----- command -----

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // ids must be zero or more; choice is limited to 0–9, so only the first ten accept options
        // can be chosen, and leaving it out passes 0.
        dispatcher.register(Commands.literal("slotsduel")
                .then(Commands.literal("accept")
                        .then(Commands.argument("id", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    accept(ctx.getSource().getPlayerOrException(),
                                            IntegerArgumentType.getInteger(ctx, "id"), 0);
                                    return 1;
                                })
                                .then(Commands.argument("choice", IntegerArgumentType.integer(0, 9))
                                        .executes(ctx -> {
                                            accept(ctx.getSource().getPlayerOrException(),
                                                    IntegerArgumentType.getInteger(ctx, "id"),
                                                    IntegerArgumentType.getInteger(ctx, "choice"));
                                            return 1;
                                        }))))
                .then(Commands.literal("decline")
                        .then(Commands.argument("id", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    decline(ctx.getSource().getPlayerOrException(),
                                            IntegerArgumentType.getInteger(ctx, "id"));
                                    return 1;
                                }))));
    }
}
