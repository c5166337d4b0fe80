// Stand-in for net.minecraftforge.network.simple.SimpleChannel: a one-JVM loopback channel; each message is written to bytes, read back and handled at once.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LoopbackConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Unlike Forge, nothing crosses a network. Each message is encoded, read straight back and handled
 * synchronously on the caller's thread. This gives the handler a decoded copy while still
 * exercising the encoder and decoder.
 */
public class SimpleChannel {
	private record Codec<M>(int index, Class<M> type, Optional<NetworkDirection> direction, BiConsumer<M, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

	private final ResourceLocation name;
	private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
	private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

	public SimpleChannel(ResourceLocation name) {
		this.name = name;
	}

	public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
			BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
		Codec<M> codec = new Codec<>(index, type, direction, encoder, decoder, handler);
		if (byIndex.putIfAbsent(index, codec) != null || byType.putIfAbsent(type, codec) != null)
			throw new IllegalArgumentException("Message " + type.getName() + " or index " + index + " registered twice on " + name);
	}

	public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
		return new MessageBuilder<>(this, type, index, direction);
	}

	/** Client to server: handled with the connected player as sender. */
	public <M> void sendToServer(M message) {
		// The sender is the loopback server player, not the sender taken from a real client
		// connection.
		deliver(message, NetworkDirection.PLAY_TO_SERVER, LoopbackConnection.serverPlayer());
	}

	/** Server to client: handled on the client for each target that is the client's player. */
	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		// Targets that are not the client's player get nothing, because this stub has no remote
		// connections to send to.
		for (ServerPlayer p : target.players())
			if (LoopbackConnection.reachesClient(p)) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
	}

	@SuppressWarnings("unchecked")
	private <M> void deliver(M message, NetworkDirection direction, @Nullable ServerPlayer sender) {
		Codec<M> codec = (Codec<M>) byType.get(message.getClass());
		if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
		if (codec.direction().isPresent() && codec.direction().get() != direction)
			throw new IllegalStateException("Message " + codec.type().getName() + " sent the wrong way: " + direction);
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		buf.m_130130_(codec.index());
		codec.encoder().accept(message, buf);
		Codec<Object> in = (Codec<Object>) byIndex.get(buf.m_130242_());
		Object received = in.decoder().apply(buf);
		if (buf.readableBytes() > 0)
			throw new IllegalStateException("Message " + codec.type().getName() + " left " + buf.readableBytes() + " bytes unread");
		NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
		in.handler().accept(received, () -> ctx);
	}

	public static class MessageBuilder<M> {
		private final SimpleChannel channel;
		private final Class<M> type;
		private final int index;
		private final NetworkDirection direction;
		private BiConsumer<M, FriendlyByteBuf> encoder = (m, b) -> {};
		private Function<FriendlyByteBuf, M> decoder;
		private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

		private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
			this.channel = channel;
			this.type = type;
			this.index = index;
			this.direction = direction;
		}

		public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
			this.encoder = encoder;
			return this;
		}

		public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
			this.decoder = decoder;
			return this;
		}

		/** The handler runs on the game thread and the message is marked handled. */
		public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
			this.handler = (msg, ctx) -> {
				ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
				ctx.get().setPacketHandled(true);
			};
			return this;
		}

		public void add() {
			if (decoder == null || handler == null) throw new IllegalStateException("Message " + type.getName() + " needs a decoder and a consumer");
			channel.registerMessage(index, type, encoder, decoder, handler, Optional.of(direction));
		}
	}
}
