/*
 * Measures a room by a breadth-first flood fill from a start cell through every non-boundary cell.
 * The fill stops early when it reaches sky exposure, leaves a fixed box around the start, hits an
 * unloaded position or passes a cell cap. scan keeps the interior cells and the boundary blocks
 * met along the way (the shell). It sums block, light and entity contributions from RoomBlocks
 * into a RoomReport, derives beauty, cleanliness and impressiveness through RoomStats, picks a
 * role from beds and content, and appends checks. enclosedCells runs the same fill with a
 * caller-given cap and returns only the interior keys or null, sharing isBoundary, floorOpening,
 * openToSky and outOfBounds with scan.
 */
package com.peldavik.rimcraft.rooms;

import com.peldavik.rimcraft.perception.BedOwners;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.WeightedPressurePlateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * BFS flood fill from a start cell: full room scans with stats and role, and the bare
 * enclosed cell set, or null when the cell isn't enclosed within the cell cap.
 */
public final class RoomScanner {

    /**
     * Interior cell cap for scan; the size test runs after a cell is added, so 4096 cells pass and
     * the 4097th ends the scan with TOO_BIG.
     */
    public static final int MAX_CELLS = 4096;
    /**
     * Limits measured from the start cell: a cell 41 blocks away in x or z, 25 above or 13 below
     * ends the fill as an opening.
     */
    private static final int MAX_HORIZONTAL = 40;
    private static final int MAX_UP = 24;
    private static final int MAX_DOWN = 12;
    /**
     * Only limits how many dark positions are kept for display; darkSpots still counts every dark
     * floor cell.
     */
    private static final int MAX_DARK_SHOWN = 32;

    private RoomScanner() {
    }

    /** True when a block stops the flood fill: full cube, door/gate/trapdoor, fence/wall/bars, slab or stair. */
    public static boolean isBoundary(ServerLevel level, BlockPos p, BlockState st) {
        // Block type checks come first; anything not matched falls back to the state's own
        // m_60838_ test, the same test floorOpening uses for its floor neighbours.
        Block b = st.m_60734_();
        if (b instanceof DoorBlock || b instanceof FenceGateBlock || b instanceof TrapDoorBlock) {
            return true;
        }
        // Fences/walls don't propagate solidity, so list them explicitly.
        if (b instanceof FenceBlock || b instanceof WallBlock || b instanceof IronBarsBlock) {
            return true;
        }
        if (b instanceof SlabBlock || b instanceof StairBlock) {
            // slabs and stairs count as walls
            return true;
        }
        return st.m_60838_(level, p);
    }

    /**
     * A two-block door counts once, by its lower half, while gates and trapdoors are single blocks
     * and count directly.
     */
    private static boolean isDoor(BlockState st) {
        Block b = st.m_60734_();
        if (b instanceof DoorBlock) {
            return st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER;
        }
        return b instanceof FenceGateBlock || b instanceof TrapDoorBlock;
    }

