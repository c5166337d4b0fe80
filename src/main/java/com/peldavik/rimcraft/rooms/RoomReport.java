/*
 * Holds one room measurement as public fields and moves it between server and client through a
 * FriendlyByteBuf. write and read must handle the fields in exactly the same order, because
 * nothing in the stream labels them. The nullable leakPos is sent as a presence flag, followed by
 * the position only when the flag is true. proper() combines the leak state, the role and the
 * required checks into one verdict.
 */
package com.peldavik.rimcraft.rooms;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/** One room measurement: enclosure, role, stats and the list of checks, synced to the
 *  client in one packet. */
public class RoomReport
{
    /** One line of the measurement. {@code required} = needed for a "proper" room. */
    public record Check(String key, boolean pass, boolean required, String detail) { }

    /** Why the room isn't enclosed, if it isn't. */
    public enum Leak { NONE, OPENING, TOO_BIG, NOT_AIR }

    public BlockPos origin = BlockPos.f_121853_;
    public Leak leak = Leak.NONE;
    @Nullable public BlockPos leakPos;           // where the leak was found
    public RoomRole role = RoomRole.NONE;
    public int beds;
    public String owner = "";                    // "" = none
    public int cells, floorCells, doors;
    public float space, wealth, beauty, cleanliness, impressiveness;
    public float avgLight;
    public int darkSpots;
    public final List<BlockPos> darkPositions = new ArrayList<>();
    public final List<Check> checks = new ArrayList<>();

    /** No leak found. */
    public boolean enclosed() { return leak == Leak.NONE; }

    /** Enclosed + typed + every required check passing = proper room. */
    public boolean proper()
    {
        // Any leak, or role NONE, fails before the checks are examined. An enclosed room with a
        // role and an empty check list counts as proper.
        if (!enclosed() || role == RoomRole.NONE) return false;
        for (Check c : checks) if (c.required() && !c.pass()) return false;
        return true;
    }

    public void write(FriendlyByteBuf b)
    {
        b.m_130064_(origin);
        b.m_130068_(leak);
        // The presence flag tells read whether a position follows; read restores null when it is
        // false.
        b.writeBoolean(leakPos != null);
        if (leakPos != null) b.m_130064_(leakPos);
        b.m_130068_(role);
        b.m_130130_(beds);
        b.m_130070_(owner);
        b.m_130130_(cells);
        b.m_130130_(floorCells);
        b.m_130130_(doors);
        b.writeFloat(space);
        b.writeFloat(wealth);
        b.writeFloat(beauty);
        b.writeFloat(cleanliness);
        b.writeFloat(impressiveness);
        b.writeFloat(avgLight);
        b.m_130130_(darkSpots);
        // Each list is written as a count followed by its elements; the element layout must match
        // the lambdas used by read.
        b.m_236828_(darkPositions, (buf, p) -> buf.m_130064_(p));
        b.m_236828_(checks, (buf, c) -> {
            buf.m_130070_(c.key());
            buf.writeBoolean(c.pass());
            buf.writeBoolean(c.required());
            buf.m_130070_(c.detail());
        });
    }

    public static RoomReport read(FriendlyByteBuf b)
    {
        RoomReport r = new RoomReport();
        r.origin = b.m_130135_();
        r.leak = b.m_130066_(Leak.class);
        r.leakPos = b.readBoolean() ? b.m_130135_() : null;
        r.role = b.m_130066_(RoomRole.class);
        r.beds = b.m_130242_();
        r.owner = b.m_130277_();
        r.cells = b.m_130242_();
        r.floorCells = b.m_130242_();
        r.doors = b.m_130242_();
        r.space = b.readFloat();
        r.wealth = b.readFloat();
        r.beauty = b.readFloat();
        r.cleanliness = b.readFloat();
        r.impressiveness = b.readFloat();
        r.avgLight = b.readFloat();
        r.darkSpots = b.m_130242_();
        // The lists are final, so read fills the empty lists of the fresh report instead of
        // replacing them.
        r.darkPositions.addAll(b.m_236845_(FriendlyByteBuf::m_130135_));
        // Each Check's fields are read in the order key, pass, required, detail, which matches
        // write.
        r.checks.addAll(b.m_236845_(buf -> new Check(buf.m_130277_(), buf.readBoolean(),
            buf.readBoolean(), buf.m_130277_())));
        return r;
    }
}
