// Stand-in for net.minecraft.network.chat.MutableComponent: a component that can take siblings and style.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

/**
 * Holds contents, a mutable sibling list and a replaceable style; append and withStyle change this
 * instance in place and return it.
 */
public class MutableComponent implements Component {
	private final ComponentContents contents;
	private final List<Component> siblings;
	private Style style;

	public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
		this.contents = contents;
		this.siblings = siblings;
		this.style = style;
	}

	/** create */
	public static MutableComponent m_237204_(ComponentContents contents) {
		return new MutableComponent(contents, new ArrayList<>(), Style.f_131099_);
	}

	@Override
	public ComponentContents m_214077_() {
		return contents;
	}

	@Override
	public List<Component> m_7360_() {
		return siblings;
	}

	@Override
	public Style m_7383_() {
		return style;
	}

	/** append */
	public MutableComponent m_7220_(Component c) {
		siblings.add(c);
		return this;
	}

	/** append a literal */
	public MutableComponent m_130946_(String text) {
		return m_7220_(Component.m_237113_(text));
	}

	/** withStyle */
	public MutableComponent m_130938_(UnaryOperator<Style> change) {
		style = change.apply(style);
		return this;
	}

	/** withStyle */
	public MutableComponent m_130940_(ChatFormatting f) {
		style = style.m_131157_(f);
		return this;
	}

	public MutableComponent withStyle(ChatFormatting f) {
		return m_130940_(f);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent c && c.contents.equals(contents) && c.siblings.equals(siblings)
				&& c.style.equals(style);
	}

	@Override
	public int hashCode() {
		return Objects.hash(contents, siblings, style);
	}

	@Override
	public String toString() {
		// Returns the plain joined text, whereas the game's toString shows the contents, style and
		// siblings.
		return getString();
	}
}
