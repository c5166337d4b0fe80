package com.peldavik.rimcraft.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

/**
 * What a piece of furniture is made of and what the player dressed it in.
 */
public interface FurnitureLook {
    /** The material this piece is made of. */
    ResourceLocation material();

    /** The wool colour. */
    DyeColor wool();

    /** Everything that decides how this piece looks, off the item it became. */
    void setFrom(ItemStack stack);
}