    /** Full scan: enclosure, stats, role classification, checks, owner read-through. */
    public static RoomReport scan(ServerLevel level, BlockPos clicked) {
        RoomReport r = new RoomReport();
        // Clicking a floor block scans the room above it.
        BlockPos start = clicked;
        if (isBoundary(level, start, level.m_8055_(start))) {
            start = start.m_7494_();
        }
        // origin comes from the possibly stepped start, not from the clicked position.
        r.origin = start.m_7949_();
        // Only one step up is tried; if that cell is also a boundary the report ends with NOT_AIR
        // and no leak position.
        if (isBoundary(level, start, level.m_8055_(start))) {
            r.leak = RoomReport.Leak.NOT_AIR;
            return r;
        }

        // seen holds packed keys of every position already queued or filed as shell, so each
        // neighbour is classified once and a wall touched by many cells enters shell once.
        LongOpenHashSet seen = new LongOpenHashSet();
        List<BlockPos> cells = new ArrayList<>();
        List<BlockPos> shell = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        // Marking the start before the loop keeps its neighbours from queueing it a second time.
        seen.add(start.m_121878_());
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // Each dequeued cell is tested before it is counted; the first failing test returns
            // with leak OPENING and that position, and all stats gathered so far are dropped.
            if (openToSky(level, p)) {
                r.leak = RoomReport.Leak.OPENING;
                r.leakPos = p;
                return r;
            }
            if (outOfBounds(start, p)) {
                // ran past the scan bounds
                r.leak = RoomReport.Leak.OPENING;
                r.leakPos = p;
                return r;
            }
            if (!level.m_46749_(p)) {
                r.leak = RoomReport.Leak.OPENING;
                r.leakPos = p;
                return r;
            }
            cells.add(p);
            if (cells.size() > MAX_CELLS) {
                r.leak = RoomReport.Leak.TOO_BIG;
                r.leakPos = p;
                return r;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                // This test runs before seen.add, so a skipped vertical neighbour stays unmarked
                // and can still be reached sideways from another cell.
                if (d.m_122434_() == Direction.Axis.Y
                        && (floorOpening(level, p) || floorOpening(level, n))) {
                    continue; // no walking up/down next to a floor opening
                }
                // seen.add is true only for a key not seen before; a new boundary block joins the
                // shell, and anything else is queued for expansion.
                if (seen.add(n.m_121878_())) {
                    if (isBoundary(level, n, level.m_8055_(n))) {
                        shell.add(n);
                    } else {
                        queue.add(n);
                    }
                }
            }
        }
        r.cells = cells.size();

        // A hashed copy of the cells gives constant-time membership tests for floor detection,
        // floor area and the entity filter.
        LongOpenHashSet cellSet = new LongOpenHashSet();
        for (BlockPos p : cells) {
            cellSet.add(p.m_121878_());
        }

        // Block-derived signals from the shell and interior cells.
        int cooking = 0;
        int hearths = 0;
        int workbench = 0;
        int tables = 0;
        int seats = 0;
        int joy = 0;
        int storage = 0;
        int research = 0;
        List<BlockPos> bedHeads = new ArrayList<>();
        float wealth = 0;
        float beauty = 0;
        float dirt = 0;

        // Shell blocks are walls, floor and ceiling; a block counts as floor when the position
        // above it is an interior cell.
        for (BlockPos p : shell) {
            BlockState st = level.m_8055_(p);
            RoomBlocks.Entry e = RoomBlocks.of(st);
            wealth += e.value();
            // Shell blocks forming the floor count fully; walls and ceiling count at half.
            boolean isFloor = cellSet.contains(p.m_7494_().m_121878_());
            // Example: a shell block with beauty 4 under an interior cell adds 4, and the same
            // block in a wall or ceiling adds 2.
            beauty += isFloor ? e.beauty() : e.beauty() * 0.5f;
            dirt += isFloor ? e.cleanliness() : e.cleanliness() * 0.5f;
            // Doors are boundaries and never become cells, so they are counted only here in the
            // shell.
            if (isDoor(st)) {
                r.doors++;
            }
            // Kinds not listed add nothing; seats in walls or ceiling are ignored.
            switch (e.kind()) {
                case "cooking" -> cooking++;
                case "hearth" -> hearths++;
                case "workbench" -> workbench++;
                case "joy" -> joy++;
                case "storage" -> storage++;
                case "research" -> research++;
                case "seat" -> {
                    if (isFloor) {
                        seats++; // only seats in the floor count
                    }
                }
                case "table" -> tables++;
                default -> {
                }
            }
            // A pressure plate or carpet on a fence/wall post counts as a table.
            if ((st.m_60734_() instanceof FenceBlock || st.m_60734_() instanceof WallBlock)
                    && isTableTop(level.m_8055_(p.m_7494_()))) {
                tables++;
            }
        }
        // Interior cells hold air or non-boundary blocks; air is skipped, and the rest count at
        // full weight with no floor halving.
        for (BlockPos p : cells) {
            BlockState st = level.m_8055_(p);
            if (st.m_60795_()) {
                continue;
            }
            RoomBlocks.Entry e = RoomBlocks.of(st);
            // Count each bed once, by its head half; the foot half adds nothing.
            if (st.m_60734_() instanceof BedBlock) {
                // The foot half is skipped before value, beauty and dirt are added, so each bed's
                // stats enter once.
                if (st.m_61143_(BedBlock.f_49440_) != BedPart.HEAD) {
                    continue;
                }
                bedHeads.add(p);
            }
            wealth += e.value();
            beauty += e.beauty();
            dirt += e.cleanliness();
            switch (e.kind()) {
                case "cooking" -> cooking++;
                case "hearth" -> hearths++;
                case "workbench" -> workbench++;
                case "joy" -> joy++;
                case "storage" -> storage++;
                case "research" -> research++;
                case "table" -> tables++;
                case "seat" -> seats++;
                default -> {
                }
            }
        }

