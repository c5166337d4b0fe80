package com.peldavik.rimcraft.perception;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Classifies food into preference tiers, from a data-driven table of item ids
 * with a fallback for unlisted foods based on the item's name and food
 * properties.
 */
public final class FoodPrefs {
    private FoodPrefs() {}

    /** Food preference tiers. */
    public enum Tier {
        /** Never eaten. */
        NEVER(null, 0, 0),
        /** Eaten only when desperate. */
        DESPERATE_ONLY("rimcraft:ate_disgusting", 0, -150),
        /** Raw meat: gives the "ate raw food" thought. */
        RAW_BAD("rimcraft:ate_raw_food", 0, 0),
        /** Other raw food: no thought. */
        RAW_TASTY(null, 0, 0),
        /** Awful meal. */
        MEAL_AWFUL("rimcraft:ate_awful_meal", 0, 4),
        /** Simple meal: no thought. */
        MEAL_SIMPLE(null, 0, 16),
        /** Fine meal. */
        MEAL_FINE("rimcraft:ate_fine_meal", 0, 20),
        /** Lavish meal. */
        MEAL_LAVISH("rimcraft:ate_lavish_meal", 0, 24);

        /** Thought given on eating; null means no thought. */
        @Nullable public final String thought;
        /**
         * Stage index passed to ThoughtDef.stage; every tier uses stage 0.
         */
        public final int thoughtStage;
        /** Flat added to {@code 300 - distance} when scoring. */
        public final int optimalityOffset;

        Tier(@Nullable String thought, int thoughtStage, int optimalityOffset) {
            this.thought = thought;
            this.thoughtStage = thoughtStage;
            this.optimalityOffset = optimalityOffset;
        }
    }

    /**
     * Shared across all loaded files: a later file overwrites an earlier one's tier for the same
     * id. clear() must run before a reload, or entries from removed files remain.
     */
    private static final Map<ResourceLocation, Tier> TIERS = new HashMap<>();

    public static void clear() { TIERS.clear(); }

    /** Loads one data file: {@code items} maps an item id to a tier name. */
    public static void load(ResourceLocation file, JsonObject json) {
        JsonObject items = json.getAsJsonObject("items");
        for (Map.Entry<String, JsonElement> e : items.entrySet()) {
            // Tier names match in any case. An unknown name makes valueOf throw, which stops the
            // file partway and keeps the entries already put. A file with no items object fails at
            // the loop.
            TIERS.put(new ResourceLocation(e.getKey()),
                    Tier.valueOf(e.getValue().getAsString().toUpperCase()));
        }
    }

    /** The tier for an item, or null if it is not food or is never eaten. */
    @Nullable
    public static Tier tierOf(ItemStack stack) {
        if (stack.m_41619_() || !stack.m_41614_()) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        Tier t = id == null ? null : TIERS.get(id);
        // A table entry of NEVER wins over the fallback rules and reads as inedible, like
        // non-food.
        if (t == Tier.NEVER) return null;
        if (t != null) return t;
        // Unlisted foods: cooked items, stews and soups are simple meals; otherwise
        // meat is raw food, and anything filling enough counts as a simple meal.
        FoodProperties fp = stack.getFoodProperties(null);
        // The name rules run before the property checks, so an id starting with cooked_ is a
        // simple meal even when its properties would match RAW_BAD below.
        String path = id == null ? "" : id.m_135815_();
        if (path.startsWith("cooked_") || path.contains("stew") || path.contains("soup")) return Tier.MEAL_SIMPLE;
        if (fp != null && fp.m_38746_()) return Tier.RAW_BAD;
        // For example, an unlisted non-meat food with nutrition 6 is a simple meal, and one with
        // nutrition 5 is raw tasty.
        if (fp != null && fp.m_38744_() >= 6) return Tier.MEAL_SIMPLE;
        return Tier.RAW_TASTY;
    }

    /** Nutrition scaled to 0..1, reaching 1 at a nutrition of 10; 0 for non-food. */
    public static float nutrition(ItemStack stack) {
        FoodProperties fp = stack.getFoodProperties(null);
        // For example, nutrition 4 gives 0.4, and 12 is capped at 1.
        return fp == null ? 0f : Math.min(1f, fp.m_38744_() / 10f);
    }
}
