// Stand-in for net.minecraft.world.level.block.FlowerPotBlock: an (empty) flower pot.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Always an empty pot here; nothing can be planted in it.
 */
public class FlowerPotBlock extends Block {
	private static final VoxelShape SHAPE = Block.m_49796_(5, 0, 5, 11, 6, 11);

	public FlowerPotBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SHAPE;
	}
}
