// Stand-in for net.minecraft.client.gui.components.AbstractWidget: a rectangular, clickable screen element with a message and tooltip.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
	/** width */
	protected int f_93618_;
	/** height */
	protected int f_93619_;
	/** active */
	public boolean f_93623_ = true;
	/** visible */
	public boolean f_93624_ = true;
	private int x;
	private int y;
	private Component message;
	private boolean focused;
	private boolean hovered;
	@Nullable
	private Tooltip tooltip;

	public AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.f_93618_ = width;
		this.f_93619_ = height;
		this.message = message;
	}

	/** render: draws the widget (and its tooltip while hovered) when visible. */
	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		if (!f_93624_) return;
		// Hover here also requires the widget to be active; Minecraft's hover test checks only the
		// bounds.
		hovered = m_5953_(mouseX, mouseY);
		m_87963_(g, mouseX, mouseY, partialTick);
		// Drawn at once at the mouse; Minecraft hands the tooltip to the screen after any delay,
		// also while keyboard-focused.
		if (hovered && tooltip != null) g.m_280557_(Minecraft.m_91087_().f_91062_, tooltip.message, mouseX, mouseY);
	}

	/** renderWidget */
	protected abstract void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick);

	/** updateWidgetNarration */
	protected abstract void m_168797_(NarrationElementOutput out);

	/** defaultButtonNarrationText */
	protected void m_168802_(NarrationElementOutput out) {
		out.m_169146_(NarratedElementType.TITLE, message);
	}

	/** onClick */
	public void m_5716_(double mouseX, double mouseY) {
	}

	/** mouseClicked: a left click inside an active, visible widget runs onClick. */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mouseX, mouseY)) return false;
		// No click sound is played here, unlike Minecraft.
		m_5716_(mouseX, mouseY);
		return true;
	}

	/** isMouseOver */
	@Override
	public boolean m_5953_(double mouseX, double mouseY) {
		return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
	}

	/** isHoveredOrFocused */
	public boolean m_198029_() {
		return hovered || focused;
	}

	@Override
	public void m_93692_(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean m_93696_() {
		return focused;
	}

	/** getX */
	public int m_252754_() {
		return x;
	}

	/** getY */
	public int m_252907_() {
		return y;
	}

	/** setX */
	public void m_252865_(int x) {
		this.x = x;
	}

	/** setY */
	public void m_253211_(int y) {
		this.y = y;
	}

	/** getWidth */
	public int m_5711_() {
		return f_93618_;
	}

	/** getHeight */
	public int m_93694_() {
		return f_93619_;
	}

	/** getMessage */
	public Component m_6035_() {
		return message;
	}

	/** setMessage */
	public void m_93666_(Component message) {
		this.message = message;
	}

	/** setTooltip */
	public void m_257544_(@Nullable Tooltip tooltip) {
		this.tooltip = tooltip;
	}
}
