// Stand-in for net.minecraft.world.level.block.CarpetBlock: a carpet one pixel high.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CarpetBlock extends Block {
	private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 1, 16);

	public CarpetBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	/**
	 * This stub has no support check, so a carpet stays put over air, while the game's carpet
	 * breaks when the block below it is air.
	 */
	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SHAPE;
	}
}
