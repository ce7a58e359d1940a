// Stand-in for Minecraft's ItemEntity: a stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private final ItemStack item;

	public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
		super(level);
		setPos(x, y, z);
		this.item = item;
	}

	public ItemStack getItem() {
		return item;
	}

	/** A player touches it (server): as much of the stack as fits goes into their inventory; an emptied entity goes. */
	public void playerTouch(Player player) {
		if (level().isClientSide || isRemoved()) return;
		player.getInventory().add(item);
		if (item.isEmpty()) discard();
	}

	@Override
	public Component getDisplayName() {
		return item.getHoverName();
	}
}
