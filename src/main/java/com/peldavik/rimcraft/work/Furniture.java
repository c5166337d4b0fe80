/*
 * Sorts furniture blocks into chairs and tables using the kind flags of FurnitureBlock, and finds
 * a seat for a colonist. freeChair scans a box around the pawn and keeps the closest chair that
 * has open space above it. It can also require a table next to the chair (atTable), and it skips
 * chairs held by a SeatEntity or that the pawn cannot reserve.
 */
package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SeatEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Pure seat / table logic for built furniture. */
public final class Furniture {
    private Furniture() {}

    public static boolean isChair(BlockState st) {
        return st.m_60734_() instanceof FurnitureBlock f && f.kind.seat;
    }

    /** The direction a chair faces, or null when the block is no chair. */
    @Nullable
    public static Direction chairFacing(BlockState st) {
        return isChair(st) ? st.m_61143_(FurnitureBlock.FACING) : null;
    }

    public static boolean isTable(Level level, BlockPos p) {
        return level.m_8055_(p).m_60734_() instanceof FurnitureBlock f && f.kind.table;
    }

    /** A seat counts as at a table when a table stands beside it, level or one block up. */
    public static boolean atTable(Level level, BlockPos chair) {
        var f = chairFacing(level.m_8055_(chair));
        // The side the chair faces is tried first. The loop then accepts a table on any horizontal
        // side, so a chair turned away from its table still counts.
        if (f != null && (isTable(level, chair.m_121945_(f))
                || isTable(level, chair.m_121945_(f).m_7494_()))) return true;
        for (var d : Direction.Plane.HORIZONTAL)
            if (isTable(level, chair.m_121945_(d)) || isTable(level, chair.m_121945_(d).m_7494_()))
                return true;
        return false;
    }

    /** Nearest free seat near a pawn, optionally one standing by a table. */
    @Nullable
    public static BlockPos freeChair(ColonistEntity pawn, int radius,
                                      boolean tableOnly) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The box is 2*radius+1 wide in x and z and seven blocks tall. Radius 8 reads 17*17*7 =
        // 2023 states.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -3; dy <= 3; dy++) {
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    BlockState st = level.m_8055_(m);
                    if (!isChair(st)) continue;
                    double d = m.m_123331_(at);
                    // The distance is squared. Only a strictly closer chair replaces the best, so
                    // on a tie the first one scanned wins.
                    if (d >= bestD) continue;
                    // The block above the chair must have no collision shape, which leaves room
                    // for the sitter.
                    if (!level.m_8055_(m.m_7494_()).m_60812_(level, m.m_7494_()).m_83281_())
                        continue;
                    if (tableOnly && !atTable(level, m)) continue;
                    if (SeatEntity.occupied(level, m)) continue;
                    if (!Reservations.canReserve(pawn, m.m_7949_())) continue;
                    bestD = d;
                    // m is reused on every step, so an immutable copy is stored. The result stays
                    // null if no chair passes.
                    best = m.m_7949_();
                }
        return best;
    }
}
