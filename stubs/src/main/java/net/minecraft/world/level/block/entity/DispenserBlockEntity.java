// Stand-in for net.minecraft.world.level.block.entity.DispenserBlockEntity: a dispenser's 9 slots (it never fires here; no menu).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class DispenserBlockEntity extends SlotsBlockEntity {
	public DispenserBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.DISPENSER, pos, state, 9, "container.dispenser");
	}
}
