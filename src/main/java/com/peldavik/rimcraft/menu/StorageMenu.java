/*
 * Builds a menu that lays a box's slots out in a grid set by its kind's column count, centred
 * above the player's inventory and hotbar. The constructor works out public layout values (width,
 * height, inventory origin), then adds box slots first, then 27 inventory slots, then 9 hotbar
 * slots. Shift-click relies on that order to split box and player ranges. The client factory reads
 * the kind from the buffer and backs the menu with an empty container of the kind's size.
 */
package com.peldavik.rimcraft.menu;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.registry.RimMenus;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A storage box laid out by its kind's column count, plus the player's inventory.
 */
public class StorageMenu extends AbstractContainerMenu {

    public static final int TOP = 18;    // slot grid top
    public static final int PAD = 8;     // side margin

    private final Container box;
    public final FurnitureBlock.Kind kind;
    public final int invX, invY, width, height;

    public StorageMenu(int id, Inventory inv, Container box, FurnitureBlock.Kind kind) {
        super(RimMenus.STORAGE.get(), id);
        this.box = box;
        this.kind = kind;

        // Columns are held at one or more so the division cannot fail; rows round up, so 10 slots
        // in 4 columns gives 3 rows.
        int cols = Math.max(1, kind.columns);
        int rows = (kind.slots + cols - 1) / cols;
        int boxW = cols * 18;
        // For example, 12 columns give a grid 216 wide, a width of 232 and a left offset of 8.
        this.width = Math.max(176, boxW + 2 * PAD);
        int left = (width - boxW) / 2;

        this.invX = (width - 9 * 18) / 2;
        this.invY = TOP + rows * 18 + 14;
        this.height = invY + 58 + 18 + 6; // + the hotbar

        box.m_5856_(inv.f_35978_);
        // This uses the same bound as boxSlots, so the shift-click ranges match the slots actually
        // added.
        for (int i = 0; i < Math.min(kind.slots, box.m_6643_()); i++)
            m_38897_(new Slot(box, i, left + (i % cols) * 18 + 1, TOP + (i / cols) * 18 + 1));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                m_38897_(new Slot(inv, 9 + c + r * 9, invX + c * 18 + 1, invY + r * 18 + 1));
        for (int c = 0; c < 9; c++)
            m_38897_(new Slot(inv, c, invX + c * 18 + 1, invY + 58 + 1));
    }

    public static StorageMenu client(int id, Inventory inv, FriendlyByteBuf buf) {
        FurnitureBlock.Kind k = buf.m_130066_(FurnitureBlock.Kind.class);
        return new StorageMenu(id, inv, new SimpleContainer(k.slots), k);
    }

    /** The number of box slots actually shown. */
    public int boxSlots() {
        return Math.min(kind.slots, box.m_6643_());
    }

    @Override
    public boolean m_6875_(Player player) {
        return box.m_6542_(player);
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        box.m_5785_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack s = slot.m_7993_();
        ItemStack copy = s.m_41777_();
        int n = boxSlots();
        // A box stack goes into the player slots, filled from the end; a player stack fills box
        // slots 0 to n-1.
        if (index < n) {
            if (!m_38903_(s, n, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (!m_38903_(s, 0, n, false)) {
            return ItemStack.f_41583_;
        }
        if (s.m_41619_()) slot.m_269060_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }
}
