// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry so mods add their entries.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
	private final ResourceKey<? extends Registry<?>> registryKey;

	public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey) {
		this.registryKey = registryKey;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation id, Supplier<T> value) {
		// Matched by reference, not equals as in NeoForge: an equal but distinct key is skipped.
		if (registryKey != this.registryKey) return;
		Registry registry = BuiltInRegistries.byKey(registryKey);
		if (registry == null) throw new IllegalStateException("No registry " + registryKey);
		Registry.register(registry, id, value.get());
	}
}
