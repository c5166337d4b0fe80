// Stand-in for net.minecraft.world.level.block.BasePressurePlateBlock: a pressure plate: one pixel high, no collision (no redstone here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BasePressurePlateBlock extends Block {
	private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 1, 15);

	protected BasePressurePlateBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		// Always the raised box; vanilla lowers it to half a pixel when pressed.
		return SHAPE;
	}
}
