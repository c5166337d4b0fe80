package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.item.ColonyTabletItem;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server actions of the tablet dashboard; only honoured while the tablet is held. */
public record TabletPacket(Action action, int entityId, int hour, Schedule.Assignment assignment) {

    public enum Action {
        /** Send the colonist list again. */
        REFRESH,
        /** Send the Resources tab (stock, requests, wealth). */
        STOCK,
        /** Flip one colonist's selection. */
        TOGGLE,
        SELECT_ALL,
        SELECT_NONE,
        /** Scan the room the player stands in. */
        SCAN_HERE,
        /** Set one hour of a colonist's schedule. */
        SCHEDULE
    }

    public TabletPacket(Action action, int entityId) {
        this(action, entityId, 0, Schedule.Assignment.ANYTHING);
    }

    public static TabletPacket schedule(int entityId, int hour, Schedule.Assignment a) {
        return new TabletPacket(Action.SCHEDULE, entityId, hour, a);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        buf.m_130130_(entityId);
        buf.m_130130_(hour);
        buf.m_130068_(assignment);
    }

    public static TabletPacket read(FriendlyByteBuf buf) {
        return new TabletPacket(buf.m_130066_(Action.class), buf.m_130242_(), buf.m_130242_(),
                buf.m_130066_(Schedule.Assignment.class));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer sp = ctx.get().getSender();
        if (sp == null) return;
        ItemStack tablet = ColonyTabletItem.held(sp);
        if (tablet.m_41619_()) return;
        switch (action) {
            case REFRESH -> { }
            case STOCK -> {
                RimNetwork.toPlayer(sp, StockPacket.of(sp.m_284548_()));
                return;
            }
            case TOGGLE -> {
                ColonistEntity c = colonist(sp);
                if (c != null) ColonyTabletItem.toggle(tablet, c.m_20148_());
            }
            case SELECT_ALL -> {
                for (ColonistEntity c : ColonyTabletItem.colonistsNear(sp)) ColonyTabletItem.select(tablet, c.m_20148_(), true);
            }
            case SELECT_NONE -> ColonyTabletItem.clearSelection(tablet);
            case SCAN_HERE -> {
                ColonyTabletItem.scanRoom(sp, sp.m_20183_());
                return;
            }
            case SCHEDULE -> {
                ColonistEntity c = colonist(sp);
                if (c != null && hour >= 0 && hour < 24) c.schedule.set(hour, assignment);
            }
        }
        // the dashboard shows the change at once
        RimNetwork.toPlayer(sp, ColonyListPacket.build(sp, tablet, false));
    }

    /** The colonist this packet names, if it is alive and within order range. */
    @Nullable
    private ColonistEntity colonist(ServerPlayer sp) {
        return sp.m_9236_().m_6815_(entityId) instanceof ColonistEntity c && c.m_6084_()
                && c.m_20270_(sp) <= Order.RANGE ? c : null;
    }
}
