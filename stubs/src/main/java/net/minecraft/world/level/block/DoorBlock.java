// Stand-in for net.minecraft.world.level.block.DoorBlock: a two-block door (lower and upper half) that opens by hand unless it is iron.
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Imitates the door without a POWERED state, so redstone neither opens nor shuts it, and opening
 * or shutting plays no sound.
 */
public class DoorBlock extends Block {
	/** FACING */
	public static final DirectionProperty f_52726_ = HorizontalDirectionalBlock.f_54117_;
	/** OPEN */
	public static final BooleanProperty f_52727_ = BlockStateProperties.OPEN;
	/** HINGE */
	public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.DOOR_HINGE;
	/** HALF */
	public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.DOUBLE_BLOCK_HALF;
	private static final VoxelShape SOUTH_AABB = Block.m_49796_(0, 0, 0, 16, 16, 3);
	private static final VoxelShape NORTH_AABB = Block.m_49796_(0, 0, 13, 16, 16, 16);
	private static final VoxelShape WEST_AABB = Block.m_49796_(13, 0, 0, 16, 16, 16);
	private static final VoxelShape EAST_AABB = Block.m_49796_(0, 0, 0, 3, 16, 16);
	private final boolean openByHand;

	public DoorBlock(BlockBehaviour.Properties properties, boolean openByHand) {
		super(properties);
		this.openByHand = openByHand;
		m_49959_(m_49966_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false)
				.m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_);
	}

	/** isWoodenDoor: a door that opens by hand. */
	public static boolean m_52817_(BlockState state) {
		return state.m_60734_() instanceof DoorBlock door && door.openByHand;
	}

	/** setOpen: opens or shuts the door (both halves follow). */
	public void m_153165_(@Nullable Entity by, Level level, BlockState state, BlockPos pos, boolean open) {
		if (state.m_60713_(this) && state.m_61143_(f_52727_) != open) level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
	}

	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!openByHand) return InteractionResult.PASS;
		level.m_7731_(pos, state.m_61124_(f_52727_, !state.m_61143_(f_52727_)), 10);
		return InteractionResult.m_19078_(level.f_46443_);
	}

	@Override
	@Nullable
	public BlockState m_5573_(BlockPlaceContext ctx) {
		BlockPos pos = ctx.m_8083_();
		Level level = ctx.m_43725_();
		if (pos.m_123342_() >= level.m_151558_() - 1 || !level.m_8055_(pos.m_7494_()).m_60629_(ctx)) return null;
		// Placement only sets FACING, so the hinge always stays LEFT and the door starts shut,
		// where the real door picks the hinge from its neighbours and opens if powered.
		return m_49966_().m_61124_(f_52726_, ctx.m_8125_());
	}

	/** setPlacedBy: puts the upper half on top. */
	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		level.m_7731_(pos.m_7494_(), state.m_61124_(f_52730_, DoubleBlockHalf.UPPER), 3);
	}

	/** updateShape: each half copies the other; a half without its other half goes. */
	@Override
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		DoubleBlockHalf half = state.m_61143_(f_52730_);
		if (side.m_122434_() == Direction.Axis.Y && (half == DoubleBlockHalf.LOWER) == (side == Direction.UP)) {
			return neighbor.m_60713_(this) && neighbor.m_61143_(f_52730_) != half
					? neighbor.m_61124_(f_52730_, half) : Blocks.f_50016_.m_49966_();
		}
		return half == DoubleBlockHalf.LOWER && side == Direction.DOWN && !state.m_60710_(level, pos) ? Blocks.f_50016_.m_49966_() : state;
	}

	@Override
	public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.m_7495_();
		BlockState under = level.m_8055_(below);
		return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? under.m_60783_(level, below, Direction.UP) : under.m_60713_(this);
	}

	/** getDrops: only the lower half drops the door. */
	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? super.m_49635_(state, params) : List.of();
	}

	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return type != PathComputationType.WATER && state.m_61143_(f_52727_);
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		boolean closed = !state.m_61143_(f_52727_);
		boolean right = state.m_61143_(f_52728_) == DoorHingeSide.RIGHT;
		return switch (state.m_61143_(f_52726_)) {
			case SOUTH -> closed ? SOUTH_AABB : right ? EAST_AABB : WEST_AABB;
			case WEST -> closed ? WEST_AABB : right ? SOUTH_AABB : NORTH_AABB;
			case NORTH -> closed ? NORTH_AABB : right ? WEST_AABB : EAST_AABB;
			default -> closed ? EAST_AABB : right ? NORTH_AABB : SOUTH_AABB;
		};
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state.m_61124_(f_52726_, rotation.m_55954_(state.m_61143_(f_52726_)));
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		// Mirroring turns the facing but keeps the hinge side, while the real door also flips the
		// hinge.
		return state.m_60717_(mirror.m_54846_(state.m_61143_(f_52726_)));
	}
}
