// Stand-in for net.minecraft.world.level.block.LanternBlock: a lantern, standing or hanging.
package net.minecraft.world.level.block;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Imitates the lantern with only HANGING, no waterlogged state or support check; each shape is one
 * box, not the real body-plus-top pair.
 */
public class LanternBlock extends Block {
	/** isPathfindable: mobs don't walk into this block as if it were air. */
	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	/** HANGING */
	public static final BooleanProperty f_153459_ = BlockStateProperties.HANGING;
	private static final VoxelShape STANDING = Block.m_49796_(5, 0, 5, 11, 9, 11);
	private static final VoxelShape HANGING = Block.m_49796_(5, 1, 5, 11, 10, 11);

	public LanternBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_153459_, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_153459_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		return m_49966_().m_61124_(f_153459_, ctx.m_43719_() == Direction.DOWN);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return state.m_61143_(f_153459_) ? HANGING : STANDING;
	}
}
