package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.registry.RimRecipes;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

/**
 * Shapeless cushion dyeing: one cushioned {@link FurnitureItem} + one {@link DyeItem} gives the
 * same piece in the dye's colour. A dye matching the piece's current colour does not match.
 */
public class CushionDyeRecipe extends CustomRecipe {

    public CushionDyeRecipe(ResourceLocation id, CraftingBookCategory cat) {
        super(id, cat);
    }

    private record Found(ItemStack piece, DyeColor color) {}

    /** @return the cushioned piece and the single dye, or null if this grid isn't exactly one
     *  of each (anything else — second dye, non-cushioned item, other items — fails the match). */
    private static Found find(CraftingContainer grid) {
        ItemStack piece = ItemStack.f_41583_;
        DyeColor color = null;
        for (int i = 0; i < grid.m_6643_(); i++) {
            ItemStack s = grid.m_8020_(i);
            if (s.m_41619_()) {
                continue;
            }
            // Only the first cushioned piece is kept; a second one, or a furniture piece without
            // cushions, falls through and ends the match.
            if (s.m_41720_() instanceof FurnitureItem fi && fi.kind.cushioned() && piece.m_41619_()) {
                piece = s;
            } else if (s.m_41720_() instanceof DyeItem d && color == null) {
                color = d.m_41089_();
            } else {
                return null; // a second cushioned stack, a second dye, or an alien item
            }
        }
        // One of each is required; a grid with only a piece or only a dye gives null.
        return !piece.m_41619_() && color != null ? new Found(piece, color) : null;
    }

    public boolean matches(CraftingContainer grid, Level level) {
        Found f = find(grid);
        // Dyeing a piece its current colour is rejected, so the recipe never turns out an
        // identical piece.
        return f != null && FurnitureItem.woolOf(f.piece()) != f.color();
    }

    public ItemStack assemble(CraftingContainer grid, RegistryAccess reg) {
        Found f = find(grid);
        return f == null ? ItemStack.f_41583_ : FurnitureItem.dyed(f.piece(), f.color());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Needs at least two slots, one for the piece and one for the dye.
        return width * height >= 2;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RimRecipes.CUSHION_DYE.get();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // The container must be a crafting container; the cast throws for any other kind.
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
