// Stand-in for net.minecraft.locale.Language: en_us translations from every assets/<ns>/lang/en_us.json, loaded on first use.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;

/**
 * Translations load lazily on the first call, from the en_us.json of every namespace; a file that
 * fails to read or parse is logged and skipped. The game instead builds its default language from
 * its own bundled English file, and the client can replace that instance.
 */
public class Language {
	private static final Logger LOGGER = LogUtils.getLogger();
	private static volatile Language instance;
	private final Map<String, String> strings;

	private Language(Map<String, String> strings) {
		this.strings = strings;
	}

	/** getInstance */
	public static Language m_128107_() {
		Language l = instance;
		if (l == null) {
			synchronized (Language.class) {
				if (instance == null) instance = load();
				l = instance;
			}
		}
		return l;
	}

	private static Language load() {
		Map<String, String> strings = new HashMap<>();
		new MultiPackResourceManager(PackType.CLIENT_RESOURCES)
				.m_214160_("lang", id -> id.m_135815_().equals("lang/en_us.json"))
				.forEach((id, stack) -> {
					for (Resource r : stack) {
						try (Reader reader = r.m_215508_()) {
							for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
								strings.put(e.getKey(), e.getValue().getAsString());
						} catch (IOException | RuntimeException e) {
							LOGGER.error("Couldn't read language file {} from {}", id, r.m_215506_(), e);
						}
					}
				});
		LOGGER.info("Loaded {} translations", strings.size());
		return new Language(strings);
	}

	/** getOrDefault: the key itself when untranslated. */
	public String m_6834_(String key) {
		return strings.getOrDefault(key, key);
	}

	/** getOrDefault */
	public String m_118919_(String key, String fallback) {
		return strings.getOrDefault(key, fallback);
	}

	/** has */
	public boolean m_6722_(String key) {
		return strings.containsKey(key);
	}
}
