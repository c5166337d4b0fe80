package com.peldavik.rimcraft.rooms;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.perception.BedOwners;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.Vec3;

/**
 * The rooms a colonist has personally found: the door, a hide-spot inside and the
 * (lazily validated) scanned cells. Door and hide-spot are saved to NBT; the cells are
 * rescanned after a reload.
 */
public class RoomMemory
{
    /**
     * After the nearest-first sort in tick(), rooms beyond this count are dropped.
     */
    private static final int    MAX_ROOMS     = 10;
    private static final int    MAX_CELLS     = 1024;   // largest enclosure accepted as a room
    /**
     * In ticks. The random offset below is bounded by SCAN_EVERY / 4, so cycles are 400 ticks plus
     * less than 100.
     */
    private static final int    SCAN_EVERY    = 400;    // ~20s between sighting cycles
    private static final int    RECHECK_AFTER = 2400;   // ~2min between lazy revalidations
    private static final int    FORGET_DISTANCE = 96;   // memories of doors this far away are dropped

    /** One personally-known room. cells (snapshot) is runtime-only; recomputed lazily. */
    public static final class Room
    {
        public final BlockPos door;         // lower half of the wooden door
        public BlockPos hide;               // a free spot inside, away from the door
        /**
         * Set to null after load(). Queries call refresh() before trusting contains() or
         * isCommonArea().
         */
        @Nullable LongOpenHashSet cells;    // scanned enclosure; null = not validated since load
        /**
         * Halved so tickCount - checkedAt cannot overflow. At tick 0 it gives 1073741824, above
         * RECHECK_AFTER, so the first tick revalidates.
         */
        int checkedAt = Integer.MIN_VALUE / 2;
        public boolean hasBed;              // any bed inside
        public boolean hasHearth;           // any campfire inside
        @Nullable public UUID bedroomOf;    // bed owner only if there is exactly one bed

        Room(BlockPos door, BlockPos hide) { this.door = door.m_7949_(); this.hide = hide.m_7949_(); }

        /** Inside the enclosure — snapshot only, never re-scans. */
        public boolean contains(BlockPos p)
        {
            // A position counts if it or the cell above it is in the scanned set.
            return cells != null && (cells.contains(p.m_121878_()) || cells.contains(p.m_7494_().m_121878_()));
        }

        /** A validated room with no bed inside. */
        public boolean isCommonArea() { return cells != null && !hasBed; }

        @Nullable public LongOpenHashSet cells() { return cells; }
    }

    private final ColonistEntity pawn;
    private final List<Room> rooms = new ArrayList<>();
    private int nextScan;

    public RoomMemory(ColonistEntity pawn) { this.pawn = pawn; }

    public List<Room> rooms() { return rooms; }

    /** Makes the next sighting cycle run on the next tick. */
    public void scanSoon() { nextScan = 0; }

    /**
     * Server-side tick: forgets vanished or far doors, revalidates stale rooms, looks for a
     * few new doors around the pawn and keeps only the nearest rooms.
     */
    public void tick()
    {
        // Scanning reads blocks, so it runs only in a server level.
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return;
        if (pawn.f_19797_ < nextScan) return;
        nextScan = pawn.f_19797_ + SCAN_EVERY + pawn.m_217043_().m_188503_(SCAN_EVERY / 4);

        BlockPos at = pawn.m_20183_();
        // Forget: doors gone now, and memories far from where she is.
        rooms.removeIf(r -> !isWoodenDoor(level.m_8055_(r.door)) || r.door.m_123331_(at) > FORGET_DISTANCE * FORGET_DISTANCE);

        // Lazy revalidation of rooms not checked for a while.
        for (Room r : new ArrayList<>(rooms))
            if (pawn.f_19797_ - r.checkedAt > RECHECK_AFTER && !refresh(level, r))
                rooms.remove(r);

        // Bounded sighting: new doors within sight range, a few valid scans per cycle.
        int radius = Math.round(Math.min(24f, pawn.stats.sightRange()));
        int newScans = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The outer loops stop once three new rooms have been added this cycle.
        for (int dx = -radius; dx <= radius && newScans < 3; dx++)
            for (int dz = -radius; dz <= radius && newScans < 3; dz++)
                for (int dy = -3; dy <= 3; dy++)
                {
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    BlockState s = level.m_8055_(m);
                    // Only the lower half counts, so each door is seen once.
                    if (!isWoodenDoor(s) || s.m_61143_(DoorBlock.f_52730_) != DoubleBlockHalf.LOWER) continue;
                    if (known(m)) continue;
                    // m is reused across iterations, so the position is copied before it is
                    // stored.
                    if (tryAdd(level, m.m_7949_(), s)) newScans++;
                }

        // Nearest door first, so trimming to MAX_ROOMS drops the farthest rooms.
        rooms.sort(Comparator.comparingDouble(r -> r.door.m_123331_(at)));
        while (rooms.size() > MAX_ROOMS) rooms.remove(rooms.size() - 1);
    }

