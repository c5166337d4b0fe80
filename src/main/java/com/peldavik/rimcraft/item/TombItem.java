package com.peldavik.rimcraft.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A grave marker that remembers who it was carved for: a named one is called the tomb of that
 * name, a fresh one keeps the marker's own name. The name rides in the {@link #TAG} compound.
 */
public class TombItem extends BlockItem {
    /**
     * A compound under the stack's root tag, holding a "name" string.
     */
    public static final String TAG = "TombOf";

    public TombItem(Block block, Item.Properties props) {
        super(block, props);
    }

    /** Who this marker stands for, or an empty string for a blank stone. */
    public static String buried(ItemStack stack) {
        var tag = stack.m_41737_(TAG);
        // A missing compound and a missing name both read as "" and count as a blank stone.
        return tag == null ? "" : tag.m_128461_("name");
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        String who = buried(stack);
        // A blank stone keeps the block's own name.
        return who.isEmpty() ? super.m_7626_(stack)
                : Component.m_237110_("rimcraft.tomb.of", who);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Only this one line is added; the base class tooltip is not called.
        boolean named = !buried(stack).isEmpty();
        tooltip.add(Component.m_237115_(named ? "rimcraft.tomb.tip_used" : "rimcraft.tomb.tip_new")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
    }
}
