// Stand-in for net.minecraft.world.level.block.entity.HopperBlockEntity: a hopper's 5 slots and the "put a stack into a container" helper.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class HopperBlockEntity extends SlotsBlockEntity {
	public HopperBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.HOPPER, pos, state, 5, "container.hopper");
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
}
