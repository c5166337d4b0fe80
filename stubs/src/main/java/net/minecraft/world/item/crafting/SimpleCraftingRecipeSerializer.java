// Stand-in for net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer: the serializer of a coded recipe (only its category is written).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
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

	@Override
	public T m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
		return constructor.m_246347_(id, buf.m_130066_(CraftingBookCategory.class));
	}

	@Override
	public void m_6178_(FriendlyByteBuf buf, T recipe) {
		buf.m_130068_(recipe.m_245232_());
	}

	/** SimpleCraftingRecipeSerializer.Factory */
	@FunctionalInterface
	public interface Factory<T extends CraftingRecipe> {
		/** create */
		T m_246347_(ResourceLocation id, CraftingBookCategory category);
	}
}
