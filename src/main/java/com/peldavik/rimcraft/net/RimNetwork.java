/*
 * Sets up one Forge SimpleChannel and sends every message of the mod through it. register has to
 * run before any send. It gives each message class the next id in call order and binds its write,
 * read and handle methods. toServer and toPlayer then send through that same channel. Because the
 * ids come from the order of the add calls, both sides must register the same list in the same
 * order.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.RimCraft;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's one channel, {@code rimcraft:main}: every packet is handled on the main thread. */
public final class RimNetwork {
    private RimNetwork() {}

    /**
     * The version is offered by both sides, and both accept checks require an exact match, so a
     * client and a server with different values refuse each other's channel.
     */
    private static final String VERSION = "1";

    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            RimCraft.id("main"), () -> VERSION, VERSION::equals, VERSION::equals);

    /**
     * This counter holds the ids. It starts at 0 and rises by one for each add, so the n-th
     * registered message gets id n-1.
     */
    private static int nextId;

    /** Registers every message type; called once from the mod constructor. */
    public static void register() {
        // Server-to-client messages are registered first, then client-to-server ones. Adding or
        // moving a line shifts every later id. For example, a new entry placed first moves
        // BlueprintDataPacket from id 1 to 2.
        NetworkDirection toClient = NetworkDirection.PLAY_TO_CLIENT;
        NetworkDirection toServer = NetworkDirection.PLAY_TO_SERVER;
        // server -> client
        add(BedTagsPacket.class, toClient, BedTagsPacket::write, BedTagsPacket::read, BedTagsPacket::handle);
        add(BlueprintDataPacket.class, toClient, BlueprintDataPacket::write, BlueprintDataPacket::read, BlueprintDataPacket::handle);
        add(ChestRulesPacket.class, toClient, ChestRulesPacket::write, ChestRulesPacket::read, ChestRulesPacket::handle);
        add(ColonistStatusPacket.class, toClient, ColonistStatusPacket::write, ColonistStatusPacket::read, ColonistStatusPacket::handle);
        add(ColonyListPacket.class, toClient, ColonyListPacket::write, ColonyListPacket::read, ColonyListPacket::handle);
        add(HistoryPacket.class, toClient, HistoryPacket::write, HistoryPacket::read, HistoryPacket::handle);
        add(MemorialPacket.class, toClient, MemorialPacket::write, MemorialPacket::read, MemorialPacket::handle);
        add(PlanSyncPacket.class, toClient, PlanSyncPacket::write, PlanSyncPacket::read, PlanSyncPacket::handle);
        add(WildOpenPacket.class, toClient, WildOpenPacket::write, WildOpenPacket::read, WildOpenPacket::handle);
        add(RoomReportPacket.class, toClient, RoomReportPacket::write, RoomReportPacket::read, RoomReportPacket::handle);
        add(StockPacket.class, toClient, StockPacket::write, StockPacket::read, StockPacket::handle);
        add(PlayerInfoPacket.class, toClient, PlayerInfoPacket::write, PlayerInfoPacket::read, PlayerInfoPacket::handle);
        add(ProfessionPacket.class, toClient, ProfessionPacket::write, ProfessionPacket::read, ProfessionPacket::handle);
        // client -> server
        add(ChestRulesPacket.Edit.class, toServer, ChestRulesPacket.Edit::write, ChestRulesPacket.Edit::read, ChestRulesPacket.Edit::handle);
        add(HistoryPacket.Request.class, toServer, HistoryPacket.Request::write, HistoryPacket.Request::read, HistoryPacket.Request::handle);
        add(MemorialPacket.Open.class, toServer, MemorialPacket.Open::write, MemorialPacket.Open::read, MemorialPacket.Open::handle);
        add(OrderPacket.class, toServer, OrderPacket::write, OrderPacket::read, OrderPacket::handle);
        add(PlanPacket.class, toServer, PlanPacket::write, PlanPacket::read, PlanPacket::handle);
        add(WildActionPacket.class, toServer, WildActionPacket::write, WildActionPacket::read, WildActionPacket::handle);
        add(TabletPacket.class, toServer, TabletPacket::write, TabletPacket::read, TabletPacket::handle);
        add(RequestPacket.class, toServer, RequestPacket::write, RequestPacket::read, RequestPacket::handle);
        add(StockSetPacket.class, toServer, StockSetPacket::write, StockSetPacket::read, StockSetPacket::handle);
        // Nested records such as PlayerInfoPacket.Request are message classes of their own with
        // their own ids. Each direction of a pair is matched by its class, not by the outer type.
        add(PlayerInfoPacket.Request.class, toServer, PlayerInfoPacket.Request::write, PlayerInfoPacket.Request::read, PlayerInfoPacket.Request::handle);
        add(ProfessionPacket.Choose.class, toServer, ProfessionPacket.Choose::write, ProfessionPacket.Choose::read, ProfessionPacket.Choose::handle);
    }

    private static <T> void add(Class<T> type, NetworkDirection dir, BiConsumer<T, FriendlyByteBuf> write,
                                Function<FriendlyByteBuf, T> read, BiConsumer<T, Supplier<NetworkEvent.Context>> handle) {
        // The direction given here limits where the message is accepted for this registration.
        CHANNEL.messageBuilder(type, nextId++, dir)
                .encoder(write)
                .decoder(read)
                .consumerMainThread((msg, ctx) -> {
                    // The handler runs on the main thread. The packet is then marked handled even
                    // when handle returned early after a failed check.
                    handle.accept(msg, ctx);
                    ctx.get().setPacketHandled(true);
                })
                .add();
    }

    /** Client side: send a message to the server. */
    public static void toServer(Object msg) {
        CHANNEL.sendToServer(msg);
    }

    /** Server side: send a message to one player. */
    public static void toPlayer(ServerPlayer player, Object msg) {
        // PacketDistributor.PLAYER sends only to this player's connection.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
}
