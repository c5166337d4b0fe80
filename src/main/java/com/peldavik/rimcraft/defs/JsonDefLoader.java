/*
 * Loads every JSON file under one datapack folder into a registry through two callbacks: a clear
 * action that runs once per reload, then a parser that runs once per file with the file's id and
 * its top-level object. The parent SimpleJsonResourceReloadListener finds and parses the files
 * with the lenient Gson below, then hands the resulting map to apply. A failing file is logged and
 * skipped, so the other files still load.
 */
package com.peldavik.rimcraft.defs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldavik.rimcraft.RimCraft;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Generic datapack-folder loader for the definition registries. It reads the
 * JSON files of data/&lt;namespace&gt;/&lt;folder&gt;/ with lenient JSON, clearing
 * the registry first. Definitions are hot-reloadable with /reload.
 */
public class JsonDefLoader extends SimpleJsonResourceReloadListener {

	/**
	 * Lenient parsing lets Gson accept some non-strict JSON, such as comments or unquoted names.
	 */
	private static final Gson GSON = new GsonBuilder().setLenient().create();

	private final String folder;
	private final Runnable clear;
	private final BiConsumer<ResourceLocation, JsonObject> parser;

	public JsonDefLoader(String folder, Runnable clear,
			BiConsumer<ResourceLocation, JsonObject> parser) {
		super(GSON, folder);
		this.folder = folder;
		this.clear = clear;
		this.parser = parser;
	}

	@Override
	protected void apply(Map<ResourceLocation, JsonElement> files,
			ResourceManager manager, ProfilerFiller profiler) {
		// Clearing first means definitions removed from datapacks vanish on reload; an empty
		// folder leaves the registry empty.
		clear.run();
		int ok = 0;
		for (var e : files.entrySet()) {
			try {
				// A top-level array or primitive makes getAsJsonObject throw, which is caught
				// below; entries a parser added before throwing stay in the registry.
				parser.accept(e.getKey(), e.getValue().getAsJsonObject());
				ok++;
			} catch (Exception ex) {
				RimCraft.LOGGER.error("RimCraft: could not load {} file {}: {}",
						folder, e.getKey(), ex.toString());
			}
		}
		// Only successes are counted: five files with one malformed logs "loaded 4".
		RimCraft.LOGGER.info("RimCraft: loaded {} {} file(s)", ok, folder);
	}
}
