// Stand-in for Minecraft's MappedRegistry: the one registry implementation, kept in registration order.
package net.minecraft.core;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
	private final Map<ResourceLocation, List<Holder<T>>> tags = new HashMap<>();

	public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
		if (byId.containsKey(entryKey.location())) throw new IllegalStateException("Already registered: " + entryKey);
		if (byValue.containsKey(value)) throw new IllegalStateException("Value registered twice: " + entryKey);
		Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
		byId.put(entryKey.location(), holder);
		byValue.put(value, holder);
		return holder;
	}

	@Override
	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	@Override
	public T get(ResourceLocation id) {
		Holder.Reference<T> holder = id == null ? null : byId.get(id);
		return holder == null ? null : holder.value();
	}

	@Override
	public T get(ResourceKey<T> entryKey) {
		return entryKey == null ? null : get(entryKey.location());
	}

	@Override
	public ResourceLocation getKey(T value) {
		Holder.Reference<T> holder = byValue.get(value);
		return holder == null ? null : holder.key().location();
	}

	@Override
	public Optional<T> getOptional(ResourceLocation id) {
		Holder.Reference<T> holder = id == null ? null : byId.get(id);
		return holder == null ? Optional.empty() : Optional.of(holder.value());
	}

	@Override
	public boolean containsKey(ResourceLocation id) {
		return byId.containsKey(id);
	}

	@Override
	public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> entryKey) {
		Holder.Reference<T> holder = byId.get(entryKey.location());
		if (holder == null) throw new IllegalStateException("Missing key in " + key + ": " + entryKey);
		return holder;
	}

	/**
	 * The tag's entries, read on first use from {@code data/<ns>/tags/<registry>/<path>.json} on the class path (every
	 * copy of the file adds its "values", entry ids of this registry; ids not registered are left out).
	 */
	@Override
	public synchronized Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
		// Tags come from the class path on first use and then stay cached; Minecraft binds them
		// when data packs load, honours "replace" and resolves "#" tag references and optional
		// object entries, none of which this stub does.
		return tags.computeIfAbsent(tag.location(), id -> {
			String path = "data/" + id.getNamespace() + "/tags/" + key.location().getPath() + "/" + id.getPath() + ".json";
			List<Holder<T>> entries = new ArrayList<>();
			try {
				for (URL url : Collections.list(MappedRegistry.class.getClassLoader().getResources(path)))
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
							Holder.Reference<T> holder = byId.get(ResourceLocation.parse(e.getAsString()));
							if (holder != null && !entries.contains(holder)) entries.add(holder);
						}
					}
			} catch (IOException e) {
				throw new UncheckedIOException("Cannot read " + path, e);
			}
			return List.copyOf(entries);
		});
	}

	@Override
	public Iterator<T> iterator() {
		return byId.values().stream().map(Holder.Reference::value).iterator();
	}
}
