/*
 * Carries one colonist's history to the client after the client asks for it by UUID.
 * Request.handle on the server answers with a HistoryPacket built from a loaded ColonistEntity's
 * own log, or else from the DeadColonists record, and sends nothing if neither is found. The
 * reply's handle then passes it to ClientPackets.history on the client. Each write stays in step
 * with its read, and History.write and History.read frame the entries list.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.social.History;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The history of one colonist, living or dead, sent in answer to a {@link Request}.
 */
public record HistoryPacket(UUID who, String name, boolean dead,
                            List<History.Entry> entries) {
    /**
     * who, name and dead go out before the entries, and read takes them back in that same order.
     */
    public void write(FriendlyByteBuf b) {
        b.m_130077_(who);
        b.m_130070_(name);
        b.writeBoolean(dead);
        History.write(b, entries);
    }

    public static HistoryPacket read(FriendlyByteBuf b) {
        return new HistoryPacket(b.m_130259_(), b.m_130277_(),
            b.readBoolean(), History.read(b));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.history(this));
    }

    /** Client -> server: "show me the history of this uuid". */
    public record Request(UUID who) {
        public void write(FriendlyByteBuf b) { b.m_130077_(who); }
        public static Request read(FriendlyByteBuf b) { return new Request(b.m_130259_()); }

        /**
         * Runs on the server for the asking player, and any reply goes only back to that sender.
         */
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // Returns early when no sender is attached or when the sender's level is not a
            // ServerLevel, because both lookups below need a ServerLevel.
            if (sender == null || !(sender.m_9236_() instanceof ServerLevel level)) return;
            // alive: its own log; gone: the DeadColonists record
            if (level.m_8791_(who) instanceof ColonistEntity c) {
                RimNetwork.toPlayer(sender, new HistoryPacket(who, c.m_7755_().getString(),
                    false, c.history.all()));
                return;
            }
            // An unknown UUID gets no reply at all, and a dead colonist's history is rebuilt from
            // the stored d.history through History.of.
            DeadColonists.Dead d = DeadColonists.get(level).byWho(who);
            if (d != null) {
                RimNetwork.toPlayer(sender, new HistoryPacket(who, d.name, true,
                    History.of(d.history).all()));
            }
        }
    }
}
