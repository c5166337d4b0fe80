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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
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
	/** gameMode */
	public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);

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

	/** die: as any mob dies, and every player reads how it happened. */
	@Override
	public void m_6667_(DamageSource source) {
		if (m_213877_() || f_20890_) return;
		super.m_6667_(source);
		Component msg = source.m_6157_(this);
		for (ServerPlayer p : m_284548_().m_6907_()) p.m_213846_(msg);
	}

	/** tickDeath: a dead player is not removed; a second later it respawns at the world spawn with full health. */
	@Override
	protected void m_6153_() {
		if (++f_20919_ < 20) return;
		f_20919_ = 0;
		f_20890_ = false;
		m_21153_(m_21233_());
		m_20124_(Pose.STANDING);
		m_20256_(Vec3.f_82478_);
		m_20095_();
		m_6021_(0.5, m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0.5);
	}

	/** tick: then the open menu sends what changed to the client. */
	@Override
	public void m_8119_() {
		super.m_8119_();
		f_36096_.m_38946_();
	}

	/** initMenu: the menu's slots, carried stack and data go to the client's menu of the same id. */
	public void m_143399_(AbstractContainerMenu menu) {
		menu.m_150416_(new ContainerSynchronizer() {
			@Nullable
			private AbstractContainerMenu client(AbstractContainerMenu m) {
				Minecraft mc = Minecraft.m_91087_();
				if (!LoopbackConnection.reachesClient(ServerPlayer.this) || mc.f_91074_ == null) return null;
				return mc.f_91074_.f_36096_.f_38840_ == m.f_38840_ ? mc.f_91074_.f_36096_ : null;
			}

			@Override
			public void m_142589_(AbstractContainerMenu m, List<ItemStack> items, ItemStack carried, int[] data) {
				AbstractContainerMenu c = client(m);
				if (c == null) return;
				c.m_182410_(m.m_182424_(), items, carried);
				for (int i = 0; i < data.length; i++) c.m_7511_(i, data[i]);
			}

			@Override
			public void m_142074_(AbstractContainerMenu m, int slot, ItemStack stack) {
				AbstractContainerMenu c = client(m);
				if (c != null) c.m_182406_(slot, m.m_182424_(), stack);
			}

			@Override
			public void m_142529_(AbstractContainerMenu m, ItemStack stack) {
				AbstractContainerMenu c = client(m);
				if (c != null) c.m_142503_(stack);
			}

			@Override
			public void m_142145_(AbstractContainerMenu m, int id, int value) {
				AbstractContainerMenu c = client(m);
				if (c != null) c.m_7511_(id, value);
			}
		});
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