        // Floor area, standability, and darkness from the interior cells.
        float space = 0;
        float light = 0;
        // A floor cell is an interior cell whose block below is not another cell and not a fence
        // or wall, so each vertical run of cells adds only its bottom cell.
        for (BlockPos p : cells) {
            if (cellSet.contains(p.m_7495_().m_121878_())) {
                continue;
            }
            Block under = level.m_8055_(p.m_7495_()).m_60734_();
            if (under instanceof FenceBlock || under instanceof WallBlock) {
                continue; // cells above fence/wall posts aren't floor
            }
            r.floorCells++;
            BlockState st = level.m_8055_(p);
            // Standable means an empty collision shape or one whose top is at most 0.1875 (3/16 of
            // a block). Example: 10 standable and 2 obstructed floor cells give 10 × 1.4 + 2 × 0.5
            // = 15.0 space.
            VoxelShape shape = st.m_60812_(level, p);
            // empty or low collision (carpets, pressure plates) is walkable
            boolean standable = shape.m_83281_() || shape.m_83297_(Direction.Axis.Y) <= 0.1875;
            // Partial floor still counts area, just less.
            space += standable ? 1.4f : 0.5f;
            // light sums the m_46803_ reading for every floor cell, standable or not, while a dark
            // spot needs a standable cell with block light 0 and sky light below 8.
            int block = level.m_45517_(LightLayer.BLOCK, p);
            light += level.m_46803_(p);
            if (standable && block == 0 && level.m_45517_(LightLayer.SKY, p) < 8) {
                r.darkSpots++;
                if (r.darkPositions.size() < MAX_DARK_SHOWN) {
                    r.darkPositions.add(p);
                }
            }
        }
        // Space above MAX_SPACE (350) is reported as 350.
        r.space = Math.min(space, RoomStats.MAX_SPACE);
        // With no floor cells avgLight is 0 instead of a division by zero.
        r.avgLight = r.floorCells == 0 ? 0 : light / r.floorCells;

        // Entity contributions, cell-scoped. Loose items add beauty and dirt, not wealth.
        AABB box = boundsOf(cells);
        for (Entity ent : level.m_6249_(null, box, e -> cellSet.contains(e.m_20183_().m_121878_()))) {
            // Loose items add beauty and dirt; other entities add wealth and beauty but never
            // dirt.
            if (ent instanceof ItemEntity) {
                RoomBlocks.Entry loose = RoomBlocks.looseItem();
                beauty += loose.beauty();
                dirt += loose.cleanliness();
                continue;
            }
            RoomBlocks.Entry e = RoomBlocks.ofEntity(ent.m_6095_());
            wealth += e.value();
            beauty += e.beauty();
        }

        // Derived stats (curves in RoomStats).
        int n = Math.max(1, r.floorCells);
        r.wealth = wealth;
        r.beauty = beauty / RoomStats.beautyDivisor(n);
        // Cleanliness is plain dirt per floor cell, not divided by the beauty curve.
        r.cleanliness = dirt / n;
        r.impressiveness = RoomStats.impressiveness(r.wealth, r.beauty, r.space, r.cleanliness);
        r.beds = bedHeads.size();

