// Stand-in for net.minecraftforge.items.wrapper.CombinedInvWrapper: several item handlers seen as one, their slots one after another.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class CombinedInvWrapper implements IItemHandler {
	private final IItemHandler[] parts;

	public CombinedInvWrapper(IItemHandler... parts) {
		this.parts = parts;
	}

	/**
	 * A slot past the total lands on the last part with too large an index; Forge sends it to an
	 * empty handler instead.
	 */
	private int part(int slot) {
		int i = 0;
		while (i < parts.length - 1 && slot >= parts[i].getSlots()) slot -= parts[i++].getSlots();
		return i;
	}

	private int local(int slot) {
		for (int i = 0; i < part(slot); i++) slot -= parts[i].getSlots();
		return slot;
	}

	@Override
	public int getSlots() {
		int n = 0;
		for (IItemHandler h : parts) n += h.getSlots();
		return n;
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		return parts[part(slot)].getStackInSlot(local(slot));
	}

	@Override
	public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
		return parts[part(slot)].insertItem(local(slot), stack, simulate);
	}

	@Override
	public ItemStack extractItem(int slot, int amount, boolean simulate) {
		return parts[part(slot)].extractItem(local(slot), amount, simulate);
	}

	@Override
	public int getSlotLimit(int slot) {
		return parts[part(slot)].getSlotLimit(local(slot));
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		return parts[part(slot)].isItemValid(local(slot), stack);
	}
}
