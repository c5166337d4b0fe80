/*
 * Connects the mod's code-built recipes to JEI. The RecipeType constants are the shared keys: each
 * category reports one, registerRecipes adds entries under the same key, and
 * registerRecipeCatalysts ties workstation items to them. Prep and carpentry recipes are read from
 * the client level, so nothing is registered while no level exists. Meal and brew entries are
 * generated here, by scanning the item registry and by running the barrel's own classification.
 * Stove recipes are reshaped into Prep records so PrepCategory can draw them.
 */
package com.peldavik.rimcraft.compat.jei;

import com.peldavik.rimcraft.RimCraft;
import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.work.CarpentryRecipes;
import com.peldavik.rimcraft.work.PrepRecipes;
import com.peldavik.rimcraft.work.StoveRecipes;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Shows the mod's crafting in JEI: the Prep Table, Stove, Carpentry Table and Brewing Barrel recipes
 * are built in code, so they are adapted to JEI here.
 */
@JeiPlugin
public class RimJeiPlugin implements IModPlugin
{
    /**
     * Three of these types share the Prep class and differ only in their path, which is what keeps
     * their tabs apart.
     */
    public static final RecipeType<PrepRecipes.Prep> PREP = RecipeType.create("rimcraft", "prep_table", PrepRecipes.Prep.class);
    public static final RecipeType<PrepRecipes.Prep> CARPENTRY =
            RecipeType.create("rimcraft", "carpentry", PrepRecipes.Prep.class);
    public static final RecipeType<MealCategory.Meal> MEALS =
            RecipeType.create("rimcraft", "stove_meals", MealCategory.Meal.class);
    public static final RecipeType<BrewCategory.Brew> BREWS =
            RecipeType.create("rimcraft", "brewing_barrel", BrewCategory.Brew.class);
    public static final RecipeType<PrepRecipes.Prep> STOVE_FOODS =
            RecipeType.create("rimcraft", "stove_foods", PrepRecipes.Prep.class);

    @Override
    public ResourceLocation getPluginUid()
    {
        return new ResourceLocation("rimcraft", "jei_plugin");
    }

