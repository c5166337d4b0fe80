// Stand-in for net.minecraft.tags.TagManager: loads data/<ns>/tags/<folder>/**.json and answers tag membership by registry id.
package net.minecraft.tags;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import org.slf4j.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagManager {
	private static final Logger LOGGER = LogUtils.getLogger();
	/** Entries ("id" or "#tag"; a missing id is skipped, required or not) by ns:&lt;folder&gt;/&lt;tag path&gt;. */
	private static volatile Map<ResourceLocation, List<String>> files;
	private static final Map<TagKey<?>, Set<ResourceLocation>> resolved = new ConcurrentHashMap<>();
	private static Map<ResourceLocation, Registry<?>> registries;

	private TagManager() {}

	/** Loads every tag file under data/&lt;ns&gt;/tags/ (files of one id merge in classpath order; "replace" drops earlier ones). */
	public static synchronized void load(ResourceManager manager) {
		Map<ResourceLocation, List<String>> out = new HashMap<>();
		manager.m_214160_("tags", id -> id.m_135815_().endsWith(".json")).forEach((file, stack) -> {
			String path = file.m_135815_();
			ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(5, path.length() - 5));
			List<String> entries = new ArrayList<>();
			for (Resource r : stack) {
				try (Reader reader = r.m_215508_()) {
					JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
					if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
					for (JsonElement e : json.getAsJsonArray("values")) {
						entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
					}
				} catch (IOException | RuntimeException e) {
					LOGGER.error("Couldn't read tag file {} from {}", id, r.m_215506_(), e);
				}
			}
			out.put(id, entries);
		});
		files = out;
		resolved.clear();
		LOGGER.info("Loaded {} tag files", out.size());
	}

	/** The ids in the tag, with referenced tags resolved (loads the classpath data on first use). */
	public static Set<ResourceLocation> ids(TagKey<?> tag) {
		Set<ResourceLocation> ids = resolved.get(tag);
		if (ids == null) {
			if (files == null) load(new MultiPackResourceManager(PackType.SERVER_DATA));
			ids = Collections.unmodifiableSet(resolve(folder(tag.f_203867_()), tag.f_203868_(), new HashSet<>()));
			resolved.put(tag, ids);
		}
		return ids;
	}

	private static Set<ResourceLocation> resolve(String folder, ResourceLocation tag, Set<ResourceLocation> visiting) {
		Set<ResourceLocation> out = new LinkedHashSet<>();
		List<String> entries = files.get(new ResourceLocation(tag.m_135827_(), folder + "/" + tag.m_135815_()));
		if (entries == null || !visiting.add(tag)) return out;
		for (String e : entries) {
			if (e.startsWith("#")) out.addAll(resolve(folder, new ResourceLocation(e.substring(1)), visiting));
			else out.add(new ResourceLocation(e));
		}
		visiting.remove(tag);
		return out;
	}

	/** The tags folder of a registry: the legacy plural folders, else the registry path. */
	private static String folder(ResourceKey<?> registry) {
		String path = registry.m_135782_().m_135815_();
		return switch (path) {
			case "item", "block", "fluid", "entity_type", "game_event" -> path + "s";
			default -> path;
		};
	}

	/** Whether the id is in the tag. */
	public static boolean containsId(TagKey<?> tag, @Nullable ResourceLocation id) {
		return id != null && ids(tag).contains(id);
	}

	/** Whether the value (looked up by its id in the tag's registry) is in the tag. */
	public static <T> boolean contains(TagKey<T> tag, T value) {
		Registry<T> registry = registry(tag);
		return registry != null && containsId(tag, registry.m_7981_(value));
	}

	/** The registered values of the tag, in tag order. */
	public static <T> List<T> values(TagKey<T> tag) {
		List<T> out = new ArrayList<>();
		Registry<T> registry = registry(tag);
		if (registry == null) return out;
		for (ResourceLocation id : ids(tag)) {
			T value = registry.m_7745_(id);
			if (value != null) out.add(value);
		}
		return out;
	}

	/** The built-in registry that the tag's registry key names, or null. */
	@SuppressWarnings("unchecked")
	@Nullable
	public static <T> Registry<T> registry(TagKey<T> tag) {
		if (registries == null) {
			Map<ResourceLocation, Registry<?>> map = new HashMap<>();
			for (Field f : BuiltInRegistries.class.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || !Registry.class.isAssignableFrom(f.getType())) continue;
				try {
					Registry<?> r = (Registry<?>) f.get(null);
					map.put(r.m_123023_().m_135782_(), r);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			registries = map;
		}
		return (Registry<T>) registries.get(tag.f_203867_().m_135782_());
	}
}
