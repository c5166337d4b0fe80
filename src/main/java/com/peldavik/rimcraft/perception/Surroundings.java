/*
 * Keeps cached nearest-first lists of storage containers, beds, campfires, furnaces and stoves for
 * one colonist, built from block entities within 48 blocks, plus a separate list of nearby
 * flowers. The public getters call refresh, which rescans at most once every 200 ticks of the
 * pawn's tick counter. Each getter then passes its cached list through usable, which hides
 * positions recently reported through markUnreachable. Flowers are probed block by block on their
 * own 600-tick timer. The lists are reused between scans, so a list returned by a getter may later
 * be cleared and refilled by the next scan.
 */
package com.peldavik.rimcraft.perception;

import com.peldavik.rimcraft.block.DoubleBedBlock;
import com.peldavik.rimcraft.block.FurnitureBlockEntity;
import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.social.WildSettlers;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.chunk.LevelChunk;

/** What a colonist knows around them — a cached scratch-map of nearby targets, refreshed slowly. */
public class Surroundings {
    /**
     * Reach of the block-entity scan: a position counts only if its squared three-axis distance to
     * the pawn is at most 48 * 48 = 2304 and it lies within VERTICAL blocks above or below the
     * pawn.
     */
    public static final int RADIUS = 48;
    /** Vertical search band (± blocks). */
    private static final int VERTICAL = 16;

    /**
     * The colonist whose position, level, tick counter and wild flag drive every scan and every
     * expiry check.
     */
    private final ColonistEntity pawn;
    /**
     * Tick of the last block-entity scan; the large negative start makes the first refresh scan at
     * once.
     */
    private int lastScan = -100000;

    /**
     * Each list holds only positions from the latest scan, nearest first; refresh clears them at
     * the start of every scan, and getters read them through usable.
     */
    private final List<BlockPos> containers = new ArrayList<>();
    private final List<BlockPos> beds = new ArrayList<>();
    private final List<BlockPos> hearths = new ArrayList<>();
    private final List<BlockPos> ovens = new ArrayList<>();
    private final List<BlockPos> stoves = new ArrayList<>();

    public Surroundings(ColonistEntity pawn) { this.pawn = pawn; }

    public void refresh() {
        // Throttle example: with lastScan at 1000, a call at tick 1150 returns with the old lists,
        // and a call at tick 1200 rescans.
        if (pawn.f_19797_ - lastScan < 200) return;
        lastScan = pawn.f_19797_;
        // All five lists are emptied before any chunk is read, so a scan replaces the previous
        // results rather than adding to them.
        containers.clear(); beds.clear(); hearths.clear(); ovens.clear(); stoves.clear();

        Level level = pawn.m_9236_();
        BlockPos c = pawn.m_20183_();
        // The pawn's chunk coordinates come from shifting by 4 (16 blocks per chunk); r = (48 >>
        // 4) + 1 = 4, so a 9 by 9 chunk square is visited, wide enough to reach 48 blocks from any
        // spot inside the centre chunk.
        int ccx = c.m_123341_() >> 4, ccz = c.m_123343_() >> 4;
        int r = (RADIUS >> 4) + 1;
        for (int cx = ccx - r; cx <= ccx + r; cx++)
            for (int cz = ccz - r; cz <= ccz + r; cz++) {
                // Chunks the level reports as absent are skipped before they are fetched.
                if (!level.m_7232_(cx, cz)) continue;
                LevelChunk chunk = level.m_6325_(cx, cz);
                // Only block entities are inspected, so targets without one never enter these
                // lists.
                for (BlockEntity be : chunk.m_62954_().values()) {
                    BlockPos p = be.m_58899_();
                    // Example: a block entity 40 blocks east and 30 north at the same height has
                    // squared distance 1600 + 900 = 2500 > 2304 and is skipped; one 17 blocks
                    // above the pawn is skipped by the vertical band whatever its horizontal
                    // distance.
                    if (Math.abs(p.m_123342_() - c.m_123342_()) > VERTICAL || p.m_123331_(c) > (double) RADIUS * RADIUS) continue;
                    if (Storage.isBox(be)) {
                        // a double chest is two storage entities — count it once
                        BlockState cs = be.m_58900_();
                        // For one half of a double chest, the partner is found from the connected
                        // direction; when the partner is also a chest, only the half with the
                        // smaller packed position is kept, and a half whose partner is not a chest
                        // is kept on its own.
                        if (cs.m_60734_() instanceof ChestBlock && cs.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                            BlockPos other = p.m_121945_(ChestBlock.m_51584_(cs));
                            if (level.m_8055_(other).m_60734_() instanceof ChestBlock && other.m_121878_() < p.m_121878_()) continue;
                        }
                        // wild settlers' chests are only visible to wild colonists
                        if (!pawn.isWild() && level instanceof ServerLevel sl
                                && WildSettlers.isWildChest(sl, p)) continue;
                        // Only storage that passes the pair check and the wild check is recorded;
                        // the wild check runs only on a ServerLevel, so on any other level wild
                        // chests stay visible.
                        containers.add(p.m_7949_());
                    } else if (be instanceof CampfireBlockEntity) hearths.add(p.m_7949_());
                    else if (be instanceof AbstractFurnaceBlockEntity) ovens.add(p.m_7949_());
                    else if (be instanceof StoveBlockEntity) stoves.add(p.m_7949_());
                    else if (be instanceof BedBlockEntity
                            || (be instanceof FurnitureBlockEntity && be.m_58900_().m_60734_() instanceof DoubleBedBlock)) {
                        BlockState st = be.m_58900_();
                        // Each bed half has its own block state; only the head half is recorded,
                        // so each bed counts once, and a double-bed furniture entity is added only
                        // if its block is a BedBlock in its head state.
                        if (st.m_60734_() instanceof BedBlock && st.m_61143_(BedBlock.f_49440_) == BedPart.HEAD) beds.add(p.m_7949_());
                    }
                }
            }
        // Sorting uses squared distance from the position captured when the scan began, so the
        // order reflects where the pawn stood then, not where it is when the list is read.
        Comparator<BlockPos> byDist = Comparator.comparingDouble(pos -> pos.m_123331_(c));
        containers.sort(byDist); beds.sort(byDist); hearths.sort(byDist); ovens.sort(byDist); stoves.sort(byDist);
    }

