// Stand-in for net.minecraft.world.level.block.LadderBlock: a ladder on the face of the block behind it.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends Block {
	/** FACING */
	public static final DirectionProperty f_54337_ = BlockStateProperties.HORIZONTAL_FACING;

	public LadderBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_54337_, Direction.NORTH));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54337_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// Takes the clicked face if horizontal, else the side facing the placer, and never checks
		// that the ladder can hang there, where the real ladder tries other looking directions and
		// refuses when none holds.
		return m_49966_().m_61124_(f_54337_, ctx.m_43719_().m_122434_().m_122479_() ? ctx.m_43719_() : ctx.m_8125_().m_122424_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return switch (state.m_61143_(f_54337_)) {
			case NORTH -> LADDER_NORTH;
			case SOUTH -> LADDER_SOUTH;
			case WEST -> LADDER_WEST;
			default -> LADDER_EAST;
		};
	}

	private static final VoxelShape LADDER_NORTH = Block.m_49796_(0, 0, 13, 16, 16, 16);
	private static final VoxelShape LADDER_SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 3);
	private static final VoxelShape LADDER_WEST = Block.m_49796_(13, 0, 0, 16, 16, 16);
	private static final VoxelShape LADDER_EAST = Block.m_49796_(0, 0, 0, 3, 16, 16);

	@Override
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
		Direction facing = state.m_61143_(f_54337_);
		BlockPos behind = pos.m_121945_(facing.m_122424_());
		return level.m_8055_(behind).m_60783_(level, behind, facing);
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return side.m_122424_() == state.m_61143_(f_54337_) && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
	}
}
