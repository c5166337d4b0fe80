// Stand-in for net.minecraft.world.level.block.WallTorchBlock: a torch on the side of a block.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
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

public class WallTorchBlock extends TorchBlock {
	/** FACING */
	public static final DirectionProperty f_58119_ = BlockStateProperties.HORIZONTAL_FACING;

	public WallTorchBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_58119_, Direction.NORTH));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_58119_);
	}

	/** asItem: the torch item places it. */
	@Override
	public Item m_5456_() {
		return Items.f_42000_;
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// Clicked face if horizontal, else opposite the placer's facing, with no survival check
		// and never null; Minecraft tries the nearest looking directions in turn and gives null
		// when the torch can survive on none.
		return m_49966_().m_61124_(f_58119_, ctx.m_43719_().m_122434_().m_122479_() ? ctx.m_43719_() : ctx.m_8125_().m_122424_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return switch (state.m_61143_(f_58119_)) {
			case NORTH -> WT_NORTH;
			case SOUTH -> WT_SOUTH;
			case WEST -> WT_WEST;
			default -> WT_EAST;
		};
	}

	private static final VoxelShape WT_NORTH = Block.m_49796_(5.5, 3, 11, 10.5, 13, 16);
	private static final VoxelShape WT_SOUTH = Block.m_49796_(5.5, 3, 0, 10.5, 13, 5);
	private static final VoxelShape WT_WEST = Block.m_49796_(11, 3, 5.5, 16, 13, 10.5);
	private static final VoxelShape WT_EAST = Block.m_49796_(0, 3, 5.5, 5, 13, 10.5);

	@Override
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
		Direction facing = state.m_61143_(f_58119_);
		BlockPos behind = pos.m_121945_(facing.m_122424_());
		return level.m_8055_(behind).m_60783_(level, behind, facing);
	}

	@Override
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		return side.m_122424_() == state.m_61143_(f_58119_) && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
	}
}
