// Stand-in for net.minecraft.world.level.block.entity.BrewingStandBlockEntity: a brewing stand's 5 slots and its fuel (no brewing here).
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

public class BrewingStandBlockEntity extends RandomizableContainerBlockEntity {
	private NonNullList<ItemStack> items = NonNullList.m_122780_(5, ItemStack.f_41583_);
	/** fuel */
	int f_58979_;

	public BrewingStandBlockEntity(BlockPos pos, BlockState state) {
		super(BlockEntityType.BREWING_STAND, pos, state);
	}

	@Override
	public int m_6643_() {
		return 5;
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
		items = NonNullList.m_122780_(5, ItemStack.f_41583_);
		ContainerHelper.m_18980_(tag, items);
		f_58979_ = tag.m_128451_("Fuel");
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		ContainerHelper.m_18973_(tag, items);
		tag.m_128405_("Fuel", f_58979_);
	}

	@Override
	protected Component m_6820_() {
		return Component.m_237115_("container.brewing");
	}

	@Override
	protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
		return null;
	}
}
