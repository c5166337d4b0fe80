// Stand-in for net.minecraft.world.level.block.BarrelBlock: a barrel holding a barrel block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares no FACING or OPEN state property, unlike vanilla's barrel.
 */
public class BarrelBlock extends ContainerBlock {
	public BarrelBlock(BlockBehaviour.Properties properties) {
		super(properties, true);
	}

	@Override
	public RenderShape m_7514_(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new BarrelBlockEntity(pos, state);
	}
}
