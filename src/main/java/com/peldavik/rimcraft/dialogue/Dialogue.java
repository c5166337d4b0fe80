package com.peldavik.rimcraft.dialogue;

import com.google.gson.JsonObject;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The pawn's voice. One place decides what a colonist SAYS. Dialogue lives in
 * data/&lt;namespace&gt;/dialogue/*.json; only line counts and key prefixes are
 * read here. Translation keys are {@code <prefix><category>.<index>} with
 * 0-based line indices per category.
 */
public final class Dialogue {
	private Dialogue() {}

	/** category → number of lines. */
	private static final Map<String, Integer> COUNTS = new HashMap<>();
	/** category → translation key prefix (from the first file that declares it). */
	private static final Map<String, String> KEY_PREFIX = new HashMap<>();

	public static void clear() {
		COUNTS.clear();
		KEY_PREFIX.clear();
	}

	public static void load(ResourceLocation id, JsonObject json) {
		// Without key_prefix, the prefix is built from the file id followed by ".say.".
		String prefix = json.has("key_prefix") ? json.get("key_prefix").getAsString()
				: id.m_135827_() + ".say.";
		for (var e : json.getAsJsonObject("lines").entrySet()) {
			// The first prefix seen for a category wins. A later file declaring a different prefix
			// for the same category is ignored, so its lines never get counted under keys it
			// doesn't define.
			String prev = KEY_PREFIX.putIfAbsent(e.getKey(), prefix);
			// Files sharing a prefix add their counts, and indices continue across them. For
			// example, files with 3 and 2 lines make indices 0..4.
			if (prev == null || prev.equals(prefix))
				COUNTS.merge(e.getKey(), e.getValue().getAsInt(), Integer::sum);
		}
	}

	public static int count(String category) {
		return COUNTS.getOrDefault(category, 0);
	}

	/** A random line of the category, translated. */
	public static Component line(ColonistEntity pawn, String category, Object... args) {
		int n = count(category);
		// An empty or unknown category yields a literal "..." and never builds a translation key.
		if (n <= 0) return Component.m_237113_("...");
		int i = pawn.m_217043_().m_188503_(n);
		return Component.m_237110_(KEY_PREFIX.get(category) + category + "." + i, args);
	}

	/** Speaks a line of the category without a particular listener. */
	public static void say(ColonistEntity pawn, String category, Object... args) {
		sayTo(pawn, null, category, args);
	}

	public static void sayTo(ColonistEntity pawn, @Nullable LivingEntity to, String category,
			Object... args) {
		if (pawn.debugThink) pawn.debugLog("[say] " + category);
		// Unlike line(), an empty category stays silent here instead of saying "...". The debug
		// log still records the attempt.
		if (count(category) <= 0) return;
		pawn.say(line(pawn, category, args), 80, to);
	}

	/** A cooled-down bark: speaks only when the pawn's cooldown for this
	 *  category over {@code cooldownTicks} is ready. */
	public static void bark(ColonistEntity pawn, String category, int cooldownTicks,
			Object... args) {
		if (!pawn.barkCooldownReady(category, cooldownTicks)) return;
		say(pawn, category, args);
	}
}
