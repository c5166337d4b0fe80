// Stand-in for net.minecraft.world.item.crafting.RecipeSerializer: reads a recipe from JSON; the vanilla ones register as minecraft:<type>.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only fromJson is declared here; the game's serializer also reads and writes recipes over the
 * network, and registers more serializers than these six.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
	/** SHAPED_RECIPE */
	RecipeSerializer<ShapedRecipe> f_44076_ = m_44098_("crafting_shaped", new ShapedRecipe.Serializer());
	/** SHAPELESS_RECIPE */
	RecipeSerializer<ShapelessRecipe> f_44077_ = m_44098_("crafting_shapeless", new ShapelessRecipe.Serializer());
	/** SMELTING_RECIPE */
	RecipeSerializer<SmeltingRecipe> f_44091_ = m_44098_("smelting", new SimpleCookingSerializer<>(SmeltingRecipe::new, 200));
	/** BLASTING_RECIPE */
	RecipeSerializer<BlastingRecipe> f_44092_ = m_44098_("blasting", new SimpleCookingSerializer<>(BlastingRecipe::new, 100));
	/** SMOKING_RECIPE */
	RecipeSerializer<SmokingRecipe> f_44093_ = m_44098_("smoking", new SimpleCookingSerializer<>(SmokingRecipe::new, 100));
	/** CAMPFIRE_COOKING_RECIPE */
	RecipeSerializer<CampfireCookingRecipe> f_44094_ = m_44098_("campfire_cooking", new SimpleCookingSerializer<>(CampfireCookingRecipe::new, 100));

	/** fromJson */
	T m_6729_(ResourceLocation id, JsonObject json);

	/** register */
	static <S extends RecipeSerializer<T>, T extends Recipe<?>> S m_44098_(String name, S serializer) {
		return Registry.m_122965_(BuiltInRegistries.f_256769_, new ResourceLocation("minecraft", name), serializer);
	}
}
