// Stand-in for net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: a container block entity over an item list, with a (kept, unused) loot table name.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
	@Nullable
	private String lootTable;

	protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	/** getItems */
	protected abstract NonNullList<ItemStack> m_7086_();

	/** setItems */
	protected abstract void m_6520_(NonNullList<ItemStack> items);

	/** tryLoadLootTable: keeps a saved loot table name; true when there was one. */
	protected boolean m_59631_(CompoundTag tag) {
		// Only the name is kept, with no LootTableSeed, and the table is never rolled, so the slot
		// methods use the stored items as they are, unlike the game, which fills them from the
		// table first.
		lootTable = tag.m_128441_("LootTable") ? tag.m_128461_("LootTable") : null;
		return lootTable != null;
	}

	/** trySaveLootTable */
	protected boolean m_59634_(CompoundTag tag) {
		if (lootTable == null) return false;
		tag.m_128359_("LootTable", lootTable);
		return true;
	}

	@Override
	public boolean m_7983_() {
		for (ItemStack s : m_7086_()) if (!s.m_41619_()) return false;
		return true;
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return m_7086_().get(slot);
	}

	@Override
	public ItemStack m_7407_(int slot, int count) {
		ItemStack out = ContainerHelper.m_18969_(m_7086_(), slot, count);
		if (!out.m_41619_()) m_6596_();
		return out;
	}

	@Override
	public ItemStack m_8016_(int slot) {
		return ContainerHelper.m_18966_(m_7086_(), slot);
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		m_7086_().set(slot, stack);
		if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
		m_6596_();
	}

	@Override
	public boolean m_6542_(Player player) {
		return Container.m_272074_(this, player);
	}

	@Override
	public void m_6211_() {
		m_7086_().clear();
	}
}
