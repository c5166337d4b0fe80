package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.FurnitureBlockEntity;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A piece of furniture as an item.
 *
 * The material it was made of rides either as a material id in the stack's block entity tag
 * ({@link #MATERIAL}) or, for legacy pieces, as a {@link FurnitureBlock.Wood} sort in its block
 * state; a piece with neither is oak. The display name wraps the material's name around the
 * block's own ({@link #m_7626_}). Cushioned kinds also carry their cloth colour ({@link #WOOL}).
 */
public class FurnitureItem extends BlockItem {
    /**
     * Fixed per registered item; samePiece and the tooltip read cushioned() from it.
     */
    public final FurnitureBlock.Kind kind;

    public FurnitureItem(Block block, FurnitureBlock.Kind kind, Item.Properties props) {
        super(block, props);
        this.kind = kind;
    }

    /** The item of this kind in a wood sort. */
    public ItemStack of(FurnitureBlock.Wood wood) {
        return of(FurnitureMaterials.of(wood));
    }

    /** The item of a kind in a given material. */
    public ItemStack of(ResourceLocation material) {
        ItemStack stack = new ItemStack(this);
        CompoundTag tag = new CompoundTag();
        // The material is stored as its full id text, which materialOf parses back with tryParse.
        tag.m_128359_(MATERIAL, material.toString());
        // This replaces any BlockEntityTag on the fresh stack, so every stack built here has one,
        // and the coloured overload relies on that.
        stack.m_41784_().m_128365_("BlockEntityTag", tag);
        var wood = FurnitureMaterials.woodOf(material);
        if (wood != null) {
            // Wood sorts also ride in the block state, which the placed block reads.
            CompoundTag state = new CompoundTag();
            state.m_128359_("wood", wood.m_7912_());
            stack.m_41784_().m_128365_("BlockStateTag", state);
        }
        return stack;
    }

    /** The block entity tag field holding the material id. */
    public static final String MATERIAL = "material";

    /** The block entity tag field holding a cushioned piece's wool colour. */
    public static final String WOOL = "wool";

    /** The material a piece was milled out of: its block entity tag, else its legacy block state. */
    public static ResourceLocation materialOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            CompoundTag be = tag.m_128469_("BlockEntityTag");
            if (be.m_128441_(MATERIAL)) {
                // An id that fails to parse gives null and falls through to the legacy block state
                // check.
                var loc = ResourceLocation.m_135820_(be.m_128461_(MATERIAL));
                if (loc != null) return loc;
            }
            CompoundTag state = tag.m_128469_("BlockStateTag");
            if (state.m_128441_("wood")) {
                // Legacy states are matched by serialized name; an unknown name falls through to
                // oak.
                for (var wood : FurnitureBlock.Wood.values())
                    if (wood.m_7912_().equals(state.m_128461_("wood")))
                        return FurnitureMaterials.of(wood);
            }
        }
        // No record at all: oak.
        return FurnitureMaterials.of(FurnitureBlock.Wood.OAK);
    }

    /** The cloth this piece wears (DEFAULT_WOOL when none is set). */
    public static DyeColor woolOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            CompoundTag be = tag.m_128469_("BlockEntityTag");
            if (be.m_128441_(WOOL))
                return DyeColor.m_41057_(be.m_128461_(WOOL), FurnitureBlockEntity.DEFAULT_WOOL);
        }
        return FurnitureBlockEntity.DEFAULT_WOOL;
    }

    /** A piece with its colour - the plain {@link #of} builds the default-wool piece. */
    public ItemStack of(ResourceLocation material, @Nullable DyeColor wool) {
        ItemStack stack = of(material);
        if (wool != null && kind.cushioned())
            stack.m_41784_().m_128469_("BlockEntityTag").m_128359_(WOOL, wool.m_41065_());
        return stack;
    }

    /** A single copy of this piece in a new colour, keeping its material. */
    public static ItemStack dyed(ItemStack piece, DyeColor wool) {
        // The copy has a count of 1 whatever the source count.
        ItemStack stack = piece.m_255036_(1);
        var be = stack.m_41784_().m_128469_("BlockEntityTag");
        // Writing the resolved material turns a legacy or oak-by-default piece into an explicit
        // material id.
        be.m_128359_(MATERIAL, materialOf(piece).toString());
        be.m_128359_(WOOL, wool.m_41065_());
        // Put back because, when the copy had no BlockEntityTag, the compound from the lookup is
        // not attached to the stack.
        stack.m_41784_().m_128365_("BlockEntityTag", be);
        return stack;
    }

    /** True when the two are the same piece: same item and material, and for cushioned kinds the same cloth. */
    public static boolean samePiece(ItemStack a, ItemStack b) {
        // Different items never match; the instanceof also binds the kind checked below.
        if (a.m_41720_() != b.m_41720_() || !(a.m_41720_() instanceof FurnitureItem furniture))
            return false;
        // Cushioned pieces in different cloths stay apart; a piece without a colour yet matches any.
        return materialOf(a).equals(materialOf(b)) && (!furniture.kind.cushioned() ||
                !hasWool(a) || woolOf(a) == woolOf(b));
    }

    /**
     * True only when a colour is actually recorded; woolOf's default does not count.
     */
    public static boolean hasWool(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128469_("BlockEntityTag").m_128441_(WOOL);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // Shows DEFAULT_WOOL when no colour is recorded.
        if (kind.cushioned())
            tooltip.add(Component.m_237110_("rimcraft.furniture.cushion",
                    Component.m_237115_("color.minecraft." + woolOf(stack).m_41065_()))
                    .m_130940_(ChatFormatting.GRAY));
    }

    /** The piece's wood sort, oak when its material is not a wood sort. */
    public static FurnitureBlock.Wood woodOf(ItemStack stack) {
        var wood = FurnitureMaterials.woodOf(materialOf(stack));
        return wood == null ? FurnitureBlock.Wood.OAK : wood;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237110_("block.rimcraft.furniture_of",
                FurnitureMaterials.name(materialOf(stack)), super.m_7626_(stack));
    }

    @Override
    public int getBurnTime(ItemStack stack, @Nullable RecipeType<?> recipe) {
        // Only furniture made of a wooden material burns.
        return FurnitureMaterials.wooden(materialOf(stack)) ? 450 : 0;
    }
}
