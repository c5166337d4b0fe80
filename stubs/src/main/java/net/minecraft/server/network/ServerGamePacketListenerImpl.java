// Stand-in for net.minecraft.server.network.ServerGamePacketListenerImpl: a player's connection; the client shares the server's world, so only menu slot packets need delivery.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LoopbackConnection;

public class ServerGamePacketListenerImpl {
	/** player */
	public final ServerPlayer f_9743_;

	public ServerGamePacketListenerImpl(ServerPlayer player) {
		this.f_9743_ = player;
	}

	/** send: a slot of the open menu reaches the client's menu; the rest needs no delivery, both sides see the same entities and blocks. */
	public void m_9829_(Packet<?> packet) {
		if (packet instanceof ClientboundContainerSetSlotPacket slot && LoopbackConnection.reachesClient(f_9743_) && Minecraft.m_91087_().f_91074_ != null)
			slot.handle(Minecraft.m_91087_().f_91074_);
	}
}
