// Stand-in for net.minecraft.world.level.block.JukeboxBlock: a jukebox: holds a disc (has_record) and plays it.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Imitates the jukebox with only HAS_RECORD; taking the disc out, by hand or when the block goes,
 * drops it as an item instead of the real ejection.
 */
public class JukeboxBlock extends BaseEntityBlock {
	/** HAS_RECORD */
	public static final BooleanProperty f_54254_ = BlockStateProperties.HAS_RECORD;

	public JukeboxBlock(BlockBehaviour.Properties properties) {
		super(properties);
		m_49959_(m_49966_().m_61124_(f_54254_, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_54254_);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new JukeboxBlockEntity(pos, state);
	}

	@Override
	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		return level.f_46443_ ? null : (l, p, s, be) -> {
			if (be instanceof JukeboxBlockEntity jb) JukeboxBlockEntity.m_273132_(l, p, s, jb);
		};
	}

	/** use: takes the disc out. */
	@Override
	public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
		if (!state.m_61143_(f_54254_)) return InteractionResult.PASS;
		if (!level.f_46443_ && level.m_7702_(pos) instanceof JukeboxBlockEntity jb) {
			ItemStack disc = jb.m_272036_();
			jb.m_272287_(ItemStack.f_41583_);
			Block.m_49840_(level, pos.m_7494_(), disc);
		}
		return InteractionResult.SUCCESS;
	}

	@Override
	public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moving) {
		if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof JukeboxBlockEntity jb) Block.m_49840_(level, pos, jb.m_272036_());
		super.m_6810_(state, level, pos, next, moving);
	}
}