    /**
     * Furniture items carry their material (and wool when cushioned) per stack, so tell JEI to treat
     * those as distinct variants of the same item.
     */
    @Override
    public void registerItemSubtypes(ISubtypeRegistration reg)
    {
        // Walks only the items in the mod's RimItems register and gives each FurnitureItem its own
        // subtype interpreter.
        for (var ro : RimItems.ITEMS.getEntries())
        {
            if (ro.get() instanceof FurnitureItem fi)
            {
                // The key is the material string, extended with "|" and the wool value only for
                // cushioned kinds. Stacks yielding equal keys count as the same variant, so
                // material X with wool W becomes "X|W".
                reg.registerSubtypeInterpreter(fi, (stack, ctx) ->
                        FurnitureItem.materialOf(stack)
                                + (fi.kind.cushioned()
                                        ? "|" + FurnitureItem.woolOf(stack).m_41065_()
                                        : ""));
            }
        }
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration reg)
    {
        // One GUI helper is shared by all five categories.
        IGuiHelper gui = reg.getJeiHelpers().getGuiHelper();
        // PREP and STOVE_FOODS both use the stove as their icon but stay separate tabs through
        // their distinct types and titles.
        reg.addRecipeCategories(
                new PrepCategory(gui, PREP, Component.m_237115_("rimcraft.jei.prep_table"), new ItemStack(RimItems.FUEL_STOVE.get())),
                new MealCategory(gui),
                // The Stove's cooking recipes from StoveRecipes, on their own tab apart from the meal page.
                new PrepCategory(gui, STOVE_FOODS, Component.m_237115_("rimcraft.jei.stove_foods"), new ItemStack(RimItems.FUEL_STOVE.get())),
                new PrepCategory(gui, CARPENTRY, Component.m_237115_("block.rimcraft.carpentry_table"), new ItemStack(RimItems.CARPENTRY_TABLE.get())),
                new BrewCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration reg)
    {
        // With no client level, the early return leaves all five types without recipes.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        reg.addRecipes(PREP, PrepRecipes.all(level));
        reg.addRecipes(CARPENTRY, CarpentryRecipes.all(level));
        reg.addRecipes(MEALS, meals());
        reg.addRecipes(BREWS, brews());
        // The Stove's cooking recipes, shown in the prep layout.
        List<PrepRecipes.Prep> foods = new ArrayList<>();
        for (StoveRecipes.Recipe r : StoveRecipes.all())
        {
            // Each stove recipe is rewrapped as a Prep with its result and needs unchanged, under
            // the id "stove/" plus its own id.
            foods.add(new PrepRecipes.Prep(RimCraft.id("stove/" + r.id()), r.result(), r.needs()));
        }
        reg.addRecipes(STOVE_FOODS, foods);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration reg)
    {
        // The one stove item is the catalyst for three types at once.
        reg.addRecipeCatalyst(new ItemStack(RimItems.FUEL_STOVE.get()), PREP, MEALS, STOVE_FOODS);
        reg.addRecipeCatalyst(new ItemStack(RimItems.CARPENTRY_TABLE.get()), CARPENTRY);
        reg.addRecipeCatalyst(new ItemStack(RimItems.BREWING_BARREL.get()), BREWS);
    }

    /** One meal entry per tier, all cycling through the same list of foods. */
    private static List<MealCategory.Meal> meals()
    {
        // The scan covers every registered item, not only this mod's.
        List<ItemStack> foods = new ArrayList<>();
        for (Item it : ForgeRegistries.ITEMS)
        {
            ItemStack s = new ItemStack(it);
            // Meals and drinks are skipped even when edible, so a meal can never appear as an
            // ingredient.
            if (it instanceof MealItem || it instanceof DrinkItem) continue; // only real ingredient foods
            // One specific item is always accepted. Any other item must pass the first check and
            // have food properties whose m_38744_() value is above zero; properties are looked up
            // with a null entity.
            if (it == Items.f_42405_ || (s.m_41614_() && s.getFoodProperties(null) != null && s.getFoodProperties(null).m_38744_() > 0))
            {
                foods.add(s);
            }
        }
        List<MealCategory.Meal> out = new ArrayList<>();
        // All tiers share this one list. MealCategory rotates its own copy, so the shared list
        // stays unchanged.
        for (MealItem.Tier t : MealItem.Tier.values()) out.add(new MealCategory.Meal(t, foods));
        return out;
    }

    /** Brewing Barrel brews: each base (plus the forge/c fruit tag items) with each additive, classified
     *  by the barrel's own logic; combinations that make no drink are skipped. */
    private static List<BrewCategory.Brew> brews()
    {
        // The LinkedHashSet keeps insertion order and drops duplicates. A tag member already
        // listed here, or one in both the forge and c tags, appears only once.
        Set<Item> bases = new LinkedHashSet<>(List.of(Items.f_42410_, Items.f_42780_, Items.f_151079_, Items.f_42575_));
        ITagManager<Item> tags = ForgeRegistries.ITEMS.tags();
        // Without a tag manager, only the four fixed bases and the item added below are used.
        if (tags != null)
        {
            for (String ns : new String[]{ "forge", "c" })
            {
                TagKey<Item> key = ItemTags.create(new ResourceLocation(ns, "fruits"));
                tags.getTag(key).forEach(bases::add);
            }
        }
        // Added last; if a tag already supplied it, it keeps its earlier place.
        bases.add(Items.f_42405_);

        List<BrewCategory.Brew> out = new ArrayList<>();
        // The first entry stands for "no additive", the same value the cocoa brew uses below.
        ItemStack[] additives = { ItemStack.f_41583_, new ItemStack(Items.f_42501_), new ItemStack(RimItems.YEAST.get()) };
        for (Item base : bases)
        {
            // Every base is classified as a stack of 5.
            ItemStack b = new ItemStack(base, 5);
            for (ItemStack add : additives)
            {
                // Each base is tried with all three additives, so five bases give up to 15 brews.
                // Pairs for which drinkOf returns null are dropped.
                int type = BrewingBarrelBlockEntity.drinkType(b, add);
                Item drink = BrewingBarrelBlockEntity.drinkOf(type);
                if (drink == null) continue;
                // Each drink is shown as 4 items and tagged with the fruit taken from the base
                // stack.
                ItemStack made = DrinkItem.withFruit(new ItemStack(drink, 4),
                        BrewingBarrelBlockEntity.fruitOf(b));
                out.add(new BrewCategory.Brew(b, add, made));
            }
        }

        // The cocoa brew, which takes no additive.
        ItemStack cocoa = new ItemStack(Items.f_42533_, 5);
        // Cocoa is classified with no additive and, unlike the loop's drinks, gets no fruit
        // attached.
        Item hot = BrewingBarrelBlockEntity.drinkOf(BrewingBarrelBlockEntity.drinkType(cocoa, ItemStack.f_41583_));
        if (hot != null)
        {
            // Appended after all base brews, so it is always the last entry when present.
            out.add(new BrewCategory.Brew(cocoa, ItemStack.f_41583_, new ItemStack(hot, 4)));
        }
        return out;
    }
}
