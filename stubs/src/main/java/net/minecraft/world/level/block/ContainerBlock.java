// Stand-in helper (host-only): a block whose block entity is a container: it drops the contents when removed and may open its menu when used.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

abstract class ContainerBlock extends BaseEntityBlock {
	private final boolean opens;

	ContainerBlock(BlockBehaviour.Properties properties, boolean opens) {
		super(properties);
		this.opens = opens;
	}

	/** use: opens the block's menu, when it has one. */
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!opens) return super.m_6227_(state, level, pos, player, hand, hit);
		if (level.f_46443_) return InteractionResult.SUCCESS;
		MenuProvider menu = m_7246_(state, level, pos);
		if (menu != null) player.m_5893_(menu);
		return InteractionResult.CONSUME;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof Container c) Containers.m_19002_(level, pos, c);
		super.m_6810_(state, level, pos, next, moving);
	}
}
