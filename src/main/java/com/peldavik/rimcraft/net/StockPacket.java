/*
 * Builds and carries the snapshot behind the tablet's Resources tab. of reads the level's
 * Requests, its Stockpile rows and its ColonyWealth in one call. write and read move both lists
 * and three wealth numbers in a fixed field order. The client passes the decoded packet to
 * ClientPackets.stock. RequestPacket, StockSetPacket and TabletPacket send it as their reply.
 */
package com.peldavik.rimcraft.net;

import com.peldavik.rimcraft.client.ClientPackets;
import com.peldavik.rimcraft.colony.ColonyWealth;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.work.Stockpile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the tablet's Resources tab: stock rows, open requests and the
 *  colony's wealth as {items, buildings, colonists}. */
public record StockPacket(List<Stockpile.Row> rows, List<RequestRow> requests, int[] wealth) {

    /** One open request; {@code waiting} while no one could make it lately. */
    public record RequestRow(int id, String item, int count, int made, String by,
                             boolean forSite, String assignee, boolean waiting) {}

    public static StockPacket of(ServerLevel level) {
        // now is the level's m_46467_ value, which is compared with each request's failUntil.
        long now = level.m_46467_();
        List<RequestRow> requests = new ArrayList<>();
        for (Requests.Request r : Requests.get(level).all()) {
            // forSite is true for any site above 0. waiting holds while failUntil is later than
            // now: with failUntil 1200 it shows at now 1000 but not at 1200.
            requests.add(new RequestRow(r.id, r.item, r.count, r.made, r.by, r.site > 0,
                    r.assignee, r.failUntil > now));
        }
        ColonyWealth.Wealth w = ColonyWealth.of(level);
        // The wealth order is items, buildings, colonists; write and the client rely on those
        // index positions.
        return new StockPacket(Stockpile.get(level).rows(level), requests,
                new int[] { w.items(), w.buildings(), w.colonists() });
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_236828_(rows, (b, r) -> {
            b.m_130070_(r.key()); b.m_130070_(r.icon()); b.m_130130_(r.count());
            b.writeInt(r.upTo()); b.writeInt(r.refill());
            b.writeBoolean(r.custom()); b.writeBoolean(r.collecting()); b.m_130070_(r.job());
        });
        buf.m_236828_(requests, (b, r) -> {
            b.m_130130_(r.id()); b.m_130070_(r.item()); b.m_130130_(r.count()); b.m_130130_(r.made());
            b.m_130070_(r.by()); b.writeBoolean(r.forSite()); b.m_130070_(r.assignee());
            b.writeBoolean(r.waiting());
        });
        // Exactly three ints are written: a shorter array is padded with 0 and extra entries are
        // dropped, so read can take three without a length.
        for (int i = 0; i < 3; i++) buf.writeInt(i < wealth.length ? wealth[i] : 0);
    }

    public static StockPacket read(FriendlyByteBuf buf) {
        // The row fields are read in the order write sent them: key, icon, count, upTo, refill,
        // custom, collecting, job.
        List<Stockpile.Row> rows = buf.m_236845_(b -> new Stockpile.Row(b.m_130277_(), b.m_130277_(),
                b.m_130242_(), b.readInt(), b.readInt(), b.readBoolean(), b.readBoolean(), b.m_130277_()));
        List<RequestRow> requests = buf.m_236845_(b -> new RequestRow(b.m_130242_(), b.m_130277_(),
                b.m_130242_(), b.m_130242_(), b.m_130277_(), b.readBoolean(), b.m_130277_(), b.readBoolean()));
        int[] wealth = { buf.readInt(), buf.readInt(), buf.readInt() };
        return new StockPacket(rows, requests, wealth);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPackets.stock(this));
    }
}
