/*
 * Builds the barrel screen from six barrel slots above the player's 36 inventory slots, lets each
 * barrel slot accept only what its predicate allows, and syncs the barrel's data values to the
 * client. The server builds it around the block entity, while client() wraps empty containers of
 * the same sizes so slot and data indices line up. Brew buttons and shift-click routing follow the
 * same item tests as the slots, so quick-moved items only land where a manual drop would be
 * accepted.
 */
package com.peldavik.rimcraft.menu;

import com.peldavik.rimcraft.block.BrewingBarrelBlockEntity;
import com.peldavik.rimcraft.registry.RimMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Layout progetto:
 * <ul>
 *   <li>INGREDIENT (0) → x=26, y=26</li>
 *   <li>ADDITIVE (5) sotto l'ingrediente → x=26, y=48</li>
 *   <li>FILTER (1) top-right → x=134, y=16</li>
 *   <li>OUTPUT (2) sotto il filtro → x=134, y=84</li>
 *   <li>BOTTLE (3) top-center → x=80, y=16</li>
 *   <li>BUNG (4) sotto la bottle → x=80, y=84</li>
 * </ul>
 */
public class BarrelMenu extends AbstractContainerMenu {

    public static final int ING_X = 26, ING_Y = 26;
    public static final int ADD_Y = 48; // sotto ingredient

    public static final int MID_X = 80;
    public static final int RIGHT_X = 134;
    public static final int TOP_Y = 16;
    public static final int LOW_Y = 84;
    /**
     * Top row of the player's main inventory; the hotbar sits 58 pixels lower, leaving a gap below
     * the third row at INV_Y + 36.
     */
    public static final int INV_Y = 112;

    private final Container barrel;
    private final ContainerData data;

    public BarrelMenu(int id, Inventory inv, Container barrel, ContainerData data) {
        super(RimMenus.BARREL.get(), id);
        // Both size checks run before any slot is added, so a container or data block smaller than
        // the block entity's constants fails here rather than when a fixed index 0–5 is read
        // later.
        m_38869_(barrel, BrewingBarrelBlockEntity.SLOTS);
        m_38886_(data, BrewingBarrelBlockEntity.DATA_COUNT);
        this.barrel = barrel;
        this.data = data;

        // A negative typeOf result marks a stack that is not a brewing ingredient, so only
        // non-negative types may be placed here.
        this.m_38897_(new Only(barrel, 0, ING_X, ING_Y, s -> com.peldavik.rimcraft.block.BrewingBarrelBlockEntity.typeOf(s) >= 0));
        this.m_38897_(new Only(barrel, 1, RIGHT_X, TOP_Y, s -> s.m_150930_(Items.f_42447_) || s.m_150930_(Items.f_42446_))); // filter
        this.m_38897_(new Only(barrel, 2, RIGHT_X, LOW_Y, s -> false));                                   // output: no put-in
        this.m_38897_(new Only(barrel, 3, MID_X, TOP_Y, s -> s.m_150930_(Items.f_42590_)));
        this.m_38897_(new Only(barrel, 4, MID_X, LOW_Y, s -> false));     // bung: takeout-only, no put-in
        this.m_38897_(new Only(barrel, 5, ING_X, ADD_Y, BrewingBarrelBlockEntity::isAdditive)); // additive

        // Menu indices 6–32 map to inventory indices 9–35 and 33–41 to the hotbar 0–8; e.g. r=1,
        // c=2 gives inventory index 20 at x=44, y=130.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++)
            this.m_38897_(new Slot(inv, c, 8 + c * 18, INV_Y + 58));

        this.m_38884_(data);
    }

    /**
     * The buffer is not read; contents and data reach these empty containers through the normal
     * menu sync.
     */
    public static BarrelMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        return new BarrelMenu(id, inv, new SimpleContainer(BrewingBarrelBlockEntity.SLOTS), new SimpleContainerData(BrewingBarrelBlockEntity.DATA_COUNT));
    }

    /**
     * Placement is decided only by the given predicate; taking items out is left to the base Slot.
     */
    private static class Only extends Slot {
        private final java.util.function.Predicate<ItemStack> ok;

        Only(Container c, int idx, int x, int y, java.util.function.Predicate<ItemStack> ok) {
            super(c, idx, x, y);
            this.ok = ok;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return ok.test(stack);
        }
    }

    public int data(int index) {
        return data.m_6413_(index);
    }

    public ItemStack ingredient() {
        return barrel.m_8020_(0);
    }

    public ItemStack additive() {
        return barrel.m_8020_(5);
    }

    /**
     * Only the server instance wraps a BrewingBarrelBlockEntity, so on the client every id falls
     * through to false. The sound plays only when startBrewing reports a start, and that same
     * result is returned.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        if (id == BrewingBarrelBlockEntity.BUTTON_START && barrel instanceof BrewingBarrelBlockEntity be) { // start brewing
            boolean started = be.startBrewing();
            if (started)
                player.m_9236_().m_5594_(null, be.m_58899_(), SoundEvents.f_11772_,
                        SoundSource.BLOCKS, 0.8F, 0.7F);
            return started;
        }
        // id==1: finish (creative only)
        if (id == BrewingBarrelBlockEntity.BUTTON_INSTANT && player.m_7500_() && barrel instanceof BrewingBarrelBlockEntity be) {
            return be.brewNow();
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return barrel.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_())
            return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Indices below 6 are barrel slots and are emptied into the player slots, tried from the
        // last one backward.
        int n = 6;
        if (index < n) {
            if (!this.m_38903_(stack, n, this.f_38839_.size(), true))
                return ItemStack.f_41583_;
        } else if (com.peldavik.rimcraft.block.BrewingBarrelBlockEntity.isAdditive(stack)) {
            // Additive is tested before typeOf, so a stack passing both lands in slot 5, never in
            // the ingredient slot; output and bung are never targets.
            if (!this.m_38903_(stack, 5, 6, false))
                return ItemStack.f_41583_;
        } else if (com.peldavik.rimcraft.block.BrewingBarrelBlockEntity.typeOf(stack) >= 0) {
            if (!this.m_38903_(stack, 0, 1, false))
                return ItemStack.f_41583_;
        } else if (stack.m_150930_(Items.f_42447_) || stack.m_150930_(Items.f_42446_)) {
            if (!this.m_38903_(stack, 1, 2, false))
                return ItemStack.f_41583_;
        } else if (stack.m_150930_(Items.f_42590_)) {
            if (!this.m_38903_(stack, 3, 4, false))
                return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_())
            slot.m_5852_(ItemStack.f_41583_);
        else
            slot.m_6654_();
        // An unchanged count means nothing moved, and returning empty stops the quick move from
        // being repeated; e.g. a full target slot leaves the count as it was.
        if (stack.m_41613_() == copy.m_41613_())
            return ItemStack.f_41583_;
        // Lets the slot treat the moved items as taken by the player before the copy of the
        // original stack is returned.
        slot.m_142406_(player, stack);
        return copy;
    }
}
