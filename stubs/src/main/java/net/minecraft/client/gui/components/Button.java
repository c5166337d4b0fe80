// Stand-in for net.minecraft.client.gui.components.Button: a widget that runs its OnPress when clicked or activated by Enter/Space.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractWidget {
	/** DEFAULT_NARRATION */
	protected static final CreateNarration f_252438_ = Supplier::get;
	/** onPress */
	protected final OnPress f_93717_;

	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
		super(x, y, width, height, message);
		// The narration factory is dropped here, unlike Minecraft's Button, which keeps it and
		// builds its narration with it.
		this.f_93717_ = onPress;
	}

	/** builder */
	public static Builder m_253074_(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	/** onPress */
	public void m_5691_() {
		f_93717_.m_93750_(this);
	}

	@Override
	public void m_5716_(double mouseX, double mouseY) {
		m_5691_();
	}

	/** keyPressed: Enter or Space presses a focused, active button. */
	@Override
	public boolean m_7933_(int key, int scanCode, int modifiers) {
		// This also requires focus and plays no click sound, unlike Minecraft, where an active,
		// visible button presses on these keys and plays the sound.
		if (!f_93623_ || !f_93624_ || !m_93696_() || (key != 257 && key != 32 && key != 335)) return false;
		m_5691_();
		return true;
	}

	@Override
	protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		// Only the centred label is drawn; Minecraft's Button also draws its background.
		g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + m_5711_() / 2,
				m_252907_() + (m_93694_() - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
	}

	@Override
	protected void m_168797_(NarrationElementOutput out) {
		m_168802_(out);
	}

	public interface OnPress {
		/** onPress */
		void m_93750_(Button button);
	}

	public interface CreateNarration {
		/** createNarrationMessage */
		MutableComponent m_253229_(Supplier<MutableComponent> defaultNarration);
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		@Nullable
		private Tooltip tooltip;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		public Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		/** bounds */
		public Builder m_252987_(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		/** tooltip */
		public Builder m_257505_(@Nullable Tooltip tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		/** build */
		public Button m_253136_() {
			Button b = new Button(x, y, width, height, message, onPress, f_252438_);
			b.m_257544_(tooltip);
			return b;
		}
	}
}
