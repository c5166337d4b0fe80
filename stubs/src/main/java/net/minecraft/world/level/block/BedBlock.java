// Stand-in for net.minecraft.world.level.block.BedBlock: a two-part bed (foot and head) of one colour that players and mobs sleep in.
package net.minecraft.world.level.block;

import net.minecraft.world.level.pathfinder.PathComputationType;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BedBlock extends HorizontalDirectionalBlock implements EntityBlock {
	/** isPathfindable: mobs don't walk into this block as if it were air. */
	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	/** PART */
	public static final EnumProperty<BedPart> f_49440_ = BlockStateProperties.f_61391_;
	/** OCCUPIED */
	public static final BooleanProperty f_49441_ = BlockStateProperties.OCCUPIED;
	/**
	 * One box 9 pixels high; vanilla's bed is a slab from 3 to 9 pixels on four legs.
	 */
	private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 9, 16);
	private final DyeColor color;

	public BedBlock(DyeColor color, BlockBehaviour.Properties properties) {
		super(properties);
		this.color = color;
		m_49959_(m_49966_().m_61124_(f_54117_, Direction.NORTH).m_61124_(f_49440_, BedPart.FOOT).m_61124_(f_49441_, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54117_, f_49440_, f_49441_);
	}

	/** getColor */
	public DyeColor m_49554_() {
		return color;
	}

	private static Direction toPartner(BedPart part, Direction facing) {
		return part == BedPart.FOOT ? facing : facing.m_122424_();
	}

	@Override
	@Nullable
	public BlockState m_5573_(BlockPlaceContext ctx) {
		Direction facing = ctx.m_8125_();
		BlockPos head = ctx.m_8083_().m_121945_(facing);
		Level level = ctx.m_43725_();
		return level.m_6857_().m_61937_(head) && level.m_8055_(head).m_60629_(ctx) ? m_49966_().m_61124_(f_54117_, facing) : null;
	}

	/** setPlacedBy: lays the head part in front of the foot. */
	@Override
	public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
		if (level.f_46443_) return;
		// Sets only the head; vanilla then also updates the neighbours of the foot.
		level.m_7731_(pos.m_121945_(state.m_61143_(f_54117_)), state.m_61124_(f_49440_, BedPart.HEAD), 3);
	}

	/** updateShape: a part whose partner is gone goes too; OCCUPIED follows the partner. */
	@Override
	public BlockState m_7417_(BlockState state, Direction side, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
		if (side != toPartner(state.m_61143_(f_49440_), state.m_61143_(f_54117_))) return state;
		return neighbor.m_60713_(this) && neighbor.m_61143_(f_49440_) != state.m_61143_(f_49440_)
				? state.m_61124_(f_49441_, neighbor.m_61143_(f_49441_)) : Blocks.f_50016_.m_49966_();
	}

	/** playerWillDestroy: in creative the foot goes without dropping the bed. */
	@Override
	public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
		if (!level.f_46443_ && player.m_7500_() && state.m_61143_(f_49440_) == BedPart.FOOT) {
			BlockPos head = pos.m_121945_(state.m_61143_(f_54117_));
			BlockState other = level.m_8055_(head);
			// Vanilla also plays the head's break effect here.
			if (other.m_60713_(this) && other.m_61143_(f_49440_) == BedPart.HEAD) level.m_7731_(head, Blocks.f_50016_.m_49966_(), 35);
		}
		super.m_5707_(level, pos, state, player);
	}

	/** use: sleep in the bed (at its head). */
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (level.f_46443_) return InteractionResult.CONSUME;
		BlockPos head = state.m_61143_(f_49440_) == BedPart.HEAD ? pos : pos.m_121945_(state.m_61143_(f_54117_));
		if (!level.m_8055_(head).m_60713_(this)) return InteractionResult.CONSUME;
		// Skips vanilla's checks: no explosion where a bed can't set the spawn, no refusal when
		// OCCUPIED is set.
		player.m_7720_(head);
		return InteractionResult.SUCCESS;
	}

	/** getDrops: only the head drops the bed. */
	@Override
	public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
		return state.m_61143_(f_49440_) == BedPart.HEAD ? super.m_49635_(state, params) : List.of();
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SHAPE;
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new BedBlockEntity(pos, state);
	}
}
