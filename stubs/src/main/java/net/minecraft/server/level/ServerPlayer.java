// Stand-in for net.minecraft.server.level.ServerPlayer: the server's player: keeps the messages it is sent, opens and closes menus.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.LoopbackConnection;
import net.minecraftforge.network.NetworkHooks;

public class ServerPlayer extends Player {
	/** Where each message to a player goes as it arrives (the launcher prints it); null: only kept in {@link #messages}. */
	@Nullable
	public static BiConsumer<ServerPlayer, Component> messageSink;
	/** connection */
	public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
	/** Every chat, system and action-bar message this player got, in order. */
	public final List<Component> messages = new ArrayList<>();
	private int permissionLevel = 4;

	public ServerPlayer(ServerLevel level, GameProfile profile) {
		super(level, BlockPos.f_121853_, 0.0F, profile);
	}

	/** serverLevel */
	public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

	public ServerLevel serverLevel() { return m_284548_(); }

	public MinecraftServer getServer() { return m_284548_().m_7654_(); }

	/** Sets the operator level (0-4) that commands check. */
	public void setPermissionLevel(int level) { this.permissionLevel = level; }

	@Override
	public boolean m_20310_(int level) { return permissionLevel >= level; }

	public boolean hasPermissions(int level) { return m_20310_(level); }

	@Override
	public void m_213846_(Component message) {
		messages.add(message);
		if (messageSink != null) messageSink.accept(this, message);
	}

	@Override
	public void m_5661_(Component message, boolean actionBar) {
		m_213846_(message);
	}

	/** openMenu: builds the menu here and its screen on the client, as NetworkHooks does. */
	@Override
	public OptionalInt m_5893_(@Nullable MenuProvider provider) {
		if (provider == null) return OptionalInt.empty();
		AbstractContainerMenu before = f_36096_;
		NetworkHooks.openScreen(this, provider, buf -> {});
		return f_36096_ != before && f_36096_ != f_36095_ ? OptionalInt.of(f_36096_.f_38840_) : OptionalInt.empty();
	}

	/** closeContainer: closes the menu here and the client's screen. */
	@Override
	public void m_6915_() {
		super.m_6915_();
		if (LoopbackConnection.reachesClient(this)) {
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ != null) mc.f_91074_.f_36096_ = mc.f_91074_.f_36095_;
			mc.m_91152_(null);
		}
	}
}
