// Stand-in for net.minecraft.world.level.block.LecternBlock: a lectern facing one way (it holds no book here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LecternBlock extends Block {
	/** isPathfindable: mobs don't walk into this block as if it were air. */
	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	/** FACING */
	public static final DirectionProperty f_54465_ = BlockStateProperties.HORIZONTAL_FACING;

	public LecternBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_54465_, Direction.NORTH));
	}

	/**
	 * FACING is the only property here, while the game's lectern also has powered and has-book
	 * properties and owns a block entity.
	 */
	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54465_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		return m_49966_().m_61124_(f_54465_, ctx.m_8125_().m_122424_());
	}
}