    private boolean known(BlockPos door)
    {
        for (Room r : rooms) if (r.door.equals(door)) return true;
        return false;
    }

    /** A door block that can be opened by hand. */
    private static boolean isWoodenDoor(BlockState s)
    {
        return s.m_60734_() instanceof DoorBlock && DoorBlock.m_52817_(s);
    }

    /** Sighted a door: tries the cell on each side of it as the room's inside and adds the
     *  room if it is enclosed and has a hide-spot. False = not a room. */
    private boolean tryAdd(ServerLevel level, BlockPos door, BlockState doorState)
    {
        Direction facing = doorState.m_61143_(DoorBlock.f_52726_);
        // The front side is tried before the back, and the first side that yields an enclosure
        // with a hide-spot wins.
        for (Direction side : new Direction[] { facing, facing.m_122424_() })
        {
            BlockPos inside = door.m_121945_(side);
            // A null result means this side is not taken as a room.
            LongOpenHashSet cells = RoomScanner.enclosedCells(level, inside, MAX_CELLS);
            if (cells == null) continue;
            BlockPos hide = hideSpot(level, cells, inside);
            if (hide == null) continue;
            Room r = new Room(door, hide);
            r.cells = cells;
            r.checkedAt = pawn.f_19797_;
            lookInside(level, r);
            rooms.add(r);
            return true;
        }
        return false;
    }

    /** Re-scan a known room from its stored hide-spot. false = it's no room anymore. */
    private boolean refresh(ServerLevel level, Room r)
    {
        // Rescans from the stored hide-spot, not the door, so the room is found from inside.
        LongOpenHashSet cells = RoomScanner.enclosedCells(level, r.hide, MAX_CELLS);
        if (cells == null) return false;
        BlockPos hide = hideSpot(level, cells, r.hide);
        if (hide == null) return false;
        r.cells = cells;
        r.hide = hide;
        r.checkedAt = pawn.f_19797_;
        lookInside(level, r);
        return true;
    }

    /** Records beds, campfires and the single-bed owner inside a freshly scanned room. */
    private static void lookInside(ServerLevel level, Room r)
    {
        // Reset first, because refresh() calls this again on an existing room.
        r.hasBed = false; r.hasHearth = false; r.bedroomOf = null;
        int heads = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        var it = r.cells.iterator();
        while (it.hasNext())
        {
            m.m_122188_(it.nextLong());
            BlockState s = level.m_8055_(m);
            if (s.m_60734_() instanceof BedBlock)
            {
                r.hasBed = true;
                // Counts head parts, so a two-block bed counts once. Only the first head's owner
                // is read.
                if (s.m_61143_(BedBlock.f_49440_) == BedPart.HEAD && heads++ == 0)
                    r.bedroomOf = BedOwners.ownerOf(level, m);
            }
            else if (s.m_60734_() instanceof CampfireBlock)
                r.hasHearth = true;
        }
        if (heads != 1) r.bedroomOf = null; // several beds (or none): no single owner
    }

    /** A room whose single bed belongs to someone else. */
    public boolean isOthersBedroom(Room r)
    {
        return r.bedroomOf != null && !r.bedroomOf.equals(pawn.m_20148_());
    }

    /** Her rooms fit for sleeping: scanned (re-scanning on the spot) and not another's bedroom. */
    public List<Room> sleepableRooms()
    {
        List<Room> out = new ArrayList<>();
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return out;
        for (Room r : rooms)
        {
            // A room that fails revalidation is skipped here but stays in the list until tick()
            // drops it.
            if (r.cells == null && !refresh(level, r)) continue;
            if (!isOthersBedroom(r)) out.add(r);
        }
        return out;
    }

