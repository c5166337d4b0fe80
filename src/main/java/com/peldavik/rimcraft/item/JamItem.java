/*
 * Defines a stack-of-16 food that is always edible, named after the fruit recorded on its stack
 * through DrinkItem's helpers, and that hands a bottle back once eaten unless the eater is a
 * creative player.
 */
package com.peldavik.rimcraft.item;

import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Jam: a small, always edible food that briefly grants regeneration. It is named after the
 * fruit it was made from, and eating it gives back the glass bottle.
 */
public class JamItem extends Item {
    public JamItem(Item.Properties props) {
        super(props.m_41487_(16)
                .m_41489_(new FoodProperties.Builder()
                        .m_38760_(2).m_38758_(0.3F)
                        .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 60, 1), 1.0F)
                        .m_38765_().m_38767_()));
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        var fruit = DrinkItem.baseItem(stack);
        // A stack with no recorded fruit keeps the item's plain name.
        if (fruit == null) return super.m_7626_(stack);
        return Component.m_237110_("item.rimcraft.jam_of", DrinkItem.baseName(fruit));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Creative eaters get the food's result unchanged and no bottle.
        boolean creative = entity instanceof Player p && p.m_150110_().f_35937_;
        ItemStack result = super.m_5922_(stack, level, entity);
        if (creative) return result;
        // When the last jam is eaten the stack is empty, so the bottle takes its place in hand.
        if (result.m_41619_()) return new ItemStack(Items.f_42590_);
        // Otherwise the bottle goes into the inventory and is dropped when it won't fit;
        // non-player eaters get none.
        if (entity instanceof Player p && !p.m_150109_().m_36054_(new ItemStack(Items.f_42590_)))
            p.m_36176_(new ItemStack(Items.f_42590_), false);
        return result;
    }
}
