package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.rooms.RoomScanner;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved list of the colony's <b>buildings</b>; their average position is the colony center.
 * Also answers where a pawn's "home" is and whether it is there.
 */
public class ColonyBase extends SavedData {
    private static final String NAME = "rimcraft_colony";

    /** Cell limit when scanning a building's enclosed room. */
    private static final int ROOM_CELLS = 2048;

    /** A recorded building: {@code inside} — a position inside it, {@code kind} — its type. */
    public record Building(BlockPos inside, String kind) {}

    private final List<Building> buildings = new ArrayList<>();

    /** Average position of the buildings; null when there are none. */
    @Nullable
    private BlockPos center;

    public static ColonyBase get(ServerLevel level) {
        return level.m_8895_().m_164861_(ColonyBase::load, ColonyBase::new, NAME);
    }

    public List<Building> buildings() {
        return buildings;
    }

    @Nullable
    public BlockPos center() {
        return center;
    }

    /** Records a building at {@code inside}, replacing any building already in the same room
     *  (or within 4 blocks if the room is not enclosed), and extends the home zone around the room.
     *  @return true if no existing building was replaced. */
    public boolean add(ServerLevel level, BlockPos inside, String kind) {
        LongOpenHashSet cells = RoomScanner.enclosedCells(level, inside, ROOM_CELLS);
        boolean replaced;
        if (cells != null) {
            // An existing building counts as being in the room when its position or the block
            // above it is one of the room's cells.
            replaced = buildings.removeIf(b -> cells.contains(b.inside().m_121878_())
                    || cells.contains(b.inside().m_7494_().m_121878_()));
        } else {
            // Without an enclosed room, the fallback is squared distance under 16, i.e. closer
            // than 4 blocks.
            replaced = buildings.removeIf(b -> b.inside().m_123331_(inside) < 16);
        }
        buildings.add(new Building(inside.m_7949_(), kind));
        recenter();
        m_77762_();
        // Bounding box of the room's cells.
        int x0 = inside.m_123341_(), z0 = inside.m_123343_(), x1 = x0, z1 = z0, y0 = inside.m_123342_(),
                y1 = y0;
        if (cells != null) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (long k : cells) {
                pos.m_122188_(k);
                x0 = Math.min(x0, pos.m_123341_());
                z0 = Math.min(z0, pos.m_123343_());
                x1 = Math.max(x1, pos.m_123341_());
                z1 = Math.max(z1, pos.m_123343_());
                y0 = Math.min(y0, pos.m_123342_());
                y1 = Math.max(y1, pos.m_123342_());
            }
        }
        // Margin around the room; wider when only the single position is known.
        int pad = cells != null ? 4 : 6;
        // Padding is horizontal only; the vertical span is the room's own y0 to y1.
        ColonyZones.get(level).addHomeAround(new BlockPos(x0 - pad, y0, z0 - pad),
                new BlockPos(x1 + pad, y1, z1 + pad), y0);
        return !replaced;
    }

    /** Removes the recorded building closest to {@code p}, if it lies within squared distance 5.
     *  The home zone is left as it is.
     *  @return true if a building was removed. */
    public boolean removeNear(BlockPos p) {
        Building near = null;
        // Squared 5 means within about 2.2 blocks. Because of <=, a tie goes to the later
        // building.
        double best = 5.0; // squared distance
        for (Building b : buildings) {
            double d = b.inside().m_123331_(p);
            if (d <= best) { best = d; near = b; }
        }
        if (near == null) return false;
        // The home zone added for this building is not shrunk.
        buildings.remove(near);
        recenter();
        m_77762_();
        return true;
    }

    private void recenter() {
        if (buildings.isEmpty()) {
            center = null;
            return;
        }
        // Sums are longs so many far-out coordinates cannot overflow an int.
        long x = 0;
        long y = 0;
        long z = 0;
        for (Building b : buildings) {
            x += b.inside().m_123341_();
            y += b.inside().m_123342_();
            z += b.inside().m_123343_();
        }
        int n = buildings.size();
        // Integer division truncates toward zero. Example: x 3 and -4 give -1/2 = 0. The centre
        // need not lie inside any building.
        center = new BlockPos((int) (x / n), (int) (y / n), (int) (z / n));
    }

    /** The building closest to {@code p}, or null if there are none. */
    @Nullable
    public Building nearest(BlockPos p) {
        Building best = null;
        double bestD = Double.MAX_VALUE;
        for (Building b : buildings) {
            double d = b.inside().m_123331_(p);
            // Strict < keeps the earlier building on ties.
            if (d < bestD) { bestD = d; best = b; }
        }
        return best;
    }

    /**
     * Colony point: the center of the buildings, otherwise the center of the home zone
     * ({@link ColonyZones}). Null if there is neither.
     */
    @Nullable
    public static BlockPos point(ServerLevel level) {
        BlockPos c = get(level).center();
        return c != null ? c : ColonyZones.get(level).homeCenter();
    }

    /**
     * Where the pawn goes home to: {@code homePos} for wild pawns, otherwise the
     * {@link #point colony point}, falling back to {@code homePos}.
     */
    @Nullable
    public static BlockPos home(ColonistEntity pawn) {
        // Wild pawns ignore the colony entirely.
        if (pawn.isWild()) return pawn.homePos;
        if (pawn.m_9236_() instanceof ServerLevel sl) {
            BlockPos c = point(sl);
            if (c != null) return c;
        }
        return pawn.homePos;
    }

    /**
     * Whether the pawn is at home. Wild pawns: within 24 blocks of {@code homePos} (or it has none).
     * Others: inside the home zone if there is one, else within 24 blocks of the colony point
     * (or there is none). Always true outside a server level.
     */
    public static boolean atHome(ColonistEntity pawn) {
        if (pawn.m_9236_() instanceof ServerLevel sl) {
            if (pawn.isWild())
                return pawn.homePos == null || pawn.homePos.m_123331_(pawn.m_20183_()) < 24 * 24;
            ColonyZones zones = ColonyZones.get(sl);
            // When a home zone exists, the 24-block fallback is not used at all.
            if (zones.hasHome()) return zones.isHome(pawn.m_20183_());
            BlockPos c = point(sl);
            return c == null || c.m_123331_(pawn.m_20183_()) < 24 * 24;
        }
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Building b : buildings) {
            CompoundTag t = new CompoundTag();
            // The position is stored as a packed long.
            t.m_128356_("pos", b.inside().m_121878_());
            t.m_128359_("kind", b.kind());
            list.add(t);
        }
        tag.m_128365_("buildings", list);
        return tag;
    }

    private static ColonyBase load(CompoundTag tag) {
        ColonyBase c = new ColonyBase();
        // A missing key reads as an empty list, and non-compound entries are skipped.
        for (Tag e : tag.m_128437_("buildings", Tag.TAG_COMPOUND)) {
            CompoundTag t = (CompoundTag) e;
            c.buildings.add(new Building(BlockPos.m_122022_(t.m_128454_("pos")), t.m_128461_("kind")));
        }
        // The centre is not saved; it is rebuilt from the buildings on load.
        c.recenter();
        return c;
    }
}
