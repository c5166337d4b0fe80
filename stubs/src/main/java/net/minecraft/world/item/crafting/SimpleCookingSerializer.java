// Stand-in for net.minecraft.world.item.crafting.SimpleCookingSerializer: reads a cooking recipe (ingredient, result, experience, cooking time).
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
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

	@Override
	public T m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
		String group = buf.m_130277_();
		CookingBookCategory category = buf.m_130066_(CookingBookCategory.class);
		Ingredient ingredient = Ingredient.m_43940_(buf);
		ItemStack result = ShapedRecipe.readStack(buf);
		return factory.m_44352_(id, group, category, ingredient, result, buf.readFloat(), buf.m_130242_());
	}

	@Override
	public void m_6178_(FriendlyByteBuf buf, T recipe) {
		buf.m_130070_(recipe.f_43730_);
		buf.m_130068_(recipe.m_245534_());
		recipe.f_43731_.m_43923_(buf);
		ShapedRecipe.writeStack(buf, recipe.f_43732_);
		buf.writeFloat(recipe.f_43733_);
		buf.m_130130_(recipe.f_43734_);
	}

	/** SimpleCookingSerializer.CookieBaker: makes the recipe. */
	@FunctionalInterface
	public interface CookieBaker<T extends AbstractCookingRecipe> {
		/** create */
		T m_44352_(ResourceLocation id, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result,
				float experience, int cookingTime);
	}
}
