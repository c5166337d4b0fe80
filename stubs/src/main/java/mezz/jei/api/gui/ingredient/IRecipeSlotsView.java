// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotsView: the filled slots of a shown recipe (the mod only passes it along).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
