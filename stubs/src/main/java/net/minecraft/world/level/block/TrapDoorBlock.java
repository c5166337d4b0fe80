// Stand-in for net.minecraft.world.level.block.TrapDoorBlock: a trapdoor, top or bottom, that opens by hand unless it is iron.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Has no powered or waterlogged property, so redstone never opens or closes this trapdoor, unlike
 * the game's.
 */
public class TrapDoorBlock extends HorizontalDirectionalBlock {
	/** OPEN */
	public static final BooleanProperty f_57514_ = BlockStateProperties.OPEN;
	/** HALF */
	public static final EnumProperty<Half> f_57515_ = BlockStateProperties.HALF;
	private static final VoxelShape EAST_OPEN = Block.m_49796_(0, 0, 0, 3, 16, 16);
	private static final VoxelShape WEST_OPEN = Block.m_49796_(13, 0, 0, 16, 16, 16);
	private static final VoxelShape SOUTH_OPEN = Block.m_49796_(0, 0, 0, 16, 16, 3);
	private static final VoxelShape NORTH_OPEN = Block.m_49796_(0, 0, 13, 16, 16, 16);
	private static final VoxelShape BOTTOM = Block.m_49796_(0, 0, 0, 16, 3, 16);
	private static final VoxelShape TOP = Block.m_49796_(0, 13, 0, 16, 16, 16);
	private final boolean openByHand;

	public TrapDoorBlock(BlockBehaviour.Properties properties, boolean openByHand) {
		super(properties);
		this.openByHand = openByHand;
		m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_57514_, false).m_61124_(f_57515_, Half.BOTTOM));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54117_, f_57514_, f_57515_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		Direction face = ctx.m_43719_();
		if (face.m_122434_().m_122479_()) {
			boolean top = ctx.m_43720_().f_82480_ - ctx.m_8083_().m_123342_() > 0.5;
			return m_49966_().m_61124_(f_54117_, face).m_61124_(f_57515_, top ? Half.TOP : Half.BOTTOM);
		}
		return m_49966_().m_61124_(f_54117_, ctx.m_8125_().m_122424_()).m_61124_(f_57515_, face == Direction.UP ? Half.BOTTOM : Half.TOP);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!openByHand) return InteractionResult.PASS;
		// Flips open with no sound or game event, both of which the game's trapdoor sends when it
		// is used.
		level.m_7731_(pos, state.m_61124_(f_57514_, !state.m_61143_(f_57514_)), 2);
		return InteractionResult.m_19078_(level.f_46443_);
	}

	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		// Water paths always fail here; the game's trapdoor answers them by whether it holds
		// water.
		return type != PathComputationType.WATER && state.m_61143_(f_57514_);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		if (!state.m_61143_(f_57514_)) return state.m_61143_(f_57515_) == Half.TOP ? TOP : BOTTOM;
		return switch (state.m_61143_(f_54117_)) {
			case SOUTH -> SOUTH_OPEN;
			case WEST -> WEST_OPEN;
			case EAST -> EAST_OPEN;
			default -> NORTH_OPEN;
		};
	}
}
