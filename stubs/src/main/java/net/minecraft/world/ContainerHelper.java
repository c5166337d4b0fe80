// Stand-in for net.minecraft.world.ContainerHelper: slot list helpers and their NBT form ("Items" with "Slot" bytes).
package net.minecraft.world;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class ContainerHelper {
	private ContainerHelper() {}

	/** removeItem: splits count off the slot. */
	public static ItemStack m_18969_(List<ItemStack> items, int slot, int count) {
		return slot >= 0 && slot < items.size() && !items.get(slot).m_41619_() && count > 0
				? items.get(slot).m_41620_(count) : ItemStack.f_41583_;
	}

	/** takeItem: empties the slot and returns what it held. */
	public static ItemStack m_18966_(List<ItemStack> items, int slot) {
		return slot >= 0 && slot < items.size() ? items.set(slot, ItemStack.f_41583_) : ItemStack.f_41583_;
	}

	/** saveAllItems */
	public static CompoundTag m_18973_(CompoundTag tag, NonNullList<ItemStack> items) {
		return m_18976_(tag, items, true);
	}

	/** saveAllItems, optionally writing an empty list. */
	public static CompoundTag m_18976_(CompoundTag tag, NonNullList<ItemStack> items, boolean alwaysPut) {
		ListTag list = new ListTag();
		for (int i = 0; i < items.size(); i++) {
			ItemStack s = items.get(i);
			if (s.m_41619_()) continue;
			CompoundTag e = new CompoundTag();
			e.m_128344_("Slot", (byte) i);
			s.m_41739_(e);
			list.add(e);
		}
		if (!list.isEmpty() || alwaysPut) tag.m_128365_("Items", list);
		return tag;
	}

	/** loadAllItems: fills the slots named in the tag. */
	public static void m_18980_(CompoundTag tag, NonNullList<ItemStack> items) {
		ListTag list = tag.m_128437_("Items", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag e = list.m_128728_(i);
			int slot = e.m_128445_("Slot") & 255;
			if (slot < items.size()) items.set(slot, ItemStack.m_41712_(e));
		}
	}
}
