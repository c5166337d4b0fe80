// Stand-in for net.minecraft.world.level.block.entity.BarrelBlockEntity: a barrel's 27 slots.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.state.BlockState;

public class BarrelBlockEntity extends SlotsBlockEntity {
	public BarrelBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.BARREL, pos, state, 27, "container.barrel");
	}

	@Override
	protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
		return ChestMenu.m_39237_(id, inv, this);
	}
}
