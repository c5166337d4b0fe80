package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.social.WildTalk;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: the player chose an action toward a wild colonist. An entity id that no
 * longer resolves to a colonist simply finds nothing.
 *
 * @param entity the colonist the player targeted
 * @param action what the player chose to do
 */
public record WildActionPacket(int entity, WildTalk.Action action) {

    /**
     * Write order must match read(): entity id first, then the action.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.entity);
        buf.m_130068_(this.action);
    }

    public static WildActionPacket read(FriendlyByteBuf buf) {
        return new WildActionPacket(buf.m_130242_(), buf.m_130066_(WildTalk.Action.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sender = ctx.get().getSender();
        // With no sending player there is nobody to act for, so the packet is dropped.
        if (sender == null) return;
        // An id that resolves to nothing, or to anything but a colonist, is ignored with no reply.
        if (sender.m_9236_().m_6815_(this.entity) instanceof ColonistEntity pawn) {
            WildTalk.act(sender, pawn, this.action);
        }
    }
}
