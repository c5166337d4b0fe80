package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A cooked meal in one of three tiers, each with a plain and a fried variant.
 *
 * A plated meal carries in its NBT a quality grade, the ids of the ingredients it was made from
 * and a diet verdict read from those ingredients; the display name and tooltip show them.
 */
public class MealItem extends Item {

    public enum Tier {
        /**
         * With 20 hunger, the saturation gained is 20 × modifier × 2: SIMPLE 24, FINE 32, LAVISH
         * 40. The player's saturation never exceeds their food level.
         */
        SIMPLE(1, 0.6f), FINE(2, 0.8f), LAVISH(4, 1.0f);

        public final int kinds;
        public final float saturation;

        Tier(int kinds, float saturation) {
            this.kinds = kinds;
            this.saturation = saturation;
        }

        /** The translation key of this tier's name. */
        public String langKey() {
            return "rimcraft.meal." + name().toLowerCase();
        }

        public Item item() {
            return switch (this) {
                case SIMPLE -> RimItems.SIMPLE_MEAL.get();
                case FINE -> RimItems.FINE_MEAL.get();
                case LAVISH -> RimItems.LAVISH_MEAL.get();
            };
        }

        /** The fried variant of this tier. */
        public Item fried() {
            return switch (this) {
                case SIMPLE -> RimItems.FRIED_SIMPLE_MEAL.get();
                case FINE -> RimItems.FRIED_FINE_MEAL.get();
                case LAVISH -> RimItems.FRIED_LAVISH_MEAL.get();
            };
        }
    }

    /** Five quality grades; {@link #NORMAL} is the midpoint. */
    public static final int QUALITIES = 5;
    /**
     * The middle index of the 0..QUALITIES-1 range; changing QUALITIES means moving it and
     * resizing QUALITY_COLORS.
     */
    public static final int NORMAL = 2;
    /**
     * One colour per grade, indexed by grade, so this must stay QUALITIES long.
     */
    private static final net.minecraft.ChatFormatting[] QUALITY_COLORS = {
            net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.GRAY,
            net.minecraft.ChatFormatting.GREEN, net.minecraft.ChatFormatting.AQUA};

    /** What a meal's ingredients are: plants only, meat only, or both. */
    public enum Diet { VEGAN, MEAT, MIXED }

    public final Tier tier;
    public final boolean fried;

    /** Every meal shares one hunger value; only the tier's saturation differs. */
    public static final int MEAL_POINTS = 20;

    /** A plain meal. */
    public MealItem(Tier tier, Item.Properties props) {
        this(tier, false, props);
    }

    /** @param fried whether this is the fried variant of the tier. */
    public MealItem(Tier tier, boolean fried, Item.Properties props) {
        super(props.m_41489_(new FoodProperties.Builder()
                .m_38760_(MEAL_POINTS)
                .m_38758_(tier.saturation)
                .m_38767_()));
        this.tier = tier;
        this.fried = fried;
    }

    /** Whether this item is one of the kitchen-made meals. */
    public static boolean isMeal(Item item) {
        // Also true for fried variants, which share this class.
        return item instanceof MealItem;
    }

    /** Whether this stack is a fried meal. */
    public static boolean isFried(ItemStack stack) {
        return stack.m_41720_() instanceof MealItem meal && meal.fried;
    }

    /** Every variant of every tier. */
    public static List<Item> all() {
        // The three plain tiers first, then the three fried ones.
        return List.of(RimItems.SIMPLE_MEAL.get(), RimItems.FINE_MEAL.get(),
                RimItems.LAVISH_MEAL.get(), RimItems.FRIED_SIMPLE_MEAL.get(),
                RimItems.FRIED_FINE_MEAL.get(), RimItems.FRIED_LAVISH_MEAL.get());
    }

    // --- Plating ------------------------------------------------------------------
    // A dish remembers its ingredients and the cook's grade in the stack's NBT;
    // the display name and the tooltip show them.

    /** Plate a dinner at the standard grade. */
    public static ItemStack make(Tier tier, List<String> ingredients) {
        return make(tier, ingredients, NORMAL);
    }

    /** Plate a plain (not fried) dish. */
    public static ItemStack make(Tier tier, List<String> ingredients, int quality) {
        return make(tier, false, ingredients, quality);
    }

    /** Plate a dish with named ingredients, a clamped grade and the {@link Diet} read from the ingredients. */
    public static ItemStack make(Tier tier, boolean fried, List<String> ingredients, int quality) {
        ItemStack stack = new ItemStack(fried ? tier.fried() : tier.item());
        var tag = stack.m_41784_();
        // The grade is clamped to 0..4 on write: 7 becomes 4, and -1 becomes 0.
        tag.m_128405_("Quality", Math.max(0, Math.min(QUALITIES - 1, quality)));
        var list = new net.minecraft.nbt.ListTag();
        // Stored as given, in order and with duplicates; the tooltip lists them in this order.
        for (String ingredient : ingredients) list.add(net.minecraft.nbt.StringTag.m_129297_(ingredient));
        tag.m_128365_("Ingredients", list);
        // The verdict is computed once at plating and stored lowercase; diet() upper-cases it back
        // to the enum name.
        tag.m_128359_("Diet", dietOf(ingredients).name().toLowerCase());
        return stack;
    }

