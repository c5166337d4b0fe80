/*
 * Defines a barrel block whose contents live in a StoringBarrelBlockEntity. Clicking with the
 * bottle item Items.f_42590_ or a drink known to drinkType hands off, on the server, to click.
 * click either takes a bottle out through takeBottle or pours one bottle in through fill. An empty
 * hand only shows describe(). Pick-block copies the barrel's saved contents onto the cloned stack.
 */
package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.registry.RimItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Stores bottled drinks; it does not brew anything. */
public class StoringBarrelBlock extends BaseEntityBlock {

    public StoringBarrelBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StoringBarrelBlockEntity(pos, state);
    }

    /** Drink type id of the given stack, or -1 if it is not a storable drink. */
    public static int drinkType(ItemStack stack) {
        // These ints are what fill stores as the barrel's type and what takeBottle passes to
        // BrewingBarrelBlockEntity.drinkOf. The ids are 0, 1, 2 and 4; any other stack gives -1.
        if (stack.m_150930_(RimItems.CIDER.get())) return 0;
        if (stack.m_150930_(RimItems.HOT_COCOA.get())) return 1;
        if (stack.m_150930_(RimItems.BEER.get())) return 2;
        if (stack.m_150930_(RimItems.JUICE.get())) return 4;
        return -1;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof StoringBarrelBlockEntity be)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        if (held.m_150930_(Items.f_42590_) || drinkType(held) >= 0) {
            // Only the side where f_46443_ is false changes contents. Both sides return m_19078_
            // of that flag rather than PASS.
            if (!level.f_46443_) click(be, level, pos, player, held);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // An empty hand is just told what the barrel holds.
        if (held.m_41619_()) {
            if (!level.f_46443_) player.m_5661_(be.describe(), true);
            return InteractionResult.m_19078_(level.f_46443_);
        }
        return InteractionResult.PASS;
    }

    /** Server-side handling of a glass bottle or a drink clicked on the barrel. */
    public static void click(StoringBarrelBlockEntity be, Level level, BlockPos pos,
                             Player player, ItemStack held) {
        if (held.m_150930_(Items.f_42590_)) {
            // takeBottle returns an empty stack when less than one BOTTLE remains or the stored
            // type maps to no item. It also clears any leftover below one BOTTLE, so the barrel
            // then reads empty.
            ItemStack drink = be.takeBottle();
            if (drink.m_41619_()) {
                player.m_5661_(be.describe(), true);   // nothing / too little left
                return;
            }
            // The bottle is spent only when m_150110_().f_35937_ is false. A drink that does not
            // fit in the inventory is dropped through m_36176_.
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
            if (!player.m_150109_().m_36054_(drink)) player.m_36176_(drink, false);
            level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1f, 1f);
            player.m_5661_(be.describe(), true);
            return;
        }
        int type = drinkType(held);
        if (type < 0) return;
        // fill returns the mB it accepted. Zero means the barrel is full or holds a different type
        // or fruit, since takes admits only an empty barrel or an exact match. In that case the
        // held drink is left untouched.
        if (be.fill(type, DrinkItem.fruitOf(held), BrewingBarrelBlockEntity.BOTTLE) <= 0) {
            player.m_5661_(Component.m_237115_("rimcraft.storing_barrel.other"), true);
            return;
        }
        // The drink is swapped for an empty bottle only under the same f_35937_ check as the
        // bottle branch.
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
            ItemStack empty = new ItemStack(Items.f_42590_);
            if (!player.m_150109_().m_36054_(empty)) player.m_36176_(empty, false);
        }
        level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 1f, 1f);
        player.m_5661_(be.describe(), true);
    }

    // --- keep the contents on the pick-block item ------------------------------

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target,
                                       BlockGetter level, BlockPos pos, Player player) {
        ItemStack cloned = super.getCloneItemStack(state, target, level, pos, player);
        if (level.m_7702_(pos) instanceof StoringBarrelBlockEntity be) be.m_187476_(cloned);   // saveToItem
        return cloned;
    }
}
