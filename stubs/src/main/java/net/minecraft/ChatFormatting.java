// Stand-in for net.minecraft.ChatFormatting: the chat colours and text formats.
package net.minecraft;

public enum ChatFormatting {
	BLACK, DARK_BLUE, DARK_GREEN, DARK_AQUA, DARK_RED, DARK_PURPLE, GOLD, GRAY, DARK_GRAY, BLUE, GREEN, AQUA, RED,
	LIGHT_PURPLE, YELLOW, WHITE, OBFUSCATED(true), BOLD(true), STRIKETHROUGH(true), UNDERLINE(true), ITALIC(true), RESET;

	private final boolean format;

	ChatFormatting() {
		this(false);
	}

	ChatFormatting(boolean format) {
		this.format = format;
	}

	/** isColor */
	public boolean m_126661_() {
		return !format && this != RESET;
	}
}
