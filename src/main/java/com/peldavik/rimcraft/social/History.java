/*
 * Keeps a pawn's interaction log as a deque ordered oldest to newest, saves it to and loads it
 * from NBT lists, sends it through network buffers and formats stamps for display. add appends one
 * line, and hit either grows the latest matching line or appends a new one; both trim through
 * prune. Network copies drop the time field, so they are only for display.
 */
package com.peldavik.rimcraft.social;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/**
 * A pawn's remembered past: capped by TIME OF MEMORY and by the last N entries,
 * whichever binds first.
 */
public class History {
    /**
     * 120,000 ticks, which is 100 minutes at 20 ticks per second.
     */
    public static final long KEEP = 20 * 60 * 100L; // game ticks
    public static final int MAX = 400;

    public enum Kind { SAID, HEARD, EVENT, HIT_GIVEN, HIT_TAKEN, DIED }

    /**
     * time drives pruning and hit merging, clock is the value shown through when, and count is how
     * many hits a merged line covers.
     */
    public record Entry(long time, long clock, Kind kind, String other, String json, int count) {
        public Component text() {
            try {
                Component c = Component.Serializer.m_130701_(json);
                return c == null ? Component.m_237119_() : c;
            } catch (RuntimeException e) {
                // If the stored string fails to parse, it is still shown rather than lost.
                return Component.m_237113_(json);
            }
        }
    }

    private final java.util.ArrayDeque<Entry> entries = new java.util.ArrayDeque<>();

    /**
     * Returns a copy, so callers cannot reorder or grow the deque.
     */
    public List<Entry> all() { return new ArrayList<>(entries); }

    public void add(Level level, Kind kind, String other, Component text) {
        if (level.f_46443_) return;
        long now = level.m_46467_();
        entries.addLast(new Entry(now, level.m_46468_(), kind, other,
                Component.Serializer.m_130703_(text), 1));
        prune(now);
    }

    private static final long MERGE_HITS = 100L;

    /** Consecutive hits with the same combatant MERGE into one growing line.
     *  A different kind, another combatant, or a pause longer than MERGE_HITS
     *  opens a fresh entry. */
    public void hit(Level level, Kind kind, String other, java.util.function.IntFunction<Component> text) {
        if (level.f_46443_) return;
        long now = level.m_46467_();
        Entry same = null;
        // Walks from newest to oldest and stops at the first entry more than 100 ticks old; with
        // now 1000, an entry at 880 ends the scan.
        for (java.util.Iterator<Entry> it = entries.descendingIterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (now - e.time() > MERGE_HITS) break;
            if (e.kind() == kind && e.other().equals(other)) { same = e; break; }
        }
        if (same != null) {
            // Moving the merged line to the tail keeps the deque ordered by time, which the
            // backward scan and prune rely on. A merge keeps the first clock, and the size is
            // unchanged, so no prune follows.
            entries.remove(same);
            entries.addLast(new Entry(now, same.clock(), kind, other,
                    Component.Serializer.m_130703_(text.apply(same.count() + 1)), same.count() + 1));
        } else {
            entries.addLast(new Entry(now, level.m_46468_(), kind, other,
                    Component.Serializer.m_130703_(text.apply(1)), 1));
            prune(now);
        }
    }

    /**
     * Drops from the head, so the head must always be the oldest entry.
     */
    private void prune(long now) {
        while (!entries.isEmpty()
                && (entries.size() > MAX || now - entries.peekFirst().time() > KEEP))
            entries.pollFirst();
    }

    public ListTag save() {
        ListTag list = new ListTag();
        for (Entry e : entries) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("t", e.time());
            t.m_128356_("c", e.clock());
            t.m_128344_("k", (byte) e.kind().ordinal());
            // An empty other and a count of 1 are omitted, and load restores them as defaults.
            if (!e.other().isEmpty()) t.m_128359_("o", e.other());
            t.m_128359_("j", e.json());
            if (e.count() > 1) t.m_128405_("n", e.count());
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list) {
        entries.clear();
        for (Tag x : list) {
            CompoundTag t = (CompoundTag) x;
            int k = t.m_128445_("k");
            // Entries with an unknown kind ordinal are skipped rather than failing the load.
            if (k < 0 || k >= Kind.values().length) continue;
            entries.addLast(new Entry(t.m_128454_("t"), t.m_128454_("c"), Kind.values()[k],
                    t.m_128461_("o"), t.m_128461_("j"),
                    Math.max(1, t.m_128441_("n") ? t.m_128451_("n") : 1)));
        }
    }

    public static History of(ListTag list) {
        History h = new History();
        h.load(list);
        return h;
    }

    /**
     * time is not sent, and read fills it with 0.
     */
    public static void write(FriendlyByteBuf buf, List<Entry> list) {
        buf.m_130130_(list.size());
        for (Entry e : list) {
            buf.m_130103_(e.clock());
            buf.writeByte(e.kind().ordinal());
            buf.m_130070_(e.other());
            buf.m_130070_(e.json());
            buf.m_130130_(e.count());
        }
    }

    public static List<Entry> read(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<Entry> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            long clock = buf.m_130258_();
            int k = buf.readByte();
            // Out-of-range kinds are clamped to a valid kind instead of being dropped.
            out.add(new Entry(0, clock, Kind.values()[Math.max(0, Math.min(Kind.values().length - 1, k))],
                    buf.m_130277_(), buf.m_130277_(), buf.m_130242_()));
        }
        return out;
    }

    /** Day number and 24h clock time of a day-time value. */
    public static Component when(long clock) {
        // The 6000 offset makes clock 0 read 06:00 on day 1; clock 18000 gives day 2, 00:00.
        long day = (clock + 6000) / 24000 + 1;
        long t = (clock + 6000) % 24000;
        int h = (int) (t / 1000);
        // t of 6500 gives 06:30.
        int m = (int) (t % 1000 * 60 / 1000);
        return Component.m_237110_("rimcraft.history.when", day, String.format("%02d:%02d", h, m));
    }
}
