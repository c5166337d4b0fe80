// Stand-in for net.minecraft.world.item.crafting.RecipeType: the kinds of recipe (crafting, smelting, ...).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
	/** CRAFTING */
	RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
	/** SMELTING */
	RecipeType<SmeltingRecipe> f_44108_ = m_44119_("smelting");
	/** BLASTING */
	RecipeType<BlastingRecipe> f_44109_ = m_44119_("blasting");
	/** SMOKING */
	RecipeType<SmokingRecipe> f_44110_ = m_44119_("smoking");
	/** CAMPFIRE_COOKING */
	RecipeType<CampfireCookingRecipe> f_44111_ = m_44119_("campfire_cooking");

	/** register: a type known by its name. */
	static <T extends Recipe<?>> RecipeType<T> m_44119_(String name) {
		return new RecipeType<>() {
			@Override
			public String toString() {
				return name;
			}
		};
	}
}
