/*
 * Registers the serializer for the cushion dye crafting recipe, so recipe JSON whose type is
 * rimcraft:cushion_dye can be loaded.
 */
package com.peldavik.rimcraft.registry;

import com.peldavik.rimcraft.item.CushionDyeRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Custom recipe serializers. */
public final class RimRecipes {

    private RimRecipes() {}

    /**
     * SimpleCraftingRecipeSerializer builds each recipe from its constructor reference alone, so
     * the JSON holds no ingredients and the matching logic lives in CushionDyeRecipe; this
     * register must also be added to the mod event bus.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "rimcraft");

    /** Serializer for the cushion dye crafting recipe. */
    public static final RegistryObject<RecipeSerializer<CushionDyeRecipe>> CUSHION_DYE =
            SERIALIZERS.register("cushion_dye",
                    () -> new SimpleCraftingRecipeSerializer<>(CushionDyeRecipe::new));
}