    /**
     * The standable cell farthest (in BFS steps) from the entry, or null if none is standable.
     */
    @Nullable
    private static BlockPos hideSpot(ServerLevel level, LongOpenHashSet cells, BlockPos entry)
    {
        Long2IntOpenHashMap dist = new Long2IntOpenHashMap();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // The entry is seeded even if it is not in cells. Only neighbours inside cells are
        // expanded.
        queue.add(entry); dist.put(entry.m_121878_(), 0);
        BlockPos best = null; int bestD = -1;
        while (!queue.isEmpty())
        {
            BlockPos p = queue.poll();
            int d = dist.get(p.m_121878_());
            // BFS visits in distance order, so strict '>' keeps the first cell found at the
            // greatest distance.
            if (standable(level, cells, p) && d > bestD) { bestD = d; best = p; }
            for (Direction dir : Direction.values())
            {
                BlockPos n = p.m_121945_(dir);
                long k = n.m_121878_();
                if (cells.contains(k) && !dist.containsKey(k)) { dist.put(k, d + 1); queue.add(n); }
            }
        }
        return best;
    }

    private static boolean standable(ServerLevel level, LongOpenHashSet cells, BlockPos p)
    {
        // Standable means the block below is outside the enclosure with a non-empty collision
        // shape, p has an empty one, and the cell above p is inside the enclosure.
        return !cells.contains(p.m_7495_().m_121878_())
            && cells.contains(p.m_7494_().m_121878_())
            && !level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()
            && level.m_8055_(p).m_60812_(level, p).m_83281_();
    }

    // --- queries ---

    /** A known room containing pos (re-scanning on the spot), or null. */
    @Nullable
    public Room roomAt(BlockPos pos)
    {
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return null;
        for (Room r : rooms)
        {
            if (r.cells == null && !refresh(level, r)) continue;
            if (r.contains(pos)) return r;
        }
        return null;
    }

    /** A random standable cell of a scanned room, falling back to its hide-spot. */
    public BlockPos randomFloorCell(Room r)
    {
        if (!(pawn.m_9236_() instanceof ServerLevel level) || r.cells == null || r.cells.isEmpty())
            return r.hide;
        long[] all = r.cells.toLongArray();
        // At most 20 random draws, then the hide-spot is used, so a room with few standable cells
        // still returns.
        for (int i = 0; i < 20; i++)
        {
            BlockPos p = BlockPos.m_122022_(all[pawn.m_217043_().m_188503_(all.length)]);
            if (standable(level, r.cells, p)) return p;
        }
        return r.hide;
    }

    /** First (nearest at last sort) scanned room without a bed, or null. */
    @Nullable
    public Room nearestCommonArea()
    {
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return null;
        for (Room r : rooms)
        {
            if (r.cells == null && !refresh(level, r)) continue;
            if (r.isCommonArea()) return r;
        }
        return null;
    }

    /** Nearest known room she could flee to from the threat, within twice her sight range. */
    @Nullable
    public Room shelterFrom(@Nullable Entity threat)
    {
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return null;
        double max = pawn.stats.sightRange() * 2.0;
        // Compared squared. A sight range of 16 allows doors within 32 blocks, so 1024 squared.
        Room best = null; double bestD = max * max;
        for (Room r : rooms)
        {
            if (!isWoodenDoor(level.m_8055_(r.door))) continue; // door gone: no shelter
            Vec3 door = Vec3.m_82539_(r.door);
            double dp = pawn.m_20182_().m_82557_(door);
            // A door is skipped only when the threat is both nearer to it than the pawn and within
            // 6 blocks (36 squared).
            if (threat != null && threat.m_20182_().m_82557_(door) < dp
                && threat.m_20182_().m_82557_(door) < 6.0 * 6.0) continue; // threat is closer to the door and near it
            if (dp < bestD) { bestD = dp; best = r; }
        }
        // Only the chosen room is revalidated. If that fails, null is returned rather than the
        // next-best room.
        if (best != null && best.cells == null && !refresh(level, best))
        {
            rooms.remove(best); // not a room anymore: forget it
            return null;
        }
        return best;
    }

    // --- persistence ---

    public ListTag save()
    {
        // Only door and hide are stored. Cells and bed flags come back from the first refresh
        // after load.
        ListTag list = new ListTag();
        for (Room r : rooms)
        {
            CompoundTag t = new CompoundTag();
            t.m_128365_("door", NbtUtils.m_129224_(r.door));
            t.m_128365_("hide", NbtUtils.m_129224_(r.hide));
            list.add(t);
        }
        return list;
    }

    public void load(ListTag list)
    {
        rooms.clear();
        for (Tag tag : list)
        {
            // Each entry must be a compound, as save() writes, or the cast throws.
            CompoundTag t = (CompoundTag) tag;
            rooms.add(new Room(NbtUtils.m_129239_(t.m_128469_("door")), NbtUtils.m_129239_(t.m_128469_("hide"))));
        }
    }
}
