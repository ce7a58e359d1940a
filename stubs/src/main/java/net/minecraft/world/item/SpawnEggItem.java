// Stand-in for Minecraft's SpawnEggItem (no entities spawn here; none are registered).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
	public SpawnEggItem(Item.Properties properties) {
		super(properties);
	}
}
