// Stand-in for Minecraft's DataComponents: the kinds of item data the stand-in keeps on a stack.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public class DataComponents {
	public static final DataComponentType<CustomData> CUSTOM_DATA = type("minecraft:custom_data");
	public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = type("minecraft:block_entity_data");

	private static <T> DataComponentType<T> type(String id) {
		return new DataComponentType<>() {
			@Override
			public String toString() {
				return id;
			}
		};
	}
}
