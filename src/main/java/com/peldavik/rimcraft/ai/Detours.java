package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.colony.Blueprints;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * Gaps: if a path runs a long way around a short floor gap lying straight between
 * the pawn and its target, and the same gap keeps turning up, a bridge over it is
 * planned.
 */
public final class Detours {
    private static final int TIMES = 3;
    /**
     * 12000 ticks. A gap sighted again after a longer break starts its count over.
     */
    private static final int WINDOW = 30 * 400;
    private static final int MAX_GAP = 16;

    private final ColonistEntity pawn;
    private @Nullable Path lastPath;
    // 4-block cell -> {count, last seen tick}
    private final Map<Long, int[]> seen = new HashMap<>();

    public Detours(ColonistEntity pawn) { this.pawn = pawn; }

    public void tick() {
        // Runs only on the server.
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;

        // Checked every 20 ticks and skipped while m_20159_ holds.
        if (pawn.f_19797_ % 20 == 0 && !pawn.m_20159_()) {
            Path path = pawn.m_21573_().m_26570_();
            // Go through a path once, check again when it's replaced
            if (path != null && path != lastPath && path.m_77398_() >= 2) {
                lastPath = path;
                BlockPos start = pawn.m_20183_();
                BlockPos end = path.m_77406_();
                // Only trips at about the same height
                if (Math.abs(end.m_123342_() - start.m_123342_()) > 1) return;
                double straight = Math.sqrt(sq(end.m_123341_() - start.m_123341_()) + sq(end.m_123343_() - start.m_123343_()));
                // Trips whose straight distance is under 5 or over 48 blocks are ignored.
                if (straight < 5 || straight > 48) return;
                double walked = 0;
                Node prev = null;
                for (int i = 0; i < path.m_77398_(); i++) {
                    Node n = path.m_77375_(i);
                    if (prev != null) {
                        walked += Math.sqrt(sq(n.f_77271_ - prev.f_77271_) + sq(n.f_77272_ - prev.f_77272_) + sq(n.f_77273_ - prev.f_77273_));
                    }
                    prev = n;
                }
                // Only reachable targets with a path much longer than the straight line
                if (!path.m_77403_() || walked < straight * 1.8 + 4) return;
                List<BlockPos> gap = gapOnLine(sl, start, end);
                if (gap.isEmpty()) return;
                BlockPos mid = gap.get(gap.size() / 2);
                // Shifting by 2 groups gap midpoints into 4x4x4 cells so nearby sightings share
                // one count. Negative coordinates round down too: -1 gives -1.
                long key = BlockPos.m_121882_(mid.m_123341_() >> 2, mid.m_123342_() >> 2, mid.m_123343_() >> 2);
                int[] s = seen.computeIfAbsent(key, k -> new int[2]);
                if (pawn.f_19797_ - s[1] > WINDOW) s[0] = 0;
                s[0]++;
                s[1] = pawn.f_19797_;
                if (s[0] < TIMES) return;
                // After a bridge is planned, three more sightings are needed before another plan.
                s[0] = 0; // start counting again once planned
                planBridge(sl, gap);
            }
        }

    }

    private static double sq(double v) { return v * v; }

    /** Floor holes on the straight line from a to b at a's height, scanned finely enough
     * not to miss a single missing block. Empty unless the line is clear to walk, the
     * hole is at most MAX_GAP blocks and there is solid floor on both sides of it. */
    private static List<BlockPos> gapOnLine(ServerLevel sl, BlockPos a, BlockPos b) {
        List<BlockPos> missing = new ArrayList<>();
        Vec3 from = Vec3.m_82539_(a);
        Vec3 to = Vec3.m_82539_(b);
        double len = from.m_82554_(to);
        // Two samples per block of distance: a length of 10 gives 20 steps and 21 points.
        int steps = (int) Math.ceil(len * 2);
        int y = a.m_123342_();
        BlockPos last = null;
        // There must be solid ground at both sides of the hole
        boolean solidBefore = false;
        boolean solidAfter = false;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, (double) i / steps);
            BlockPos feet = BlockPos.m_274561_(p.f_82479_, y, p.f_82481_);
            // Consecutive samples in the same block are checked once.
            if (feet.equals(last)) continue;
            last = feet;
            if (!passable(sl, feet) || !passable(sl, feet.m_7494_())) return List.of();
            BlockPos floor = feet.m_7495_();
            BlockState fs = sl.m_8055_(floor);
            boolean hole = fs.m_60812_(sl, floor).m_83281_();
            if (hole) {
                // A hole before any solid floor has been seen yields nothing.
                if (!solidBefore) return List.of();
                missing.add(floor.m_7949_());
                // More than 16 missing blocks yields nothing.
                if (missing.size() > MAX_GAP) return List.of();
            } else {
                // The first solid floor after the hole ends the scan; holes further on are not
                // looked at.
                if (!missing.isEmpty()) { solidAfter = true; break; }
                solidBefore = true;
            }
        }
        return solidAfter ? missing : List.of();
    }

    private static boolean passable(ServerLevel sl, BlockPos p) {
        BlockState st = sl.m_8055_(p);
        return st.m_60812_(sl, p).m_83281_() && st.m_60819_().m_76178_();
    }

    private void planBridge(ServerLevel sl, List<BlockPos> gap) {
        Constructions cons = Constructions.get(sl);
        for (Constructions.Site s : cons.all()) {
            // Only the first gap block is tested against existing bridge sites.
            if (s.name.equals("bridge") && s.contains(gap.get(0))) return; // already on it
        }
        boolean wood = Storage.containerHas(pawn, st -> st.m_204117_(ItemTags.f_13168_) || st.m_204117_(ItemTags.f_13182_))
                || Storage.carriedWood(pawn) > 0;
        BlockState block = (wood ? Blocks.f_50705_ : Blocks.f_50652_).m_49966_();
        List<Blueprints.Placed> blocks = new ArrayList<>();
        int n = gap.size();
        for (int i = 0; i < n; i++) {
            // For 5 blocks the phases are 0, 1, 2, 1, 0.
            int phase = Math.min(i, n - 1 - i); // build from both ends inward
            blocks.add(new Blueprints.Placed(gap.get(i), block, phase, false, null));
        }
        cons.add(Constructions.Kind.BUILD, "bridge", blocks);
       Dialogue.bark(pawn, "plan_bridge", 20 * 60);
    }

}
