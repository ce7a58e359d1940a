// Stand-in for Minecraft's FeatureFlagSet: the set of enabled experimental features (here: just vanilla).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
	FeatureFlagSet() {
	}
}
