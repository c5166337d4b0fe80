// Stand-in for net.minecraft.world.level.block.BrewingStandBlock: a brewing stand holding its block entity (no brewing here).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Gives the brewing stand Minecraft's base-and-rod outline, model rendering and a new block entity
 * for each placed block.
 */
public class BrewingStandBlock extends ContainerBlock {
	private static final VoxelShape SHAPE = Shapes.m_83110_(Block.m_49796_(1, 0, 1, 15, 2, 15), Block.m_49796_(7, 0, 7, 9, 14, 9));

	public BrewingStandBlock(BlockBehaviour.Properties properties) {
		super(properties, false);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SHAPE;
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new BrewingStandBlockEntity(pos, state);
	}
}
