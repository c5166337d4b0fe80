// Stand-in for net.minecraft.world.entity.player.Inventory: a player's 36 slots (9 in the hotbar), armour, offhand and selected slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	/** SLOT_OFFHAND */
	public static final int f_150068_ = 40;
	/** items */
	public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
	/** armor */
	public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
	/** offhand */
	public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
	private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
	/** selected */
	public int f_35977_;
	/** player */
	public final Player f_35978_;

	public Inventory(Player player) {
		this.f_35978_ = player;
	}

	/** getName */
	public Component m_7755_() { return Component.m_237115_("container.inventory"); }

	/** getDisplayName */
	public Component m_5446_() { return m_7755_(); }

	/** getSelected */
	public ItemStack m_36056_() {
		return m_36045_(f_35977_) ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
	}

	/** isHotbarSlot */
	public static boolean m_36045_(int slot) { return slot >= 0 && slot < 9; }

	/** getFreeSlot */
	public int m_36062_() {
		for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
		return -1;
	}

	private boolean hasSpaceFor(ItemStack target, ItemStack stack) {
		return !target.m_41619_() && ItemStack.m_150942_(target, stack) && target.m_41753_()
				&& target.m_41613_() < target.m_41741_() && target.m_41613_() < m_6893_();
	}

	/** getSlotWithRemainingSpace: the selected slot, the offhand, then the main slots. */
	public int m_36050_(ItemStack stack) {
		if (hasSpaceFor(m_8020_(f_35977_), stack)) return f_35977_;
		if (hasSpaceFor(m_8020_(f_150068_), stack)) return f_150068_;
		for (int i = 0; i < f_35974_.size(); i++) if (hasSpaceFor(f_35974_.get(i), stack)) return i;
		return -1;
	}

	/** add: puts as much of the stack in as fits (the stack shrinks); true when anything went in. */
	public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }

	/** add(slot, stack) */
	public boolean m_36040_(int slot, ItemStack stack) {
		if (stack.m_41619_()) return false;
		boolean creative = f_35978_.m_150110_().f_35937_;
		if (stack.m_41768_()) {
			if (slot == -1) slot = m_36062_();
			if (slot >= 0) {
				// No pop time is set on the new stack here, unlike the game's add.
				f_35974_.set(slot, stack.m_41777_());
				stack.m_41764_(0);
				return true;
			}
			if (creative) {
				stack.m_41764_(0);
				return true;
			}
			return false;
		}
		int before;
		int start = stack.m_41613_();
		do {
			before = stack.m_41613_();
			stack.m_41764_(slot == -1 ? addResource(stack) : addResource(slot, stack));
		} while (!stack.m_41619_() && stack.m_41613_() < before);
		// This compares with the count before the first pass; the game compares with the last
		// pass, so there a partial fill followed by no room returns false, and in creative the
		// rest is cleared.
		if (stack.m_41613_() == start && creative) {
			stack.m_41764_(0);
			return true;
		}
		if (stack.m_41613_() < start) m_6596_();
		return stack.m_41613_() < start;
	}

	private int addResource(ItemStack stack) {
		int slot = m_36050_(stack);
		if (slot == -1) slot = m_36062_();
		return slot == -1 ? stack.m_41613_() : addResource(slot, stack);
	}

	private int addResource(int slot, ItemStack stack) {
		int count = stack.m_41613_();
		ItemStack target = m_8020_(slot);
		if (target.m_41619_()) {
			target = stack.m_255036_(0);
			m_6836_(slot, target);
		}
		int room = Math.min(stack.m_41741_(), m_6893_()) - target.m_41613_();
		int move = Math.min(count, room);
		if (move <= 0) return count;
		// The game also sets a pop time on the grown stack; this stub does not.
		target.m_41769_(move);
		return count - move;
	}

	/** dropAll */
	public void m_36071_() {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) {
				ItemStack s = list.get(i);
				if (!s.m_41619_()) {
					f_35978_.m_36176_(s, true);
					list.set(i, ItemStack.f_41583_);
				}
			}
		}
	}

	/** tick: lets each item run its inventory tick. */
	public void m_36068_() {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
			}
		}
	}

	@Override
	public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }

	@Override
	public boolean m_7983_() {
		for (NonNullList<ItemStack> list : compartments) for (ItemStack s : list) if (!s.m_41619_()) return false;
		return true;
	}

	private NonNullList<ItemStack> listFor(int slot) {
		if (slot < f_35974_.size()) return f_35974_;
		if (slot < f_35974_.size() + f_35975_.size()) return f_35975_;
		return f_35976_;
	}

	private int indexFor(int slot) {
		if (slot < f_35974_.size()) return slot;
		if (slot < f_35974_.size() + f_35975_.size()) return slot - f_35974_.size();
		return slot - f_35974_.size() - f_35975_.size();
	}

	@Override
	public ItemStack m_8020_(int slot) {
		if (slot < 0 || slot >= m_6643_()) return ItemStack.f_41583_;
		return listFor(slot).get(indexFor(slot));
	}

	@Override
	public ItemStack m_7407_(int slot, int count) {
		ItemStack s = m_8020_(slot);
		if (s.m_41619_() || count <= 0) return ItemStack.f_41583_;
		ItemStack out = s.m_41620_(count);
		if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
		m_6596_();
		return out;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		ItemStack s = m_8020_(slot);
		if (s.m_41619_()) return ItemStack.f_41583_;
		listFor(slot).set(indexFor(slot), ItemStack.f_41583_);
		return s;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		if (slot < 0 || slot >= m_6643_()) return;
		listFor(slot).set(indexFor(slot), stack);
		m_6596_();
	}

	/**
	 * Does nothing here; the game's inventory counts each change.
	 */
	@Override
	public void m_6596_() {}

	@Override
	public boolean m_6542_(Player player) {
		return f_35978_.m_6084_() && player.m_20280_(f_35978_) <= 64.0;
	}

	@Override
	public void m_6211_() {
		for (NonNullList<ItemStack> list : compartments) for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
	}

	/** save: every non-empty slot with its "Slot" number (armour from 100, offhand 150). */
	public ListTag m_36026_(ListTag list) {
		saveList(list, f_35974_, 0);
		saveList(list, f_35975_, 100);
		saveList(list, f_35976_, 150);
		return list;
	}

	private static void saveList(ListTag out, NonNullList<ItemStack> items, int base) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).m_41619_()) continue;
			CompoundTag t = new CompoundTag();
			// Written as an int; the game writes the slot as a byte.
			t.m_128405_("Slot", base + i);
			items.get(i).m_41739_(t);
			out.add(t);
		}
	}

	/** load */
	public void m_36035_(ListTag list) {
		m_6211_();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag t = list.m_128728_(i);
			int slot = t.m_128451_("Slot");
			ItemStack s = ItemStack.m_41712_(t);
			if (s.m_41619_()) continue;
			if (slot < f_35974_.size()) f_35974_.set(slot, s);
			else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, s);
			else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, s);
		}
	}
}
