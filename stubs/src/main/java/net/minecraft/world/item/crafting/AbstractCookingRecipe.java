// Stand-in for net.minecraft.world.item.crafting.AbstractCookingRecipe: one ingredient cooked into a result over a time.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<Container> {
	protected final RecipeType<?> f_43728_;
	protected final ResourceLocation f_43729_;
	protected final Ingredient f_43731_;
	protected final ItemStack f_43732_;
	protected final int f_43734_;

	/**
	 * Group, category and experience are dropped here, unlike Minecraft, which keeps them for
	 * getGroup, category and getExperience.
	 */
	public AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, String group, CookingBookCategory category,
			Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
		this.f_43728_ = type;
		this.f_43729_ = id;
		this.f_43731_ = ingredient;
		this.f_43732_ = result;
		this.f_43734_ = cookingTime;
	}

	@Override
	public boolean m_5818_(Container container, Level level) {
		return f_43731_.test(container.m_8020_(0));
	}

	@Override
	public ItemStack m_5874_(Container container, RegistryAccess access) {
		return f_43732_.m_41777_();
	}

	@Override
	public boolean m_8004_(int width, int height) {
		return true;
	}

	@Override
	public NonNullList<Ingredient> m_7527_() {
		NonNullList<Ingredient> out = NonNullList.m_122779_();
		out.add(f_43731_);
		return out;
	}

	@Override
	public ItemStack m_8043_(RegistryAccess access) {
		return f_43732_;
	}

	/** getCookingTime */
	public int m_43753_() {
		return f_43734_;
	}

	@Override
	public ResourceLocation m_6423_() {
		return f_43729_;
	}

	@Override
	public RecipeType<?> m_6671_() {
		return f_43728_;
	}
}
