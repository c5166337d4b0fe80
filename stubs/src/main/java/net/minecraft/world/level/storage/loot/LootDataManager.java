// Stand-in for net.minecraft.world.level.storage.loot.LootDataManager: loot tables read from data/<ns>/loot_tables/<path>.json on the classpath.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Tables load lazily from the classpath and are cached; a missing file yields the empty table, a
 * malformed one throws.
 */
public class LootDataManager {
	private final Map<ResourceLocation, LootTable> tables = new HashMap<>();

	/** getLootTable: the table, or the empty table when there is none. */
	public LootTable m_278676_(ResourceLocation id) {
		return tables.computeIfAbsent(id, this::load);
	}

	private LootTable load(ResourceLocation id) {
		String path = "data/" + id.m_135827_() + "/loot_tables/" + id.m_135815_() + ".json";
		try (InputStream in = LootDataManager.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) return LootTable.f_79105_;
			try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				return new LootTable(JsonParser.parseReader(r).getAsJsonObject(), this);
			}
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("Could not read loot table " + id, e);
		}
	}
}
