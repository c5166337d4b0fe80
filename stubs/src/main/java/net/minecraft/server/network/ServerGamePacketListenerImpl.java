// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; the client shares the server's world, so vanilla packets need no delivery.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
	/** player */
	public final ServerPlayer f_9743_;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.f_9743_ = player;
	}

	/** send: nothing to deliver, both sides see the same entities and blocks. */
	public void m_9829_(Packet<?> packet) {}
}
