/*
 * Keeps the latest server-synced colony, stock, status, history and player data in static fields,
 * and opens or refreshes client screens as packets arrive. Each handler either replaces a field
 * outright, so the newest packet wins, or switches the current screen, and the screens read the
 * fields afterwards. The wild, chest-rule and tablet handlers check for an already-open screen of
 * the same kind before opening another.
 */
package com.peldavik.rimcraft.client;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.net.ChestRulesPacket;
import com.peldavik.rimcraft.net.ColonistStatusPacket;
import com.peldavik.rimcraft.net.ColonyListPacket;
import com.peldavik.rimcraft.net.HistoryPacket;
import com.peldavik.rimcraft.net.MemorialPacket;
import com.peldavik.rimcraft.net.PlayerInfoPacket;
import com.peldavik.rimcraft.net.StockPacket;
import com.peldavik.rimcraft.net.WildOpenPacket;
import com.peldavik.rimcraft.rooms.RoomReport;
import com.peldavik.rimcraft.work.Stockpile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/** Mutable client-side copies of data synced from the server, read by the screens. */
public final class ClientPackets {
    private ClientPackets() {}

    public static List<ColonyListPacket.Entry> colony = List.of();
    public static List<Stockpile.Row> stock = List.of();
    public static List<StockPacket.RequestRow> requests = List.of();
    /**
     * Starts as three zeros so readers can index 0 to 2 before any packet arrives; the stock
     * handler only accepts arrays of at least three entries, keeping that minimum.
     */
    public static int[] wealth = new int[3];
    @Nullable public static ColonistStatusPacket lastStatus;
    @Nullable public static PlayerInfoPacket playerInfo;

    public static void stock(StockPacket p) {
        stock = p.rows();
        requests = p.requests();
        if (p.wealth().length >= 3) wealth = p.wealth();
    }

    public static void status(ColonistStatusPacket p) {
        lastStatus = p;
    }

    public static void colonyList(ColonyListPacket p) {
        colony = p.entries();
        var mc = Minecraft.m_91087_();
        // A packet without the open flag only refreshes the list, and an open tablet screen is
        // left in place.
        if (p.open() && !(mc.f_91080_ instanceof TabletScreen)) {
            mc.m_91152_(new TabletScreen());
        }
    }

    public static void wildOpen(WildOpenPacket p) {
        var mc = Minecraft.m_91087_();
        // An open screen for the same entity is updated in place; any other screen is replaced by
        // a new one.
        if (mc.f_91080_ instanceof WildScreen w && w.entity() == p.entity()) w.update(p);
        else mc.m_91152_(new WildScreen(p));
    }

    /**
     * Keyed by colonist UUID; a later packet for the same colonist replaces the earlier one, and
     * nothing here removes entries.
     */
    public static final Map<UUID, HistoryPacket> histories = new HashMap<>();

    public static void history(HistoryPacket p) {
        histories.put(p.who(), p);
    }

    public static void memorial(MemorialPacket p) {
        Minecraft.m_91087_().m_91152_(ReadScreen.memorial(p));
    }

    public static void playerInfo(PlayerInfoPacket p) {
        playerInfo = p;
    }

    public static void chestRules(ChestRulesPacket p) {
        var mc = Minecraft.m_91087_();
        // Only a screen for the same position is updated; otherwise a new screen opens just when
        // the packet asks, and the update is dropped if it doesn't.
        if (mc.f_91080_ instanceof ChestRulesScreen s && s.pos().equals(p.pos())) s.update(p);
        else if (p.open()) mc.m_91152_(new ChestRulesScreen(p));
    }

    public static void roomReport(RoomReport r) {
        RoomHighlight.show(r);
        Minecraft.m_91087_().m_91152_(new RoomReportScreen(r));
    }

    /** True when the local player holds a colony tablet whose selection
     *  includes this colonist. */
    public static boolean selectedByTablet(ColonistEntity c) {
        var local = Minecraft.m_91087_().f_91074_;
        // With no local player, no colonist counts as selected.
        if (local == null) return false;
        var tablet = ColonyTabletItem.held(local);
        return !tablet.m_41619_()
                && ColonyTabletItem.selected(tablet).contains(c.m_20148_());
    }
}
