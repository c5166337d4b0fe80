package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AttachedStemBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pure, server-safe logic for growing zones — planting, tilling, harvesting.
 */
public final class Farming {
    private Farming() {}

    public enum Action { HARVEST, PLANT, TILL, CLEAR, PICK, GRASS }

    public record Task(Action action, BlockPos pos) {}

    /** The soil block of a column, walked down from just above the zone to just below it. */
    private static BlockPos ground(Level level, ColonyZones.Zone z, int x, int zz) {
        // Walks from two blocks above the zone's top down to two below its bottom, so the first
        // non-growth block found is the one the column is grown on.
        for (int y = z.max.m_123342_() + 2; y >= z.min.m_123342_() - 2; y--) {
            BlockPos p = new BlockPos(x, y, zz);
            BlockState st = level.m_8055_(p);
            if (st.m_60713_(Blocks.f_50093_)) return p;
            // A block in this tag counts as ground only when it also passes the state check at p.
            if (st.m_204336_(BlockTags.f_144274_) && st.m_60838_(level, p)) return p;
            // Skip over any growth layers to find what the column is grown on.
            if (st.m_60795_() || st.m_247087_() || ColonyZones.Crop.isCropBlock(st.m_60734_())
                    || st.m_60734_() instanceof AttachedStemBlock
                    || st.m_60713_(Blocks.f_50133_) || st.m_60713_(Blocks.f_50186_)) continue;
            // Any block not skipped above ends the walk; the column then gets no task rather than
            // being searched further down.
            return null;
        }
        return null;
    }

    /**
     * All pending garden work in the zone we can currently do: {@code hasSeeds}
     * and {@code hasHoe} gate the tasks that need those resources. Sorted with
     * harvesting and picking first, then nearest first; capped at {@code max}.
     */
    public static List<Task> tasks(ColonistEntity pawn, ColonyZones.Zone z,
                                     boolean hasHoe, boolean hasSeeds, int max) {
        Level level = pawn.m_9236_();
        List<Task> all = new ArrayList<>();
        for (int x = z.min.m_123341_(); x <= z.max.m_123341_(); x++) {
            for (int zz = z.min.m_123343_(); zz <= z.max.m_123343_(); zz++) {
                // Columns outside the zone's shape, or failing the level check at the zone's
                // bottom height, are skipped before any block state is read.
                if (!z.has(x, zz) || !level.m_46805_(new BlockPos(x, z.min.m_123342_(), zz))) continue;
                BlockPos g = ground(level, z, x, zz);
                if (g == null) continue;
                BlockPos top = g.m_7494_();
                BlockState on = level.m_8055_(top);
                BlockState gs = level.m_8055_(g);
                if (ColonyZones.Crop.isCropBlock(on.m_60734_())
                        || on.m_60734_() instanceof AttachedStemBlock) {
                    // An unripe crop yields no task but still keeps its column from being planted
                    // or tilled.
                    if (ColonyZones.Crop.isRipe(on)) all.add(new Task(Action.HARVEST, top));
                    continue;
                }
                // Grown produce blocks on the column are picked.
                if (on.m_60713_(Blocks.f_50133_) || on.m_60713_(Blocks.f_50186_)) {
                    all.add(new Task(Action.PICK, top));
                    continue;
                }
                if (gs.m_60713_(Blocks.f_50093_)) {
                    // Only open or replaceable non-crop space above farmland
                    // can be planted or cleared.
                    if (!on.m_60795_() && (!on.m_247087_()
                            || ColonyZones.Crop.isCropBlock(on.m_60734_()))) continue;
                    // Without seeds such a tile yields nothing, not even a CLEAR.
                    if (hasSeeds) all.add(new Task(on.m_60795_() ? Action.PLANT : Action.CLEAR, top));
                } else if (hasHoe && (gs.m_60713_(Blocks.f_50493_) || gs.m_60713_(Blocks.f_50440_)
                                       || gs.m_60713_(Blocks.f_152481_) || gs.m_60713_(Blocks.f_50546_))) {
                    // Tillable ground: till it when open, clear what covers it first.
                    if (on.m_60795_()) all.add(new Task(Action.TILL, g));
                    else if (on.m_247087_()) all.add(new Task(Action.CLEAR, top));
                }
            }
        }
        BlockPos at = pawn.m_20183_();
        // HARVEST and PICK sort as 0, everything else as 1, then by squared distance to the pawn's
        // block position.
        all.sort((a, b) -> {
            int pa = a.action() == Action.HARVEST || a.action() == Action.PICK ? 0 : 1;
            int pb = b.action() == Action.HARVEST || b.action() == Action.PICK ? 0 : 1;
            if (pa != pb) return pa - pb;
            return Double.compare(a.pos().m_123331_(at), b.pos().m_123331_(at));
        });
        // The sublist is copied so the result does not share the full list; a negative max makes
        // subList throw.
        return all.size() > max ? new ArrayList<>(all.subList(0, max)) : all;
    }

    /** The block a crop is planted as. */
    public static Block cropFor(ColonyZones.Crop crop) {
        return crop.block;
    }

    /**
     * {@code GRASS} tasks for grass-like plants within {@code radius} of the
     * pawn (three blocks up or down), at most one per column and at most
     * {@code max} in total.
     */
    public static List<Task> grass(ColonistEntity pawn, int radius, int max) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        List<Task> out = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // The limit is checked only between columns, which is enough because each column adds at
        // most one task; a max of 0 or less returns an empty list.
        for (int dx = -radius; dx <= radius && out.size() < max; dx++)
            for (int dz = -radius; dz <= radius && out.size() < max; dz++)
                for (int dy = -3; dy <= 3; dy++) {
                    // The scan runs upward from three below, so the lowest matching block of a
                    // column is the one reported.
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    BlockState st = level.m_8055_(m);
                    boolean tallGrass = st.m_60713_(Blocks.f_50034_)
                            || st.m_60713_(Blocks.f_50359_)
                            || st.m_60713_(Blocks.f_50035_);
                    if (tallGrass) {
                        // The position is copied because m is overwritten on the next step.
                        out.add(new Task(Action.GRASS, m.m_7949_()));
                        // One candidate per column is enough — no need to
                        // report a 3-tall stack as three separate moves.
                        break;
                    }
                }
        return out;
    }
}
