// Stand-in for net.minecraft.client.gui.screens.inventory.ContainerScreen: the plain chest screen, sized to the menu's rows.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
	public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.f_97727_ = 114 + menu.m_39265_() * 18;
		this.f_97731_ = f_97727_ - 94;
	}

	@Override
	protected void m_7286_(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
	}

	/** render: the screen, then the tooltip of the stack under the mouse. */
	@Override
	public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
		super.m_88315_(g, mouseX, mouseY, partialTick);
		m_280072_(g, mouseX, mouseY);
	}
}
