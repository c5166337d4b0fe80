package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.item.OilLampItem;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** The carpentry bench's list of pieces and the recipes behind them. */
public final class CarpentryRecipes {

    private CarpentryRecipes() {
    }

    /** One slot on the screen: a modular furniture kind, a fixed crafting recipe, or the oil lamp. */
    public record Piece(@Nullable FurnitureBlock.Kind kind, @Nullable PrepRecipes.Prep fixed, boolean lamp) {

        public boolean modular() {
            return kind != null;
        }

        /** The icon we show: an iron lamp, the result of a fixed recipe, or the oak version of a furniture kind. */
        public ItemStack icon() {
            if (lamp) return OilLampItem.of(RimItems.OIL_LAMP.get(), Items.f_42416_);
            if (fixed != null) return fixed.result();
            return item(kind) instanceof FurnitureItem f ? f.of(FurnitureBlock.Wood.OAK) : ItemStack.f_41583_;
        }

        public Component name() {
            if (lamp) return Component.m_237115_("block.rimcraft.oil_lamp");
            if (fixed != null) return fixed.result().m_41786_();
            // Lamp and fixed pieces return above, so kind is set here for the pieces that pieces()
            // builds.
            return Component.m_237115_("block.rimcraft." + kind.id());
        }
    }

    /** Crafting results that become fixed pieces, besides planks. */
    private static final Set<Item> VANILLA = Set.of(
            Items.f_42009_, Items.f_42768_, Items.f_41997_,
            Items.f_244640_, Items.f_42774_, Items.f_41960_, Items.f_41984_, Items.f_41859_, Items.f_42487_,
            Items.f_42617_, Items.f_42650_, Items.f_42618_, Items.f_42719_, Items.f_42771_, Items.f_42772_,
            Items.f_42726_);

    /** Cached per RecipeManager instance; rebuilt when the recipes reload. */
    private static RecipeManager builtFor = null;
    private static List<Piece> cache = List.of();
    public static final int ANY_METAL = 0;
    /**
     * Metal places are 1-based, so 0 means any metal. Dye ids run from 0 to 15, so 16 falls
     * outside them and recipe() reads it as any wool.
     */
    public static final int ANY_WOOL = 16;

    /** Each slot on the screen: the modular families, then the fixed pieces, then the lamp. */
    public static List<Piece> pieces(Level level) {
        RecipeManager mgr = level.m_7465_();
        // The cache is keyed by the identity of the RecipeManager, so one manager builds the list
        // only once and a new manager from a reload rebuilds it.
        if (mgr == builtFor) return cache;
        List<Piece> out = new ArrayList<>();
        // Furniture kinds come first, so selections 0 to Kind.values().length - 1 are the modular
        // pieces and the lamp is always the last slot.
        for (FurnitureBlock.Kind kind : FurnitureBlock.Kind.values()) out.add(new Piece(kind, null, false));
        RegistryAccess ra = level.m_9598_();
        // Non-special crafting recipes for the listed items and planks, with at most five ingredient groups, sorted by id.
        List<PrepRecipes.Prep> fixed = new ArrayList<>();
        for (CraftingRecipe r : mgr.m_44013_(RecipeType.f_44107_)) {
            if (r.m_5598_()) continue;
            ItemStack result = r.m_8043_(ra);
            if (result.m_41619_() || !(VANILLA.contains(result.m_41720_()) || result.m_204117_(ItemTags.f_13146_))) continue;
            List<PrepRecipes.Need> needs = PrepRecipes.groupIngredients(r.m_7527_());
            // A recipe with no ingredient groups, or with more than PrepRecipes.SLOTS of them,
            // never becomes a piece.
            if (needs.isEmpty() || needs.size() > PrepRecipes.SLOTS) continue;
            fixed.add(new PrepRecipes.Prep(r.m_6423_(), result.m_41777_(), needs));
        }
        // Sorting by id gives the same order whatever order the recipe manager yields, so a stored
        // selection index points to the same piece after a reload with the same recipes.
        fixed.sort(Comparator.comparing(piece -> piece.id().toString()));
        for (PrepRecipes.Prep prep : fixed) out.add(new Piece(null, prep, false));
        out.add(new Piece(null, null, true));
        // Callers get an unmodifiable list and cannot change the shared cache.
        cache = List.copyOf(out);
        builtFor = mgr;
        return cache;
    }

    @Nullable
    public static Piece piece(Level level, int selection) {
        List<Piece> all = pieces(level);
        // A negative or too-large selection gives null rather than throwing.
        return selection < 0 || selection >= all.size() ? null : all.get(selection);
    }

    /** Expands a slot and material selection into a recipe. */
    @Nullable
    public static PrepRecipes.Prep recipe(Level level, int selection, int material) {
        // Wool -1 is outside 0 to 15, so this asks for any wool.
        return recipe(level, selection, material, -1);
    }

