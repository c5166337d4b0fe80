// Stand-in for net.minecraft.world.inventory.Slot: one slot of a container as a menu shows it.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
	private final int slot;
	/** container */
	public final Container f_40218_;
	/** index: the slot's place in its menu */
	public int f_40219_;
	/** x */
	public final int f_40220_;
	/** y */
	public final int f_40221_;

	public Slot(Container container, int slot, int x, int y) {
		this.f_40218_ = container;
		this.slot = slot;
		this.f_40220_ = x;
		this.f_40221_ = y;
	}

	/** onQuickCraft: tells how many were made when a shift-click moved a crafted stack. */
	public void m_40234_(ItemStack now, ItemStack before) {
		int made = before.m_41613_() - now.m_41613_();
		if (made > 0) m_7169_(before, made);
	}

	/** onQuickCraft with an amount */
	protected void m_7169_(ItemStack stack, int amount) {}

	/** onTake */
	public void m_142406_(Player player, ItemStack stack) {
		m_6654_();
	}

	/** mayPlace */
	public boolean m_5857_(ItemStack stack) {
		return true;
	}

	/** getItem */
	public ItemStack m_7993_() {
		return f_40218_.m_8020_(slot);
	}

	/** hasItem */
	public boolean m_6657_() {
		return !m_7993_().m_41619_();
	}

	/** setByPlayer */
	public void m_269060_(ItemStack stack) {
		m_5852_(stack);
	}

	/** set */
	public void m_5852_(ItemStack stack) {
		f_40218_.m_6836_(slot, stack);
		m_6654_();
	}

	/** setChanged */
	public void m_6654_() {
		f_40218_.m_6596_();
	}

	/** getMaxStackSize */
	public int m_6641_() {
		return f_40218_.m_6893_();
	}

	/** getMaxStackSize for a stack */
	public int m_5866_(ItemStack stack) {
		return Math.min(m_6641_(), stack.m_41741_());
	}

	/** remove */
	public ItemStack m_6201_(int amount) {
		return f_40218_.m_7407_(slot, amount);
	}

	/** mayPickup */
	public boolean m_8010_(Player player) {
		return true;
	}

	/** isActive */
	public boolean m_6659_() {
		return true;
	}

	/** getContainerSlot */
	public int m_150661_() {
		return slot;
	}

	/** safeInsert: puts as much of the stack as fits; returns the rest. */
	public ItemStack m_150656_(ItemStack stack, int max) {
		if (stack.m_41619_() || !m_5857_(stack)) return stack;
		ItemStack here = m_7993_();
		int n = Math.min(Math.min(max, stack.m_41613_()), m_5866_(stack) - here.m_41613_());
		if (n <= 0) return stack;
		if (here.m_41619_()) m_269060_(stack.m_41620_(n));
		else if (ItemStack.m_150942_(here, stack)) {
			stack.m_41774_(n);
			here.m_41769_(n);
			m_269060_(here);
		}
		return stack;
	}

	/** safeTake: takes up to count if the player may pick it up. */
	public ItemStack m_150647_(int count, int max, Player player) {
		if (!m_8010_(player)) return ItemStack.f_41583_;
		ItemStack taken = m_6201_(Math.min(count, max));
		if (!taken.m_41619_()) {
			if (m_7993_().m_41619_()) m_269060_(ItemStack.f_41583_);
			m_142406_(player, taken);
		}
		return taken;
	}

	/** Forge: the icon shown when the slot is empty (not drawn here). */
	public Slot setBackground(ResourceLocation atlas, ResourceLocation sprite) {
		return this;
	}
}
