// Stand-in for net.minecraft.world.SimpleContainer: a plain list of stacks with change listeners.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
	private final int size;
	public final NonNullList<ItemStack> f_19147_;
	private List<ContainerListener> listeners;

	public SimpleContainer(int size) {
		this.size = size;
		this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
	}

	public SimpleContainer(ItemStack... stacks) {
		this.size = stacks.length;
		this.f_19147_ = NonNullList.m_122780_(size, ItemStack.f_41583_);
		for (int i = 0; i < stacks.length; i++) f_19147_.set(i, stacks[i]);
	}

	/** addListener */
	public void m_19164_(ContainerListener listener) {
		if (listeners == null) listeners = new ArrayList<>();
		listeners.add(listener);
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return slot >= 0 && slot < size ? f_19147_.get(slot) : ItemStack.f_41583_;
	}

	@Override
	public ItemStack m_7407_(int slot, int count) {
		ItemStack taken = ContainerHelper.m_18969_(f_19147_, slot, count);
		if (!taken.m_41619_()) m_6596_();
		return taken;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		ItemStack s = f_19147_.get(slot);
		if (s.m_41619_()) return ItemStack.f_41583_;
		f_19147_.set(slot, ItemStack.f_41583_);
		return s;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		f_19147_.set(slot, stack);
		if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
		m_6596_();
	}

	/** addItem: merges into matching stacks, then empty slots; returns what did not fit. */
	public ItemStack m_19173_(ItemStack stack) {
		if (stack.m_41619_()) return ItemStack.f_41583_;
		ItemStack rest = stack.m_41777_();
		for (int i = 0; i < size && !rest.m_41619_(); i++) {
			ItemStack s = f_19147_.get(i);
			if (!s.m_41619_() && ItemStack.m_150942_(s, rest)) moveInto(s, rest);
		}
		for (int i = 0; i < size && !rest.m_41619_(); i++) {
			if (f_19147_.get(i).m_41619_()) f_19147_.set(i, rest.m_41620_(Math.min(m_6893_(), rest.m_41741_())));
		}
		m_6596_();
		return rest.m_41619_() ? ItemStack.f_41583_ : rest;
	}

	private void moveInto(ItemStack into, ItemStack from) {
		int move = Math.min(from.m_41613_(), Math.min(m_6893_(), into.m_41741_()) - into.m_41613_());
		if (move > 0) {
			into.m_41769_(move);
			from.m_41774_(move);
		}
	}

	/** canAddItem: whether at least part of the stack fits. */
	public boolean m_19183_(ItemStack stack) {
		for (ItemStack s : f_19147_) {
			if (s.m_41619_() || ItemStack.m_150942_(s, stack) && s.m_41613_() < Math.min(m_6893_(), s.m_41741_())) return true;
		}
		return false;
	}

	@Override
	public int m_6643_() {
		return size;
	}

	@Override
	public boolean m_7983_() {
		for (ItemStack s : f_19147_) if (!s.m_41619_()) return false;
		return true;
	}

	@Override
	public void m_6596_() {
		if (listeners != null) for (ContainerListener l : List.copyOf(listeners)) l.m_5757_(this);
	}

	@Override
	public boolean m_6542_(Player player) {
		return true;
	}

	@Override
	public void m_6211_() {
		f_19147_.clear();
		m_6596_();
	}

	/** createTag: the non-empty stacks as a list. */
	public ListTag m_7927_() {
		ListTag list = new ListTag();
		for (ItemStack s : f_19147_) if (!s.m_41619_()) list.add(s.m_41739_(new net.minecraft.nbt.CompoundTag()));
		return list;
	}

	@Override
	public String toString() {
		return f_19147_.stream().filter(s -> !s.m_41619_()).toList().toString();
	}
}
