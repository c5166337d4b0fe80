// Stand-in for net.minecraft.world.level.block.AbstractFurnaceBlock: a furnace-like block: facing, lit, its block entity cooks on the server.
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class AbstractFurnaceBlock extends ContainerBlock {
	/** FACING */
	public static final DirectionProperty f_48683_ = HorizontalDirectionalBlock.f_54117_;
	/** LIT */
	public static final BooleanProperty f_48684_ = BlockStateProperties.f_61443_;

	protected AbstractFurnaceBlock(BlockBehaviour.Properties properties) {
		super(properties, false);
		m_49959_(m_49966_().m_61124_(f_48683_, Direction.NORTH).m_61124_(f_48684_, false));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_48683_, f_48684_);
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		return m_49966_().m_61124_(f_48683_, ctx.m_8125_().m_122424_());
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	@Nullable
	public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
		// Hands out this ticker for any block entity type and checks the instance on each tick
		// instead; vanilla returns null unless the type matches the furnace's own.
		return level.f_46443_ ? null : (l, p, s, be) -> {
			if (be instanceof AbstractFurnaceBlockEntity f) AbstractFurnaceBlockEntity.m_155013_(l, p, s, f);
		};
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state.m_61124_(f_48683_, rotation.m_55954_(state.m_61143_(f_48683_)));
	}

	@Override
	public BlockState m_6943_(BlockState state, Mirror mirror) {
		return state.m_60717_(mirror.m_54846_(state.m_61143_(f_48683_)));
	}
}