        // Role classification — score the actual content, not the shape.
        float best = 0;
        RoomRole role = RoomRole.NONE;
        // One bed, or two bed heads at m_123333_ distance 2 or less, make a bedroom. Its base
        // score of 100000 outweighs content unless one count is very large, for example more than
        // 3571 cooking blocks. Three or more beds, or two far apart, make barracks.
        if (r.beds == 1 || (r.beds == 2 && bedHeads.get(0).m_123333_(bedHeads.get(1)) <= 2)) {
            role = RoomRole.BEDROOM;
            best = 100_000;
        } else if (r.beds >= 2) {
            role = RoomRole.BARRACKS;
            best = 100_100f * r.beds;
        }
        // Scores are weighted counts compared in order with a strict greater-than, so ties keep
        // the earlier role. Example: 2 cooking (56) against 5 tables (60) gives a dining room.
        float[] scores = {
                28f * cooking, 30f * hearths, 27f * workbench, 12f * tables,
                7f * joy, 10f * research, 1f * storage
        };
        RoomRole[] roles = {
                RoomRole.KITCHEN, RoomRole.COMMON_ROOM, RoomRole.WORKSHOP, RoomRole.DINING_ROOM,
                RoomRole.REC_ROOM, RoomRole.LIBRARY, RoomRole.STOREROOM
        };
        for (int i = 0; i < scores.length; i++) {
            if (scores[i] > best) {
                best = scores[i];
                role = roles[i];
            }
        }
        // A room with no beds and no content but at least one door becomes a common room; without
        // a door it stays NONE.
        if (role == RoomRole.NONE && r.doors > 0) {
            role = RoomRole.COMMON_ROOM; // generic ownable room
        }
        r.role = role;
        // bedHeads is in fill order, so "first" is the bed head the fill reached first. owner is
        // an empty string when ownerOf gives null or the lookup finds no entity.
        if (role == RoomRole.BEDROOM) {
            // Read-through, never stored: the owner of the first bed.
            UUID owner = BedOwners.ownerOf(level, bedHeads.get(0));
            Entity o = owner == null ? null : level.m_8791_(owner);
            r.owner = o != null ? o.m_7755_().getString() : "";
        }

