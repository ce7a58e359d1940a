// Stand-in for Minecraft's RegistryAccess: finds a registry by its key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

public interface RegistryAccess extends HolderLookup.Provider {
	<E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key);

	/** Host: the one shared access, over the built-in registries and the world presets. */
	static Frozen builtin() {
		return BuiltinAccess.INSTANCE;
	}

	interface Frozen extends RegistryAccess {
	}
}

final class BuiltinAccess implements RegistryAccess.Frozen {
	static final BuiltinAccess INSTANCE = new BuiltinAccess();

	@Override
	@SuppressWarnings("unchecked")
	public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
		Registry<?> registry = key.equals(Registries.WORLD_PRESET) ? WorldPresets.REGISTRY : BuiltInRegistries.byKey(key);
		if (registry == null) throw new IllegalStateException("Missing registry: " + key);
		return (Registry<E>) registry;
	}
}
