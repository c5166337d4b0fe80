// Stand-in for net.minecraftforge.items.ItemHandlerHelper: inserts a stack into a handler, topping up matching stacks before empty slots.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public class ItemHandlerHelper {
	public static ItemStack insertItemStacked(IItemHandler inventory, ItemStack stack, boolean simulate) {
		if (inventory == null || stack.m_41619_()) return stack;
		ItemStack rest = stack;
		for (int i = 0; i < inventory.getSlots() && !rest.m_41619_(); i++) {
			ItemStack in = inventory.getStackInSlot(i);
			if (!in.m_41619_() && ItemStack.m_150942_(in, rest)) rest = inventory.insertItem(i, rest, simulate);
		}
		for (int i = 0; i < inventory.getSlots() && !rest.m_41619_(); i++) {
			if (inventory.getStackInSlot(i).m_41619_()) rest = inventory.insertItem(i, rest, simulate);
		}
		return rest;
	}
}
