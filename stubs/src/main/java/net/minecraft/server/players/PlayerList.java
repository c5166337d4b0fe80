// Stand-in for net.minecraft.server.players.PlayerList: the players logged in to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	/** getPlayers */
	public List<ServerPlayer> m_11314_() {
		return players;
	}

	/** getPlayer by UUID */
	@Nullable
	public ServerPlayer m_11259_(UUID id) {
		for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
		return null;
	}

	/** getPlayerByName */
	@Nullable
	public ServerPlayer m_11255_(String name) {
		for (ServerPlayer p : players) if (p.m_7755_().getString().equalsIgnoreCase(name)) return p;
		return null;
	}
}
