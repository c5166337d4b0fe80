// Stand-in for net.minecraft.world.level.block.StairBlock: stairs: a bottom (or top) half and a raised back quarter.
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Has no shape or waterlogged property, so these stairs never form corners and their outline is
 * always one straight step.
 */
public class StairBlock extends Block {
	/** isPathfindable: mobs don't walk into this block as if it were air. */
	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	/** FACING */
	public static final DirectionProperty f_56841_ = BlockStateProperties.HORIZONTAL_FACING;
	/** HALF */
	public static final EnumProperty<Half> f_56842_ = BlockStateProperties.HALF;

	/**
	 * The base state is ignored here; the game's stairs pass some behaviour on to their base
	 * block.
	 */
	public StairBlock(BlockState base, BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_56841_, Direction.NORTH).m_61124_(f_56842_, Half.BOTTOM));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_56841_, f_56842_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		Direction face = ctx.m_43719_();
		boolean top = face == Direction.DOWN || face != Direction.UP && ctx.m_43720_().f_82480_ - ctx.m_8083_().m_123342_() > 0.5;
		return m_49966_().m_61124_(f_56841_, ctx.m_8125_()).m_61124_(f_56842_, top ? Half.TOP : Half.BOTTOM);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		boolean top = state.m_61143_(f_56842_) == Half.TOP;
		double y0 = top ? 0 : 8, y1 = top ? 8 : 16;
		VoxelShape slab = top ? Block.m_49796_(0, 8, 0, 16, 16, 16) : Block.m_49796_(0, 0, 0, 16, 8, 16);
		VoxelShape step = switch (state.m_61143_(f_56841_)) {
			case NORTH -> Block.m_49796_(0, y0, 0, 16, y1, 8);
			case SOUTH -> Block.m_49796_(0, y0, 8, 16, y1, 16);
			case WEST -> Block.m_49796_(0, y0, 0, 8, y1, 16);
			default -> Block.m_49796_(8, y0, 0, 16, y1, 16);
		};
		return Shapes.m_83110_(slab, step);
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state.m_61124_(f_56841_, rotation.m_55954_(state.m_61143_(f_56841_)));
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		return state.m_60717_(mirror.m_54846_(state.m_61143_(f_56841_)));
	}
}