    @Nullable
    public static PrepRecipes.Prep recipe(Level level, int selection, int material, int wool) {
        return recipe(level, selection, material, wool, ANY_METAL);
    }

    @Nullable
    public static PrepRecipes.Prep recipe(Level level, int selection, int material, int wool, int metal) {
        Piece p = piece(level, selection);
        if (p == null) return null;
        if (p.lamp()) return lamp(metal(metal));
        if (!p.modular()) return p.fixed();
        ResourceLocation mat = FurnitureMaterials.get(material);
        // A wool value outside 0 to 15, including ANY_WOOL, gives any wool. An unknown material
        // gives no recipe.
        return mat == null ? null : furniture(p.kind(), mat, wool >= 0 && wool <= 15 ? DyeColor.m_41053_(wool) : null);
    }

    /** Every ingot item AnyOf.INGOT matches, once each, sorted by registry id. */
    public static List<Item> metals() {
        List<Item> out = new ArrayList<>();
        // The same item may appear in several matching stacks, so each item is added only once.
        for (ItemStack stack : AnyOf.INGOT.m_43908_()) if (!out.contains(stack.m_41720_())) out.add(stack.m_41720_());
        // Sorting by id keeps each metal's place number stable. String.valueOf turns a missing key
        // into "null" instead of failing.
        out.sort(Comparator.comparing(i -> String.valueOf(ForgeRegistries.ITEMS.getKey(i))));
        return out;
    }

    /** The metal at a 1-based place in metals(); anything else means any metal. */
    @Nullable
    public static Item metal(int place) {
        List<Item> all = metals();
        return place < 1 || place > all.size() ? null : all.get(place - 1);
    }

    /** One cooking oil, one string and one ingot. A null metal accepts any ingot and shows an iron lamp. */
    public static PrepRecipes.Prep lamp(@Nullable Item metal) {
        Ingredient ingot = metal == null ? AnyOf.INGOT : Ingredient.m_43929_(metal);
        ItemStack res = OilLampItem.of(RimItems.OIL_LAMP.get(), metal == null ? Items.f_42416_ : metal);
        // The id ends in the metal's namespace and path, joined by "/", so each metal gets its own
        // recipe id. The null metal uses "any".
        var id = metal == null ? null : ForgeRegistries.ITEMS.getKey(metal);
        String part = id == null ? "any" : id.m_135827_() + "/" + id.m_135815_();
        return new PrepRecipes.Prep(new ResourceLocation("rimcraft", "carpentry/oil_lamp/" + part), res, List.of(
                new PrepRecipes.Need(Ingredient.m_43929_(RimItems.COOKING_OIL.get()), 1),
                new PrepRecipes.Need(Ingredient.m_43929_(Items.f_42401_), 1),
                new PrepRecipes.Need(ingot, 1)));
    }

    /** The lamp in the first metal that is available, or the any-ingot lamp. */
    public static PrepRecipes.Prep anyMetal(ToIntFunction<Ingredient> available) {
        // This takes the first metal in id order that has at least one available, not the most
        // plentiful one.
        for (Item m : metals()) if (available.applyAsInt(Ingredient.m_43929_(m)) >= 1) return lamp(m);
        return lamp(null);
    }

