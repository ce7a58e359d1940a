// Stand-in for Minecraft's HolderLookup: only its Provider is passed around (to save/load calls).
package net.minecraft.core;

public interface HolderLookup<T> {
	interface Provider {
	}
}
