// Stand-in for net.minecraft.client.gui.GuiGraphics: keeps every string drawn, in order, so a console can show the screen; all other drawing is inert.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
	private final PoseStack pose = new PoseStack();
	private final List<String> strings = new ArrayList<>();

	/** The strings drawn so far, in drawing order. */
	public List<String> strings() {
		return strings;
	}

	/** pose */
	public PoseStack m_280168_() {
		return pose;
	}

	/** fill */
	public void m_280509_(int x0, int y0, int x1, int y1, int color) {
	}

	/** renderOutline */
	public void m_280637_(int x, int y, int w, int h, int color) {
	}

	/** enableScissor */
	public void m_280588_(int x0, int y0, int x1, int y1) {
	}

	/** disableScissor */
	public void m_280618_() {
	}

	/** drawString */
	public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
		strings.add(text);
		return x + font.m_92895_(text);
	}

	/** drawString */
	public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
		return m_280056_(font, text.getString(), x, y, color, shadow);
	}

	/** drawString */
	public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
		return m_280056_(font, Font.plain(text), x, y, color, shadow);
	}

	/** drawCenteredString */
	public void m_280653_(Font font, Component text, int x, int y, int color) {
		m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
	}

	/** renderItem: inert. */
	public void m_280480_(ItemStack stack, int x, int y) {
	}

	/** renderItemDecorations: the stack size, when more than one. */
	public void m_280370_(Font font, ItemStack stack, int x, int y) {
		if (!stack.m_41619_() && stack.m_41613_() != 1) m_280056_(font, String.valueOf(stack.m_41613_()), x + 17, y + 9, 0xFFFFFF, true);
	}

	/** renderTooltip */
	public void m_280557_(Font font, Component text, int x, int y) {
		m_280614_(font, text, x, y, 0xFFFFFF, true);
	}

	/** renderComponentTooltip */
	public void m_280666_(Font font, List<Component> lines, int x, int y) {
		for (int i = 0; i < lines.size(); i++) m_280614_(font, lines.get(i), x, y + 10 * i, 0xFFFFFF, true);
	}

	/** renderTooltip */
	public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
		for (int i = 0; i < lines.size(); i++) m_280649_(font, lines.get(i), x, y + 10 * i, 0xFFFFFF, true);
	}
}
