// Stand-in for mezz.jei.api.ingredients.subtypes.IIngredientSubtypeInterpreter: tells apart variants of one ingredient by a string.
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
	String apply(T ingredient, UidContext context);
}
