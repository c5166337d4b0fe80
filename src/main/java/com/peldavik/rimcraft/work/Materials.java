package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.RimCraft;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Lets a blueprint use whatever the colony actually has.
 *
 * <p>The planned material is only a preference: any block item in the same swap
 * group may stand in for it. Groups are item tags, so modded materials join a
 * group by being tagged.
 */
public final class Materials {

    private Materials() {}

    /** A swap group tag, {@code swap/<name>} in this mod's namespace. */
    private static TagKey<Item> tag(String name) {
        // Item tag named swap/<name> in this mod's namespace.
        return TagKey.m_203882_(Registries.f_256913_, RimCraft.id("swap/" + name));
    }

    /**
     * Order matters: an item tagged in several groups belongs to the first one listed.
     */
    public static final List<TagKey<Item>> GROUPS = List.of(
            tag("planks"), tag("logs"), tag("wooden_stairs"), tag("wooden_slabs"),
            tag("wooden_fences"), tag("fence_gates"), tag("wooden_doors"), tag("wooden_trapdoors"),
            tag("wooden_pressure_plates"), tag("wooden_buttons"),
            tag("stone"), tag("stone_stairs"), tag("stone_slabs"), tag("walls"),
            tag("sandstone"), tag("glass"), tag("glass_panes"),
            tag("wool"), tag("carpets"), tag("terracotta"), tag("bricks"));

    /** The swap group this item belongs to, if any. */
    @Nullable
    public static TagKey<Item> groupOf(Item item) {
        var holder = item.m_204114_();
        for (TagKey<Item> g : GROUPS) if (holder.m_203656_(g)) return g;
        return null;
    }

    /** Whether {@code offered} may be used where {@code planned} was asked for. */
    public static boolean swappable(Item planned, ItemStack offered) {
        if (offered.m_41619_()) return false;
        // The exact planned item is accepted even when it is not a block item.
        if (offered.m_150930_(planned)) return true;
        TagKey<Item> g = groupOf(planned);
        // A substitute must be a block item in the planned item's group. The groups it belongs to
        // first do not matter.
        return g != null && offered.m_204117_(g) && offered.m_41720_() instanceof BlockItem;
    }

    /**
     * Whether two blocks count as one material: the same block, or items in the
     * same swap group.
     */
    public static boolean sameMaterial(Block planned, Block present) {
        if (planned == present) return true;
        Item a = planned.m_5456_(), b = present.m_5456_();
        // A block with no item never matches another block.
        if (a == Items.f_41852_ || b == Items.f_41852_) return false;
        TagKey<Item> g = groupOf(a);
        // Uses the planned block's group only, so the answer can differ with the arguments
        // swapped.
        return g != null && b.m_204114_().m_203656_(g);
    }

    /**
     * Produce the block to place instead of {@code planned}.
     *
     * <p>Properties with the same name and value type are carried across where the
     * new block allows the value.
     */
    public static BlockState swap(BlockState planned, Block with) {
        // The same block keeps every property unchanged.
        if (planned.m_60734_() == with) return planned;
        // Properties that are not carried over keep the new block's defaults.
        BlockState out = with.m_49966_();
        for (Property<?> p : planned.m_61147_()) {
            out = copy(planned, out, p);
        }
        return out;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> prop) {
        for (Property<?> dp : to.m_61147_()) {
            // The first property with the same name decides. A matching name with a different
            // value type copies nothing.
            if (dp.m_61708_().equals(prop.m_61708_()) && dp.m_61709_() == prop.m_61709_()) {
                @SuppressWarnings("unchecked")
                Property<T> dstProp = (Property<T>) dp;
                T value = from.m_61143_(prop);
                // A value the new block does not allow is dropped, leaving its default.
                if (dstProp.m_6908_().contains(value)) {
                    return to.m_61124_(dstProp, value);
                }
                return to;
            }
        }
        return to;
    }

    /**
     * The block items in {@code planned}'s swap group other than {@code planned},
     * in the order the tag lists them, at most {@code max} of them.
     */
    public static List<Item> alternatives(Item planned, int max) {
        TagKey<Item> g = groupOf(planned);
        if (g == null) return List.of();
        List<Item> out = new ArrayList<>();
        for (Item it : ForgeRegistries.ITEMS.tags().getTag(g)) {
            if (it != planned && it instanceof BlockItem) {
                out.add(it);
            }
            // Checked after each tag entry, so the scan stops as soon as max items are collected.
            if (out.size() >= max) break;
        }
        return out;
    }
}
