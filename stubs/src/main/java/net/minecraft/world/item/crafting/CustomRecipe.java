// Stand-in for net.minecraft.world.item.crafting.CustomRecipe: a coded crafting recipe with no listed result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
	private final ResourceLocation id;

	/**
	 * The category is dropped here; vanilla keeps it for category().
	 */
	public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
		this.id = id;
	}

	@Override
	public ResourceLocation m_6423_() {
		return id;
	}

	@Override
	public boolean m_5598_() {
		return true;
	}

	@Override
	public ItemStack m_8043_(RegistryAccess access) {
		return ItemStack.f_41583_;
	}
}
