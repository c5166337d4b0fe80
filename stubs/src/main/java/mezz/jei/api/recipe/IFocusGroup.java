// Stand-in for mezz.jei.api.recipe.IFocusGroup: the ingredients the player is looking up (none used by the mod's categories).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
