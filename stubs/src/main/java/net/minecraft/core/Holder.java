// Stand-in for net.minecraft.core.Holder: a reference to a registry value.
package net.minecraft.core;

import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;

public interface Holder<T> {
	/** value */
	T m_203334_();

	default T value() {
		return m_203334_();
	}

	/** direct: a holder of a value outside any registry. */
	static <T> Holder<T> m_205709_(T value) {
		// A Reference here; Minecraft returns a Holder.Direct.
		return new Reference<>(value);
	}

	/** is: whether the value is in the tag. */
	default boolean m_203656_(TagKey<T> tag) {
		return TagManager.contains(tag, m_203334_());
	}

	/** A holder of a registered value. */
	class Reference<T> implements Holder<T> {
		private final T value;

		public Reference(T value) {
			this.value = value;
		}

		@Override
		public T m_203334_() {
			return value;
		}
	}
}
