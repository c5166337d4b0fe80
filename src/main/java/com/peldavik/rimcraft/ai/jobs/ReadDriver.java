/*
 * Runs a reading joy job at a reserved book block. tryReserve reserves job.targetPos, the first
 * toil walks up to it, and the second faces it with periodic page sounds and joy gain until a
 * random duration passes or joy is nearly full. findBooks is the static search that picks such a
 * block.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Joy job: read at a nearby block that holds books. */
public class ReadDriver extends JobDriver {
    public ReadDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    public boolean tryReserve() { return job.targetPos != null && Reservations.reserve(pawn, job.targetPos); }

    @Override
    protected List<Toil> makeToils() {
        // 500 plus 0 to 499 ticks. At 0.000396 joy per tick this gives about 0.198 to 0.396 joy.
        int duration = 500 + pawn.m_217043_().m_188503_(500); // 25–50 seconds, then done
        List<Toil> toils = new ArrayList<>();
        toils.add(Toils.gotoUse(pawn, job.targetPos, 0.6));
        toils.add(new Toil("read").onInit(() -> Dialogue.bark(pawn, "read", 1200)).onTick(t -> {
            pawn.m_21563_().m_24964_(Vec3.m_82512_(job.targetPos));
            // Every 70 ticks a sound plays with a random pitch spread of 0.2 above 0.9.
            if (t % 70 == 0) pawn.m_5496_(SoundEvents.f_11713_, 0.6f,
                    0.9f + pawn.m_217043_().m_188501_() * 0.2f);
            NeedJoy joy = pawn.needs.joy();
            if (joy != null) joy.gainJoy(0.00039600002f, job.joyKind);
            // A missing joy need does not end the toil; it still runs until the duration passes.
            return t >= duration || (joy != null && joy.level() >= 0.99f) ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
        return toils;
    }

    /** The nearest reachable, reservable book block within the radius. */
    @Nullable
    public static BlockPos findBooks(ColonistEntity pawn, int radius) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans every column in a (2r+1)² square at six heights, from two below to three above.
        // Radius 8 reads 17 × 17 × 6 = 1734 blocks.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -2; dy <= 3; dy++) {
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    BlockState st = level.m_8055_(m);
                    if (st.m_60713_(Blocks.f_50078_) || st.m_60713_(Blocks.f_50624_)
                            || st.m_60713_(Blocks.f_244299_)) {
                        double d = m.m_123331_(at);
                        // Strict < keeps the first of equally distant blocks. The distance test
                        // comes first, so the reservation and reach checks run only on closer
                        // candidates.
                        if (d < bd && Reservations.canReserve(pawn, m.m_7949_())
                                && !pawn.surroundings.isUnreachable(m.m_7949_())) {
                            bd = d;
                            best = m.m_7949_();
                        }
                    }
                }
        return best;
    }
}
