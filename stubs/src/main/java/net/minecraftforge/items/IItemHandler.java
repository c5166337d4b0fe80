// Stand-in for net.minecraftforge.items.IItemHandler: slots of items that can be inserted into and extracted from.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
	int getSlots();

	/** The stack in a slot; callers must not change it. */
	ItemStack getStackInSlot(int slot);

	/** Returns what did not fit (or would not, when simulating). */
	ItemStack insertItem(int slot, ItemStack stack, boolean simulate);

	/** Returns what was taken (or would be, when simulating). */
	ItemStack extractItem(int slot, int amount, boolean simulate);

	int getSlotLimit(int slot);

	boolean isItemValid(int slot, ItemStack stack);
}