    /** The vanilla wool block of a colour, white if it is missing. */
    public static Item wool(DyeColor c) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", c.m_41065_() + "_wool"));
        return item == null || item == Items.f_41852_ ? Items.f_41937_ : item;
    }

    public static Item item(FurnitureBlock.Kind k) {
        // This switch has no default, so a new Kind will not compile until it is mapped here and
        // in furniture().
        return switch (k) {
            case CHAIR -> RimItems.CHAIR.get();
            case STOOL -> RimItems.STOOL.get();
            case ARMCHAIR -> RimItems.ARMCHAIR.get();
            case BENCH -> RimItems.BENCH.get();
            case TABLE -> RimItems.TABLE.get();
            case END_TABLE -> RimItems.END_TABLE.get();
            case DRESSER -> RimItems.DRESSER.get();
            case NIGHTSTAND -> RimItems.NIGHTSTAND.get();
            case CLOSET -> RimItems.CLOSET.get();
            case RACK -> RimItems.RACK.get();
            case DOUBLE_BED -> RimItems.DOUBLE_BED.get();
        };
    }

    public static PrepRecipes.Prep furniture(FurnitureBlock.Kind k, ResourceLocation material) {
        return furniture(k, material, null);
    }

    /** A cushioned piece in the wool colour with the most available, if there is enough; otherwise any wool. */
    public static PrepRecipes.Prep anyWool(FurnitureBlock.Kind k, ResourceLocation material,
                                           ToIntFunction<Ingredient> available) {
        PrepRecipes.Prep any = furniture(k, material, null);
        // Pieces without a cushion take no wool, so the any-wool recipe is the only one.
        if (!k.cushioned()) return any;
        int need = woolNeeded(k);
        int best = 0;
        DyeColor pick = null;
        for (DyeColor c : DyeColor.values()) {
            int amount = available.applyAsInt(Ingredient.m_43929_(wool(c)));
            // On a tie, the strict comparison keeps the earlier colour in DyeColor order. If no
            // single colour covers the full need, the any-wool recipe is returned.
            if (amount >= need && amount > best) {
                best = amount;
                pick = c;
            }
        }
        return pick == null ? any : furniture(k, material, pick);
    }

    public static int woolNeeded(FurnitureBlock.Kind k) {
        return k == FurnitureBlock.Kind.DOUBLE_BED ? 6 : 2;
    }

    public static PrepRecipes.Prep furniture(FurnitureBlock.Kind k, ResourceLocation material, @Nullable DyeColor wool) {
        Item form = FurnitureMaterials.item(material);
        Item slab = FurnitureMaterials.slab(material);
        // A bench craft yields two items, and every other kind yields one.
        int count = k == FurnitureBlock.Kind.BENCH ? 2 : 1;
        // Blocks, slabs and sticks per kind.
        int[] s = switch (k) {
            case CHAIR -> new int[]{2, 1, 4};
            case STOOL -> new int[]{0, 1, 3};
            case ARMCHAIR -> new int[]{3, 0, 2};
            case BENCH -> new int[]{1, 2, 2};
            case TABLE -> new int[]{1, 3, 4};
            case END_TABLE -> new int[]{3, 1, 1};
            case DRESSER -> new int[]{6, 2, 4};
            case NIGHTSTAND -> new int[]{3, 1, 2};
            case CLOSET -> new int[]{7, 1, 2};
            case RACK -> new int[]{4, 8, 8};
            case DOUBLE_BED -> new int[]{4, 2, 4};
        };
        int blocks = s[0], slabs = s[1];
        // A material without a slab pays its slabs in blocks.
        if (slab == null) {
            blocks += slabs;
            slabs = 0;
        }
        List<PrepRecipes.Need> needs = new ArrayList<>();
        // Zero counts add no need, so a STOOL in a material with a slab takes no blocks at all.
        if (blocks > 0) needs.add(new PrepRecipes.Need(Ingredient.m_43929_(form), blocks));
        if (slabs > 0) needs.add(new PrepRecipes.Need(Ingredient.m_43929_(slab), slabs));
        // Any wool, or the chosen colour.
        if (k.cushioned()) needs.add(new PrepRecipes.Need(wool == null ? Ingredient.m_204132_(ItemTags.f_13167_)
                : Ingredient.m_43929_(wool(wool)), woolNeeded(k)));
        // Storage pieces take a chest, the rack two.
        if (k.storage()) needs.add(new PrepRecipes.Need(Ingredient.m_43929_(Items.f_42009_),
                k == FurnitureBlock.Kind.RACK ? 2 : 1));
        // Sticks are always added, and every kind needs at least one.
        needs.add(new PrepRecipes.Need(Ingredient.m_43929_(Items.f_42398_), s[2]));
        // The colour reaches the item only for cushioned pieces, which matches the id below.
        ItemStack res = item(k) instanceof FurnitureItem fi ? fi.of(material, k.cushioned() ? wool : null)
                : new ItemStack(item(k));
        res.m_41764_(count);
        // The wool colour is part of the id only for cushioned pieces.
        String woolPart = k.cushioned() && wool != null ? "/" + wool.m_41065_() : "";
        return new PrepRecipes.Prep(new ResourceLocation("rimcraft",
                "carpentry/" + k.id() + "/" + material.m_135827_() + "/" + material.m_135815_() + woolPart),
                res, List.copyOf(needs));
    }

    /** Every kind in every material, with any wool. */
    public static List<PrepRecipes.Prep> allFurniture() {
        List<PrepRecipes.Prep> out = new ArrayList<>();
        for (FurnitureBlock.Kind k : FurnitureBlock.Kind.values()) {
            // These use furniture(k, mat), so cushioned pieces accept any wool.
            for (ResourceLocation mat : FurnitureMaterials.all()) out.add(furniture(k, mat));
        }
        return out;
    }

    public static List<PrepRecipes.Prep> all(Level level) {
        List<PrepRecipes.Prep> out = allFurniture();
        for (Piece p : pieces(level)) {
            if (p.fixed() != null) out.add(p.fixed());
        }
        // The any-metal lamp is not listed here, only one lamp for each metal.
        for (Item m : metals()) out.add(lamp(m));
        return out;
    }
}
