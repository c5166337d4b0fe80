// Stand-in for net.minecraft.client.multiplayer.MultiPlayerGameMode: the client's link to the server player; menu clicks act on its open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
	private final Player server;

	/** @param server the server's twin of the local player */
	public MultiPlayerGameMode(Player server) {
		this.server = server;
	}

	/** handleInventoryButtonClick */
	public void m_105208_(int containerId, int buttonId) {
		AbstractContainerMenu menu = server.f_36096_;
		if (menu.f_38840_ == containerId && menu.m_6366_(server, buttonId)) menu.m_38946_();
	}

	/** handleInventoryMouseClick */
	public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
		AbstractContainerMenu menu = server.f_36096_;
		if (menu.f_38840_ != containerId) return;
		menu.m_150399_(slotId, button, type, server);
		menu.m_38946_();
	}
}
