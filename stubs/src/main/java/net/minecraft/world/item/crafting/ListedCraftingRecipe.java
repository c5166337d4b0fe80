// Stand-in helper (host-only): what shaped and shapeless recipes share: an id and a listed result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

abstract class ListedCraftingRecipe implements CraftingRecipe {
	final ResourceLocation id;
	final ItemStack result;

	/**
	 * Group and category are dropped; vanilla shaped and shapeless recipes keep them.
	 */
	ListedCraftingRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result) {
		this.id = id;
		this.result = result;
	}

	@Override
	public ResourceLocation m_6423_() {
		return id;
	}

	@Override
	public ItemStack m_8043_(RegistryAccess access) {
		return result;
	}

	@Override
	public ItemStack m_5874_(Container grid, RegistryAccess access) {
		return result.m_41777_();
	}
}
