// Stand-in for com.mojang.blaze3d.platform.InputConstants: key identities; the headless host has no keyboard held down.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

public class InputConstants {
	/** isKeyDown: no physical keyboard, so no key is ever held. */
	public static boolean m_84830_(long window, int key) {
		return false;
	}

	public enum Type {
		KEYSYM;

		private final Map<Integer, Key> keys = new HashMap<>();

		/** getOrCreate */
		public Key m_84895_(int value) {
			return keys.computeIfAbsent(value, v -> new Key(this, v));
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;

		Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		/** getType */
		public Type m_84868_() {
			return type;
		}

		/** getValue */
		public int m_84873_() {
			return value;
		}
	}
}
