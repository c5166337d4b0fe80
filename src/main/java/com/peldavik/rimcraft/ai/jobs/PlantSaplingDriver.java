package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plants saplings in a chop zone, counting plantings in planted across both plant toils and moving
 * targetPos to a new spot in the same zone between them.
 */
public class PlantSaplingDriver extends JobDriver {
    public PlantSaplingDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** Ground blocks in a chop zone should host one tree per this many columns. */
    public static final int AREA_PER_TREE = 25;
    private static final int PER_TRIP = 4; // saplings planted per trip
    private int planted;

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        toils.add(Toils.gotoPos(pawn, () -> job.targetPos, 3));
        toils.add(new Toil("plant").onTick(t -> {
            if (job.targetPos == null || !(pawn.m_9236_() instanceof ServerLevel sl) || !plant(sl, job.targetPos))
                return Toil.Status.DONE;
            planted++;
            // Pick the next spot in the same zone for the rest of the trip.
            ColonyZones.Zone z = ColonyZones.get(sl).at(ColonyZones.Type.CHOP, job.targetPos);
            BlockPos next = planted < PER_TRIP && z != null ? spotIn(sl, z, pawn) : null;
            if (next == null) return Toil.Status.DONE;
            // The second gotoPos reads job.targetPos when it runs, so moving it here redirects the
            // walk.
            job.targetPos = next;
            return Toil.Status.DONE;
        }));
        toils.add(Toils.gotoPos(pawn, () -> job.targetPos, 3));
        toils.add(Toil.instant("plant_more", () -> {
            if (planted >= PER_TRIP || !(pawn.m_9236_() instanceof ServerLevel sl)
                    || job.targetPos == null || !plant(sl, job.targetPos)) return;
            planted++;
        }));
        return toils;
    }

    private boolean plant(ServerLevel level, BlockPos ground) {
        // The sapling goes one block above the ground spot, and that block must be air.
        BlockPos at = ground.m_7494_();
        if (!level.m_8055_(at).m_60795_()) return false;
        // Null outside a chop zone, in which case fits accepts any sapling.
        ColonyZones.Zone z = ColonyZones.get(level).at(ColonyZones.Type.CHOP, ground);
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            // The first inventory slot that fits the zone, holds a block item and passes m_60710_
            // wins.
            if (!fits(z, s) || !(s.m_41720_() instanceof BlockItem bi)) continue;
            BlockState sapling = bi.m_40614_().m_49966_();
            if (!sapling.m_60710_(level, at)) continue;
            level.m_46597_(at, sapling);
            level.m_5594_(null, at, SoundEvents.f_11991_, pawn.m_5720_(), 0.8f, 1f);
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            s.m_41774_(1);
            pawn.inventory.m_6596_();
            // The bark fires only on the job's first planting.
            if (planted == 0) Dialogue.bark(pawn, "plant_trees", 2400);
            return true;
        }
        return false;
    }

    /** Carrying any sapling at all. */
    public static boolean hasSapling(ColonistEntity pawn) {
        // Any sapling-tagged item counts, whatever species the zone wants.
        return hasSapling(pawn, s -> s.m_204117_(ItemTags.f_13180_));
    }

    /** Carrying a stack that passes the given test. */
    public static boolean hasSapling(ColonistEntity pawn, Predicate<ItemStack> fits) {
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (fits.test(pawn.inventory.m_8020_(i))) return true;
        return false;
    }

    /** Whether a stack is a sapling this zone is after: any sapling in an open
     *  zone, the chosen species in a picky one. */
    public static boolean fits(@Nullable ColonyZones.Zone z, ItemStack s) {
        if (s.m_41619_() || !s.m_204117_(ItemTags.f_13180_)) return false;
        // An empty sapling string means the zone takes any species.
        if (z == null || z.sapling.isEmpty()) return true;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        return id != null && id.toString().equals(z.sapling);
    }

    /** Columns of this zone holding tree blocks, checked from two below the zone
     *  floor up to three above its top, so slopes still count. */
    public static int treesIn(Level level, ColonyZones.Zone z) {
        int n = 0;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int x = z.min.m_123341_(); x <= z.max.m_123341_(); x++)
            for (int zz = z.min.m_123343_(); zz <= z.max.m_123343_(); zz++) {
                // The bounding box can include columns that lie outside the zone's shape.
                if (!z.has(x, zz)) continue;
                for (int y = z.min.m_123342_() - 2; y <= z.max.m_123342_() + 3; y++) {
                    BlockState st = level.m_8055_(m.m_122178_(x, y, zz));
                    if (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13104_)) {
                        n++;
                        // Stops at the first tree block so each column counts at most once.
                        break;
                    }
                }
            }
        return n;
    }

    /** True while the zone has fewer trees than one per {@link #AREA_PER_TREE} columns (min 1). */
    public static boolean sparse(Level level, ColonyZones.Zone z) {
        int area = z.columns();
        // 60 columns gives 60 / 25 = 2, so the zone is sparse below 2 trees. 20 columns gives 0,
        // raised to 1.
        return treesIn(level, z) < Math.max(1, area / AREA_PER_TREE);
    }

    /** A random plantable ground spot in the chop zone: dirt with two free blocks
     *  above, no tree blocks nearby, reachable and away from build sites. Null
     *  when no sampled column fits. */
    @Nullable
    public static BlockPos spotIn(ServerLevel level, ColonyZones.Zone z, ColonistEntity pawn) {
        RandomSource r = pawn.m_217043_();
        // Inclusive sizes: min 0 and max 9 give 10.
        int w = z.max.m_123341_() - z.min.m_123341_() + 1;
        int l = z.max.m_123343_() - z.min.m_123343_() + 1;
        // Only 40 random columns are sampled, so null can come back even when a valid spot exists.
        for (int tries = 0; tries < 40; tries++) {
            int x = z.min.m_123341_() + r.m_188503_(w);
            int zz = z.min.m_123343_() + r.m_188503_(l);
            if (!z.has(x, zz)) continue;
            BlockPos ground = null;
            // Scans top-down from three above the zone to three below, so the highest matching
            // ground in the column wins.
            for (int y = z.max.m_123342_() + 3; y >= z.min.m_123342_() - 3; y--) {
                BlockPos p = new BlockPos(x, y, zz);
                if (level.m_8055_(p).m_204336_(BlockTags.f_144274_) && level.m_8055_(p.m_7494_()).m_60795_()
                        && level.m_8055_(p.m_6630_(2)).m_60795_()) { ground = p; break; }
            }
            if (ground == null || woodyNear(level, ground.m_7494_()) || pawn.surroundings.isUnreachable(ground))
                continue;
            // Spots within 3 blocks of a build site are skipped.
            if (Constructions.get(level).nearBuildSite(ground, 3)) continue;
            return ground;
        }
        return null;
    }

    private static boolean woodyNear(Level level, BlockPos at) {
        // A 5 x 5 area around the sapling block, from one block below it to three above.
        for (BlockPos p : BlockPos.m_121940_(at.m_7918_(-2, -1, -2), at.m_7918_(2, 3, 2))) {
            BlockState st = level.m_8055_(p);
            if (st.m_204336_(BlockTags.f_13106_) || st.m_204336_(BlockTags.f_13104_)) return true;
        }
        return false;
    }
}
