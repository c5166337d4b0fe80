package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Access;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Put out fires. Walks to a burning block, beats it out, then finds the next
 * one nearby — chains on its own, so one job covers a patch of fire, up to
 * a fixed number of blocks.
 */
public class ExtinguishDriver extends JobDriver {

    public static final int RANGE = 24;
    /**
     * Cap on fires per job. Chaining stops once this many are out.
     */
    private static final int MAX_FIRES = 12;

    private BlockPos fire;
    private int putOut;
    private int beat;

    public ExtinguishDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        // May be null, and then tryReserve fails.
        this.fire = job.targetPos;
    }

    @Override public boolean tryReserve() {
        return fire != null && Reservations.reserve(pawn, fire);
    }

    @Override protected List<Toil> makeToils() {
        List<Toil> l = new ArrayList<>();

        l.add(Toil.instant("shout", () -> Dialogue.bark(pawn, "fire_seen", 600)));

        l.add(Toils.gotoPos(pawn, () -> fire, 2.2, 1.15));

        // Beat the fire down — a few hits, then it goes out — then chain.
        l.add(new Toil("beat_out").onTick(t -> {
            var level = pawn.m_9236_();
            if (fire == null) return Toil.Status.DONE;
            if (!isFire(level, fire)) return nextFire(level); // someone beat us to it

            pawn.m_21563_().m_24964_(Vec3.m_82512_(fire));
            // Wait only while out of reach and the navigation check still holds. Once it stops,
            // beating starts from where the pawn stands.
            if (pawn.m_146892_().m_82554_(Vec3.m_82512_(fire)) > Access.REACH && !pawn.m_21573_().m_26571_())
                return Toil.Status.CONTINUE;
            // A swing on every 4th beat. beat runs from 0 to 8, so a fire goes out on the ninth
            // tick in reach, after three swings (beats 0, 4, 8).
            if (beat % 4 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);
            if (beat++ < 8) return Toil.Status.CONTINUE;

            level.m_7471_(fire, false);
            level.m_5594_(null, fire, SoundEvents.f_11937_,
                    SoundSource.BLOCKS, 0.6f, 1.6f + level.f_46441_.m_188501_() * 0.4f);
            putOut++;
            return nextFire(level);
        }));

        return l;
    }

    /** Find another burning block nearby to walk to, or stand down. */
    private Toil.Status nextFire(Level level) {
        // The cap is checked before searching, so the twelfth fire ends the job.
        if (putOut >= MAX_FIRES) return Toil.Status.DONE;
        // Searches only 3 blocks around the pawn (4 down to 6 up), not RANGE, so the chain stays
        // local.
        BlockPos n = find(level, pawn.m_20183_(), 3, p -> true);
        if (n == null) {
            if (putOut > 0) Dialogue.bark(pawn, "fire_out", 600);
            return Toil.Status.DONE;
        }
        // Release the old fire before claiming the new one. The reserve result is not checked, so
        // the chain moves on either way.
        Reservations.release(pawn, fire);
        fire = n;
        // Reset so every fire takes the full beat count.
        beat = 0;
        Reservations.reserve(pawn, fire);
        // Head for it if it's out of reach.
        if (pawn.m_146892_().m_82554_(Vec3.m_82512_(fire)) > Access.REACH)
            pawn.m_21573_().m_26519_(fire.m_123341_() + 0.5, fire.m_123342_(), fire.m_123343_() + 0.5, 1.15);
        // Stays in this toil. The walk toil is already done, so any movement comes from the path
        // issued just above.
        return Toil.Status.CONTINUE;
    }

    public static boolean isFire(Level level, BlockPos p) {
        return level.m_8055_(p).m_204336_(BlockTags.f_13076_);
    }

    /** Nearest burning block in range passing the filter, or null. */
    public static @Nullable BlockPos find(Level level, BlockPos center,
                                          int radius, Predicate<BlockPos> ok) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -4; dy <= 6; dy++) {
                    // Scans (2r+1)² × 11 positions; with r = 3 that is 49 × 11 = 539.
                    m.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (!level.m_46749_(m)) continue;
                    if (!level.m_8055_(m).m_204336_(BlockTags.f_13076_)) continue;
                    double d = m.m_123331_(center);
                    // Distance is tested first, so the filter runs only for closer candidates, and
                    // ties keep the first one found. m is mutable, so the result is copied out.
                    if (d < bestD && ok.test(m)) { bestD = d; best = m.m_7949_(); }
                }
        return best;
    }

    @Override protected void onEnd(Result result) {
        if (fire != null) Reservations.release(pawn, fire);
    }
}
