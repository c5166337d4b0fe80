package com.peldavik.rimcraft.work;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** How far each tree has been cut, by the position of its base, saved with the level.
 *
 * Saved as a list of packed long pos and float done. */
public class ChopProgress extends SavedData {

    private static final String NAME = "rimcraft_chop_progress";

    private final Long2FloatOpenHashMap progress = new Long2FloatOpenHashMap();

    public static ChopProgress get(ServerLevel level) {
        return level.m_8895_().m_164861_(ChopProgress::load, ChopProgress::new, NAME);
    }

    /** Progress of the tree at this base, 0 if it hasn't been started. */
    public float of(BlockPos base) {
        return progress.getOrDefault(base.m_121878_(), 0f);
    }

    public void set(BlockPos base, float done) {
        // Zero or less removes the entry, and anything above 1 is clamped to 1, so stored values
        // always lie in (0, 1].
        if (done <= 0f) progress.remove(base.m_121878_());
        else progress.put(base.m_121878_(), Math.min(1f, done));
        m_77762_();
    }

    public void clear(BlockPos base) {
        // A missing entry returns the default 0 and stored values are never 0, so the data is
        // marked dirty only when an entry really existed.
        if (progress.remove(base.m_121878_()) != 0f) m_77762_();
    }

    /** The closest started tree in a loaded chunk within radius. */
    @Nullable
    public BlockPos nearestStarted(ServerLevel level, BlockPos pos, int radius) {
        BlockPos best = null;
        // The bound is the radius squared, and d is compared against it.
        double bestD = radius * (double) radius;
        var it = progress.long2FloatEntrySet().iterator();
        while (it.hasNext()) {
            BlockPos p = BlockPos.m_122022_(it.next().getLongKey());
            double d = p.m_123331_(pos);
            // Trees in unloaded chunks are skipped and keep their progress.
            if (d > bestD || !level.m_46749_(p)) continue;
            if (!Trees.isLog(level.m_8055_(p))) {
                // The log is gone; drop its progress.
                it.remove();
                m_77762_();
                continue;
            }
            // Equal distances replace the current best, so the later entry in iteration order
            // wins.
            bestD = d;
            best = p;
        }
        return best;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        progress.long2FloatEntrySet().forEach(e -> {
            CompoundTag c = new CompoundTag();
            c.m_128356_("pos", e.getLongKey());
            c.m_128350_("done", e.getFloatValue());
            list.add(c);
        });
        tag.m_128365_("trees", list);
        return tag;
    }

    private static ChopProgress load(CompoundTag tag) {
        ChopProgress sd = new ChopProgress();
        for (Tag t : tag.m_128437_("trees", 10)) {
            CompoundTag c = (CompoundTag) t;
            // Type 10 is the NBT compound tag. A duplicate position keeps the later value.
            sd.progress.put(c.m_128454_("pos"), c.m_128457_("done"));
        }
        return sd;
    }
}
