// Stand-in for net.minecraft.world.level.block.ChestBlock: a chest: facing, single or one half of a double chest, holds a chest block entity.
package net.minecraft.world.level.block;

import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Imitates the chest without a waterlogged state, and every half uses the same single-chest box.
 */
public class ChestBlock extends ContainerBlock {
	/** isPathfindable: mobs don't walk into this block as if it were air. */
	@Override
	public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
		return false;
	}

	/** FACING */
	public static final DirectionProperty f_51478_ = HorizontalDirectionalBlock.f_54117_;
	/** TYPE */
	public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.CHEST_TYPE;
	public static final EnumProperty<ChestType> TYPE = f_51479_;
	private static final VoxelShape SHAPE = Block.m_49796_(1, 0, 1, 15, 14, 15);

	public ChestBlock(BlockBehaviour.Properties properties) {
		super(properties, true);
		m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE));
	}

	@Override
	protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
		builder.m_61104_(f_51478_, f_51479_);
	}

	/** getConnectedDirection: where the other half of a double chest is. */
	public static Direction m_51584_(BlockState state) {
		Direction facing = state.m_61143_(f_51478_);
		return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
	}

	@Override
	public BlockState m_5573_(BlockPlaceContext ctx) {
		// Placement always leaves TYPE at SINGLE and never pairs with a chest beside it, unlike
		// the real chest; only the front is set, facing the placer.
		return m_49966_().m_61124_(f_51478_, ctx.m_8125_().m_122424_());
	}

	@Override
	public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
		return SHAPE;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new ChestBlockEntity(pos, state);
	}

	@Override
	public BlockState m_6843_(BlockState state, Rotation rotation) {
		return state.m_61124_(f_51478_, rotation.m_55954_(state.m_61143_(f_51478_)));
	}
}
