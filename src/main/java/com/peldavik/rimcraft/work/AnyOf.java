/*
 * Defines ingredients that match item stacks by a predicate rather than a fixed list. The base
 * class gets an empty value stream; matching, the item listing and an emptiness check are
 * overridden. Three shared instances classify fruit through the brewing barrel's type check, and
 * seeds and ingots through common tags plus named vanilla items. The listing tests a default stack
 * of every registered item and is cached for five seconds, while kindsIn applies the same test to
 * stacks already at hand.
 */
package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * An ingredient that matches items by a rule instead of a fixed item list.
 */
public final class AnyOf extends Ingredient {

    /** Items the brewing barrel sorts as fruit. */
    public static final AnyOf FRUIT = new AnyOf(s -> BrewingBarrelBlockEntity.typeOf(s) == 0);
    /**
     * Stacks for which m_41614_ holds are excluded before any tag check. The lambda reads the tag
     * constants declared below only at test time, after class initialisation has set them.
     */
    public static final AnyOf SEED = new AnyOf(s -> !s.m_41614_() && (
            s.m_204117_(AnyOf.FORGE_SEEDS) || s.m_204117_(AnyOf.C_SEEDS)
                    || s.m_150930_(Items.f_42404_) || s.m_150930_(Items.f_42733_)
                    || s.m_150930_(Items.f_42578_) || s.m_150930_(Items.f_42577_)
                    || s.m_150930_(Items.f_271133_) || s.m_150930_(Items.f_276594_)));
    public static final AnyOf INGOT = new AnyOf(s -> s.m_204117_(AnyOf.FORGE_INGOTS) || s.m_204117_(AnyOf.C_INGOTS)
            || s.m_150930_(Items.f_42416_) || s.m_150930_(Items.f_42417_)
            || s.m_150930_(Items.f_151052_) || s.m_150930_(Items.f_42418_));

    private final Predicate<ItemStack> test;
    /**
     * Cached item listing and the wall-clock time it was built; −1 means it has never been built.
     */
    private ItemStack[] shown = new ItemStack[0];
    private long shownAt = -1;

    private AnyOf(Predicate<ItemStack> test) {
        // The value list stays empty, so matching and listing depend entirely on the overrides.
        super(Stream.empty());
        this.test = test;
    }

    private static TagKey<Item> tag(String ns, String path) {
        return ItemTags.create(new ResourceLocation(ns, path));
    }

    private static final TagKey<Item> FORGE_SEEDS = tag("forge", "seeds");

    private static final TagKey<Item> C_SEEDS = tag("c", "seeds");

    private static final TagKey<Item> FORGE_INGOTS = tag("forge", "ingots");

    private static final TagKey<Item> C_INGOTS = tag("c", "ingots");

    @Override
    public boolean test(@Nullable ItemStack s) {
        // Null and empty stacks never match, whatever the predicate says.
        return s != null && !s.m_41619_() && test.test(s);
    }

    /** The matching registered items, rebuilt at most every five seconds. */
    @Override
    public ItemStack[] m_43908_() {
        long now = System.currentTimeMillis();
        // Rebuilds on first use or once more than 5000 ms have passed; a call 4 seconds after a
        // build reuses the old array.
        if (shownAt < 0 || now - shownAt > 5000) {
            List<ItemStack> out = new ArrayList<>();
            // Each item is tested as a default stack, so the listing cannot reflect stack data
            // beyond the item itself.
            for (Item it : ForgeRegistries.ITEMS) {
                ItemStack s = new ItemStack(it);
                if (test(s)) {
                    out.add(s);
                }
            }
            shown = out.toArray(new ItemStack[0]);
            shownAt = now;
        }
        return shown;
    }

    @Override
    public boolean m_43947_() {
        // Answers false for every call, regardless of the predicate or the empty value list.
        return false;
    }

    /**
     * Distinct matching item kinds among the given stacks, in first-seen order.
     */
    public List<Item> kindsIn(Iterable<ItemStack> stacks) {
        List<Item> out = new ArrayList<>();
        for (ItemStack s : stacks) {
            // Deduplicates by item kind with a linear list search, keeping first-seen order.
            if (test(s) && !out.contains(s.m_41720_())) {
                out.add(s.m_41720_());
            }
        }
        return out;
    }
}
