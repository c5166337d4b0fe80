// Stand-in for net.minecraft.world.level.block.entity.BedBlockEntity: the block entity of a bed (it holds nothing here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BedBlockEntity extends BlockEntity {
	public BedBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.BED, pos, state);
	}
}
