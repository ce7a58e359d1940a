// Stand-in for Minecraft's Registry: values by id, in registration order.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
	ResourceKey<? extends Registry<T>> key();

	/** The value under this id, or null (a defaulted registry answers its default). */
	T get(ResourceLocation id);

	T get(ResourceKey<T> key);

	/** The id of a registered value, or null (a defaulted registry answers its default id). */
	ResourceLocation getKey(T value);

	Optional<T> getOptional(ResourceLocation id);

	boolean containsKey(ResourceLocation id);

	Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

	/** The values in the tag (read from the class path's data), or none. */
	Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag);

	@SuppressWarnings("unchecked")
	static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
		MappedRegistry<Object> mapped = (MappedRegistry<Object>) registry;
		mapped.register(ResourceKey.create(mapped.key(), id), value);
		return value;
	}
}
