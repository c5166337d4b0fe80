// Stand-in for net.minecraft.client.player.LocalPlayer: the client's player, mirroring its server twin (position, rotation, inventory, game mode, permissions).
package net.minecraft.client.player;

import java.util.Collection;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	private final Player server;

	/** @param server the server's twin of this player, whose profile it shares */
	public LocalPlayer(ClientLevel level, Player server) {
		super(level, server.m_20183_(), server.m_146908_(), server.m_36316_());
		this.server = server;
		syncFromServer();
	}

	/** Copies what the server sends the client about its player: position, rotation, selected slot and inventory. */
	public void syncFromServer() {
		m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
		m_146922_(server.m_146908_());
		m_146926_(server.m_146909_());
		f_20883_ = server.f_20883_;
		Inventory mine = m_150109_();
		Inventory theirs = server.m_150109_();
		for (int i = 0; i < theirs.m_6643_(); i++) mine.m_6836_(i, theirs.m_8020_(i).m_41777_());
		mine.f_35977_ = theirs.f_35977_;
	}

	/** tick: the server moves the player; the client counts the tick and takes the server's state. */
	@Override
	public void m_8119_() {
		tickCount = ++f_19797_;
		syncFromServer();
	}

	/** getActiveEffects: the server tells the client its player's effects. */
	@Override
	public Collection<MobEffectInstance> m_21220_() {
		return server.m_21220_();
	}

	@Override
	public boolean m_7500_() {
		return server.m_7500_();
	}

	@Override
	public boolean m_5833_() {
		return server.m_5833_();
	}

	@Override
	public boolean m_20310_(int level) {
		return server.m_20310_(level);
	}

	/** closeContainer: the server closes its menu (which it removes); the client drops back to its inventory menu and closes the screen. */
	@Override
	public void m_6915_() {
		server.m_6915_();
		f_36096_ = f_36095_;
		Minecraft.m_91087_().m_91152_(null);
	}
}
