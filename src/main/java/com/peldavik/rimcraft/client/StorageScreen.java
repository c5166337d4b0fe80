package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.menu.StorageMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The storage UI: a chest grid over the player inventory, drawn with the code-drawn stove panel
 *  and a frame around every slot. */
public class StorageScreen extends AbstractContainerScreen<StorageMenu> {
    public StorageScreen(StorageMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = menu.width;
        this.f_97727_ = menu.height;
        this.f_97730_ = menu.invX;
        // Puts the inventory label 11 px above the first inventory slot row.
        this.f_97731_ = menu.invY - 11;   // just above the player inventory
        this.f_97728_ = 8;
        this.f_97729_ = 6;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        StoveScreen.panel(g, f_97735_, f_97736_, f_97726_, f_97727_);
        // Every slot of the real menu: chest grid + inventory + hotbar.
        for (Slot s : f_97732_.f_38839_) {
            // Each frame starts one pixel up and left of the slot position so it surrounds the
            // item, not overlaps it.
            StoveScreen.slotFrame(g, f_97735_ + s.f_40220_ - 1, f_97736_ + s.f_40221_ - 1, false);
        }
    }

    @Override
    protected void m_280003_(GuiGraphics g, int mouseX, int mouseY) {
        g.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, 0xFF404040, false);
        g.m_280614_(f_96547_, f_169604_, f_97730_, f_97731_, 0xFF404040, false);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // Runs before the superclass call so it sits under the panel and slots. The call after
        // comes last so tooltips draw on top.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
    }
}
