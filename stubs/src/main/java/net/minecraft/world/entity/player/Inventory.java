// Stand-in for Minecraft's Inventory: the player's 36 slots (0-8 the hotbar) plus the offhand (index 36 here).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	private static final int OFFHAND = 36;

	public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
	public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
	public int selected;
	public final Player player;

	public Inventory(Player player) {
		this.player = player;
	}

	public ItemStack getSelected() {
		return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY;
	}

	/**
	 * Adds the stack: first onto matching stacks (the selected slot, the offhand, then in order), then into
	 * empty slots. The stack shrinks by what went in; true when all of it did.
	 */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty()) return false;
		if (stack.isStackable()) {
			mergeInto(selected, stack);
			mergeInto(OFFHAND, stack);
			for (int i = 0; i < items.size() && !stack.isEmpty(); i++) mergeInto(i, stack);
		}
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			if (items.get(i).isEmpty()) items.set(i, stack.split(getMaxStackSize(stack)));
		}
		return stack.isEmpty();
	}

	private void mergeInto(int slot, ItemStack stack) {
		ItemStack there = getItem(slot);
		if (stack.isEmpty() || there.isEmpty() || !ItemStack.isSameItemSameComponents(there, stack)) return;
		int count = Math.min(stack.getCount(), getMaxStackSize(there) - there.getCount());
		if (count <= 0) return;
		there.grow(count);
		stack.shrink(count);
	}

	/** Puts the stack back into the inventory; what does not fit drops at the player's feet. */
	public void placeItemBackInInventory(ItemStack stack) {
		if (stack.isEmpty()) return;
		add(stack);
		if (!stack.isEmpty()) player.drop(stack, false);
	}

	@Override
	public int getContainerSize() {
		return items.size() + 1;
	}

	@Override
	public boolean isEmpty() {
		return items.stream().allMatch(ItemStack::isEmpty) && offhand.get(0).isEmpty();
	}

	@Override
	public ItemStack getItem(int slot) {
		if (slot >= 0 && slot < items.size()) return items.get(slot);
		return slot == OFFHAND ? offhand.get(0) : ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		ItemStack value = stack.isEmpty() ? ItemStack.EMPTY : stack;
		if (slot >= 0 && slot < items.size()) items.set(slot, value);
		else if (slot == OFFHAND) offhand.set(0, value);
	}

	@Override
	public ItemStack removeItem(int slot, int count) {
		ItemStack stack = getItem(slot);
		if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
		ItemStack taken = stack.split(count);
		if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
		return taken;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = getItem(slot);
		setItem(slot, ItemStack.EMPTY);
		return stack;
	}

	@Override
	public void setChanged() {
	}

	@Override
	public void clearContent() {
		items.clear();
		offhand.clear();
	}

	/** Host: writes every non-empty slot as {Slot, id, count, components}. */
	public ListTag save(ListTag list) {
		for (int i = 0; i < getContainerSize(); i++) {
			ItemStack stack = getItem(i);
			if (stack.isEmpty()) continue;
			CompoundTag tag = new CompoundTag();
			tag.putInt("Slot", i);
			list.add(stack.save(player.registryAccess(), tag));
		}
		return list;
	}

	/** Host: reads what save wrote. */
	public void load(ListTag list) {
		clearContent();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			setItem(tag.getInt("Slot"), ItemStack.parseOptional(player.registryAccess(), tag));
		}
	}
}
