// Stand-in for net.minecraft.world.item.crafting.CraftingRecipe: a crafting-grid recipe (matched against any container; grids are CraftingContainers).
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

public interface CraftingRecipe extends Recipe<Container> {
	@Override
	default RecipeType<?> m_6671_() {
		return RecipeType.f_44107_;
	}
}
