// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage: a level's saved data by name, loaded from and saved to data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
	private final Map<String, SavedData> cache = new LinkedHashMap<>();
	@Nullable
	private final File dataFolder;

	/** A storage over a folder; with no folder the data lives in memory only. */
	public DimensionDataStorage(@Nullable File dataFolder) {
		this.dataFolder = dataFolder;
	}

	/** computeIfAbsent: the data of that name; loaded from its file, else made new. */
	@SuppressWarnings("unchecked")
	public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
		SavedData data = cache.get(name);
		if (data == null) {
			CompoundTag saved = read(name);
			data = saved != null ? load.apply(saved.m_128469_("data")) : create.get();
			cache.put(name, data);
		}
		return (T) data;
	}

	@Nullable
	private CompoundTag read(String name) {
		File file = file(name);
		if (file == null || !file.exists()) return null;
		try {
			return NbtIo.m_128937_(file);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException("Could not load data " + name, e);
		}
	}

	@Nullable
	private File file(String name) {
		return dataFolder == null ? null : new File(dataFolder, name + ".dat");
	}

	/** save: writes every dirty data to its file. */
	public void m_78151_() {
		if (dataFolder == null) return;
		dataFolder.mkdirs();
		cache.forEach((name, data) -> data.m_77757_(file(name)));
	}
}
