// Stand-in for net.minecraft.util.FormattedCharSequence: a line of display text, visited character by character.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
	/** accept: feeds each code point to the sink until it returns false; true when all were fed. */
	boolean m_13731_(FormattedCharSink sink);

	/** forward: the text's characters in order, all in one style. */
	static FormattedCharSequence m_13714_(String text, Style style) {
		return sink -> {
			for (int i = 0; i < text.length(); ) {
				int cp = text.codePointAt(i);
				if (!sink.m_6411_(i, style, cp)) return false;
				i += Character.charCount(cp);
			}
			return true;
		};
	}
}