        // Checks.
        r.checks.add(new RoomReport.Check("enclosed", true, true, ""));
        // Reaching this point means the fill finished without a leak, so the enclosed check above
        // is constant.
        r.checks.add(new RoomReport.Check("door", r.doors > 0, true, String.valueOf(r.doors)));
        r.checks.add(new RoomReport.Check("lit", r.darkSpots == 0, true, String.valueOf(r.darkSpots)));
        // 12.5 is the RoomStats boundary between cramped and rather_tight.
        r.checks.add(new RoomReport.Check("space", r.space >= 12.5f, true,
                String.format("%.0f", r.space)));
        if (role == RoomRole.BARRACKS) {
            // Example: 30 space with 3 beds gives 10 per bed, which fails this check.
            r.checks.add(new RoomReport.Check("space_per_bed", r.space / r.beds >= 12.5f, false,
                    String.format("%.0f", r.space / r.beds)));
        }
        if (role == RoomRole.DINING_ROOM) {
            r.checks.add(new RoomReport.Check("seats", seats > 0, true, String.valueOf(seats)));
        }
        // -0.4 is the RoomStats boundary between dirty and slightly_dirty, and 20 below is the
        // boundary between awful and dull.
        r.checks.add(new RoomReport.Check("clean", r.cleanliness >= -0.4f, false,
                String.format("%.2f", r.cleanliness)));
        r.checks.add(new RoomReport.Check("impressive", r.impressiveness >= 20f, false,
                String.format("%.0f", r.impressiveness)));
        if (role == RoomRole.BEDROOM) {
            r.checks.add(new RoomReport.Check("owner", !r.owner.isEmpty(), false, r.owner));
        }
        return r;
    }

    /**
     * Just the enclosed cell set. Same flood fill, but returns null the moment the
     * area isn't a sealed room: start is a boundary, open to sky, past the scan
     * bounds, opens to an unloaded chunk, or larger than the cap.
     */
    public static LongOpenHashSet enclosedCells(ServerLevel level, BlockPos start, int maxCells) {
        // Unlike scan, the start is never stepped up, no shell or stats are kept, the cap comes
        // from the caller, and every failure is a plain null.
        if (isBoundary(level, start, level.m_8055_(start))) {
            return null;
        }
        LongOpenHashSet seen = new LongOpenHashSet();
        LongOpenHashSet cells = new LongOpenHashSet();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start);
        seen.add(start.m_121878_());
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            // The same three tests as in scan, in the same order, but any of them returns null.
            if (openToSky(level, p) || outOfBounds(start, p) || !level.m_46749_(p)) {
                return null;
            }
            cells.add(p.m_121878_());
            // A set of maxCells + 1 keys returns null, so exactly maxCells cells still succeed.
            if (cells.size() > maxCells) {
                return null;
            }
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (d.m_122434_() == Direction.Axis.Y
                        && (floorOpening(level, p) || floorOpening(level, n))) {
                    continue; // no walking up/down next to a floor opening
                }
                // The boundary test runs only for unseen positions; boundary blocks are marked
                // seen but not stored anywhere.
                if (seen.add(n.m_121878_()) && !isBoundary(level, n, level.m_8055_(n))) {
                    queue.add(n);
                }
            }
        }
        // The set includes the start cell and holds at least one key.
        return cells;
    }

    /**
     * True when {@code q} is open and at least two of its eight horizontal neighbours
     * are full collision blocks with open space above them.
     */
    private static boolean floorOpening(ServerLevel level, BlockPos q) {
        // A boundary cell is never an opening.
        if (isBoundary(level, q, level.m_8055_(q))) {
            return false;
        }
        int floor = 0;
        for (int i = 0; i < 8; i++) {
            // The ring offsets visit all eight horizontal neighbours, and the loop returns as soon
            // as a second one qualifies.
            BlockPos m = q.m_7918_(RING_X[i], 0, RING_Z[i]);
            // A neighbour qualifies when it passes the same full-block test isBoundary falls back
            // on and the position above it is not a boundary.
            if (level.m_8055_(m).m_60838_(level, m)
                    && !isBoundary(level, m.m_7494_(), level.m_8055_(m.m_7494_()))) {
                if (++floor >= 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * RING_X and RING_Z are read pairwise as eight x/z offsets around a cell; for example, index 1
     * is (1, 1). As static finals they are set at class initialization, before any method call.
     */
    private static final int[] RING_X = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] RING_Z = {0, 1, 1, 1, 0, -1, -1, -1};

    /** Low small blocks sitting on a fence/wall post → table-top signal. */
    private static boolean isTableTop(BlockState above) {
        Block b = above.m_60734_();
        return b instanceof PressurePlateBlock || b instanceof WeightedPressurePlateBlock
                || b instanceof CarpetBlock;
    }

    private static boolean openToSky(ServerLevel level, BlockPos p) {
        // A cell at or above the column's MOTION_BLOCKING heightmap value counts as open to the
        // sky.
        return p.m_123342_() >= level.m_6924_(Heightmap.Types.MOTION_BLOCKING, p.m_123341_(), p.m_123343_());
    }

    private static boolean outOfBounds(BlockPos start, BlockPos p) {
        // The horizontal limit is symmetric, but the vertical limit allows twice as much height
        // above the start as below it.
        return Math.abs(p.m_123341_() - start.m_123341_()) > MAX_HORIZONTAL
                || Math.abs(p.m_123343_() - start.m_123343_()) > MAX_HORIZONTAL
                || p.m_123342_() - start.m_123342_() > MAX_UP
                || start.m_123342_() - p.m_123342_() > MAX_DOWN;
    }

    private static AABB boundsOf(List<BlockPos> cells) {
        // The sentinels are replaced by the first cell; every call passes a non-empty list because
        // the start is always a cell.
        int x0 = Integer.MAX_VALUE;
        int y0 = Integer.MAX_VALUE;
        int z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE;
        int y1 = Integer.MIN_VALUE;
        int z1 = Integer.MIN_VALUE;
        for (BlockPos p : cells) {
            x0 = Math.min(x0, p.m_123341_());
            y0 = Math.min(y0, p.m_123342_());
            z0 = Math.min(z0, p.m_123343_());
            x1 = Math.max(x1, p.m_123341_());
            y1 = Math.max(y1, p.m_123342_());
            z1 = Math.max(z1, p.m_123343_());
        }
        // The +1 makes the box cover whole blocks; a single cell at (5, 64, 5) gives a box from
        // (5, 64, 5) to (6, 65, 6).
        return new AABB(x0, y0, z0, x1 + 1, y1 + 1, z1 + 1);
    }
}
