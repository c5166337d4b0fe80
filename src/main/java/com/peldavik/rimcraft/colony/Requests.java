package com.peldavik.rimcraft.colony;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Saved list of items the colony has been asked to make.
 */
public class Requests extends SavedData {

    private static final String NAME = "rimcraft_requests";
    /** The most it will ever hold at once; further new requests are refused. */
    public static final int MAX = 40;
    /**
     * Non-zero, so these requests follow the site-order rules in add().
     */
    public static final int FOR_THE_DEAD = -1;

    /** One job on the list. {@code left} of them still to make out of {@code count}. */
    public static final class Request {
        public final int id;
        public final String item;
        public int count;
        public int made;
        /** Who asked for it. */
        public final String by;
        /** The site the order was written for; 0 for a free-standing request. */
        public final int site;
        /** UUID of the colonist it is assigned to (empty = anyone). */
        public String assignee = "";
        public int claimedBy;
        public long claimUntil;
        public long failUntil;
        public long toldAt = -100000;

        Request(int id, String item, int count, String by, int site) {
            this.id = id;
            this.item = item;
            this.count = count;
            this.by = by;
            this.site = site;
        }

        @Nullable
        public Item item() {
            return ForgeRegistries.ITEMS.getValue(
                    ResourceLocation.m_135820_(item));
        }

        public int left() { return Math.max(0, count - made); }

        /** Assigned to some other colonist. */
        public boolean notFor(Entity pawn) {
            // An empty assignee means anyone; otherwise the pawn's UUID must match as a string.
            return !assignee.isEmpty() && !assignee.equals(pawn.m_20148_().toString());
        }

        /**
         * Claims and timers are not saved and start over after a load.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128359_("item", item);
            t.m_128405_("count", count);
            t.m_128405_("made", made);
            t.m_128359_("by", by);
            t.m_128405_("site", site);
            // An empty assignee is left out, and a missing key loads back as empty.
            if (!assignee.isEmpty()) t.m_128359_("assignee", assignee);
            return t;
        }

        static Request load(CompoundTag t) {
            Request r = new Request(t.m_128451_("id"), t.m_128461_("item"), t.m_128451_("count"), t.m_128461_("by"), t.m_128451_("site"));
            r.made = t.m_128451_("made");
            r.assignee = t.m_128461_("assignee");
            return r;
        }
    }

    private final List<Request> requests = new ArrayList<>();
    private int nextId = 1;

    public static Requests get(ServerLevel level) {
        return level.m_8895_().m_164861_(Requests::load, Requests::new, NAME);
    }

    public List<Request> all() { return requests; }

    /**
     * Adds a request, or updates a matching one. Returns null if the count isn't positive
     * or the list is full.
     */
    @Nullable
    public Request add(String item, int count, String by, int site) {
        // Zero or negative counts are refused before matching, so add() never lowers a request.
        if (count <= 0) return null;
        for (Request r : requests) {
            // Site orders match by item and site and reset their count; others add up by item and requester.
            if (r.item.equals(item) && r.site == site && (site != 0 || r.by.equals(by))) {
                // Site order with 3 made, given 5: count becomes 8 and 5 are left. A free request
                // with count 4, given 5, becomes 9.
                r.count = site != 0 ? r.made + count : r.count + count;
                // The method returns right after this removal, so the loop never continues over
                // the changed list.
                if (r.left() <= 0) requests.remove(r); // nothing left to make
                m_77762_();
                return r;
            }
        }
        // The limit applies only to new entries; a matching request still updates when the list is
        // full.
        if (requests.size() >= MAX) return null;
        // A new request holds at most 9999. Ids only rise and are never reused.
        Request r = new Request(nextId++, item, Math.min(count, 9999), by, site);
        requests.add(r);
        m_77762_();
        return r;
    }

    /** Takes a specific request off the list. */
    public boolean remove(int id) {
        boolean any = requests.removeIf(r -> r.id == id);
        if (any) m_77762_();
        return any;
    }

    /** Removes every request written for one site. */
    public void removeForSite(int site) {
        if (requests.removeIf(r -> r.site == site)) m_77762_();
    }

    @Nullable
    public Request byId(int id) {
        for (Request r : requests) if (r.id == id) return r;
        return null;
    }

    /** Credits delivered items against a request and removes it once complete. */
    public void delivered(int id, int n) {
        Request r = byId(id);
        if (r == null) return;
        r.made += n;
        r.claimUntil = 0L; // delivered; release the claim
        // Over-delivery is allowed; any made count at or above count ends the request.
        if (r.made >= r.count) requests.remove(r);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Request r : requests) list.add(r.save());
        tag.m_128365_("requests", list);
        // Saved so ids keep rising across restarts. A missing key loads as 0 and is raised to 1.
        tag.m_128405_("next", nextId);
        return tag;
    }

    private static Requests load(CompoundTag tag) {
        Requests q = new Requests();
        // 10 is the NBT compound tag type.
        for (Tag t : tag.m_128437_("requests", 10)) q.requests.add(Request.load((CompoundTag) t));
        q.nextId = Math.max(1, tag.m_128451_("next"));
        return q;
    }
}
