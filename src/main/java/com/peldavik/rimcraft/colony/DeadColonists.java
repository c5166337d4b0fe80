package com.peldavik.rimcraft.colony;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Who died, where they are now, what they left behind.
 *
 * Each record keeps the colonist's name, the body entity while they are
 * unburied, the position of the body or, once buried, of the grave, and
 * their recorded history and bio.
 */
public class DeadColonists extends SavedData {

    /**
     * Storage key for this data. Records saved under another key are not read.
     */
    private static final String NAME = "rimcraft_dead";

    public static final class Dead {
        public final UUID who;
        /** Name at the time of death. */
        public final String name;
        /** Body entity while unburied; null once buried. */
        @Nullable
        public UUID body;
        /** Body position while `buried == false`, grave position after. */
        public BlockPos pos;
        public boolean buried;
        public final long diedAt;
        /**
         * Neither toldAt nor unsafeUntil is written by m_7176_, so both reset after a reload.
         */
        public long toldAt = -100_000L;
        public long unsafeUntil;
        /** Life history recorded for this colonist. */
        public ListTag history = new ListTag();
        /** Bio data recorded for this colonist. */
        public CompoundTag bio = new CompoundTag();

        Dead(UUID who, String name, @Nullable UUID body, BlockPos pos, boolean buried, long diedAt) {
            this.who = who;
            this.name = name;
            this.body = body;
            this.pos = pos;
            this.buried = buried;
            this.diedAt = diedAt;
        }
    }

    /**
     * At most one record per colonist; died() replaces any earlier one.
     */
    private final List<Dead> dead = new ArrayList<>();

    public static DeadColonists get(ServerLevel level) {
        return level.m_8895_().m_164861_(DeadColonists::load, DeadColonists::new, NAME);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public List<Dead> all() { return dead; }

    @Nullable
    public Dead byWho(UUID who) {
        for (Dead d : dead) if (d.who.equals(who)) return d;
        return null;
    }

    public void died(UUID who, String name, UUID body, BlockPos pos, long now) {
        // Any earlier record is replaced outright, including its history and bio.
        dead.removeIf(d -> d.who.equals(who));
        dead.add(new Dead(who, name, body, pos.m_7949_(), false, now));
        m_77762_();
    }

    /**
     * Record where an unburied body now lies and which entity it is. Adds the
     * record if there is none yet; does nothing once buried or when nothing
     * changed.
     */
    public void seen(UUID who, String name, UUID body, BlockPos pos, long now) {
        Dead d = byWho(who);
        if (d == null) { died(who, name, body, pos, now); return; }
        // body must not be null. Buried records are checked first, so a grave's position is never
        // overwritten by a body.
        if (d.buried || (d.pos.equals(pos) && body.equals(d.body))) return;
        d.pos = pos.m_7949_();
        d.body = body;
        m_77762_();
    }

    /** Store the colonist's history and bio. */
    public void remember(UUID who, ListTag history, CompoundTag bio) {
        Dead d = byWho(who);
        if (d == null) return;
        // The tags are kept as passed; the code makes no copy.
        d.history = history;
        d.bio = bio;
        m_77762_();
    }

    /** Mark as buried at the given grave position. */
    public void buried(UUID who, BlockPos tomb) {
        Dead d = byWho(who);
        if (d == null) return;
        d.buried = true;
        d.body = null;
        d.pos = tomb.m_7949_();
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Dead d : dead) {
            CompoundTag t = new CompoundTag();
            t.m_128362_("who", d.who);
            t.m_128359_("name", d.name);
            // Written only while the body is known; load() reads an absent key as null.
            if (d.body != null) t.m_128362_("body", d.body);
            t.m_128356_("pos", d.pos.m_121878_());
            t.m_128379_("buried", d.buried);
            t.m_128356_("died_at", d.diedAt);
            // Empty history and bio are omitted; load() gets empty tags back for absent keys.
            if (!d.history.isEmpty()) t.m_128365_("history", d.history);
            if (!d.bio.m_128456_()) t.m_128365_("bio", d.bio);
            list.add(t);
        }
        tag.m_128365_("dead", list);
        return tag;
    }

    private static DeadColonists load(CompoundTag tag) {
        DeadColonists dc = new DeadColonists();
        for (Tag x : tag.m_128437_("dead", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) x;
            if (!t.m_128403_("who")) continue;  // ignore entries with no uuid
            Dead d = new Dead(
                    t.m_128342_("who"),
                    t.m_128461_("name"),
                    t.m_128403_("body") ? t.m_128342_("body") : null,
                    BlockPos.m_122022_(t.m_128454_("pos")),
                    t.m_128471_("buried"),
                    t.m_128454_("died_at"));
            d.history = t.m_128437_("history", Tag.TAG_COMPOUND); // absent -> empty ListTag
            d.bio = t.m_128469_("bio");                            // absent -> empty CompoundTag
            dc.dead.add(d);
        }
        return dc;
    }
}
