// Stand-in for net.minecraft.world.level.block.entity.SmokerBlockEntity: a smoker (smoking; fuel lasts half as long).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.state.BlockState;

public class SmokerBlockEntity extends AbstractFurnaceBlockEntity {
	public SmokerBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.SMOKER, pos, state, RecipeType.f_44110_, 2);
	}

	@Override
	protected Component m_6820_() {
		return Component.m_237115_("container.smoker");
	}
}
