package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.IItemHandler;

/**
 * Recipes the kitchen can prepare. A "prep" is a non-special crafting recipe
 * ({@code f_44107_}) read straight from the recipe manager, so recipes added by
 * other mods or datapacks are included. Only the ones whose result is food and whose
 * grouped ingredients fit into {@link #SLOTS} kinds are kept, plus a few built-in preps.
 */
public final class PrepRecipes {

    /** The most distinct ingredient kinds a prep may have. */
    public static final int SLOTS = 5;

    /** One ingredient the kitchen must have on hand: how many of whatever matches it. */
    public record Need(Ingredient what, int count) {}

    /** A cookable prep: the recipe id, a copy of its result, and what it needs. */
    public record Prep(ResourceLocation id, ItemStack result, List<Need> needs) {}

    private PrepRecipes() {}

    private static RecipeManager builtFor;
    private static List<Prep> cache = List.of();

    /** Every cookable prep, in a stable order. Rebuilt whenever the recipe manager changes. */
    public static List<Prep> all(Level level) {
        RecipeManager rm = level.m_7465_();
        // The cache is keyed on the manager object itself. A different manager instance triggers a
        // rebuild, but the same instance is reused even if its recipes changed.
        if (rm == builtFor) return cache;
        RegistryAccess reg = level.m_9598_();
        List<Prep> out = new ArrayList<>();
        for (CraftingRecipe recipe : rm.m_44013_(RecipeType.f_44107_)) {
            if (recipe.m_5598_()) continue; // the one-off builtins (map copy, firework...)
            ItemStack res = recipe.m_8043_(reg);
            if (res.m_41619_() || !isFood(res)) continue;
            List<Need> needs = groupIngredients(recipe.m_7527_());
            // A recipe with no real ingredient, or more kinds than the kitchen has slots for, is
            // dropped.
            if (needs.isEmpty() || needs.size() > SLOTS) continue;
            out.add(new Prep(recipe.m_6423_(), res.m_41777_(), needs));
        }
        // Preps that have no crafting recipe of their own.
        out.add(new Prep(new ResourceLocation("rimcraft", "yeast"), new ItemStack(RimItems.YEAST.get()), List.of(
                new Need(Ingredient.m_43929_(Items.f_42501_), 1),
                new Need(Ingredient.m_43929_(Items.f_42405_), 1))));
        // Cooking oil: ten seeds of any kind.
        out.add(new Prep(new ResourceLocation("rimcraft", "cooking_oil"),
                new ItemStack(RimItems.COOKING_OIL.get()), List.of(
                new Need(AnyOf.SEED, 10),
                new Need(Ingredient.m_43929_(Items.f_42590_), 1))));
        // Two bandages per prep.
        out.add(new Prep(new ResourceLocation("rimcraft", "bandage"),
                new ItemStack(RimItems.BANDAGE.get(), 2), List.of(
                new Need(Ingredient.m_204132_(ItemTags.f_13180_), 4),
                new Need(Ingredient.m_204132_(ItemTags.f_13167_), 1))));
        // Sorting by id keeps the list order, and so the indices that get() hands out, the same
        // across rebuilds. For example, rimcraft:bandage comes before rimcraft:cooking_oil, which
        // comes before rimcraft:yeast.
        out.sort(Comparator.comparing(p -> p.id().toString()));
        cache = List.copyOf(out);
        builtFor = rm;
        return cache;
    }

