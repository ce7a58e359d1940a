// Stand-in for Minecraft's InventoryMenu: the menu (id 0) over the player's own inventory. Slot i shows inventory index i (0-8 hotbar, 9-35 main), slot 36 the offhand; no armour or crafting grid here.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
	public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");

	public InventoryMenu(Inventory inventory, boolean active, Player owner) {
		super(null, 0);
		for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
		for (int i = 9; i < 36; i++) addSlot(new Slot(inventory, i, 8 + (i % 9) * 18, 84 + (i / 9 - 1) * 18));
		addSlot(new Slot(inventory, 36, 77, 62));
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	/** Hotbar to main, main to hotbar, offhand to either. */
	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		Slot slot = slots.get(index);
		if (!slot.hasItem()) return ItemStack.EMPTY;
		ItemStack stack = slot.getItem();
		ItemStack copy = stack.copy();
		boolean moved = index < 9 ? moveItemStackTo(stack, 9, 36, false)
				: index < 36 ? moveItemStackTo(stack, 0, 9, false)
				: moveItemStackTo(stack, 0, 36, false);
		if (!moved) return ItemStack.EMPTY;
		if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
		else slot.setChanged();
		return copy;
	}
}
