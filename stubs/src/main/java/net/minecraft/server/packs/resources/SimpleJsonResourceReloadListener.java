// Stand-in for net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener: reads data/<ns>/<folder>/**/*.json and hands the parsed files to apply.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
	private static final Logger LOGGER = LogUtils.getLogger();
	private final Gson gson;
	private final String directory;

	public SimpleJsonResourceReloadListener(Gson gson, String directory) {
		this.gson = gson;
		this.directory = directory;
	}

	@Override
	public void reload(ResourceManager manager) {
		ProfilerFiller profiler = new ProfilerFiller() {};
		// Here prepare and apply run at once on the calling thread, while the real listener runs
		// prepare in the background and apply after the reload barrier.
		apply(prepare(manager, profiler), manager, profiler);
	}

	/** prepare: every JSON file of the folder, keyed by its id without folder and extension. */
	protected Map<ResourceLocation, JsonElement> prepare(ResourceManager manager, ProfilerFiller profiler) {
		Map<ResourceLocation, JsonElement> out = new HashMap<>();
		int cut = directory.length() + 1;
		manager.m_214159_(directory, id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
			String path = file.m_135815_();
			ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(cut, path.length() - 5));
			try (Reader reader = resource.m_215508_()) {
				JsonElement json = gson.fromJson(reader, JsonElement.class);
				if (json == null) throw new JsonParseException("empty file");
				out.put(id, json);
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
			}
		});
		return out;
	}

	/** apply: receives the parsed files. */
	protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
			ProfilerFiller profiler);
}
