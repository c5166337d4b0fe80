// Stand-in for mezz.jei.api.recipe.RecipeIngredientRole: what a slot of a recipe layout is for.
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
	INPUT, OUTPUT, CATALYST, RENDER_ONLY
}
