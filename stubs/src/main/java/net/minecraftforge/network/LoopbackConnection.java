// Stand-in for net.minecraftforge.network.LoopbackConnection (the stand-in's own, no Forge counterpart): links the one-JVM client to its twin ServerPlayer, for messages and menus.
package net.minecraftforge.network;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class LoopbackConnection {
	private LoopbackConnection() {}

	@Nullable
	private static ServerPlayer player;

	/** The launcher sets the player when it logs in, and null when it leaves. */
	public static void setPlayer(@Nullable ServerPlayer serverPlayer) {
		player = serverPlayer;
	}

	/** The server-side twin of the client's player, who sends the client's messages. */
	public static ServerPlayer serverPlayer() {
		if (player == null) throw new IllegalStateException("No player is connected");
		return player;
	}

	/** Whether messages to this player reach the client. */
	public static boolean reachesClient(@Nullable ServerPlayer target) {
		return target != null && target == player && FMLEnvironment.dist.isClient();
	}
}
