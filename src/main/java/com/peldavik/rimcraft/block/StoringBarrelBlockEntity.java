package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.registry.RimBlocks;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Storing barrel contents: up to {@link #MAX} mB of a single drink type and fruit,
 * filled and emptied one bottle (250 mB) at a time.
 */
public class StoringBarrelBlockEntity extends BlockEntity {

    /** mB held: 120 bottles worth. */
    public static final int MAX = 30000;

    /**
     * This stays between 0 and MAX; with 250 mB bottles that is 0 to 120 bottles.
     */
    private int amount;
    private int type = -1;
    private String fruit = "";

    public StoringBarrelBlockEntity(BlockPos pos, BlockState state) {
        super(RimBlocks.STORING_BARREL_BE.get(), pos, state);
    }

    public int amount() { return amount; }

    /** May this barrel take the given drink? */
    public boolean takes(int drinkType, String fruitId) {
        // An empty barrel takes any drink. Otherwise both type and fruit must match exactly.
        return amount <= 0 || (type == drinkType && fruit.equals(fruitId));
    }

    /** Pour in as much as fits in {@code mb}; returns what was accepted. */
    public int fill(int drinkType, String fruitId, int mb) {
        if (drinkType < 0 || !takes(drinkType, fruitId)) return 0;
        // Only what fits is taken: at 29900 mB, a 250 mB pour accepts 100.
        int n = Math.min(mb, MAX - amount);
        if (n <= 0) return 0;
        // Type and fruit are set only when starting from empty, so they stay fixed while anything
        // is inside.
        if (amount <= 0) {
            type = drinkType;
            fruit = fruitId;
        }
        amount += n;
        m_6596_();
        return n;
    }

    /** Bottle one bottle's worth, or empty if there isn't one left. */
    public ItemStack takeBottle() {
        Item drink = BrewingBarrelBlockEntity.drinkOf(type);
        // This needs a full bottle's worth and a known drink type. Otherwise nothing is removed.
        if (amount < BrewingBarrelBlockEntity.BOTTLE || drink == null)
            return ItemStack.f_41583_;
        ItemStack out = DrinkItem.withFruit(new ItemStack(drink), fruit);
        amount -= BrewingBarrelBlockEntity.BOTTLE;
        // A remainder smaller than one bottle is discarded and the barrel resets to empty.
        if (amount < BrewingBarrelBlockEntity.BOTTLE) clear();
        m_6596_();
        return out;
    }

    private void clear() { amount = 0; type = -1; fruit = ""; }

    /** Shared "what's inside" readout. */
    public Component describe() { return describe(type, fruit, amount); }

    public static Component describe(int type, String fruit, int amount) {
        Item drink = BrewingBarrelBlockEntity.drinkOf(type);
        if (amount <= 0 || drink == null) return Component.m_237115_("rimcraft.storing_barrel.empty");
        ItemStack shown = DrinkItem.withFruit(new ItemStack(drink), fruit);
        // Whole buckets print without decimals: 3000 mB shows "3" and 1250 mB shows "1.25".
        String buckets = amount % 1000 == 0
                ? String.valueOf(amount / 1000)
                : String.format(Locale.ROOT, "%.2f", amount / 1000f);
        return Component.m_237110_("rimcraft.storing_barrel.holds",
                buckets, MAX / 1000, shown.m_41786_());
    }

    // --- save data ------------------------------------------------------------

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // An empty barrel saves none of these keys, and loading treats their absence as empty.
        if (amount > 0) {
            tag.m_128405_("amount", amount);
            tag.m_128405_("type", type);
            tag.m_128359_("fruit", fruit);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        amount = tag.m_128451_("amount");
        // type is -1 when the key is missing.
        type = tag.m_128441_("type") ? tag.m_128451_("type") : -1;
        fruit = tag.m_128461_("fruit");
        // A non-positive amount also resets type and fruit, so an empty barrel never keeps old
        // contents.
        if (amount <= 0) clear();
    }
}
