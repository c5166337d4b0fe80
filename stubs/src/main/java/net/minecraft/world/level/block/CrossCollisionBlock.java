// Stand-in for net.minecraft.world.level.block.CrossCollisionBlock: a post joined to its neighbours on four sides (fences, bars, panes).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Imitates fences, bars and panes with only the four side flags and no waterlogged state; the
 * joining on placement and neighbour update, which each real subclass does itself, is shared here.
 */
public abstract class CrossCollisionBlock extends Block {
	public static final BooleanProperty NORTH = BlockStateProperties.f_61368_;
	public static final BooleanProperty EAST = BlockStateProperties.f_61369_;
	public static final BooleanProperty SOUTH = BlockStateProperties.f_61370_;
	public static final BooleanProperty WEST = BlockStateProperties.f_61371_;
	/** where the post starts (it ends at 16 - lo) and how tall it collides, in sixteenths */
	private final double lo, collisionHeight;

	protected CrossCollisionBlock(double lo, double collisionHeight, BlockBehaviour.Properties properties) {
		super(properties);
		this.lo = lo;
		this.collisionHeight = collisionHeight;
		m_49959_(m_49966_().m_61124_(NORTH, false).m_61124_(EAST, false).m_61124_(SOUTH, false).m_61124_(WEST, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(NORTH, EAST, SOUTH, WEST);
	}

	private static BooleanProperty side(Direction d) {
		return switch (d) {
			case EAST -> EAST;
			case SOUTH -> SOUTH;
			case WEST -> WEST;
			default -> NORTH;
		};
	}

	/** Whether this block joins that kind of neighbour whatever its faces. */
	protected abstract boolean joins(Block other);

	/** Whether this block joins the neighbour on that side. */
	private boolean connects(BlockState other, BlockGetter level, BlockPos otherPos, Direction side) {
		// A neighbour joins if the subclass accepts its block or it has a sturdy face toward this
		// post; the real fence also refuses some blocks, such as leaves, which this check does
		// not.
		return joins(other.m_60734_()) || other.m_60783_(level, otherPos, side.m_122424_());
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		BlockState st = m_49966_();
		for (Direction d : Direction.Plane.HORIZONTAL) {
			BlockPos n = ctx.m_8083_().m_121945_(d);
			st = st.m_61124_(side(d), connects(ctx.m_43725_().m_8055_(n), ctx.m_43725_(), n, d));
		}
		return st;
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return side.m_122434_().m_122479_() ? state.m_61124_(side(side), connects(neighbor, level, neighborPos, side)) : state;
	}

	private VoxelShape shape(BlockState state, double h) {
		double hi = 16 - lo;
		VoxelShape s = Block.m_49796_(lo, 0, lo, hi, h, hi);
		if (state.m_61143_(NORTH)) s = Shapes.m_83110_(s, Block.m_49796_(lo, 0, 0, hi, h, lo));
		if (state.m_61143_(SOUTH)) s = Shapes.m_83110_(s, Block.m_49796_(lo, 0, hi, hi, h, 16));
		if (state.m_61143_(WEST)) s = Shapes.m_83110_(s, Block.m_49796_(0, 0, lo, lo, h, hi));
		if (state.m_61143_(EAST)) s = Shapes.m_83110_(s, Block.m_49796_(hi, 0, lo, 16, h, hi));
		return s;
	}

	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return shape(state, 16);
	}

	@Override
	public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return shape(state, collisionHeight);
	}
}
