// Stand-in for Minecraft's StringRepresentable: a value with a lowercase name used in saved data.
package net.minecraft.util;

public interface StringRepresentable {
	String getSerializedName();
}
