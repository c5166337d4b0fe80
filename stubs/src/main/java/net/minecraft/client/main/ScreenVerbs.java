// Stand-in launcher's own (no Minecraft counterpart): the console's screen verbs: show the open screen, click, type, press keys, close.
package net.minecraft.client.main;

import java.util.List;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

final class ScreenVerbs {
	private ScreenVerbs() {}

	/** Where the mouse was last clicked; it stays there, so the screen shows what it hovers. */
	private static int mouseX = -1, mouseY = -1;

	private static Screen open() {
		Screen s = Minecraft.m_91087_().f_91080_;
		if (s == null) throw new IllegalStateException("No screen is open");
		return s;
	}

	/** screen: the title, the visible widgets by index, a container's filled slots with their tints, and every string drawn. */
	static void print(Consumer<String> out) {
		Screen s = Minecraft.m_91087_().f_91080_;
		if (s == null) {
			out.accept("No screen");
			return;
		}
		GuiGraphics g = new GuiGraphics();
		s.m_88315_(g, mouseX, mouseY, 0.0F);
		out.accept("Screen " + s.getClass().getSimpleName() + ": " + s.m_96636_().getString());
		List<? extends GuiEventListener> children = s.m_6702_();
		for (int i = 0; i < children.size(); i++) {
			if (!(children.get(i) instanceof AbstractWidget w)) {
				out.accept("[" + i + "] " + children.get(i).getClass().getSimpleName());
				continue;
			}
			if (w.f_93624_) out.accept("[" + i + "] " + w.getClass().getSimpleName() + " \"" + w.m_6035_().getString() + "\""
					+ (w instanceof EditBox e ? " value \"" + e.m_94155_() + "\"" : "") + " at " + w.m_252754_() + "," + w.m_252907_()
					+ " " + w.m_5711_() + "x" + w.m_93694_() + (w.f_93623_ ? "" : " inactive"));
		}
		if (s instanceof AbstractContainerScreen<?>) {
			AbstractContainerMenu menu = Minecraft.m_91087_().f_91074_.f_36096_;
			for (int i = 0; i < menu.f_38839_.size(); i++) {
				ItemStack stack = menu.m_38853_(i).m_7993_();
				if (menu.m_38853_(i).m_6657_()) out.accept("slot " + i + ": " + Main.stack(stack) + Main.tints(layer -> Minecraft.m_91087_().getItemColors().m_92676_(stack, layer)));
			}
			if (!menu.m_142621_().m_41619_()) out.accept("carried: " + Main.stack(menu.m_142621_()));
		}
		for (String line : g.strings()) out.accept("| " + line);
	}

	/** click N (a widget's centre) or click x y [right]: a mouse press and release there. */
	static void click(String[] a, Consumer<String> out) {
		Screen s = open();
		double x, y;
		if (a.length == 2) {
			AbstractWidget w = (AbstractWidget) s.m_6702_().get(Integer.parseInt(a[1]));
			x = w.m_252754_() + w.m_5711_() / 2.0;
			y = w.m_252907_() + w.m_93694_() / 2.0;
		} else {
			x = Double.parseDouble(a[1]);
			y = Double.parseDouble(a[2]);
		}
		int button = a.length > 3 && a[3].equals("right") ? 1 : 0;
		mouseX = (int) x;
		mouseY = (int) y;
		boolean taken = s.m_6375_(x, y, button);
		s.m_6348_(x, y, button);
		after(s, out, taken ? "Clicked" : "Nothing there");
	}

	/** drag x1 y1 x2 y2: a left press at the first point, a move to the second and the release there. */
	static void drag(String[] a, Consumer<String> out) {
		Screen s = open();
		double x1 = Double.parseDouble(a[1]), y1 = Double.parseDouble(a[2]), x2 = Double.parseDouble(a[3]), y2 = Double.parseDouble(a[4]);
		boolean taken = s.m_6375_(x1, y1, 0);
		s.m_7979_(x2, y2, 0, x2 - x1, y2 - y1);
		mouseX = (int) x2;
		mouseY = (int) y2;
		s.m_6348_(x2, y2, 0);
		after(s, out, taken ? "Dragged" : "Nothing there");
	}

	static void type(String text) {
		Screen s = open();
		for (char c : text.toCharArray()) s.m_5534_(c, 0);
	}

	/** key NAME: a key press (escape, enter, tab, backspace, delete, arrows, home, end, space, letters, digits); with no screen, E opens the inventory. */
	static void key(String name, Consumer<String> out) {
		Minecraft mc = Minecraft.m_91087_();
		if (mc.f_91080_ == null && name.equalsIgnoreCase("e")) { // in the world, E opens the inventory
			mc.m_91152_(new InventoryScreen(mc.f_91074_));
			after(null, out, "Pressed " + name);
			return;
		}
		Screen s = open();
		String n = name.toUpperCase();
		int code = n.length() == 1 && Character.isLetterOrDigit(n.charAt(0)) ? n.charAt(0) : switch (n) {
			case "ESCAPE", "ESC" -> GLFW.GLFW_KEY_ESCAPE;
			case "ENTER" -> GLFW.GLFW_KEY_ENTER;
			case "TAB" -> GLFW.GLFW_KEY_TAB;
			case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
			case "DELETE" -> GLFW.GLFW_KEY_DELETE;
			case "LEFT" -> GLFW.GLFW_KEY_LEFT;
			case "RIGHT" -> GLFW.GLFW_KEY_RIGHT;
			case "UP" -> GLFW.GLFW_KEY_UP;
			case "DOWN" -> GLFW.GLFW_KEY_DOWN;
			case "HOME" -> GLFW.GLFW_KEY_HOME;
			case "END" -> GLFW.GLFW_KEY_END;
			case "SPACE" -> GLFW.GLFW_KEY_SPACE;
			default -> throw new IllegalArgumentException("Unknown key " + name);
		};
		boolean taken = s.m_7933_(code, 0, 0);
		after(s, out, taken ? "Pressed " + name : "Key " + name + " not taken");
	}

	/** close: the screen's own close (a container screen also closes its menu). */
	static void close(Consumer<String> out) {
		open().m_7379_();
		after(null, out, "Closed");
	}

	private static void after(Screen before, Consumer<String> out, String what) {
		Screen now = Minecraft.m_91087_().f_91080_;
		out.accept(what + (now == before ? "" : now == null ? "; no screen" : "; screen " + now.m_96636_().getString()));
	}
}
