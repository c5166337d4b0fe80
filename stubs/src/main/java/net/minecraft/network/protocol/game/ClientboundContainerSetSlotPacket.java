// Stand-in for net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket: tells the client one slot's stack of its open menu.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
	private final int containerId, stateId, slot;
	private final ItemStack stack;

	public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack stack) {
		this.containerId = containerId;
		this.stateId = stateId;
		this.slot = slot;
		this.stack = stack.m_41777_();
	}

	/** The client's player shows the stack in the slot of its menu, when that menu is the one meant. */
	public void handle(Player client) {
		if (client.f_36096_.f_38840_ == containerId && slot >= 0 && slot < client.f_36096_.f_38839_.size())
			client.f_36096_.m_182406_(slot, stateId, stack.m_41777_());
	}
}
