// Stand-in for mezz.jei.api.ingredients.subtypes.UidContext: what a subtype id is asked for.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
	Ingredient, Recipe
}
