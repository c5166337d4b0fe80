package com.peldavik.rimcraft.menu;

import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.registry.RimMenus;
import com.peldavik.rimcraft.work.StoveRecipes;

import javax.annotation.Nullable;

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

/**
 * The stove's UI: prep, fuel, food and output slots, plus buttons that pick a
 * survival tier (tabs 0-2) or a recipe (tabs 3+), queue cooking and toggle chest use.
 */
public class StoveMenu extends AbstractContainerMenu {

    // Sized to fit the larger N-recipe panel + the recipe slots.
    public static final int W = 340, H = 242, PANEL_H = 152;
    // The prep panel (top): input row + a read-only recipe-output slot.
    public static final int PREP_X = 3, PREP_Y = 100;
    public static final int PREP_OUT_X = 116, PREP_OUT_Y = 52;
    public static final int FOOD_X = 178, FOOD_Y = 22, BAR_X = 242, BAR_Y = 24, BAR_DY = 14;
    public static final int FUEL_X = 200, FUEL_Y = 98, OUT_X = 292, OUT_Y = 92;
    public static final int INV_X = 89, INV_Y = 160;

    public static final int COOK_ONE = 50, COOK_FIVE = 51, STOP = 52, CHESTS = 53;
    /** Toggle the output routing to chests. */
    public static final int OUTPUT = 54;
    /** Run the stove's prepare step. */
    public static final int PREPARE = 60;
    /** Base id for picking the prep recipe; the recipe index is added to it. */
    public static final int RECIPE = 1000;

    private final Container stove;
    private final ContainerData data;

