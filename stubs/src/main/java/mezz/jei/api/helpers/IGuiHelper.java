// Stand-in for mezz.jei.api.helpers.IGuiHelper: makes drawables for recipe pages.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
	IDrawable createDrawableItemStack(ItemStack stack);

	IDrawable getRecipeArrow();
}
