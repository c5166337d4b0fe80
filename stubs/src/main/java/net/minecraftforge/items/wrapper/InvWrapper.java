// Stand-in for net.minecraftforge.items.wrapper.InvWrapper: an IItemHandler over a vanilla Container.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class InvWrapper implements IItemHandler {
	private final Container inv;

	public InvWrapper(Container inv) {
		this.inv = inv;
	}

	@Override
	public int getSlots() {
		return inv.m_6643_();
	}

	@Override
	public ItemStack getStackInSlot(int slot) {
		return inv.m_8020_(slot);
	}

	@Override
	public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
		if (stack.m_41619_()) return ItemStack.f_41583_;
		ItemStack in = inv.m_8020_(slot);
		if (!in.m_41619_() && !ItemStack.m_150942_(in, stack)) return stack;
		if (!inv.m_7013_(slot, stack)) return stack;
		int have = in.m_41619_() ? 0 : in.m_41613_();
		int move = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), getSlotLimit(slot)) - have);
		if (move <= 0) return stack;
		if (!simulate) {
			inv.m_6836_(slot, stack.m_255036_(have + move));
			inv.m_6596_();
		}
		return move == stack.m_41613_() ? ItemStack.f_41583_ : stack.m_255036_(stack.m_41613_() - move);
	}

	@Override
	public ItemStack extractItem(int slot, int amount, boolean simulate) {
		ItemStack in = inv.m_8020_(slot);
		if (amount <= 0 || in.m_41619_()) return ItemStack.f_41583_;
		int n = Math.min(amount, in.m_41613_());
		if (simulate) return in.m_255036_(n);
		ItemStack out = inv.m_7407_(slot, n);
		inv.m_6596_();
		return out;
	}

	@Override
	public int getSlotLimit(int slot) {
		return inv.m_6893_();
	}

	@Override
	public boolean isItemValid(int slot, ItemStack stack) {
		return inv.m_7013_(slot, stack);
	}
}
