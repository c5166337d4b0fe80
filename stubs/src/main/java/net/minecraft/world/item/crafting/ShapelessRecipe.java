// Stand-in for net.minecraft.world.item.crafting.ShapelessRecipe: a set of ingredients in any arrangement.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe extends ListedCraftingRecipe {
	private final NonNullList<Ingredient> ingredients;

	public ShapelessRecipe(ResourceLocation id, String group, CraftingBookCategory category, ItemStack result,
			NonNullList<Ingredient> ingredients) {
		super(id, group, category, result);
		this.ingredients = ingredients;
	}

	@Override
	public RecipeSerializer<?> m_7707_() {
		return RecipeSerializer.f_44077_;
	}

	@Override
	public NonNullList<Ingredient> m_7527_() {
		return ingredients;
	}

	/** matches: the grid's stacks pair off one-to-one with the ingredients. */
	@Override
	public boolean m_5818_(Container grid, Level level) {
		List<ItemStack> stacks = new ArrayList<>();
		for (int i = 0; i < grid.m_6643_(); i++) if (!grid.m_8020_(i).m_41619_()) stacks.add(grid.m_8020_(i));
		return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
	}

	private boolean assign(List<ItemStack> stacks, int at, boolean[] used) {
		if (at == stacks.size()) return true;
		for (int i = 0; i < ingredients.size(); i++) {
			if (used[i] || !ingredients.get(i).test(stacks.get(at))) continue;
			used[i] = true;
			if (assign(stacks, at + 1, used)) return true;
			used[i] = false;
		}
		return false;
	}

	@Override
	public boolean m_8004_(int width, int height) {
		return width * height >= ingredients.size();
	}

	/** ShapelessRecipe.Serializer: "ingredients" and "result". */
	public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
		/**
		 * Only the JSON form is read here; the game's serializer also reads and writes recipes
		 * over the network, and this stub has no such methods.
		 */
		@Override
		public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
			NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
			for (JsonElement e : json.getAsJsonArray("ingredients")) {
				Ingredient i = Ingredient.m_43917_(e);
				if (!i.m_43947_()) ingredients.add(i);
			}
			if (ingredients.isEmpty()) throw new JsonParseException("No ingredients for shapeless recipe");
			if (ingredients.size() > 9) throw new JsonParseException("Too many ingredients for shapeless recipe");
			String group = json.has("group") ? json.get("group").getAsString() : "";
			return new ShapelessRecipe(id, group, CraftingBookCategory.fromJson(json), ShapedRecipe.m_151274_(json.getAsJsonObject("result")), ingredients);
		}
	}
}
