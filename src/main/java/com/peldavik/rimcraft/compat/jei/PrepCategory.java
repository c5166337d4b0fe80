/*
 * Renders any recipe type whose entries are PrepRecipes.Prep, so one class backs several tabs. The
 * plugin builds instances for the prep, stove-food and carpentry types, supplying the type, title
 * and icon that the getters return. setRecipe turns each Need into one input slot listing every
 * matching item at the needed count. It puts the result at the right, with the arrow drawn in
 * between.
 */
package com.peldavik.rimcraft.compat.jei;

import com.peldavik.rimcraft.work.PrepRecipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Prep Table / Stove / Carpentry Table: inputs on the left, a fixed arrow, the output on the right.
 * Each input slot shows all items that fit that need, at the needed count.
 */
public class PrepCategory implements IRecipeCategory<PrepRecipes.Prep>
{
    private static final int W = 150;
    /**
     * Shorter than the meal and brew pages because nothing is drawn below the slot row.
     */
    private static final int H = 26;

    /**
     * Kept per instance so several categories of this class can answer to different recipe types.
     */
    private final RecipeType<PrepRecipes.Prep> type;
    private final Component title;
    private final IDrawable icon;
    private final IDrawable arrow;

    public PrepCategory(IGuiHelper gui, RecipeType<PrepRecipes.Prep> type, Component title, ItemStack icon)
    {
        this.type = type;
        this.title = title;
        this.icon = gui.createDrawableItemStack(icon);
        this.arrow = gui.getRecipeArrow();
    }

    @Override
    public RecipeType<PrepRecipes.Prep> getRecipeType()
    {
        return this.type;
    }

    @Override
    public Component getTitle()
    {
        return this.title;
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

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, PrepRecipes.Prep p, IFocusGroup focuses)
    {
        // Need i goes at x = 1 + 18·i. For example, three needs sit at 1, 19 and 37, all at y 5.
        for (int i = 0; i < p.needs().size(); i++)
        {
            PrepRecipes.Need n = p.needs().get(i);
            List<ItemStack> shown = new ArrayList<>();
            // Every item the ingredient accepts is listed at n.count(). A need with count 3 shows
            // each matching item as a stack of 3, and JEI cycles through them in the slot.
            for (ItemStack s : n.what().m_43908_()) shown.add(s.m_255036_(n.count()));
            b.addSlot(RecipeIngredientRole.INPUT, 1 + i * 18, 5).addItemStacks(shown).setStandardSlotBackground();
        }
        // The output sits at x 129, right of the arrow drawn at x 100.
        b.addSlot(RecipeIngredientRole.OUTPUT, 129, 5).addItemStack(p.result()).setOutputSlotBackground();
    }

    @Override
    public void draw(PrepRecipes.Prep p, IRecipeSlotsView view, GuiGraphics g, double mx, double my)
    {
        this.arrow.draw(g, 100, 5);
    }

    @Override
    public ResourceLocation getRegistryName(PrepRecipes.Prep p)
    {
        // Gives JEI each recipe's own id. Stove recipes arrive with ids prefixed "stove/" by the
        // plugin.
        return p.id();
    }
}
