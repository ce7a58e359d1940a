// Stand-in for Minecraft's AbstractContainerMenu: slots, synced int values, the stack on the cursor, and the click rules; the server side hands every change to its synchronizer, the client side receives them.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public final NonNullList<Slot> slots = NonNullList.create();
	public final int containerId;
	private final MenuType<?> menuType;
	private final List<ContainerData> dataSources = new ArrayList<>();
	private final List<Integer> dataIndexes = new ArrayList<>();
	private final List<ItemStack> lastSlots = new ArrayList<>();
	private final List<Integer> lastData = new ArrayList<>();
	private ItemStack carried = ItemStack.EMPTY;
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		return menuType;
	}

	protected Slot addSlot(Slot slot) {
		slots.add(slot);
		lastSlots.add(ItemStack.EMPTY);
		return slot;
	}

	protected void addDataSlots(ContainerData data) {
		for (int i = 0; i < data.getCount(); i++) {
			dataSources.add(data);
			dataIndexes.add(i);
			lastData.add(0);
		}
	}

	public abstract boolean stillValid(Player player);

	public abstract ItemStack quickMoveStack(Player player, int index);

	public void setSynchronizer(ContainerSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
		sendAllDataToRemote();
	}

	/** Sends every slot and data value, changed or not. */
	public void sendAllDataToRemote() {
		sendChanges(true);
	}

	/** Sends what changed since the last call. */
	public void broadcastChanges() {
		sendChanges(false);
	}

	private void sendChanges(boolean all) {
		for (int i = 0; i < slots.size(); i++) {
			ItemStack now = slots.get(i).getItem();
			if (!all && ItemStack.matches(lastSlots.get(i), now)) continue;
			lastSlots.set(i, now.copy());
			if (synchronizer != null) synchronizer.sendSlotChange(this, i, now.copy());
		}
		for (int i = 0; i < dataSources.size(); i++) {
			int value = dataValue(i);
			if (!all && lastData.get(i) == value) continue;
			lastData.set(i, value);
			if (synchronizer != null) synchronizer.sendDataChange(this, i, value);
		}
	}

	private int dataValue(int id) {
		return dataSources.get(id).get(dataIndexes.get(id));
	}

	/** Client side: a slot's contents as the server sent them. */
	public void setItem(int slot, int stateId, ItemStack stack) {
		if (slot >= 0 && slot < slots.size()) slots.get(slot).set(stack);
	}

	/** Client side: a data value as the server sent it. */
	public void setData(int id, int value) {
		if (id >= 0 && id < dataSources.size()) dataSources.get(id).set(dataIndexes.get(id), value);
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		carried = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack;
	}

	public void clicked(int slotId, int button, ClickType clickType, Player player) {
		switch (clickType) {
			case PICKUP -> {
				if (slotId == -999) {
					if (!carried.isEmpty()) player.drop(button == 0 ? carried : carried.split(1), true);
					if (button == 0) carried = ItemStack.EMPTY;
				} else if (slotId >= 0 && slotId < slots.size()) {
					pickup(slots.get(slotId), button, player);
				}
			}
			case QUICK_MOVE -> {
				if (slotId < 0 || slotId >= slots.size()) return;
				Slot slot = slots.get(slotId);
				if (!slot.mayPickup(player)) return;
				int before = slot.getItem().getCount();
				ItemStack moved = quickMoveStack(player, slotId);
				// Repeats while part of the stack is left and each round still moves something.
				while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved) && slot.getItem().getCount() < before) {
					before = slot.getItem().getCount();
					moved = quickMoveStack(player, slotId);
				}
			}
			case THROW -> {
				if (slotId < 0 || slotId >= slots.size() || !carried.isEmpty()) return;
				Slot slot = slots.get(slotId);
				if (!slot.hasItem() || !slot.mayPickup(player)) return;
				ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
				slot.setChanged();
				player.drop(thrown, true);
			}
			default -> {
			}
		}
		if (carried.isEmpty()) carried = ItemStack.EMPTY;
	}

	private void pickup(Slot slot, int button, Player player) {
		ItemStack inSlot = slot.getItem();
		if (carried.isEmpty()) {
			if (inSlot.isEmpty() || !slot.mayPickup(player)) return;
			int count = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
			setCarried(slot.remove(count));
		} else if (inSlot.isEmpty()) {
			if (!slot.mayPlace(carried)) return;
			int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried));
			slot.setByPlayer(carried.split(count));
		} else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
			if (slot.mayPlace(carried)) {
				int count = Math.min(button == 0 ? carried.getCount() : 1, slot.getMaxStackSize(carried) - inSlot.getCount());
				if (count > 0) {
					inSlot.grow(count);
					carried.shrink(count);
				}
			} else if (slot.mayPickup(player)) {
				int count = Math.min(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount());
				if (count > 0) carried.grow(slot.remove(count).getCount());
			}
		} else if (slot.mayPlace(carried) && slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
			ItemStack held = carried;
			setCarried(inSlot);
			slot.setByPlayer(held);
		}
		slot.setChanged();
	}

	/** Dead or disconnected: what the player held can't go back into their inventory. */
	private static boolean gone(Player player) {
		return !player.isAlive() || player instanceof ServerPlayer sp && sp.hasDisconnected();
	}

	/**
	 * Moves as much of the stack as fits into slots [start, end): first onto matching stacks, then into one
	 * empty slot. The stack shrinks by what moved; true when anything moved.
	 */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.isStackable()) {
			for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
				Slot slot = slots.get(reverse ? end - 1 - n : start + n);
				ItemStack there = slot.getItem();
				if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there) || !slot.mayPlace(stack)) continue;
				int count = Math.min(stack.getCount(), slot.getMaxStackSize(stack) - there.getCount());
				if (count <= 0) continue;
				there.grow(count);
				stack.shrink(count);
				slot.setChanged();
				moved = true;
			}
		}
		for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
			Slot slot = slots.get(reverse ? end - 1 - n : start + n);
			if (slot.hasItem() || !slot.mayPlace(stack)) continue;
			slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
			slot.setChanged();
			moved = true;
			break;
		}
		return moved;
	}

	/** Closing: the server gives the cursor stack back to the player (or drops it if they are gone). */
	public void removed(Player player) {
		if (!(player instanceof ServerPlayer) || carried.isEmpty()) return;
		if (gone(player)) player.drop(carried, false);
		else player.getInventory().placeItemBackInInventory(carried);
		carried = ItemStack.EMPTY;
	}

	/** Gives a container's contents back to the player, or drops them if the player is gone. */
	protected void clearContainer(Player player, Container container) {
		boolean gone = gone(player);
		for (int i = 0; i < container.getContainerSize(); i++) {
			if (gone) player.drop(container.removeItemNoUpdate(i), false);
			else if (player instanceof ServerPlayer) player.getInventory().placeItemBackInInventory(container.removeItemNoUpdate(i));
		}
	}
}