    /** A dish's grade, or {@link #NORMAL} when none is recorded. */
    public static int quality(ItemStack stack) {
        // Read as stored, without clamping; callers that index by grade clamp again.
        return stack.m_41783_() != null && stack.m_41783_().m_128441_("Quality")
                ? stack.m_41783_().m_128451_("Quality") : NORMAL;
    }

    /** The translated grade name. */
    public static Component qualityName(int quality) {
        return Component.m_237115_("rimcraft.meal.quality." + Math.max(0, Math.min(QUALITIES - 1, quality)));
    }

    /** A graded dish is named together with its grade. */
    @Override
    public Component m_7626_(ItemStack stack) {
        // A stack with no Quality key keeps the plain name, even though quality() would report
        // NORMAL.
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Quality")) return super.m_7626_(stack);
        return Component.m_237110_("rimcraft.meal.with_quality", super.m_7626_(stack), qualityName(quality(stack)));
    }

    /** The ingredient ids a dish was made from (empty for a stack without NBT). */
    public static List<String> ingredients(ItemStack stack) {
        List<String> out = new ArrayList<>();
        if (stack.m_41783_() == null) return out;
        // 8 is the string tag type; a list stored with another element type reads as empty.
        for (net.minecraft.nbt.Tag t : stack.m_41783_().m_128437_("Ingredients", 8))
            out.add(t.m_7916_());
        return out;
    }

    /** The dish's diet verdict, or {@code null} when none is recorded or it is unreadable. */
    @Nullable
    public static Diet diet(ItemStack stack) {
        if (stack.m_41783_() == null || !stack.m_41783_().m_128441_("Diet")) return null;
        try {
            // Stored text that is not an enum name gives null rather than throwing.
            return Diet.valueOf(stack.m_41783_().m_128461_("Diet").toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /** True for food marked as meat, or an item in the checked item tag. */
    public static boolean isMeat(Item item) {
        var probe = new ItemStack(item);
        // Read without an entity; non-food items give null here.
        var food = probe.getFoodProperties(null);
        return (food != null && food.m_38746_()) || probe.m_204117_(net.minecraft.tags.ItemTags.f_13156_);
    }

    /** The diet verdict of an ingredient list; unknown ids are skipped. */
    public static Diet dietOf(List<String> ingredients) {
        boolean meat = false;
        boolean other = false;
        for (String id : ingredients) {
            var ingredient = ForgeRegistries.ITEMS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(id));
            // A null lookup is skipped and sets neither flag.
            if (ingredient == null) continue;
            if (isMeat(ingredient)) meat = true;
            else other = true;
        }
        // An empty list sets neither flag and so reads as VEGAN.
        return meat && other ? Diet.MIXED : (meat ? Diet.MEAT : Diet.VEGAN);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack.m_41783_() != null && stack.m_41783_().m_128441_("Quality")) {
            int quality = quality(stack);
            tooltip.add(Component.m_237110_("rimcraft.meal.quality_line", qualityName(quality))
                    .m_130940_(QUALITY_COLORS[Math.max(0, Math.min(QUALITIES - 1, quality))]));
        }
        var ingredients = ingredients(stack);
        if (!ingredients.isEmpty()) {
            var names = net.minecraft.network.chat.Component.m_237119_();
            for (int i = 0; i < ingredients.size(); i++) {
                var item = ForgeRegistries.ITEMS.getValue(net.minecraft.resources.ResourceLocation.m_135820_(ingredients.get(i)));
                if (i > 0) names.m_130946_(", ");
                // An id with no registered item is shown as its raw text.
                names.m_7220_(item == null ? net.minecraft.network.chat.Component.m_237113_(ingredients.get(i))
                        : new ItemStack(item).m_41786_());
            }
            tooltip.add(Component.m_237110_("rimcraft.meal.ingredients", names).m_130940_(net.minecraft.ChatFormatting.GRAY));
        }
        var diet = diet(stack);
        if (diet != null) {
            // VEGAN is green, MEAT red, MIXED gold.
            var color = diet == Diet.VEGAN ? net.minecraft.ChatFormatting.GREEN
                    : diet == Diet.MEAT ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.GOLD;
            tooltip.add(Component.m_237115_("rimcraft.meal.diet." + diet.name().toLowerCase())
                    .m_130940_(color));
        }
    }
}
