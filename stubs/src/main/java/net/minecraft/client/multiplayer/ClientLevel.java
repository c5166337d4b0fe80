// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the client's view of the world, sharing the server level's storage (one JVM, one world).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	/** @param server the server's level, whose blocks, entities and time this view shares */
	public ClientLevel(Level server) {
		super(server, true);
	}
}
