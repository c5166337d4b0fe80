// Stand-in for net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket: tells the client one slot's stack (one JVM: nothing to carry).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public class ClientboundContainerSetSlotPacket implements Packet<ClientGamePacketListener> {
	public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack stack) {
	}
}
