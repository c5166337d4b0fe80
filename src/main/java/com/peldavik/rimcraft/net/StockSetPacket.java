/*
 * Applies one stock target from a client holding the tablet to the level's Stockpile, then replies
 * with a fresh StockPacket for that level.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.work.Stockpile;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Client -> server: the stock target of one row (an item id or a #group);
 *  -1 puts a threshold back to its default. Answered with a fresh {@link StockPacket}. */
public record StockSetPacket(String key, int upTo, int refill) {

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(key, 256);
        buf.writeInt(upTo);
        buf.writeInt(refill);
    }

    public static StockSetPacket read(FriendlyByteBuf buf) {
        return new StockSetPacket(buf.m_130136_(256), buf.readInt(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sp = ctx.get().getSender();
        if (sp == null || ColonyTabletItem.held(sp).m_41619_()) return;
        // A key starting with # skips the item check. Any other key needs a non-null m_135820_
        // location that the Forge item registry contains; otherwise the packet is dropped without
        // a reply.
        if (!key.startsWith("#") && !isItem(key)) return;
        ServerLevel level = sp.m_284548_();
        // A refill below -1 is raised to -1, so -5 becomes -1. upTo is passed on as sent.
        Stockpile.get(level).setTarget(key, upTo, Math.max(-1, refill));
        RimNetwork.toPlayer(sp, StockPacket.of(level));
    }

    private static boolean isItem(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        return rl != null && ForgeRegistries.ITEMS.containsKey(rl);
    }
}
