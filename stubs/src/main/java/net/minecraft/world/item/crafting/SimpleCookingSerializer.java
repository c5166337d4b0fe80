// Stand-in for net.minecraft.world.item.crafting.SimpleCookingSerializer: reads a cooking recipe (ingredient, result, experience, cooking time).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SimpleCookingSerializer<T extends AbstractCookingRecipe> implements RecipeSerializer<T> {
	private final int defaultCookingTime;
	private final CookieBaker<T> factory;

	public SimpleCookingSerializer(CookieBaker<T> factory, int defaultCookingTime) {
		this.defaultCookingTime = defaultCookingTime;
		this.factory = factory;
	}

	@Override
	public T m_6729_(ResourceLocation id, JsonObject json) {
		String group = json.has("group") ? json.get("group").getAsString() : "";
		CookingBookCategory category = CookingBookCategory.MISC;
		if (json.has("category")) for (CookingBookCategory c : CookingBookCategory.values())
			if (c.m_7912_().equals(json.get("category").getAsString())) category = c;
		Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
		JsonElement r = json.get("result");
		ItemStack result;
		// With no "result" key, r is null and this line throws a NullPointerException, where the
		// game's serializer checks for the key first and throws a JSON syntax error.
		if (r.isJsonObject()) result = ShapedRecipe.m_151274_(r.getAsJsonObject());
		else {
			JsonObject item = new JsonObject();
			item.addProperty("item", r.getAsString());
			result = ShapedRecipe.m_151274_(item);
		}
		float xp = json.has("experience") ? json.get("experience").getAsFloat() : 0.0F;
		int time = json.has("cookingtime") ? json.get("cookingtime").getAsInt() : defaultCookingTime;
		return factory.m_44352_(id, group, category, ingredient, result, xp, time);
	}

	/** SimpleCookingSerializer.CookieBaker: makes the recipe. */
	@FunctionalInterface
	public interface CookieBaker<T extends AbstractCookingRecipe> {
		/** create */
		T m_44352_(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result,
				float experience, int cookingTime);
	}
}
