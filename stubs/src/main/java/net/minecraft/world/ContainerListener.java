// Stand-in for Minecraft's ContainerListener: told whenever a SimpleContainer changes.
package net.minecraft.world;

@FunctionalInterface
public interface ContainerListener {
	void containerChanged(Container container);
}