    /**
     * Each getter runs the throttled refresh first, so callers never need to call refresh
     * themselves, and then filters out positions still marked unreachable.
     */
    public List<BlockPos> stoves() { refresh(); return usable(stoves); }
    public List<BlockPos> ovens() { refresh(); return usable(ovens); }
    public List<BlockPos> hearths() { refresh(); return usable(hearths); }
    public List<BlockPos> containers() { refresh(); return usable(containers); }

    /** Every container in range from a fresh scan, including ones marked unreachable. */
    public List<BlockPos> allContainers() {
        lastScan = -100000;    // force a fresh scan so we don't return a stale list
        this.refresh();
        // The cached list itself is returned, so a caller holding it will see it emptied and
        // refilled by the next scan.
        return containers;
    }

    public List<BlockPos> beds() { refresh(); return usable(beds); }

    /** Nearby flower-tagged plants, closest first. All block-state probing, so refreshed far less
     *  often than the other scans. */
    private final List<BlockPos> flowers = new ArrayList<>();
    /**
     * Separate 600-tick timer for the flower scan, starting far negative so that the first call
     * scans.
     */
    private int lastFlowerScan = -100000;
    /**
     * The flower box spans 33 x 33 x 9 = 9801 block positions around the pawn.
     */
    private static final int FLOWER_RADIUS = 16, FLOWER_VERTICAL = 4;
    private static final int MAX_FLOWERS = 32;

    public List<BlockPos> flowers() {
        // Example: after a scan at tick 2000, the list is not rebuilt before tick 2600; between
        // rebuilds only the removal step below runs.
        if (pawn.f_19797_ - lastFlowerScan >= 600) {
            lastFlowerScan = pawn.f_19797_;
            flowers.clear();
            Level level = pawn.m_9236_();
            BlockPos c = pawn.m_20183_();
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (int dx = -FLOWER_RADIUS; dx <= FLOWER_RADIUS; dx++)
                for (int dz = -FLOWER_RADIUS; dz <= FLOWER_RADIUS; dz++)
                    for (int dy = -FLOWER_VERTICAL; dy <= FLOWER_VERTICAL; dy++) {
                        // One mutable cursor is moved to each position in the box rather than
                        // allocating a new position per block.
                        cursor.m_122178_(c.m_123341_() + dx, c.m_123342_() + dy, c.m_123343_() + dz);
                        BlockState st = level.m_8055_(cursor);
                        if (!st.m_204336_(BlockTags.f_13041_)) continue;                 // flowers tag
                        // Tall flowers take up two blocks; only the lower half passes, so each
                        // tall flower is listed once, at its base.
                        if (st.m_61138_(DoublePlantBlock.f_52858_) && st.m_61143_(DoublePlantBlock.f_52858_) != DoubleBlockHalf.LOWER) continue;
                        if (st.m_60734_().m_5456_() == Items.f_41852_) continue;         // skip plants without an item form
                        flowers.add(cursor.m_7949_());
                    }
            flowers.sort(Comparator.comparingDouble(pos -> pos.m_123331_(c)));
            // keep only the closest MAX_FLOWERS; the sort runs first so the cap keeps the nearest plants
            while (flowers.size() > MAX_FLOWERS) flowers.remove(flowers.size() - 1);
        }
        // drop plants that are gone since the last scan
        flowers.removeIf(pos -> !pawn.m_9236_().m_8055_(pos).m_204336_(BlockTags.f_13041_));
        // Because the removal runs on every call, a plant picked between rescans disappears at
        // once, but new flowers only appear at the next 600-tick rebuild.
        return usable(flowers);
    }

    /** Positions found unreachable, mapped to the tick until which they are skipped. */
    private final Map<BlockPos, Integer> unreachable = new HashMap<>();

    /** "Can't path there — stop asking for a while" (600 ticks ≈ 30s). */
    public void markUnreachable(BlockPos pos) { unreachable.put(pos.m_7949_(), pawn.f_19797_ + 600); }
    /**
     * A mark counts only while its expiry tick is still ahead: marked at tick 1000, a position
     * stays unreachable through tick 1599 and is free again at 1600.
     */
    public boolean isUnreachable(BlockPos pos) {
        Integer until = unreachable.get(pos);
        return until != null && until > pawn.f_19797_;
    }

    /** The cached scratch-map minus the currently unreachable positions. */
    private List<BlockPos> usable(List<BlockPos> list) {
        // With no marks, the cached list is returned directly, with no allocation.
        if (unreachable.isEmpty()) return list;
        // Expired marks are pruned only here, so the map shrinks only when one of the getters
        // runs.
        unreachable.values().removeIf(t -> t <= pawn.f_19797_);
        if (unreachable.isEmpty()) return list;
        // Filtering builds a fresh list that keeps the nearest-first order of the cached one.
        List<BlockPos> out = new ArrayList<>(list.size());
        for (BlockPos p : list) if (!unreachable.containsKey(p)) out.add(p);
        return out;
    }

    /**
     * Only the block-entity scan is forced; the flower timer is left alone, and the rescan itself
     * happens on the next getter call.
     */
    public void forceRescan() { lastScan = -100000; }
}
