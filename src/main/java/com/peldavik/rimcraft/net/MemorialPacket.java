/*
 * Moves the memorial text for a tomb from server to client, and lets a client ask to open one.
 * Open.handle on the server checks how far the sender is from the tomb, and that the block at pos
 * is an occupied TombBlockEntity, before passing that tomb to the sender's m_5893_. MemorialPacket
 * itself carries pos, name, an optional who and the text lines to ClientPackets.memorial on the
 * client.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.block.TombBlockEntity;
import com.peldavik.rimcraft.client.ClientPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the memorial text to put on a tomb stone. */
public record MemorialPacket(BlockPos pos, String name, @Nullable java.util.UUID who, List<Component> lines) {

    /**
     * who may be null, so a boolean flag goes ahead of it and read checks the same flag before
     * reading a UUID; the lines go last as a collection.
     */
    public void write(FriendlyByteBuf b) {
        b.m_130064_(pos);
        b.m_130070_(name);
        b.writeBoolean(who != null);
        if (who != null) b.m_130077_(who);
        b.m_236828_(lines, FriendlyByteBuf::m_130083_);
    }

    public static MemorialPacket read(FriendlyByteBuf b) {
        BlockPos pos = b.m_130135_();
        String name = b.m_130277_();
        java.util.UUID who = b.readBoolean() ? b.m_130259_() : null;
        // The lines are read one component at a time into a fresh ArrayList.
        List<Component> lines = b.m_236838_(ArrayList::new, FriendlyByteBuf::m_130238_);
        return new MemorialPacket(pos, name, who, lines);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.memorial(this));
    }

    /** Client -> server: open the memorial of the tomb at this position. */
    public record Open(BlockPos pos) {
        public void write(FriendlyByteBuf b) { b.m_130064_(pos); }
        public static Open read(FriendlyByteBuf b) { return new Open(b.m_130135_()); }

        public void handle(Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            // The check measures to the block's centre by adding 0.5 on each axis; a result above
            // 64.0 drops the request without any reply.
            if (sender.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) > 64.0) return;
            // Nothing opens for a missing block entity, another block entity type or an unoccupied
            // tomb.
            if (sender.m_9236_().m_7702_(pos) instanceof TombBlockEntity tomb
                    && tomb.occupied()) {
                sender.m_5893_(tomb);
            }
        }
    }
}
