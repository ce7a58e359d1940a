package com.evvelio.game;

import com.evvelio.Odds;
import com.evvelio.SlotsNet;
import com.evvelio.block.CasinoMachineBlockEntity;
import com.evvelio.core.AttemptLimiter;
import com.evvelio.core.ItemValues;
import com.evvelio.duel.DuelManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Base menu for casino machine games: one credit slot plus the player inventory, bet and busy
 * state synced as data slots, a settle timer for delayed payouts, and an optional duel mode.
 * Game actions come from the screen; everything else is driven by {@link #serverTick}.
 */
public abstract class GameMenu extends AbstractContainerMenu {

    // Slot layout.
    public static final int CREDITS_X = 17;
    public static final int CREDITS_Y = 103;
    public static final int INV_X = 35;
    public static final int INV_Y = 148;
    public static final int MAX_BET = 10_000;

    // Shared actions handled here; all other actions go to onAction.
    public static final int ACTION_SET_BET = 0;
    public static final int ACTION_SET_MODE = 80;
    public static final int ACTION_CHALLENGE = 81;
    public static final int ACTION_CANCEL_CHALLENGE = 82;

    protected final SimpleContainer credits = new SimpleContainer(1);
    protected final Player player;
    private final String gameId;
    private final ContainerData props;
    private boolean valueDirty = true;
    private int tickCount;
    private final List<UUID> lastNearby = new ArrayList<>();

    // Pending payout, paid (and announced) by the server tick once the delay runs out.
    private ItemStack pendingItem = ItemStack.EMPTY;
    private int pendingCount;
    private int pendingTicks;
    private double pendingMult;

    // Machine that opened this menu (null when not bound to a machine).
    private BlockPos machinePos;

    protected GameMenu(MenuType<?> type, String gameId, int id, Inventory inv, int extraProps) {
        super(type, id);
        this.player = inv.player;
        this.gameId = gameId;
        // Subclass properties sit after the BASE_PROPS shared ones, so extraProps sets how many
        // indices prop() and setProp() may use.
        this.props = new SimpleContainerData(BASE_PROPS + extraProps);
        props.set(PROP_BET, 1); // default bet
        // Any change to the credit slot flags the unit value for a resend on the next serverTick.
        credits.addListener(c -> valueDirty = true);

        this.addSlot(new Slot(credits, 0, CREDITS_X, CREDITS_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Credits can't be added or removed while a round or payout is pending, and
                // blacklisted items never enter the slot.
                return !isBusy() && !ItemValues.isBlacklisted(stack.getItem());
            }

            @Override
            public boolean mayPickup(Player p) {
                return !isBusy();
            }
        });
        // Slot 0 is the credit slot, 1 to 27 the main inventory (inventory indices 9 to 35) and 28
        // to 36 the hotbar; quickMoveStack depends on this order.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.addSlot(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; col++)
            this.addSlot(new Slot(inv, col, INV_X + col * 18, INV_Y + 58));

        // Registered last so bet, busy, mode and any game properties sync to the client.
        this.addDataSlots(props);
    }

    public void bindMachine(BlockPos pos) {
        this.machinePos = pos;
    }

    public BlockPos machinePos() {
        return machinePos;
    }

    /**
     * Returns null on the client, so machine effects only ever run on the server.
     */
    private CasinoMachineBlockEntity machine() {
        return machinePos != null && !player.level().isClientSide
                && player.level().getBlockEntity(machinePos) instanceof CasinoMachineBlockEntity be
                ? be : null;
    }

    // ── properties & synced state ─────────────────────────────────────────────
    private static final int PROP_BET = 0;
    private static final int PROP_BUSY = 1;
    /** Multiplayer mode: 0 = vs house (single), 1 = vs nearby challenger (duel). */
    private static final int PROP_MODE = 2;
    private static final int BASE_PROPS = 3;

    public String gameId() {
        return gameId;
    }

    public int bet() {
        // Never below 1, even if the synced value reads 0.
        return Math.max(1, props.get(PROP_BET));
    }

    public boolean isBusy() {
        return props.get(PROP_BUSY) != 0;
    }

    /**
     * Whether this game offers duel mode; off unless a game overrides it. See {@link DuelManager}.
     */
    public boolean supportsDuel() {
        return false;
    }

    /** Synced mode: true while the player plays a PvP duel against a nearby challenger. */
    public boolean isDuelMode() {
        // A stored mode of 1 is ignored for games that don't support duels.
        return supportsDuel() && props.get(PROP_MODE) == 1;
    }

    /** The stack currently in the credit slot. */
    public ItemStack creditStack() {
        return credits.getItem(0);
    }

    // ── actions ───────────────────────────────────────────────────────────────
    protected void setBusy(boolean busy) {
        props.set(PROP_BUSY, busy ? 1 : 0);
    }

    protected int prop(int i) {
        return props.get(BASE_PROPS + i);
    }

    protected void setProp(int i, int v) {
        props.set(BASE_PROPS + i, v);
    }

    /** A duel choice a game wants sent along with a challenge. */
    protected int duelChoice() {
        return 0;
    }

    public final void handleAction(ServerPlayer sp, int action, int arg) {
        if (action == ACTION_SET_BET) {
            if (!isBusy()) {
                // Clamped to 1..MAX_BET, so 0 or a negative arg gives 1 and 50_000 gives 10_000;
                // ignored while busy so the bet can't change mid-round.
                props.set(PROP_BET, Math.max(1, Math.min(MAX_BET, arg)));
                valueDirty = true;
            }
            return;
        }
        if (action == ACTION_SET_MODE) {
            if (supportsDuel() && !isBusy()) {
                props.set(PROP_MODE, arg == 1 ? 1 : 0);
                // serverTick increments before its modulo test, so 19 becomes 20 and the list goes
                // out on the very next tick.
                tickCount = 19; // refresh the nearby list promptly on the next tick
            }
            return;
        }
        if (action == ACTION_CHALLENGE) {
            if (!isDuelMode() || isBusy()) return;
            // arg indexes the nearby list the client last saw (live UUIDs — names are for display).
            if (arg < 0 || arg >= lastNearby.size() || sp.getServer() == null) return;
            ServerPlayer target = sp.getServer().getPlayerList().getPlayer(lastNearby.get(arg));
            if (target == null) return;
            // Only one outgoing challenge per player; checked before takeWager so a rejection
            // costs nothing.
            if (DuelManager.hasOutgoing(sp)) {
                sp.displayClientMessage(Component.translatable("message.slots.duel.already_pending")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            // Goes through takeWager so a challenge shares the busy check and the wager cooldown
            // with normal play.
            ItemStack stake = takeWager(sp);
            if (stake == null) return;
            if (!DuelManager.challenge(sp, target, gameId, stake, duelChoice()))
                pay(sp, stake.copyWithCount(1), stake.getCount()); // challenge refused: refund the stake
            return;
        }
        if (action == ACTION_CANCEL_CHALLENGE) {
            DuelManager.cancelOutgoing(sp);
            return;
        }
        onAction(sp, action, arg);
    }

    /** Game-specific actions sent by the screen. */
    protected abstract void onAction(ServerPlayer player, int action, int arg);

    /** Per-tick game logic on the server. */
    protected abstract void tickGame(ServerPlayer player);

    /** Refund or pay out anything still pending when the menu closes. */
    protected abstract void finishNow(Player player);

    /**
     * Take the wager out of the credit slot. Returns the taken stack, or null if the wager was
     * rejected.
     */
    protected ItemStack takeWager(ServerPlayer sp) {
        return takeWager(sp, bet());
    }

    /**
     * Like {@link #takeWager(ServerPlayer)} but for an explicit amount. Shares the busy check and
     * the wager cooldown.
     */
    protected ItemStack takeWager(ServerPlayer sp, int amount) {
        // Checks run in order: amount, busy, empty slot, blacklist, cooldown; only the cooldown
        // and the other checks that reject show a message.
        if (amount <= 0) return null;
        if (isBusy()) return null;
        ItemStack stack = credits.getItem(0);
        if (stack.isEmpty()) {
            sp.displayClientMessage(Component.translatable("message.slots.no_credits")
                    .withStyle(ChatFormatting.RED), true);
            return null;
        }
        if (ItemValues.isBlacklisted(stack.getItem())) {
            sp.displayClientMessage(Component.translatable("message.slots.blacklisted")
                    .withStyle(ChatFormatting.RED), true);
            return null;
        }
        int cooldown = AttemptLimiter.cooldownRemaining(sp);
        if (cooldown > 0) {
            sp.displayClientMessage(Component.translatable("message.slots.cooldown", cooldown)
                    .withStyle(ChatFormatting.RED), true);
            return null;
        }
        // The wager is capped at what the slot holds: a bet of 64 with 10 items in the slot takes
        // 10, so callers must use the returned count, not bet().
        int wager = Math.min(amount, stack.getCount());
        // Copied before shrinking, because a slot shrunk to zero is empty and the copy would lose
        // the item.
        ItemStack wagerStack = stack.copyWithCount(wager);
        stack.shrink(wager);
        credits.setChanged();
        // Recorded only after a successful take, so rejected attempts don't restart the cooldown.
        AttemptLimiter.record(sp);
        return wagerStack;
    }

    /** Take extra items of the wager type from the credit slot. */
    protected boolean takeExtra(ItemStack like, int count) {
        if (count <= 0) return false;
        ItemStack stack = credits.getItem(0);
        // All or nothing: the full count of the same item and components must be present,
        // otherwise nothing is taken. There is no busy check here.
        if (stack.getCount() < count || !ItemStack.isSameItemSameComponents(stack, like)) return false;
        stack.shrink(count);
        credits.setChanged();
        return true;
    }

    /**
     * Add {@code count} items of the wager type to the credit slot (on top of whatever is left
     * there), and put the rest into the inventory.
     */
    public void pay(Player p, ItemStack item, int count) {
        // A zero or negative count or an empty item pays nothing and does not signal the machine.
        if (count <= 0 || item.isEmpty()) return;
        // Signal a win to the machine.
        CasinoMachineBlockEntity be = machine();
        // Every positive payout signals the machine, including stake refunds.
        if (be != null) be.onWin(1);
        int left = count;
        ItemStack slot = credits.getItem(0);
        // The slot is filled only up to the smaller of the item's and the container's stack
        // limits.
        int cap = Math.min(item.getMaxStackSize(), credits.getMaxStackSize());
        if (slot.isEmpty()) {
            int first = Math.min(count, cap);
            credits.setItem(0, item.copyWithCount(first));
            left -= first;
        } else if (ItemStack.isSameItemSameComponents(slot, item)) {
            // For example a 64-stack item with 10 already in the slot adds 54; any remainder goes
            // to the inventory. A different item in the slot sends the whole amount to the
            // inventory.
            int add = Math.min(count, cap - slot.getCount());
            if (add > 0) {
                slot.grow(add);
                left -= add;
            }
        }
        while (left > 0) {
            // The remainder is split into full stacks: 150 of a 64-stack item is placed as 64, 64
            // and 22.
            int n = Math.min(left, item.getMaxStackSize());
            p.getInventory().placeItemBackInInventory(item.copyWithCount(n));
            left -= n;
        }
        credits.setChanged();
        broadcastChanges();
    }

    /**
     * Take credits out of the tray without moving them into the inventory.
     * Returns how many were actually taken (the tray may hold less than asked).
     */
    public int takeFromTray(ItemStack like, int count) {
        // Nothing can be taken while busy, so credits can't be pulled out during a round or a
        // pending payout.
        if (isBusy()) return 0;
        ItemStack tray = credits.getItem(0);
        if (tray.isEmpty() || !ItemStack.isSameItemSameComponents(tray, like)) return 0;
        int take = Math.min(count, tray.getCount());
        tray.shrink(take);
        credits.setChanged();
        broadcastChanges();
        return take;
    }

    /** How many {@code like} credits the tray holds (0 while busy). */
    public int trayCount(ItemStack like) {
        if (isBusy()) return 0;
        ItemStack tray = credits.getItem(0);
        return !tray.isEmpty() && ItemStack.isSameItemSameComponents(tray, like)
                ? tray.getCount() : 0;
    }

    /** A big win (x10 or more) gets broadcast server-wide; smaller ones stay quiet. */
    protected void announceBigWin(Player p, String gameKey, double multiplier, int count, ItemStack item) {
        if (multiplier < 10.0) return;
        CasinoMachineBlockEntity be = machine();
        if (be != null) be.onWin(2);
        // A broadcast also needs a server, which is absent on the client.
        if (multiplier < 10.0 || p.getServer() == null) return;
        p.getServer().getPlayerList().broadcastSystemMessage(Component.translatable(
                "message.slots.big_win",
                p.getDisplayName(), Component.translatable(gameKey),
                String.format("%.2fx", multiplier), count, item.getHoverName())
                .withStyle(ChatFormatting.GOLD), false);
    }

    /** Send a game event to the viewing client, routed to this menu by container id. */
    public void sendGame(ServerPlayer sp, CompoundTag data) {
        // Writes into the caller's tag, so game events must not use the "_menu" or "_game" keys
        // themselves.
        data.putInt("_menu", containerId);
        data.putString("_game", gameId);
        SlotsNet.sendToPlayer(sp, new SlotsNet.Game(data));
    }

    // ── settle timer ──────────────────────────────────────────────────────────
    protected void settleLater(ItemStack unit, int count, int ticks, double multiplier) {
        // Only the item type is kept; the count is held separately, so a payout can be larger than
        // one stack.
        pendingItem = unit.copyWithCount(1);
        pendingCount = count;
        pendingMult = multiplier;
        // At least 1, because pendingTicks of 0 means nothing is pending; a delay of 0 settles on
        // the next serverTick.
        pendingTicks = Math.max(1, ticks);
        // Locks the credit slot, bet, mode and game actions until the settlement runs.
        setBusy(true);
    }

    protected boolean settling() {
        return pendingTicks > 0;
    }

    /** Pay out immediately (skipping the suspense). */
    protected void settleNow(Player p) {
        if (pendingTicks > 0) settle(p);
    }

    private void settle(Player p) {
        // Cleared first, so a second settleNow or a close during onSettled cannot pay twice.
        pendingTicks = 0;
        setBusy(false);
        // A zero payout (a loss) still clears busy and calls onSettled, but pays and announces
        // nothing.
        if (pendingCount > 0) {
            pay(p, pendingItem, pendingCount);
            announceBigWin(p, "item.slots." + gameId, pendingMult, pendingCount, pendingItem);
        }
        pendingCount = 0;
        pendingItem = ItemStack.EMPTY;
        onSettled(p);
    }

    /** Called right after settlement pays out. */
    protected void onSettled(Player p) {}

    // ── tick driver ───────────────────────────────────────────────────────────
    public final void serverTick(ServerPlayer sp) {
        CasinoMachineBlockEntity be = machine();
        if (be != null) be.tickUse(isBusy());
        // Settles on the tick the counter reaches 0: a delay of 82 pays on the 82nd serverTick,
        // before tickGame runs in that same tick.
        if (pendingTicks > 0 && --pendingTicks == 0) settle(sp);
        tickGame(sp);

        if (valueDirty) {
            valueDirty = false;
            ItemStack stack = credits.getItem(0);
            // An empty slot reports a unit value of 0.
            double value = stack.isEmpty() ? 0 : ItemValues.unitValue(sp.level(), stack.getItem());
            // The current RTP is sent along with the unit value.
            SlotsNet.sendToPlayer(sp, new SlotsNet.Value(value, Odds.rtp()));
        }

        // Duel mode: refresh the nearby-player list once a second.
        if (isDuelMode() && ++tickCount % 20 == 0) sendNearby(sp);
    }

    private void sendNearby(ServerPlayer sp) {
        // Rebuilt in the same order as the names sent, so the index the client returns with
        // ACTION_CHALLENGE maps to the same UUID.
        lastNearby.clear();
        ListTag names = new ListTag();
        ListTag dists = new ListTag();
        for (ServerPlayer other : DuelManager.nearby(sp)) {
            lastNearby.add(other.getUUID());
            names.add(StringTag.valueOf(other.getGameProfile().getName()));
            // Sent as whole blocks: a squared distance of 50 is about 7.07 and shows as "7".
            dists.add(StringTag.valueOf(String.valueOf((int) Math.round(Math.sqrt(other.distanceToSqr(sp))))));
        }
        CompoundTag data = new CompoundTag();
        data.putString("event", "nearby");
        data.put("names", names);
        data.put("dists", dists);
        data.putString("pending", DuelManager.outgoingTargetName(sp));
        sendGame(sp, data);
    }

    // ── lifecycle ─────────────────────────────────────────────────────────────
    @Override
    public void removed(Player p) {
        // On a disconnect the credits go straight back into the inventory instead of through
        // clearContainer.
        boolean disconnecting = (p instanceof ServerPlayer sp) && sp.hasDisconnected() && sp.isAlive();
        // Same for the cursor stack: returned before super.removed so the base can't drop it.
        if (disconnecting && !getCarried().isEmpty()) {
            p.getInventory().placeItemBackInInventory(getCarried());
            setCarried(ItemStack.EMPTY);
        }
        super.removed(p);
        if (!p.level().isClientSide) {
            // A pending payout is settled before finishNow and before the credits are returned, so
            // winnings put in the tray go back to the player too.
            if (pendingTicks > 0) settle(p);
            finishNow(p);
            if (disconnecting)
                p.getInventory().placeItemBackInInventory(credits.removeItemNoUpdate(0));
            else
                this.clearContainer(p, credits);
        }
    }

    @Override
    public boolean stillValid(Player p) {
        if (machinePos != null) {
            if (!(p.level().getBlockEntity(machinePos) instanceof CasinoMachineBlockEntity)) return false;
            // More than 10 blocks (100 squared) from the machine's center closes the menu.
            if (p.distanceToSqr(Vec3.atCenterOf(machinePos)) > 100) return false;
        }
        return p.isAlive();
    }

    @Override
    public ItemStack quickMoveStack(Player p, int index) {
        if (isBusy()) return ItemStack.EMPTY; // no deals during suspense
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index == 0) {
            // Credits go to the player slots, filled from the end so the hotbar fills first.
            if (!this.moveItemStackTo(stack, 1, this.slots.size(), true)) return ItemStack.EMPTY;
        } else if (this.slots.get(0).mayPlace(stack)) {
            if (!this.moveItemStackTo(stack, 0, 1, false)) return ItemStack.EMPTY;
        } else {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
