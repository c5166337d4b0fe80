// Stand-in for net.minecraft.world.level.block.entity.BrewingStandBlockEntity: a brewing stand's 5 slots and its fuel (no brewing here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only the slots and fuel, with no brewing tick; unlike the game, BrewTime is never saved.
 */
public class BrewingStandBlockEntity extends SlotsBlockEntity {
	/** fuel */
	int f_58979_;

	public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.BREWING_STAND, pos, state, 5, "container.brewing");
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		f_58979_ = tag.m_128451_("Fuel");
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		tag.m_128405_("Fuel", f_58979_);
	}
}
