// Stand-in helper (host-only): a container block entity with a fixed number of slots, saved under "Items" unless it keeps a loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

abstract class SlotsBlockEntity extends RandomizableContainerBlockEntity {
	private final int size;
	private final String title;
	private NonNullList<ItemStack> items;

	SlotsBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size, String title) {
		super(type, pos, state);
		this.size = size;
		this.title = title;
		items = NonNullList.m_122780_(size, ItemStack.f_41583_);
	}

	@Override
	public int m_6643_() {
		return size;
	}

	@Override
	protected NonNullList<ItemStack> m_7086_() {
		return items;
	}

	@Override
	protected void m_6520_(NonNullList<ItemStack> items) {
		this.items = items;
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		items = NonNullList.m_122780_(size, ItemStack.f_41583_);
		if (!m_59631_(tag)) ContainerHelper.m_18980_(tag, items);
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		if (!m_59634_(tag)) ContainerHelper.m_18973_(tag, items);
	}

	@Override
	protected Component m_6820_() {
		return Component.m_237115_(title);
	}

	@Override
	protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
		// The brewing stand and hopper inherit this null menu, while the game opens
		// BrewingStandMenu and HopperMenu for them.
		return null;
	}
}
