// Stand-in for net.minecraft.network.protocol.game.ClientboundAddEntityPacket: tells the client an entity appeared (one JVM: nothing to carry).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
	/**
	 * The entity is ignored; Minecraft's packet copies its id, type and position.
	 */
	public ClientboundAddEntityPacket(Entity entity) {
	}
}
