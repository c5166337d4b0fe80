package com.peldavik.rimcraft.item;

import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.block.StoringBarrelBlockEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * The Storing Barrel as a carried item. It holds one brew; its type, fruit and amount ride in
 * {@code BlockEntityTag}, and it can only be topped up with the same brew.
 */
public class StoringBarrelItem extends BlockItem {
    public StoringBarrelItem(Block block, Item.Properties props) {
        super(block, props);
    }

    /**
     * This creates the stack's tag as a side effect. The returned compound is not attached when
     * BlockEntityTag is absent, so writers must put it back.
     */
    private static net.minecraft.nbt.CompoundTag be(ItemStack stack) {
        return stack.m_41784_().m_128469_("BlockEntityTag");
    }

    /** The amount of brew aboard. */
    public static int amount(ItemStack stack) {
        // hasTag is checked first, so reading an untagged barrel does not give it a tag.
        return stack.m_41782_() ? be(stack).m_128451_("amount") : 0;
    }

    /**
     * Takes a brewing barrel's ready brew into the carried barrel, up to its capacity.
     * @return false (with a message) when nothing is ready, the brews differ or nothing could be taken.
     */
    public static boolean takeFrom(ItemStack stack, BrewingBarrelBlockEntity source,
                                   net.minecraft.world.entity.player.Player player) {
        var nbt = be(stack);
        int amount = nbt.m_128451_("amount");
        // -1 means no brew is recorded; fruit reads as "" when absent.
        int type = nbt.m_128441_("type") ? nbt.m_128451_("type") : -1;
        String fruit = nbt.m_128461_("fruit");
        int brewType = source.brewType();
        // Refuses unless the source has a brew type and at least one bottle's worth.
        if (brewType < 0 || source.brew() < BrewingBarrelBlockEntity.BOTTLE) {
            player.m_5661_(Component.m_237115_("rimcraft.storing_barrel.nothing_ready"), true);
            return false;
        }
        // An empty carried barrel accepts any brew; a non-empty one accepts only the same type and
        // fruit.
        if (amount > 0 && (type != brewType || !fruit.equals(source.brewFruit()))) {
            player.m_5661_(Component.m_237115_("rimcraft.storing_barrel.other"), true);
            return false;
        }
        // Read before the take, so the record names what the source held.
        String brewFruit = source.brewFruit();
        // Asks only for the room left; a barrel at MAX asks for zero and gets the full message.
        int taken = source.takeBrew(StoringBarrelBlockEntity.MAX - amount);
        if (taken <= 0) {
            player.m_5661_(Component.m_237115_("rimcraft.storing_barrel.full"), true);
            return false;
        }
        nbt.m_128405_("amount", amount + taken);
        nbt.m_128405_("type", brewType);
        nbt.m_128359_("fruit", brewFruit);
        // Put back in case the compound from be() was not attached.
        stack.m_41784_().m_128365_("BlockEntityTag", nbt);
        // The true flag shows the message on the action bar.
        player.m_5661_(StoringBarrelBlockEntity.describe(brewType, brewFruit, amount + taken), true);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        // An untagged barrel is described as empty without creating a tag.
        if (!stack.m_41782_()) {
            tooltip.add(StoringBarrelBlockEntity.describe(-1, "", 0).m_6881_()
                    .m_130940_(ChatFormatting.GRAY));
            return;
        }
        var nbt = be(stack);
        tooltip.add(StoringBarrelBlockEntity.describe(
                nbt.m_128441_("type") ? nbt.m_128451_("type") : -1,
                nbt.m_128461_("fruit"), nbt.m_128451_("amount")).m_6881_()
                .m_130940_(ChatFormatting.GRAY));
    }
}
