// Stand-in for net.minecraft.client.gui.screens.Screen: a titled screen holding widgets; routes clicks, drags, scrolls, keys and typed text to them and tracks focus.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements Renderable, GuiEventListener {
	/** title */
	protected final Component f_96539_;
	/** minecraft */
	@Nullable
	protected Minecraft f_96541_;
	/** font */
	protected Font f_96547_;
	/** width */
	public int f_96543_;
	/** height */
	public int f_96544_;
	private final List<Renderable> renderables = new ArrayList<>();
	private final List<GuiEventListener> children = new ArrayList<>();
	@Nullable
	private GuiEventListener focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	/** getTitle */
	public Component m_96636_() {
		return f_96539_;
	}

	public Minecraft getMinecraft() {
		return f_96541_;
	}

	/** init(Minecraft, width, height): sizes the screen and builds its widgets. */
	public final void m_6575_(Minecraft minecraft, int width, int height) {
		this.f_96541_ = minecraft;
		this.f_96547_ = minecraft.f_91062_;
		this.f_96543_ = width;
		this.f_96544_ = height;
		m_232761_();
	}

	/** rebuildWidgets: clears the widgets and focus, runs init and posts ScreenEvent.Init.Post. */
	protected void m_232761_() {
		renderables.clear();
		children.clear();
		m_7522_(null);
		// Init runs without ScreenEvent.Init.Pre being posted first, unlike Forge's Screen, which
		// posts Init.Pre before init.
		m_7856_();
		MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, l -> {
			children.add(l);
			if (l instanceof Renderable r) renderables.add(r);
		}));
	}

	/** init */
	protected void m_7856_() {
	}

	/** addRenderableWidget */
	protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	/** removeWidget */
	protected void m_169411_(GuiEventListener widget) {
		renderables.remove(widget);
		children.remove(widget);
		if (focused == widget) m_7522_(null);
	}

	/** children */
	public List<GuiEventListener> m_6702_() {
		return children;
	}

	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		for (Renderable r : new ArrayList<>(renderables)) r.m_88315_(g, mouseX, mouseY, partialTick);
	}

	/** renderBackground: inert. */
	public void m_280273_(GuiGraphics g) {
	}

	/** tick */
	public void m_86600_() {
	}

	/** removed */
	public void m_7861_() {
	}

	/** onClose */
	public void m_7379_() {
		f_96541_.m_91152_(null);
	}

	/** shouldCloseOnEsc */
	public boolean m_6913_() {
		return true;
	}

	/** isPauseScreen */
	public boolean m_7043_() {
		return true;
	}

	/** hasShiftDown */
	public static boolean m_96637_() {
		long window = Minecraft.m_91087_().m_91268_().m_85439_();
		return InputConstants.m_84830_(window, 340) || InputConstants.m_84830_(window, 344);
	}

	/** getFocused */
	@Nullable
	public GuiEventListener m_7222_() {
		return focused;
	}

	/** setFocused */
	public void m_7522_(@Nullable GuiEventListener listener) {
		if (focused == listener) return;
		if (focused != null) focused.m_93692_(false);
		focused = listener;
		if (listener != null) listener.m_93692_(true);
	}

	@Override
	public void m_93692_(boolean focused) {
		if (!focused) m_7522_(null);
	}

	@Override
	public boolean m_93696_() {
		return focused != null;
	}

	@Nullable
	private GuiEventListener childAt(double mouseX, double mouseY) {
		for (GuiEventListener l : children) if (l.m_5953_(mouseX, mouseY)) return l;
		return null;
	}

	/** mouseClicked: the first child taking the click gets the focus. */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (GuiEventListener l : new ArrayList<>(children)) {
			if (l.m_6375_(mouseX, mouseY, button)) {
				m_7522_(l);
				if (button == 0) dragging = true;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean m_6348_(double mouseX, double mouseY, int button) {
		dragging = false;
		GuiEventListener l = childAt(mouseX, mouseY);
		return l != null && l.m_6348_(mouseX, mouseY, button);
	}

	@Override
	public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
		return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		GuiEventListener l = childAt(mouseX, mouseY);
		return l != null && l.m_6050_(mouseX, mouseY, delta);
	}

	/** keyPressed: Escape closes the screen when allowed; other keys go to the focused child. */
	@Override
	public boolean m_7933_(int key, int scanCode, int modifiers) {
		if (key == 256 && m_6913_()) {
			m_7379_();
			return true;
		}
		// A key the focused child declines ends here, with no Tab or arrow-key focus navigation,
		// which Minecraft's Screen tries next.
		return focused != null && focused.m_7933_(key, scanCode, modifiers);
	}

	@Override
	public boolean m_5534_(char c, int modifiers) {
		return focused != null && focused.m_5534_(c, modifiers);
	}
}