    /** The {@code index}-th prep in {@link #all}'s order, or null when out of range. */
    @Nullable
    public static Prep get(Level level, int index) {
        List<Prep> list = all(level);
        // Negative or past-the-end indices give null rather than throwing.
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static boolean isFood(ItemStack s) {
        return s.m_41614_() || s.m_150930_(Items.f_42502_) || s.m_41720_() instanceof MealItem;
    }

    /** Groups a recipe's ingredient list into counts of identical ingredients, skipping empty ones. */
    public static List<Need> groupIngredients(List<Ingredient> ings) {
        List<Need> out = new ArrayList<>();
        for (Ingredient ing : ings) {
            // Blank cells of a shaped grid come through as empty ingredients and are not needs.
            if (ing.m_43947_()) continue;
            boolean merged = false;
            for (int i = 0; i < out.size(); i++) {
                // Identical ingredients merge into one Need. For example, [A, A, B, empty] becomes
                // [A×2, B×1].
                if (same(out.get(i).what(), ing)) {
                    out.set(i, new Need(out.get(i).what(), out.get(i).count() + 1));
                    merged = true;
                    break;
                }
            }
            if (!merged) out.add(new Need(ing, 1));
        }
        return out;
    }

    /** Two ingredients are the same when they match the same items in the same order. */
    private static boolean same(Ingredient first, Ingredient second) {
        // Matching is by item only and is order-sensitive. The same items listed in a different
        // order count as two kinds, which can push a recipe past SLOTS.
        ItemStack[] firstStacks = first.m_43908_();
        ItemStack[] secondStacks = second.m_43908_();
        if (firstStacks.length != secondStacks.length) return false;
        for (int i = 0; i < firstStacks.length; i++)
            if (firstStacks[i].m_41720_() != secondStacks[i].m_41720_()) return false;
        return true;
    }

    /** The total items across {@code [from, to)} that satisfy {@code what}. */
    public static int have(Container c, int from, int to, Ingredient what) {
        int n = 0;
        for (int i = from; i < to; i++) {
            ItemStack s = c.m_8020_(i);
            if (!s.m_41619_() && what.test(s)) n += s.m_41613_();
        }
        return n;
    }

    /** Every prep input is on hand in {@code [from, to)}. */
    public static boolean ready(Container c, int from, int to, Prep p) {
        for (Need n : p.needs()) if (have(c, from, to, n.what()) < n.count()) return false;
        return true;
    }

    /** What is on hand in [from,to) plus what the linked storage holds. */
    public static int available(Container c, int from, int to, List<IItemHandler> linked, Ingredient what) {
        // Linked storage is only queried when there is some.
        return have(c, from, to, what) + (linked.isEmpty() ? 0 : LinkedStorage.count(linked, what));
    }

    /**
     * Like the other ready(), but a need may also be met from linked storage.
     */
    public static boolean ready(Container c, int from, int to, List<IItemHandler> linked, Prep p) {
        for (Need n : p.needs()) if (available(c, from, to, linked, n.what()) < n.count()) return false;
        return true;
    }

    /**
     * Consumes up to {@code n} items matching {@code what} from {@code [from, to)}. A crafting
     * remainder (e.g. an emptied bucket) takes the slot once its stack is used up, otherwise it
     * goes onto {@code left}. Returns how many items were consumed.
     */
    private static int takeFromSlots(Container c, int from, int to, Ingredient what, int n, List<ItemStack> left) {
        int want = n;
        for (int i = from; i < to && want > 0; i++) {
            ItemStack s = c.m_8020_(i);
            if (s.m_41619_() || !what.test(s)) continue;
            while (want > 0 && !s.m_41619_()) {
                // The remainder is read before the shrink, while the stack still holds the item
                // being used.
                ItemStack rest = s.hasCraftingRemainingItem() ? s.getCraftingRemainingItem() : ItemStack.f_41583_;
                s.m_41774_(1);
                want--;
                if (rest.m_41619_()) continue;
                // Once its stack is used up, the slot is handed to the remainder. The loop then
                // moves on to the next slot for anything still wanted.
                if (s.m_41619_()) { c.m_6836_(i, rest); break; } // remainder takes the emptied slot
                left.add(rest);
            }
        }
        // Returns how many were actually consumed, which is less than n when the range ran short.
        return n - want;
    }

    /**
     * Prepares {@code p}: consumes its inputs from {@code [in, in+slots)} and, for what is
     * missing there, from the linked storage; puts the result into {@code out} (which must be
     * empty or hold the same item with room); puts crafting remainders into free input slots and
     * drops the rest above {@code at}. Returns false when {@code p} is null, an input is missing
     * or the output slot can't take the result.
     */
    public static boolean prepare(NonNullList<ItemStack> items, int in, int slots, int out, @Nullable Prep p,
                                  Level level, BlockPos at, List<IItemHandler> linked) {
        if (p == null) return false;
        // A container view over the input slots; it holds the same stacks, not copies.
        SimpleContainer view = new SimpleContainer(slots);
        for (int i = 0; i < slots; i++) view.m_6836_(i, items.get(in + i));
        // Everything is checked before anything is consumed, so a prep that falls short takes
        // nothing.
        if (!ready(view, 0, slots, linked, p)) return false;
        ItemStack output = items.get(out);
        // The output must be empty, or the same item with room for the whole result. For example,
        // 63 bandages plus 2 exceeds a 64 stack, so the prep is refused.
        if (!output.m_41619_()
                && (!ItemStack.m_150942_(output, p.result())
                    || output.m_41613_() + p.result().m_41613_() > output.m_41741_())) return false;
        // Consume from the input slots first, the rest from linked storage.
        List<ItemStack> left = new ArrayList<>();
        for (Need n : p.needs()) {
            // Input slots are drawn from first; only the shortfall is taken from linked storage.
            int got = takeFromSlots(view, 0, slots, n.what(), n.count(), left);
            if (got < n.count()) {
                LinkedStorage.take(linked, n.what(), n.count() - got, left);
            }
        }
        // Shrinks already show through the shared stacks, but a remainder that replaced an emptied
        // slot exists only in the view, so every slot is copied back.
        for (int i = 0; i < slots; i++) items.set(in + i, view.m_8020_(i));
        // Land the result in the output slot.
        if (output.m_41619_()) items.set(out, p.result().m_41777_());
        else output.m_41769_(p.result().m_41613_());
        // Park remainders in free input slots, dropping anything that doesn't fit.
        for (ItemStack l : left) {
            boolean placed = false;
            // Remainders fill empty input slots, including ones this prep just emptied.
            for (int i = 0; i < slots && !placed; i++) {
                if (items.get(in + i).m_41619_()) { items.set(in + i, l); placed = true; }
            }
            if (!placed) {
                // Anything left is dropped at the block's centre, one block up.
                Containers.m_18992_(level,
                        at.m_123341_() + 0.5, at.m_123342_() + 1, at.m_123343_() + 0.5, l);
            }
        }
        return true;
    }

    /**
     * The item shown for a prep input: cycles through the ingredient's matching items,
     * one every 20 ticks, with the needed count.
     */
    public static ItemStack shown(Need n, long time) {
        ItemStack[] items = n.what().m_43908_();
        if (items.length == 0) return ItemStack.f_41583_;
        // Shows one matching item per 20 ticks. With 3 matches, time 45 shows the third (45/20 =
        // 2) and time 60 wraps back to the first.
        ItemStack s = items[(int) ((time / 20) % items.length)].m_41777_();
        s.m_41764_(n.count());
        return s;
    }

    /** The first item a prep input accepts, or air when it accepts none. */
    public static Item firstItem(Need n) {
        ItemStack[] items = n.what().m_43908_();
        // The first match, or air when there is none.
        return items.length == 0 ? Items.f_41852_ : items[0].m_41720_();
    }
}
