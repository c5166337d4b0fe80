// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a screen over a menu; draws its slots' stacks and sends slot clicks to the menu.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
	/** imageWidth */
	protected int f_97726_ = 176;
	/** imageHeight */
	protected int f_97727_ = 166;
	/** titleLabelX */
	protected int f_97728_ = 8;
	/** titleLabelY */
	protected int f_97729_ = 6;
	/** inventoryLabelX */
	protected int f_97730_ = 8;
	/** inventoryLabelY */
	protected int f_97731_;
	/** menu */
	protected final T f_97732_;
	/** playerInventoryTitle */
	protected final Component f_169604_;
	/** leftPos */
	protected int f_97735_;
	/** topPos */
	protected int f_97736_;

	public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
		super(title);
		this.f_97732_ = menu;
		this.f_169604_ = inventory.m_5446_();
		this.f_97731_ = f_97727_ - 94;
	}

	public int getGuiLeft() {
		return f_97735_;
	}

	@Override
	protected void m_7856_() {
		f_97735_ = (f_96543_ - f_97726_) / 2;
		f_97736_ = (f_96544_ - f_97727_) / 2;
	}

	/** render: background, widgets, then the slots' stacks and the labels relative to the image. */
	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		m_7286_(g, partialTick, mouseX, mouseY);
		super.m_88315_(g, mouseX, mouseY, partialTick);
		g.m_280168_().m_85836_();
		g.m_280168_().m_252880_(f_97735_, f_97736_, 0);
		for (Slot slot : f_97732_.f_38839_) {
			ItemStack stack = slot.m_7993_();
			if (stack.m_41619_()) continue;
			g.m_280480_(stack, slot.f_40220_, slot.f_40221_);
			g.m_280370_(f_96547_, stack, slot.f_40220_, slot.f_40221_);
		}
		m_280003_(g, mouseX - f_97735_, mouseY - f_97736_);
		g.m_280168_().m_85849_();
	}

	/** renderBg */
	protected abstract void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY);

	/** renderLabels */
	protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
		g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0x404040, false);
		g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0x404040, false);
	}

	/** renderTooltip: the tooltip lines of the stack under the mouse while nothing is carried. */
	protected void m_280072_(GuiGraphics g, int mouseX, int mouseY) {
		Slot slot = slotAt(mouseX, mouseY);
		if (slot != null && f_97732_.m_142621_().m_41619_() && !slot.m_7993_().m_41619_()) {
			g.m_280666_(f_96547_, slot.m_7993_().m_41651_(f_96541_.f_91074_, TooltipFlag.f_256752_), mouseX, mouseY);
		}
	}

	/** containerTick */
	protected void m_181908_() {
	}

	@Override
	public void m_86600_() {
		super.m_86600_();
		m_181908_();
	}

	@Nullable
	private Slot slotAt(double mouseX, double mouseY) {
		double x = mouseX - f_97735_;
		double y = mouseY - f_97736_;
		for (Slot slot : f_97732_.f_38839_) {
			if (slot.m_6659_() && x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17) return slot;
		}
		return null;
	}

	/** mouseClicked: widgets first; then a slot (shift: quick move) or, outside the image, a throw of the carried stack. */
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		if (super.m_6375_(mouseX, mouseY, button)) return true;
		Slot slot = slotAt(mouseX, mouseY);
		if (slot != null) {
			m_6597_(slot, slot.f_40219_, button, m_96637_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
			return true;
		}
		if (mouseX < f_97735_ || mouseY < f_97736_ || mouseX >= f_97735_ + f_97726_ || mouseY >= f_97736_ + f_97727_) {
			m_6597_(null, -999, button, ClickType.PICKUP);
			return true;
		}
		return false;
	}

	/** slotClicked: hands the click to the game mode, which applies it to the player's open menu. */
	protected void m_6597_(@Nullable Slot slot, int slotId, int button, ClickType type) {
		if (slot != null) slotId = slot.f_40219_;
		f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slotId, button, type, f_96541_.f_91074_);
	}

	/** onClose: closes the menu, then the screen. */
	@Override
	public void m_7379_() {
		f_96541_.f_91074_.m_6915_();
		super.m_7379_();
	}
}
