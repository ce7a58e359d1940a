// Stand-in for Minecraft's DataComponentType: the key of one kind of item data (see DataComponents).
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
