/*
 * Sends one order from client to server for a batch of colonists, given as entity ids, with an
 * optional target position. write and read keep the sequence ids, order, presence flag, then
 * position. handle on the server resolves each id in the sender's level and applies the order to
 * the colonists that pass its checks.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: give an order to the selected colonists. */
public record OrderPacket(int[] colonists, Order order, @Nullable BlockPos pos) {

    public void write(FriendlyByteBuf buf) {
        buf.m_130089_(colonists);
        buf.m_130068_(order);
        buf.writeBoolean(pos != null);
        if (pos != null) buf.m_130064_(pos);
    }

    public static OrderPacket read(FriendlyByteBuf buf) {
        // m_130116_ is given 256 here, and the optional pos is read only if the boolean flag that
        // write emitted is true.
        int[] ids = buf.m_130116_(256);
        Order order = buf.m_130066_(Order.class);
        BlockPos pos = buf.readBoolean() ? buf.m_130135_() : null;
        return new OrderPacket(ids, order, pos);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        if (player == null) return;
        // Ids that resolve to nothing, to a non-colonist, to a colonist failing m_6084_(), or to
        // one farther than Order.RANGE are skipped without notice, and all the rest get the same
        // order and pos.
        for (int id : colonists) {
            Entity entity = player.m_9236_().m_6815_(id);
            if (entity instanceof ColonistEntity c && c.m_6084_() && c.m_20270_(player) <= Order.RANGE) {
                order.apply(player, c, pos);
            }
        }
    }
}
