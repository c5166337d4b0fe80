package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Where a pawn can actually carry out a task: near enough, with a clear sight
 * line, and a real path.
 */
public final class Access {

    /** Reach from the pawn's eyes to the centre of the block, in blocks. */
    public static final double REACH = 3.2;

    private Access() {}

    /**
     * Can the pawn physically touch the block at this position — close, in its
     * line of sight, and for a bed actually lying flat in it?
     */
    public static boolean canUse(ColonistEntity pawn, BlockPos pos) {
        Vec3 eye = pawn.m_146892_();
        Vec3 center = Vec3.m_82512_(pos);
        // The squared distance is compared with the squared reach, 3.2² = 10.24, to avoid a square
        // root.
        if (eye.m_82557_(center) > REACH * REACH) {
            return false;
        }
        if (!canSee(pawn, pos)) {
            return false;
        }
        // a bed is only used from where the pawn can lie down in it
        return !(pawn.m_9236_().m_8055_(pos).m_60734_() instanceof BedBlock) || canLieIn(pawn, pos);
    }

    /**
     * Is the pawn level with the bed, with nothing solid between it and the bed?
     */
    private static boolean canLieIn(ColonistEntity pawn, BlockPos bed) {
        // The pawn's feet and the bed's block height may differ by at most 1.2.
        if (Math.abs(pawn.m_20186_() - bed.m_123342_()) > 1.2) {
            return false;
        }
        Level level = pawn.m_9236_();
        // cast from the higher of the two heights
        double y = Math.max(pawn.m_20186_(), bed.m_123342_()) + 0.4;
        Vec3 from = new Vec3(pawn.m_20185_(), y, pawn.m_20189_());
        Vec3 to = new Vec3(bed.m_123341_() + 0.5, bed.m_123342_() + 0.4, bed.m_123343_() + 0.5);
        BlockHitResult hit = level.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pawn));
        // A hit on any bed counts, which includes the other half of the same bed.
        return hit.m_6662_() == HitResult.Type.MISS
                || level.m_8055_(hit.m_82425_()).m_60734_() instanceof BedBlock;
    }

    /**
     * Is there nothing solid between the pawn's eyes and the block's centre? A
     * hit on the target itself counts as seen, and so does a hit on a chest
     * right next to a target chest, as the two may be halves of one double chest.
     */
    public static boolean canSee(ColonistEntity pawn, BlockPos pos) {
        Level level = pawn.m_9236_();
        Vec3 eye = pawn.m_146892_();
        Vec3 center = Vec3.m_82512_(pos);
        // COLLIDER only stops on blocks with a collision shape, and fluids never block.
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pawn));
        if (hit.m_6662_() == HitResult.Type.MISS) {
            return true;
        }
        BlockPos hitPos = hit.m_82425_();
        if (hitPos.equals(pos)) {
            return true;
        }
        // Only adjacency and both being chests are checked, not that the two form one double
        // chest.
        return hitPos.m_123333_(pos) == 1
                && level.m_8055_(hitPos).m_60734_() instanceof ChestBlock
                && level.m_8055_(pos).m_60734_() instanceof ChestBlock;
    }

    /** Standable cells in the 3×3×3 block (dy −1..+1) around a position. */
    public static Set<BlockPos> standCells(Level level, BlockPos pos) {
        Set<BlockPos> out = new LinkedHashSet<>();
        BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
        // Same-height cells come first, then below, then above, and the LinkedHashSet keeps that
        // order. The target's own column is never included.
        for (int dy : new int[] {0, -1, 1}) {
            for (int[] offset : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1},
                    {1, 1}, {1, -1}, {-1, 1}, {-1, -1}}) {
                cell.m_122178_(pos.m_123341_() + offset[0], pos.m_123342_() + dy, pos.m_123343_() + offset[1]);
                if (canStand(level, cell)) {
                    // The mutable cell is reused, so an immutable copy is stored.
                    out.add(cell.m_7949_());
                }
            }
        }
        return out;
    }

    public static boolean canStand(Level level, BlockPos pos) {
        // A separate mutable copy is passed, so the caller's position is never the object handed
        // to the evaluator.
        BlockPathTypes type = WalkNodeEvaluator.m_77604_(level, pos.m_122032_());
        // Cells next to fire still count as standable.
        return type == BlockPathTypes.WALKABLE || type == BlockPathTypes.WATER_BORDER || type == BlockPathTypes.DANGER_FIRE;
    }

    /** Path to any stand cell around the target; null if no stand cell is reachable. */
    @Nullable
    public static Path pathToUse(ColonistEntity pawn, BlockPos pos) {
        Set<BlockPos> cells = standCells(pawn.m_9236_(), pos);
        cells.remove(pawn.m_20183_()); // the pawn's own cell did not serve
        if (cells.isEmpty()) {
            return null;
        }
        Path path = pawn.m_21573_().m_26548_(cells, 0);
        // A path that stops short of every stand cell counts as no path.
        return path != null && path.m_77403_() ? path : null;
    }
}
