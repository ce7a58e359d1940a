// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, kept in <world>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Path dataDir;
	private final HolderLookup.Provider registries;
	private final Map<String, SavedData> cache = new LinkedHashMap<>();

	public DimensionDataStorage(Path dataDir, HolderLookup.Provider registries) {
		this.dataDir = dataDir;
		this.registries = registries;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
		SavedData data = cache.get(name);
		if (data == null) {
			Path file = dataDir.resolve(name + ".dat");
			if (Files.exists(file)) {
				try {
					// A failed read throws here; the game logs it and makes fresh data instead.
					data = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
				} catch (IOException e) {
					throw new UncheckedIOException("Cannot read " + file, e);
				}
			} else {
				data = factory.constructor().get();
			}
			cache.put(name, data);
		}
		return (T) data;
	}

	/** Writes every dirty data as {"data": ...} and marks it clean. */
	public void save() {
		for (Map.Entry<String, SavedData> e : cache.entrySet()) {
			SavedData data = e.getValue();
			if (!data.isDirty()) continue;
			Path file = dataDir.resolve(e.getKey() + ".dat");
			CompoundTag root = new CompoundTag();
			// The game also stores a DataVersion entry beside data; this stub does not.
			root.put("data", data.save(new CompoundTag(), registries));
			try {
				NbtIo.writeCompressed(root, file);
			} catch (IOException ex) {
				throw new UncheckedIOException("Cannot write " + file, ex);
			}
			data.setDirty(false);
		}
	}
}
