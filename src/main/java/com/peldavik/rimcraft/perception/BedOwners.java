package com.peldavik.rimcraft.perception;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Which owner has claimed which bed, kept per dimension.
 */
public final class BedOwners {
    private BedOwners() {}

    /** Dimension → bed → owner's UUID. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, UUID>> OWNERS = new HashMap<>();

    private static Map<BlockPos, UUID> map(Level level) {
        // Even a plain lookup creates an empty map for a dimension seen for the first time.
        return OWNERS.computeIfAbsent(level.m_46472_(), dim -> new HashMap<>());
    }

    /** Who (if anyone) holds the claim on this bed. */
    public static UUID ownerOf(Level level, BlockPos bed) {
        return map(level).get(bed);
    }

    /**
     * Give one bed to one owner, dropping any bed they held before: an owner
     * holds at most one claim.
     */
    public static void claim(Level level, BlockPos bed, UUID owner) {
        // Removal runs before the put, so re-claiming the same bed still leaves one entry.
        // Claiming a bed that someone else holds overwrites their claim.
        map(level).values().removeIf(owner::equals);
        map(level).put(bed.m_7949_(), owner);
    }

    /** Drop a claim, but only if it is still this owner's. */
    public static void unclaim(Level level, BlockPos bed, UUID owner) {
        // The two-argument remove only removes while the bed still maps to this owner, so a late
        // unclaim after someone else claimed the bed does nothing.
        map(level).remove(bed, owner);
    }

    /**
     * Clears a bed's occupied flag when nobody is actually sleeping in it. A bed
     * with someone still asleep in it is left alone.
     *
     * @return whether the bed is now free; false if someone is sleeping in it
     */
    public static boolean freeOrFix(Level level, BlockPos head) {
        BlockState st = level.m_8055_(head);
        // Anything that is not a bed, or whose flag is already false, counts as free and is left
        // unchanged.
        if (!(st.m_60734_() instanceof BedBlock)
                || !st.m_61143_(BedBlock.f_49441_)) return true;
        // Only entities whose Optional value equals head exactly count as sleepers; an empty
        // Optional counts as nobody.
        boolean someone = !level.m_6443_(LivingEntity.class,
                new AABB(head).m_82400_(1.5),
                e -> e.m_5803_()
                        && e.m_21257_().map(head::equals).orElse(false)).isEmpty();
        if (someone) return false;
        level.m_7731_(head, st.m_61124_(BedBlock.f_49441_, false), 3);
        return true;
    }
}
