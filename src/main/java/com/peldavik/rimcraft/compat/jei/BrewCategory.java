/*
 * Lays out one Brewing Barrel recipe page in JEI. Each Brew record from RimJeiPlugin.brews() is
 * placed by setRecipe as a row of input slots 18 pixels apart, followed by an output slot. draw
 * then adds the arrow between them and a brew-time line below. The category answers to
 * RimJeiPlugin.BREWS, the same key those entries are registered under.
 */
package com.peldavik.rimcraft.compat.jei;

import com.peldavik.rimcraft.registry.RimItems;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** A Brewing Barrel brew: the base, the optional additive, two fixed inputs, the brew time and the
 *  finished drink that comes out of it. */
public class BrewCategory implements IRecipeCategory<BrewCategory.Brew>
{
    /** base, optional additive (may be empty), the resulting drink. */
    public record Brew(ItemStack base, ItemStack additive, ItemStack drink)
    {
    }

    /**
     * Page size in pixels. The output slot starts at x 129, so a standard 18-pixel slot ends at
     * 147 and still fits within 150.
     */
    private static final int W = 150;
    private static final int H = 40;

    private final IDrawable icon;
    private final IDrawable arrow;

    public BrewCategory(IGuiHelper gui)
    {
        // The barrel item is turned into a drawable once, here, and reused for every page.
        this.icon = gui.createDrawableItemStack(new ItemStack(RimItems.BREWING_BARREL.get()));
        this.arrow = gui.getRecipeArrow();
    }

    @Override
    public RecipeType<Brew> getRecipeType()
    {
        return RimJeiPlugin.BREWS;
    }

    @Override
    public Component getTitle()
    {
        return Component.m_237115_("block.rimcraft.brewing_barrel");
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
    public void setRecipe(IRecipeLayoutBuilder b, Brew r, IFocusGroup focuses)
    {
        // Inputs run left to right at x 1, 19, 37 and 55, all at y 3.
        b.addSlot(RecipeIngredientRole.INPUT, 1, 3).addItemStack(r.base()).setStandardSlotBackground();

        // The additive slot is always drawn, but only filled when the brew has an additive.
        var addSlot = b.addSlot(RecipeIngredientRole.INPUT, 19, 3).setStandardSlotBackground();
        if (!r.additive().m_41619_()) addSlot.addItemStack(r.additive());

        // These two inputs are fixed and identical in every brew, the second at a count of 4.
        // Nothing from the Brew record feeds them.
        b.addSlot(RecipeIngredientRole.INPUT, 37, 3).addItemStack(new ItemStack(Items.f_42447_)).setStandardSlotBackground();
        b.addSlot(RecipeIngredientRole.INPUT, 55, 3).addItemStack(new ItemStack(Items.f_42590_, 4)).setStandardSlotBackground();
        b.addSlot(RecipeIngredientRole.OUTPUT, 129, 3).addItemStack(r.drink()).setOutputSlotBackground();
    }

    @Override
    public void draw(Brew r, IRecipeSlotsView view, GuiGraphics g, double mx, double my)
    {
        this.arrow.draw(g, 100, 3);
        // The time argument is the constant 3 for every brew, not a value read from the recipe.
        Component time = Component.m_237110_("rimcraft.jei.brew_time", 3);
        // Drawn at y 27, below the slot row and inside the 40-pixel height.
        g.m_280614_(Minecraft.m_91087_().f_91062_, time, 1, 27, 0xFF606060, false);
    }
}
