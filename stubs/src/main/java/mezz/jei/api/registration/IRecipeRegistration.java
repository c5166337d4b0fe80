// Stand-in for mezz.jei.api.registration.IRecipeRegistration: adds the recipes shown in a category.
package mezz.jei.api.registration;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;

public interface IRecipeRegistration {
	<T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
