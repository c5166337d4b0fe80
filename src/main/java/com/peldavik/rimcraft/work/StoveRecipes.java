package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.item.MealItem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Las recetas de la estufa: dulces, bebidas, mermelada y fritos. */
public final class StoveRecipes {
    private StoveRecipes() {}

    /**
     * @param tier    calidad de la comida que se fríe; {@code null} en las demás recetas
     * @param oneKind índice del ingrediente genérico que se fija a un solo tipo; negativo si no hay
     */
    public record Recipe(String id, net.minecraft.world.item.ItemStack result, List<PrepRecipes.Need> needs,
                         int ticks, @Nullable com.peldavik.rimcraft.item.MealItem.Tier tier,
                         int oneKind) {
        /**
         * Translation key built from the recipe id.
         */
        public String langKey() { return "rimcraft.stove.recipe." + id; }

        /** ¿Sirve esto para alguno de sus ingredientes? */
        public boolean takes(final net.minecraft.world.item.ItemStack s) {
            for (PrepRecipes.Need n : needs) if (n.what().test(s)) return true;
            return false;
        }

        /** Fija el ingrediente genérico al primer tipo del que haya bastante, en la estufa o en los cofres,
         *  y marca el resultado con él. {@code null} si no alcanza ninguno. */
        @Nullable
        public Recipe concrete(final Container container, final int from, final int to,
                               final java.util.List<net.minecraftforge.items.IItemHandler> chests) {
            // A recipe without a generic ingredient is already concrete.
            if (this.oneKind < 0) return this;
            final PrepRecipes.Need n = this.needs.get(this.oneKind);
            final java.util.List<net.minecraft.world.item.ItemStack> seen = new java.util.ArrayList<>();
            // Stove slots run from "from" up to but not including "to"; every slot of every chest
            // is read.
            for (int i = from; i < to; i++) seen.add(container.m_8020_(i));
            for (final net.minecraftforge.items.IItemHandler h : chests)
                for (int i = 0; i < h.getSlots(); i++) seen.add(h.getStackInSlot(i));
            final java.util.List<net.minecraft.world.item.Item> kinds = new java.util.ArrayList<>();
            for (final net.minecraft.world.item.ItemStack s : seen)
                if (!s.m_41619_() && n.what().test(s) && !kinds.contains(s.m_41720_())) kinds.add(s.m_41720_());
            for (final net.minecraft.world.item.Item k : kinds) {
                final net.minecraft.world.item.crafting.Ingredient one =
                        net.minecraft.world.item.crafting.Ingredient.m_43929_(k);
                // Only that one item type is counted. Example: jam needs 4 fruit, so 3 apples plus
                // 3 pears are skipped both times.
                if (PrepRecipes.available(container, from, to, chests, one) < n.count()) continue;
                final java.util.List<PrepRecipes.Need> narrowed = new java.util.ArrayList<>(this.needs);
                // The list is copied, so the shared template's needs stay unchanged.
                narrowed.set(this.oneKind, new PrepRecipes.Need(one, n.count()));
                // El resultado lleva el id del tipo elegido.
                final net.minecraft.resources.ResourceLocation id2 = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(k);
                final net.minecraft.world.item.ItemStack made = com.peldavik.rimcraft.item.DrinkItem.withFruit(
                        this.result.m_41777_(), id2 == null ? "" : id2.toString());
                // oneKind is -1, so calling concrete on the result again returns it unchanged.
                return new Recipe(this.id, made, java.util.List.copyOf(narrowed), this.ticks, this.tier, -1);
            }
            // Also reached when no matching stack was seen at all.
            return null;
        }
    }

    /** Todas las recetas, construidas una sola vez. */
    public static List<Recipe> all() {
        // Built on the first call; every later call returns the same unmodifiable list, so indices
        // stay stable.
        if (cache == null) {
            List<Recipe> out = new ArrayList<>();
            out.add(new Recipe("candy", new ItemStack(com.peldavik.rimcraft.registry.RimItems.CANDY.get()),
                    List.of(new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(Items.f_42501_), 2)), 160, null, -1));
            // Un lote da cuatro.
            out.add(new Recipe("hot_cocoa", new ItemStack(com.peldavik.rimcraft.registry.RimItems.HOT_COCOA.get(), 4),
                    List.of(new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(Items.f_42455_), 1),
                            new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(Items.f_42590_), 4),
                            new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(Items.f_42533_), 5)), 300, null, -1));
            // La fruta (ingrediente 0) se fija a un solo tipo al cocinar.
            out.add(new Recipe("jam", new ItemStack(com.peldavik.rimcraft.registry.RimItems.JAM.get()),
                    List.of(new PrepRecipes.Need(AnyOf.FRUIT, 4),
                            new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(Items.f_42501_), 6),
                            new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(Items.f_42590_), 1)), 240, null, 0));
            for (MealItem.Tier t : MealItem.Tier.values()) {
                // Indices: candy 0, hot_cocoa 1, jam 2, then one fried recipe per tier from 3, in
                // Tier order, with 0 ticks.
                out.add(new Recipe("fried_" + t.name().toLowerCase(),
                        new ItemStack(t.fried()),
                        List.of(new PrepRecipes.Need(net.minecraft.world.item.crafting.Ingredient.m_43929_(
                                com.peldavik.rimcraft.registry.RimItems.COOKING_OIL.get()), 1)), 0, t, -1));
            }
            cache = List.copyOf(out);
        }
        return cache;
    }
    private static List<Recipe> cache;

    @Nullable
    public static Recipe get(int i) {
        // Negative or too-large indices give null instead of throwing.
        return i >= 0 && i < all().size() ? all().get(i) : null;
    }

    /** ¿Lo pide alguna receta? */
    public static boolean isIngredient(final net.minecraft.world.item.ItemStack s) {
        // A stack failing m_41619_ is never an ingredient.
        if (s.m_41619_()) return false;
        for (Recipe r : all()) if (r.takes(s)) return true;
        return false;
    }

    /** ¿Hay de todo lo que pide esta receta, en la estufa o en los cofres? */
    public static boolean ready(Container container, int from, int to,
                                java.util.List<net.minecraftforge.items.IItemHandler> chests, Recipe r) {
        // The generic ingredient is fixed first; if no single type is plentiful enough, the recipe
        // is not ready.
        r = r.concrete(container, from, to, chests);
        if (r == null) return false;
        for (var n : r.needs())
            if (PrepRecipes.available(container, from, to, chests, n.what()) < n.count()) return false;
        return true;
    }
}
