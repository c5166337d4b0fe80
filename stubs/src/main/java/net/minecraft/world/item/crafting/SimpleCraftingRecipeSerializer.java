// Stand-in for net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer: the serializer of a coded recipe.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
	private final Factory<T> constructor;

	public SimpleCraftingRecipeSerializer(Factory<T> constructor) {
		this.constructor = constructor;
	}

	@Override
	public T m_6729_(ResourceLocation id, JsonObject json) {
		return constructor.m_246347_(id, CraftingBookCategory.fromJson(json));
	}

	/** SimpleCraftingRecipeSerializer.Factory */
	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe> {
		/** create */
		T m_246347_(ResourceLocation id, CraftingBookCategory category);
	}
}
