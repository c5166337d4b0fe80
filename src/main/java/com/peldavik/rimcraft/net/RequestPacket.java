/*
 * Lets a client holding the colony tablet edit the level's Requests and see the result. Each
 * factory fills only the fields its action uses: ADD uses text and count, REMOVE uses id, and
 * ASSIGN uses id and text. handle checks the sender and the tablet, applies one action, then
 * replies with StockPacket.of for the same level, even when the action itself was rejected.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.item.ColonyTabletItem;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Client -> server edits of the request list: add an item, remove or assign a request.
 *  Answered with a fresh {@link StockPacket}. */
public record RequestPacket(Action action, int id, String text, int count) {

    public enum Action { ADD, REMOVE, ASSIGN }

    /** Ask the colony for {@code count} of an item id. */
    public static RequestPacket add(String itemId, int count) {
        return new RequestPacket(Action.ADD, 0, itemId, count);
    }

    public static RequestPacket remove(int id) {
        return new RequestPacket(Action.REMOVE, id, "", 0);
    }

    /** Leave a request to one colonist (uuid), or to anyone (""). */
    public static RequestPacket assign(int id, String assignee) {
        return new RequestPacket(Action.ASSIGN, id, assignee, 0);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        buf.m_130130_(id);
        // The limit of 256 here and in read must stay equal for the text to decode.
        buf.m_130072_(text, 256);
        buf.m_130130_(count);
    }

    public static RequestPacket read(FriendlyByteBuf buf) {
        return new RequestPacket(buf.m_130066_(Action.class), buf.m_130242_(), buf.m_130136_(256), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sp = ctx.get().getSender();
        // Nothing is changed or answered when there is no sender or when the held tablet stack
        // passes the m_41619_ check.
        if (sp == null || ColonyTabletItem.held(sp).m_41619_()) return;
        ServerLevel level = sp.m_284548_();
        Requests requests = Requests.get(level);
        switch (action) {
            case ADD -> {
                ResourceLocation item = ResourceLocation.m_135820_(text);
                if (item != null && ForgeRegistries.ITEMS.containsKey(item))
                    requests.add(text, Math.max(1, Math.min(9999, count)), sp.m_7755_().getString(), 0);
            }
            case REMOVE -> requests.remove(id);
            case ASSIGN -> {
                Requests.Request r = requests.byId(id);
                // Only the empty string (anyone) or a text that UUID.fromString accepts is stored;
                // any other text leaves the request as it was.
                if (r != null && (text.isEmpty() || isUuid(text))) {
                    r.assignee = text;
                    // assignee is written on the Request object directly, then m_77762_ is called
                    // on its Requests.
                    requests.m_77762_();
                }
            }
        }
        RimNetwork.toPlayer(sp, StockPacket.of(level));
    }

    private static boolean isUuid(String s) {
        try {
            UUID.fromString(s);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