    public StoveMenu(int id, Inventory inv, Container stove, ContainerData data) {
        super(RimMenus.STOVE.get(), id);
        // Both sizes are checked before any slot is added, so the fixed indices 0-23 and the data
        // indices used below exist.
        m_38869_(stove, StoveBlockEntity.SLOTS);
        m_38886_(data, StoveBlockEntity.DATA_COUNT);
        this.stove = stove;
        this.data = data;
        stove.m_5856_(inv.f_35978_);

        // Slots 0-8: the prep row.
        for (int i = 0; i < 9; i++)
            m_38897_(new Slot(stove, 0 + i, PREP_X + i * 18, PREP_Y));
        // Slot 9: the prep recipe-output (read-only).
        m_38897_(new Slot(stove, 9, PREP_OUT_X, PREP_OUT_Y) {
            @Override public boolean m_5857_(ItemStack s) { return false; }
        });
        // Slot 10: the fuel slot — fuel that isn't an ingredient.
        m_38897_(new Slot(stove, 10, FUEL_X, FUEL_Y) {
            @Override public boolean m_5857_(ItemStack s) {
                return StoveBlockEntity.isFuel(s) && !StoveBlockEntity.isIngredient(s);
            }
        });
        // Slots 11-14: cooked-meal output (read-only).
        for (int i = 0; i < 4; i++)
            m_38897_(new Slot(stove, 11 + i,
                    OUT_X + (i % 2) * 18, OUT_Y + (i / 2) * 18) {
                @Override public boolean m_5857_(ItemStack s) { return false; }
            });
        // Slots 15-23: the food slots.
        for (int i = 0; i < 9; i++)
            m_38897_(new Slot(stove, 15 + i,
                    FOOD_X + (i % 3) * 18, FOOD_Y + (i / 3) * 18) {
                @Override public boolean m_5857_(ItemStack s) { return StoveBlockEntity.fitsFoodSlot(s); }
            });

        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, 9 + c + r * 9, INV_X + c * 18, INV_Y + r * 18));
        for (int c = 0; c < 9; c++)
            m_38897_(new Slot(inv, c, INV_X + c * 18, INV_Y + 58));

        // These values are synced to the client copy, whose data starts blank.
        m_38884_(data);
    }

    public static StoveMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        return new StoveMenu(id, inv, new SimpleContainer(StoveBlockEntity.SLOTS), new SimpleContainerData(StoveBlockEntity.DATA_COUNT));
    }

    /** The synced data value at index {@code i} (4 = menu mode, 5 = amount to cook). */
    public int data(int i) { return data.m_6413_(i); }

    /** The stove's own container. */
    public Container container() { return this.stove; }

    public int menuMode()      { return data.m_6413_(4); }
    /** The survival tier for the current menu mode, or SIMPLE on a recipe tab. */
    public MealItem.Tier mode() {
        int m = menuMode();
        // Modes 0-2 pick the first three Tier constants in declaration order. Any other mode,
        // including recipe tabs, gives SIMPLE.
        return (m >= 0 && m < 3) ? MealItem.Tier.values()[m] : MealItem.Tier.SIMPLE;
    }
    /** The recipe food for the current menu mode. */
    @Nullable public StoveRecipes.Recipe recipeFood() {
        // Recipe tabs start at mode 3. Survival tabs pass a negative index here.
        return StoveRecipes.get(menuMode() - 3);
    }
    public int toCook()        { return data.m_6413_(5); }

    // Prep-panel status.
    public int prepRecipe()        { return (short) data.m_6413_(22); }
    public boolean usesChests()    { return data.m_6413_(26) == 1; }
    public int chests()            { return data.m_6413_(27); }
    public boolean outputToChests(){ return data.m_6413_(33) == 1; }
    public int outputChests()      { return data.m_6413_(34); }
    /** What the stove already holds of prep category {@code i} (0..4). */
    public int prepHave(int i) { return (i >= 0 && i < 5) ? data.m_6413_(28 + i) : 0; }
    /** What the stove already holds of recipe slot {@code i} (0..3). */
    public int recipeHave(int i) { return (i >= 0 && i < 4) ? data.m_6413_(36 + i) : 0; }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Buttons act only where the container is the real block entity. The client's
        // SimpleContainer copy always returns false.
        if (!(stove instanceof StoveBlockEntity be)) return false;
        if (id == CHESTS) { be.toggleChests(); return true; }
        if (id == OUTPUT) { be.toggleOutput(); return true; }
        if (id == PREPARE) {
            boolean ok = be.prepare();
            // With no player given, the sound plays for everyone nearby, including the one who
            // clicked.
            if (ok) player.m_9236_().m_5594_(null, be.m_58899_(),
                    SoundEvents.f_12634_,
                    SoundSource.BLOCKS, 0.6F, 1.3F);
            return ok;
        }
        if (id == COOK_ONE || id == COOK_FIVE || id == STOP) {
            if (id == STOP) be.stopCooking();
            else be.addToCook(id == COOK_ONE ? 1 : 5);
            return true;
        }
        // This is checked before the tab range, so ids from 1000 upward never select a tab.
        if (id >= RECIPE && id < RECIPE + 100000) { // pick the prep recipe by id
            be.setPrepRecipe(id - RECIPE);
            return true;
        }
        // The fixed button ids are matched first, so a tab id of 50 or more would act as a button.
        // Recipe tabs work only while the list holds at most 47 recipes.
        if (id >= 0 && id < 3 + StoveRecipes.all().size()) { // tab 0-2 survival, 3+ recipe idx
            be.setMenuMode(id);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return stove.m_6542_(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        stove.m_5785_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack s = slot.m_7993_();
        ItemStack copy = s.m_41777_();
        // This must equal the stove slots added first in the constructor, 0-23. The player
        // inventory starts at index 24.
        int stoveSlots = 24;
        if (index < stoveSlots) {
            if (!m_38903_(s, stoveSlots, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (StoveBlockEntity.isFuel(s) && !StoveBlockEntity.isIngredient(s)) {
            if (!m_38903_(s, 10, 11, false)) return ItemStack.f_41583_;
        } else if (StoveBlockEntity.fitsFoodSlot(s)) {
            if (!m_38903_(s, 15, 24, false)) return ItemStack.f_41583_;
        } else {
            // Anything that is neither fuel nor food goes to the prep row, slots 0-8.
            if (!m_38903_(s, 0, 9, false)) return ItemStack.f_41583_;
        }
        if (s.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // When nothing moved, the empty return ends the repeated shift-click loop.
        if (s.m_41613_() == copy.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, s);
        return copy;
    }
}
