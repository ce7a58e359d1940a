// Stand-in for Minecraft's WorldPresets: the world presets, registered in their own registry (only FLAT exists).
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class WorldPresets {
	public static final MappedRegistry<WorldPreset> REGISTRY = new MappedRegistry<>(Registries.WORLD_PRESET);
	public static final ResourceKey<WorldPreset> FLAT =
			ResourceKey.create(Registries.WORLD_PRESET, ResourceLocation.fromNamespaceAndPath("minecraft", "flat"));

	static {
		REGISTRY.register(FLAT, new WorldPreset("flat"));
	}
}
