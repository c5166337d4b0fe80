// Stand-in for net.minecraft.network.chat.FormattedText: text that can be shown (components and plain strings).
package net.minecraft.network.chat;

public interface FormattedText {
	/** The plain text. */
	String getString();

	/** of */
	static FormattedText m_130775_(String text) {
		return () -> text;
	}
}
