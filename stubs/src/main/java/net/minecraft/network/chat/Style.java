// Stand-in for net.minecraft.network.chat.Style: colour, bold, italic and click/hover actions of a component.
package net.minecraft.network.chat;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public record Style(@Nullable ChatFormatting color, @Nullable Boolean bold, @Nullable Boolean italic,
		@Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
	/** EMPTY */
	public static final Style f_131099_ = new Style(null, null, null, null, null);

	/** withColor */
	public Style m_131140_(@Nullable ChatFormatting c) {
		return new Style(c, bold, italic, clickEvent, hoverEvent);
	}

	/** withBold */
	public Style m_131136_(@Nullable Boolean b) {
		return new Style(color, b, italic, clickEvent, hoverEvent);
	}

	/** withItalic */
	public Style m_131155_(@Nullable Boolean i) {
		return new Style(color, bold, i, clickEvent, hoverEvent);
	}

	/** withClickEvent */
	public Style m_131142_(@Nullable ClickEvent e) {
		return new Style(color, bold, italic, e, hoverEvent);
	}

	/** withHoverEvent */
	public Style m_131144_(@Nullable HoverEvent e) {
		return new Style(color, bold, italic, clickEvent, e);
	}

	/** applyFormat: a colour replaces the colour; bold and italic set their flag; reset clears all. */
	public Style m_131157_(ChatFormatting f) {
		return switch (f) {
			case BOLD -> m_131136_(true);
			case ITALIC -> m_131155_(true);
			case RESET -> f_131099_;
			default -> f.m_126661_() ? m_131140_(f) : this;
		};
	}
}
