package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.colony.BuildPalette;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * The materials furniture can be built from: the vanilla wood families first,
 * then any other planks from the {@code minecraft:planks} tag sorted by id,
 * then a fixed list of stones. Materials are identified by resource location.
 */
public final class FurnitureMaterials {
    private FurnitureMaterials() {}

    private static final Block[] STONES = {
            Blocks.f_50069_, Blocks.f_50652_, Blocks.f_50079_, Blocks.f_50470_, Blocks.f_50222_,
            Blocks.f_50122_, Blocks.f_50175_, Blocks.f_50228_, Blocks.f_50281_, Blocks.f_50334_,
            Blocks.f_50387_, Blocks.f_152551_, Blocks.f_152555_, Blocks.f_152589_, Blocks.f_152496_,
            Blocks.f_152497_, Blocks.f_50730_,
            Blocks.f_50734_, Blocks.f_50062_, Blocks.f_50471_, Blocks.f_50394_,
            Blocks.f_50076_, Blocks.f_220844_, Blocks.f_50377_, Blocks.f_50443_, Blocks.f_50492_,
            Blocks.f_50333_, Blocks.f_50472_, Blocks.f_50714_,
    };

    /**
     * The cache is keyed only on the count of tagged planks, so a tag change that keeps the count
     * leaves the list unchanged.
     */
    private static List<ResourceLocation> cache;
    private static int cacheSize = -1;

    public static List<ResourceLocation> all() {
        ITagManager<Block> tags = ForgeRegistries.BLOCKS.tags();
        List<Block> planks = new ArrayList<>();
        // With no tag manager, planks stays empty and its count is 0.
        if (tags != null) tags.getTag(BlockTags.f_13090_).forEach(planks::add);
        // Rebuilt whenever the number of tagged planks changes.
        if (cache == null || cacheSize != planks.size()) {
            List<ResourceLocation> out = new ArrayList<>();
            // Vanilla wood families first.
            for (var w : FurnitureBlock.Wood.values())
                out.add(ForgeRegistries.ITEMS.getKey(w.planks()));
            List<ResourceLocation> modded = new ArrayList<>();
            for (var b : planks) {
                var id = ForgeRegistries.BLOCKS.getKey(b);
                if (id != null && !out.contains(id)) modded.add(id);
            }
            // Sorting by id string keeps the order, and so every index, the same whatever order
            // the tag yields.
            modded.sort(Comparator.comparing(ResourceLocation::toString));
            out.addAll(modded);
            for (var b : STONES) out.add(ForgeRegistries.BLOCKS.getKey(b));
            // get and indexOf use positions in this list, so inserting or removing an entry shifts
            // the index of every later material. List.copyOf rejects null entries.
            cache = List.copyOf(out);
            cacheSize = planks.size();
        }
        return cache;
    }

    @Nullable
    public static ResourceLocation get(int index) {
        var l = all();
        // An index out of range gives null instead of throwing.
        return index >= 0 && index < l.size() ? l.get(index) : null;
    }

    public static int indexOf(@Nullable ResourceLocation id) {
        return id == null ? -1 : all().indexOf(id);
    }

    public static Block block(ResourceLocation id) {
        var b = ForgeRegistries.BLOCKS.getValue(id);
        // An unregistered id falls back to a fixed default block, so item, wooden and name still
        // return a value.
        return b == null ? Blocks.f_50705_ : b;
    }

    public static Item item(ResourceLocation id) {
        return block(id).m_5456_();
    }

    /** True for planks or logs, and when no material is chosen. */
    public static boolean wooden(@Nullable ResourceLocation id) {
        if (id == null) return true;
        Block b = block(id);
        // Only the block's default state is checked against the tags.
        return b.m_49966_().m_204336_(BlockTags.f_13090_)
                || b.m_49966_().m_204336_(BlockTags.f_13106_);
    }

    /** The vanilla wood family whose planks have this id, or null. */
    @Nullable
    public static FurnitureBlock.Wood woodOf(
            @Nullable ResourceLocation sub) {
        if (sub == null) return null;
        for (var w : FurnitureBlock.Wood.values())
            if (sub.equals(ForgeRegistries.ITEMS.getKey(w.planks()))) return w;
        return null;
    }

    /** The material id of a vanilla wood family's planks. */
    public static ResourceLocation of(FurnitureBlock.Wood w) {
        return ForgeRegistries.ITEMS.getKey(w.planks());
    }

    /** The slab item matching a material, if BuildPalette knows one. */
    @Nullable
    public static Item slab(ResourceLocation id) {
        var s = BuildPalette.slabOf(block(id));
        return s == null ? null : s.m_5456_();
    }

    public static Component name(ResourceLocation id) {
        // Vanilla families use their own lang key, anything else the block's.
        var w = woodOf(id);
        if (w != null) return Component.m_237115_(w.langKey());
        return Component.m_237115_(block(id).m_7705_());
    }
}
