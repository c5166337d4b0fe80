// Stand-in for net.minecraft.world.level.block.entity.HopperBlockEntity: a hopper's 5 slots and the "put a stack into a container" helper.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends RandomizableContainerBlockEntity {
	private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);

	public HopperBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.HOPPER, pos, state);
	}

	/** addItem: moves the stack into the container (onto matching stacks first, then empty slots); returns what is left. */
	public static ItemStack m_59326_(@Nullable Container from, Container to, ItemStack stack, @Nullable Direction side) {
		boolean changed = false;
		for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
			for (int i = 0; i < to.m_6643_() && !stack.m_41619_(); i++) {
				if (!to.m_7013_(i, stack)) continue;
				ItemStack in = to.m_8020_(i);
				int limit = Math.min(to.m_6893_(), stack.m_41741_());
				if (pass == 0 && !in.m_41619_() && ItemStack.m_150942_(in, stack) && in.m_41613_() < limit) {
					int n = Math.min(limit - in.m_41613_(), stack.m_41613_());
					in.m_41769_(n);
					stack.m_41774_(n);
					changed = true;
				} else if (pass == 1 && in.m_41619_()) {
					to.m_6836_(i, stack.m_41620_(Math.min(limit, stack.m_41613_())));
					changed = true;
				}
			}
		}
		if (changed) to.m_6596_();
		return stack;
	}

	@Override
	public int m_6643_() {
		return 5;
	}

	@Override
	protected NonNullList<ItemStack> m_7086_() {
		return items;
	}

	@Override
	protected void m_6520_(NonNullList<ItemStack> items) {
		this.items = items;
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		items = NonNullList.m_122780_(5, ItemStack.f_41583_);
		if (!m_59631_(tag)) ContainerHelper.m_18980_(tag, items);
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		if (!m_59634_(tag)) ContainerHelper.m_18973_(tag, items);
	}

	@Override
	protected Component m_6820_() {
		return Component.m_237115_("container.hopper");
	}

	@Override
	protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
		return null;
	}
}
