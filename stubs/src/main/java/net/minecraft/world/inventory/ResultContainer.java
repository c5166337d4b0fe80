// Stand-in for net.minecraft.world.inventory.ResultContainer: the one-slot output of a crafting grid and the recipe that made it.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class ResultContainer implements Container {
	private ItemStack item = ItemStack.f_41583_;
	@Nullable
	private Recipe<?> recipeUsed;

	@Override
	public int m_6643_() {
		return 1;
	}

	@Override
	public boolean m_7983_() {
		return item.m_41619_();
	}

	@Override
	public ItemStack m_8020_(int slot) {
		return item;
	}

	@Override
	public ItemStack m_7407_(int slot, int count) {
		return m_8016_(slot);
	}

	@Override
	public ItemStack m_8016_(int slot) {
		ItemStack out = item;
		item = ItemStack.f_41583_;
		return out;
	}

	@Override
	public void m_6836_(int slot, ItemStack stack) {
		item = stack;
	}

	@Override
	public void m_6596_() {}

	@Override
	public boolean m_6542_(Player player) {
		return true;
	}

	@Override
	public void m_6211_() {
		item = ItemStack.f_41583_;
	}

	/** setRecipeUsed */
	public void m_6029_(@Nullable Recipe<?> recipe) {
		this.recipeUsed = recipe;
	}

	/** setRecipeUsed for a player: every recipe is known here, so it is always allowed. */
	public boolean m_40135_(Level level, ServerPlayer player, Recipe<?> recipe) {
		m_6029_(recipe);
		return true;
	}
}
