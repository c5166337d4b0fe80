// Stand-in for net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a block entity that is a container with a menu and a name.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.InvWrapper;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
	@Nullable
	private Component name;

	protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void m_142466_(CompoundTag tag) {
		super.m_142466_(tag);
		if (tag.m_128441_("CustomName")) name = Component.Serializer.m_130701_(tag.m_128461_("CustomName"));
	}

	@Override
	protected void m_183515_(CompoundTag tag) {
		super.m_183515_(tag);
		if (name != null) tag.m_128359_("CustomName", Component.Serializer.m_130703_(name));
	}

	/** getName */
	public Component m_7755_() {
		return name != null ? name : m_6820_();
	}

	/** getDisplayName */
	@Override
	public Component m_5446_() {
		return m_7755_();
	}

	/** Forge gives every vanilla container an item handler over its slots. */
	@Override
	public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
		// Makes a new handler on each call and also gives one after removal; the game's keeps a
		// single handler and invalidates it on removal.
		return cap == ForgeCapabilities.ITEM_HANDLER ? LazyOptional.of(() -> new InvWrapper(this)).cast() : super.getCapability(cap, side);
	}

	/** getDefaultName */
	protected abstract Component m_6820_();

	/** createMenu */
	@Override
	@Nullable
	public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
		// No lock is checked here; the game builds the menu only when the player can unlock the
		// container.
		return m_6555_(id, inv);
	}

	/** createMenu (for the container's own menu) */
	protected abstract AbstractContainerMenu m_6555_(int id, Inventory inv);
}
