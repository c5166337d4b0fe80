// Stand-in for net.minecraft.network.protocol.game.ClientboundSetPassengersPacket: tells the client a vehicle's riders (one JVM: nothing to carry).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundSetPassengersPacket implements Packet<ClientGamePacketListener> {
	/**
	 * The vehicle is ignored; Minecraft's packet copies its id and passenger ids.
	 */
	public ClientboundSetPassengersPacket(Entity vehicle) {
	}
}
