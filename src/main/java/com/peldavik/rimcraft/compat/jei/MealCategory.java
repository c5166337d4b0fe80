package com.peldavik.rimcraft.compat.jei;

import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/** Stove meals, one page per {@link MealItem.Tier}: as many ingredient slots as the tier has bars, each
 *  cycling through the foods that can fill a bar, a fuel slot below, and the tier's meal as output. */
public class MealCategory implements IRecipeCategory<MealCategory.Meal>
{
    /** One meal tier plus the food items that can each fill one of its meal bars. */
    public record Meal(MealItem.Tier tier, List<ItemStack> foods)
    {
    }

    private static final int W = 150;
    private static final int H = 40;

    private final IDrawable icon;
    private final IDrawable arrow;

    public MealCategory(IGuiHelper gui)
    {
        this.icon = gui.createDrawableItemStack(new ItemStack(RimItems.SIMPLE_MEAL.get()));
        this.arrow = gui.getRecipeArrow();
    }

    @Override
    public RecipeType<Meal> getRecipeType()
    {
        return RimJeiPlugin.MEALS;
    }

    @Override
    public Component getTitle()
    {
        return Component.m_237115_("rimcraft.jei.stove_meals");
    }

    @Override
    public IDrawable getIcon()
    {
        return this.icon;
    }

    @Override
    public int getWidth()
    {
        return W;
    }

    @Override
    public int getHeight()
    {
        return H;
    }

    /** Number of meal bars a tier needs. */
    private static int bars(MealItem.Tier t)
    {
        // There is no default branch, so a new Tier constant will not compile until it gets a bar
        // count here.
        return switch (t)
        {
            case SIMPLE -> 1;
            case FINE -> 2;
            case LAVISH -> 4;
        };
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, Meal m, IFocusGroup focuses)
    {
        int n = bars(m.tier());
        for (int i = 0; i < n; i++)
        {
            // Cycle each bar through the foods with a different starting slice, so JEI's rotation shows
            // distinct foods across the bars (not the same sequence in lockstep).
            List<ItemStack> shown = new ArrayList<>(m.foods());
            // Worked example: with 20 foods the step is 20 / 4 = 5, so bars start at foods 0, 5,
            // 10 and 15. With fewer than 4 foods the division gives 0, and max raises it to 1. An
            // empty list is not rotated, and the slot stays empty.
            if (!shown.isEmpty()) Collections.rotate(shown, -i * Math.max(1, shown.size() / 4));
            // Bars go 18 pixels apart from x 1, so a LAVISH page fills x 1 to 73.
            b.addSlot(RecipeIngredientRole.INPUT, 1 + i * 18, 3).addItemStacks(shown).setStandardSlotBackground();
        }
        // The fuel slot sits in a second row at y 22, under the first bar, and cycles through
        // every item in the tag.
        b.addSlot(RecipeIngredientRole.INPUT, 1, 22)
                .addIngredients(Ingredient.m_204132_(ItemTags.f_13160_)).setStandardSlotBackground();
        // The output is a single item of the tier's meal.
        b.addSlot(RecipeIngredientRole.OUTPUT, 129, 3).addItemStack(new ItemStack(m.tier().item())).setOutputSlotBackground();
    }

    @Override
    public void draw(Meal m, IRecipeSlotsView view, GuiGraphics g, double mx, double my)
    {
        this.arrow.draw(g, 100, 3);
        // The key is built from the lower-cased enum name, so renaming a tier needs a matching
        // lang key.
        Component bars = Component.m_237115_("rimcraft.jei.meal_bars." + m.tier().name().toLowerCase());
        // At x 22 the label starts just right of the fuel slot, which ends at x 19.
        g.m_280614_(Minecraft.m_91087_().f_91062_, bars, 22, 27, 0xFF606060, false);
    }
}
