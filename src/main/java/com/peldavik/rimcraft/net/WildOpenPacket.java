package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: opens the wild-encounter dialog on the client.
 *
 * @param entity the approached colonist
 * @param name   the colonist's name, at most 64 characters
 * @param opinion their opinion
 * @param reply  what they said
 */
public record WildOpenPacket(int entity, String name, int opinion, Component reply) {

    /**
     * Field order and the 64-character cap on the name must match read(), or every later field is
     * misread.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.entity);
        buf.m_130072_(this.name, 64);
        buf.m_130130_(this.opinion);
        buf.m_130083_(this.reply);
    }

    public static WildOpenPacket read(FriendlyByteBuf buf) {
        return new WildOpenPacket(buf.m_130242_(), buf.m_130136_(64),
                buf.m_130242_(), buf.m_130238_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier keeps ClientPackets from being loaded on a dedicated server; only a
        // client runs wildOpen.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.wildOpen(this));
    }
}
