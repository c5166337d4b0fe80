// Stand-in for net.minecraft.world.level.block.CampfireBlock: a campfire: lit by default, gives light, cooks food on its spits.
package net.minecraft.world.level.block;

import net.minecraft.world.level.pathfinder.PathComputationType;
import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Imitates the campfire with only LIT and FACING. There is no signal-fire or waterlogged state, so
 * the block is always placed lit. The real block sets LIT from water and SIGNAL_FIRE from a hay
 * bale below.
 */
public class CampfireBlock extends BaseEntityBlock {
	/** isPathfindable: mobs don't walk into this block as if it were air. */
	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	/** LIT */
	public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;
	/** FACING */
	public static final DirectionProperty f_51230_ = BlockStateProperties.HORIZONTAL_FACING;
	private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 7, 16);

	public CampfireBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_51227_, true).m_61124_(f_51230_, Direction.NORTH));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_51227_, f_51230_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		return m_49966_().m_61124_(f_51230_, ctx.m_8125_());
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
		return new CampfireBlockEntity(pos, state);
	}

	@Override
	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		// On the client this stub gives no ticker, so the real campfire's smoke-particle tick
		// never runs; the server cooks while lit and cools down otherwise.
		if (level.f_46443_) return null;
		boolean lit = state.m_61143_(f_51227_);
		return (l, p, s, be) -> {
			if (!(be instanceof CampfireBlockEntity fire)) return;
			if (lit) CampfireBlockEntity.m_155306_(l, p, s, fire);
			else CampfireBlockEntity.m_155313_(l, p, s, fire);
		};
	}

	/** use: puts the held food on a free spit. */
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!(level.m_7702_(pos) instanceof CampfireBlockEntity fire)) return InteractionResult.PASS;
		ItemStack held = player.m_21120_(hand);
		Optional<CampfireCookingRecipe> recipe = fire.m_59051_(held);
		if (recipe.isEmpty()) return InteractionResult.PASS;
		if (!level.f_46443_) fire.m_238284_(player, player.m_150110_().f_35937_ ? held.m_41777_() : held, recipe.get().m_43753_());
		return InteractionResult.SUCCESS;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof CampfireBlockEntity fire) {
			for (ItemStack s : fire.m_59065_()) {
				if (!s.m_41619_()) Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), s);
			}
		}
		super.m_6810_(state, level, pos, next, moving);
	}
}
