// Stand-in for net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity: a blast furnace (blasting; fuel lasts half as long).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class BlastFurnaceBlockEntity extends AbstractFurnaceBlockEntity {
	public BlastFurnaceBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.BLAST_FURNACE, pos, state, RecipeType.f_44109_, 2);
	}

	@Override
	protected Component m_6820_() {
		return Component.m_237115_("container.blast_furnace");
	}
}
