// Stand-in for net.minecraft.util.FormattedCharSink: receives the characters of a FormattedCharSequence.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
	/** accept: one code point at a position; false stops the visit. */
	boolean m_6411_(int index, Style style, int codePoint);
}
