// Stand-in for net.minecraftforge.network.NetworkHooks: opens a menu on the server and, for the client's player, its screen with the extra data.
package net.minecraftforge.network;

import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;

/**
 * Unlike Forge, opens the menu without sending a packet or posting a container-open event; the
 * client's screen is opened by a direct call in the same JVM.
 */
public class NetworkHooks {
	private static int containerCounter;

	public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
		openScreen(player, containerSupplier, buf -> buf.m_130064_(pos));
	}

	public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, Consumer<FriendlyByteBuf> extraDataWriter) {
		if (player.f_36096_ != player.f_36095_) player.m_6915_();
		// Unlike Forge, which uses each player's own counter, one static counter is shared by all
		// players.
		containerCounter = containerCounter % 100 + 1;
		int id = containerCounter;
		AbstractContainerMenu menu = containerSupplier.m_7208_(id, player.m_150109_(), player);
		if (menu == null) return;
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		extraDataWriter.accept(buf);
		player.f_36096_ = menu;
		if (LoopbackConnection.reachesClient(player)) openOnClient(menu.m_6772_(), id, containerSupplier.m_5446_(), buf);
		player.m_143399_(menu);
	}

	/** The client builds its own menu from the extra data, and the screen MenuScreens binds to the menu type. */
	private static <T extends AbstractContainerMenu> void openOnClient(MenuType<T> type, int id, Component title, FriendlyByteBuf buf) {
		Minecraft mc = Minecraft.m_91087_();
		Player player = mc.f_91074_;
		if (player == null) return;
		MenuScreens.getScreenFactory(type, mc, id, title).ifPresent(factory -> {
			T menu = ((IForgeMenuType<T>) type).create(id, player.m_150109_(), buf);
			Screen screen = factory.m_96214_(menu, player.m_150109_(), title);
			player.f_36096_ = menu;
			mc.m_91152_(screen);
		});
	}
}
