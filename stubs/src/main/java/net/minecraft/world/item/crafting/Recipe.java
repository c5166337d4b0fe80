// Stand-in for net.minecraft.world.item.crafting.Recipe: a recipe matched against a container.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<C extends Container> {
	/** matches */
	boolean m_5818_(C container, Level level);

	/** assemble */
	ItemStack m_5874_(C container, RegistryAccess access);

	/** canCraftInDimensions */
	boolean m_8004_(int width, int height);

	/** getResultItem */
	ItemStack m_8043_(RegistryAccess access);

	/** getRemainingItems: what each slot leaves behind. */
	default NonNullList<ItemStack> m_7457_(C container) {
		NonNullList<ItemStack> out = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
		for (int i = 0; i < out.size(); i++) {
			ItemStack s = container.m_8020_(i);
			if (s.hasCraftingRemainingItem()) out.set(i, s.getCraftingRemainingItem());
		}
		return out;
	}

	/** getIngredients */
	default NonNullList<Ingredient> m_7527_() {
		return NonNullList.m_122779_();
	}

	/** isSpecial: a coded recipe (dyeing and the like) rather than a listed one. */
	default boolean m_5598_() {
		return false;
	}

	/** getId */
	ResourceLocation m_6423_();

	/** getSerializer */
	RecipeSerializer<?> m_7707_();

	/** getType */
	RecipeType<?> m_6671_();
}
