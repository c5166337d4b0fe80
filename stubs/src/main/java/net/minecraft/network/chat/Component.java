// Stand-in for net.minecraft.network.chat.Component: chat text (literal or translated) with siblings and a style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/**
 * getString joins the resolved contents with each sibling's text, as the game does. The
 * visual-order text, however, applies only this component's own style to the whole string. The
 * game keeps the style of each sibling.
 */
public interface Component extends FormattedText {
	/** getContents */
	ComponentContents m_214077_();

	/** getSiblings */
	List<Component> m_7360_();

	/** getStyle */
	Style m_7383_();

	/** The whole text: own contents (translated), then each sibling's. */
	@Override
	default String getString() {
		StringBuilder b = new StringBuilder(m_214077_().resolve());
		for (Component c : m_7360_()) b.append(c.getString());
		return b.toString();
	}

	/** copy: a mutable copy sharing contents and siblings. */
	default MutableComponent m_6881_() {
		return new MutableComponent(m_214077_(), new ArrayList<>(m_7360_()), m_7383_());
	}

	default MutableComponent copy() {
		return m_6881_();
	}

	/** getVisualOrderText */
	default FormattedCharSequence m_7532_() {
		return FormattedCharSequence.m_13714_(getString(), m_7383_());
	}

	/** literal */
	static MutableComponent m_237113_(String text) {
		return MutableComponent.m_237204_(new LiteralContents(text));
	}

	static MutableComponent literal(String text) {
		return m_237113_(text);
	}

	/** translatable */
	static MutableComponent m_237115_(String key) {
		return MutableComponent.m_237204_(new TranslatableContents(key, null, new Object[0]));
	}

	static MutableComponent translatable(String key) {
		return m_237115_(key);
	}

	/** translatable with format arguments */
	static MutableComponent m_237110_(String key, Object... args) {
		return MutableComponent.m_237204_(new TranslatableContents(key, null, args));
	}

	static MutableComponent translatable(String key, Object... args) {
		return m_237110_(key, args);
	}

	/** translatableWithFallback: the fallback text shows when the language lacks the key. */
	static MutableComponent m_264568_(String key, String fallback) {
		return MutableComponent.m_237204_(new TranslatableContents(key, fallback, new Object[0]));
	}

	/** empty */
	static MutableComponent m_237119_() {
		return MutableComponent.m_237204_(ComponentContents.f_237124_);
	}

	/** JSON form of components: text or translate/fallback/with, and extra for siblings; style is not kept. */
	class Serializer {
		private Serializer() {}

		/** toJson */
		public static String m_130703_(Component c) {
			return toTree(c).toString();
		}

		/** fromJson */
		public static MutableComponent m_130701_(String json) {
			return fromTree(JsonParser.parseString(json));
		}

		private static JsonObject toTree(Component c) {
			JsonObject o = new JsonObject();
			if (c.m_214077_() instanceof TranslatableContents t) {
				o.addProperty("translate", t.m_237508_());
				if (t.m_264577_() != null) o.addProperty("fallback", t.m_264577_());
				if (t.m_237523_().length > 0) {
					JsonArray with = new JsonArray();
					for (Object a : t.m_237523_()) {
						if (a instanceof Component ac) with.add(toTree(ac));
						else with.add(String.valueOf(a));
					}
					o.add("with", with);
				}
			} else {
				// Contents other than translations are written as their resolved text. The game
				// writes keybind, score, selector and nbt contents under their own JSON keys.
				o.addProperty("text", c.m_214077_().resolve());
			}
			if (!c.m_7360_().isEmpty()) {
				JsonArray extra = new JsonArray();
				for (Component s : c.m_7360_()) extra.add(toTree(s));
				o.add("extra", extra);
			}
			return o;
		}

		private static MutableComponent fromTree(JsonElement e) {
			if (e.isJsonPrimitive()) return m_237113_(e.getAsString());
			if (e.isJsonArray()) {
				MutableComponent first = null;
				for (JsonElement x : e.getAsJsonArray()) {
					if (first == null) first = fromTree(x);
					else first.m_7220_(fromTree(x));
				}
				// An empty JSON array gives an empty component here, whereas the game rejects it
				// with a parse error.
				return first == null ? m_237119_() : first;
			}
			JsonObject o = e.getAsJsonObject();
			MutableComponent out;
			if (o.has("translate")) {
				List<Object> args = new ArrayList<>();
				if (o.has("with")) {
					for (JsonElement a : o.getAsJsonArray("with")) args.add(a.isJsonPrimitive() ? a.getAsString() : fromTree(a));
				}
				String fallback = o.has("fallback") ? o.get("fallback").getAsString() : null;
				out = MutableComponent.m_237204_(new TranslatableContents(o.get("translate").getAsString(), fallback, args.toArray()));
			} else {
				// An object with neither text nor translate becomes an empty literal here, whereas
				// the game's parser throws for it.
				out = m_237113_(o.has("text") ? o.get("text").getAsString() : "");
			}
			if (o.has("extra")) for (JsonElement x : o.getAsJsonArray("extra")) out.m_7220_(fromTree(x));
			return out;
		}
	}
}
