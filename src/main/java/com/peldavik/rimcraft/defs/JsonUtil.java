package com.peldavik.rimcraft.defs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.annotation.Nullable;

/**
 * Lenient readers for the definition files: each returns the member's value,
 * or the default when the member is absent, null or not a plain value.
 */
public final class JsonUtil {
	private JsonUtil() {}

	@Nullable
	private static JsonElement get(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonPrimitive() ? e : null;
	}

	/** A string member, or {@code def}. */
	public static String s(JsonObject o, String key, String def) {
		JsonElement e = get(o, key);
		return e == null ? def : e.getAsString();
	}

	/** A number member as float, or {@code def}. */
	public static float f(JsonObject o, String key, float def) {
		JsonElement e = get(o, key);
		if (e == null) return def;
		try {
			return e.getAsFloat();
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** A number member as int, or {@code def}. */
	public static int i(JsonObject o, String key, int def) {
		JsonElement e = get(o, key);
		if (e == null) return def;
		try {
			return e.getAsInt();
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** A boolean member, or {@code def}. */
	public static boolean b(JsonObject o, String key, boolean def) {
		JsonElement e = get(o, key);
		return e == null ? def : e.getAsBoolean();
	}
}
