// Stand-in for net.minecraft.client.gui.components.EditBox: a one-line text field with cursor, length limit, filter and change responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursor;
	private Predicate<String> filter = s -> true;
	@Nullable
	private Consumer<String> responder;
	@Nullable
	private Component hint;
	private int textColor = 0xE0E0E0;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	/** tick: the cursor blink, inert. */
	public void m_94120_() {
	}

	/** setValue: accepted when the filter allows it, cut to the maximum length. */
	public void m_94144_(String text) {
		if (!filter.test(text)) return;
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		changed();
	}

	/** getValue */
	public String m_94155_() {
		return value;
	}

	/** setMaxLength */
	public void m_94199_(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			cursor = Math.min(cursor, length);
			changed();
		}
	}

	/** setFilter */
	public void m_94153_(Predicate<String> filter) {
		this.filter = filter;
	}

	/** setResponder */
	public void m_94151_(Consumer<String> responder) {
		this.responder = responder;
	}

	/** setHint */
	public void m_257771_(Component hint) {
		this.hint = hint;
	}

	/** setTextColor */
	public void m_94202_(int color) {
		this.textColor = color;
	}

	/** Inserts at the cursor, as far as the maximum length allows and the filter accepts. */
	private void insert(String text) {
		String add = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
		String next = value.substring(0, cursor) + add + value.substring(cursor);
		if (add.isEmpty() || !filter.test(next)) return;
		value = next;
		cursor += add.length();
		changed();
	}

	private void delete(int from, int to) {
		String next = value.substring(0, from) + value.substring(to);
		if (!filter.test(next)) return;
		value = next;
		cursor = from;
		changed();
	}

	private void changed() {
		if (responder != null) responder.accept(value);
	}

	private boolean canConsumeInput() {
		return f_93624_ && m_93696_();
	}

	@Override
	public boolean m_5534_(char c, int modifiers) {
		if (!canConsumeInput() || c < ' ' || c == 127 || c == '\u00a7') return false;
		insert(String.valueOf(c));
		return true;
	}

	/** keyPressed: Backspace, Delete, arrows, Home and End edit the text. */
	@Override
	public boolean m_7933_(int key, int scanCode, int modifiers) {
		if (!canConsumeInput()) return false;
		// There is no selection, clipboard or Ctrl word movement here, all of which Minecraft's
		// EditBox handles in keyPressed.
		switch (key) {
			case 259 -> { if (cursor > 0) delete(cursor - 1, cursor); }
			case 261 -> { if (cursor < value.length()) delete(cursor, cursor + 1); }
			case 262 -> cursor = Math.min(value.length(), cursor + 1);
			case 263 -> cursor = Math.max(0, cursor - 1);
			case 268 -> cursor = 0;
			case 269 -> cursor = value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	/** onClick: puts the cursor under the mouse. */
	@Override
	public void m_5716_(double mouseX, double mouseY) {
		// The cursor is measured from the start of the text, since this stub never scrolls, unlike
		// Minecraft's EditBox, which measures from its scroll position.
		cursor = font.m_92834_(value, (int) mouseX - m_252754_() - 4).length();
	}

	@Override
	protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		int ty = m_252907_() + (m_93694_() - 8) / 2;
		// Only the text or the hint is drawn, with no border, cursor or highlight, which
		// Minecraft's EditBox also draws.
		if (value.isEmpty() && hint != null && !m_93696_()) g.m_280614_(font, hint, m_252754_() + 4, ty, 0x808080, true);
		else g.m_280056_(font, value, m_252754_() + 4, ty, textColor, true);
	}

	@Override
	protected void m_168797_(NarrationElementOutput out) {
		m_168802_(out);
	}
}
