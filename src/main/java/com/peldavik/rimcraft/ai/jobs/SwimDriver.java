package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

/**
 * Swimming for joy: walk to the water, wade in, paddle between nearby
 * water blocks while gaining joy, then head back to the spot he waded in
 * from.
 */
public class SwimDriver extends JobDriver {

    public SwimDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** Where he stood before wading in - the spot to climb back out to. */
    @Nullable private BlockPos shore;
    /** The block he's currently paddling toward (repicked every 60 ticks). */
    private net.minecraft.world.phys.Vec3 paddleTo;

    @Override
    protected List<Toil> makeToils() {
        BlockPos water = job.targetPos;
        // 400-799 ticks of swimming, unless joy fills up first
        int duration = 400 + pawn.m_217043_().m_188503_(400);

        return List.of(
                // 1. down to the waterside - the navigator walks him there
                Toils.gotoPos(pawn, water, 2.2, 0.6),

                // 2. wade in - remember where he stood, steer into the water
                new Toil("wade_in")
                        .onInit(() -> {
                            // The shore is where the walk to the water ended, and climb_out heads
                            // back to it.
                            shore = pawn.m_20183_();
                            // paddleTo is set here, so the swim toil never steers toward null.
                            paddleTo = net.minecraft.world.phys.Vec3.m_82539_(water);
                            Dialogue.bark(pawn, "swim", 2400);
                        })
                        .onTick(t -> {
                            pawn.m_21566_().m_6849_(paddleTo.f_82479_, paddleTo.f_82480_,
                                    paddleTo.f_82481_, 0.6);
                            if (pawn.m_20069_()) return Toil.Status.DONE;
                            // If he is not in the water within 100 ticks, the job fails before any
                            // joy is gained.
                            return t > 100 ? Toil.Status.FAIL : Toil.Status.CONTINUE;
                        }),

                // 3. PADDLE about - a random nearby water block every few seconds,
                //    steered by the move control. Splashes as he goes, and gains
                //    joy while in the water.
                new Toil("swim")
                        .onTick(t -> {
                            // A new spot is picked on ticks 1, 61, 121 and so on.
                            if (t % 60 == 1) paddleTo = nextPaddleSpot(water);
                            pawn.m_21566_().m_6849_(paddleTo.f_82479_, paddleTo.f_82480_,
                                    paddleTo.f_82481_, 0.6);
                            if (t % 80 == 0)
                                pawn.m_5496_(net.minecraft.sounds.SoundEvents.f_12279_, 0.4f,
                                        1f + pawn.m_217043_().m_188501_() * 0.2f);
                            com.peldavik.rimcraft.mind.needs.NeedJoy joy = pawn.needs.joy();
                            if (joy == null) return Toil.Status.DONE;
                            if (pawn.m_20069_())
                                joy.gainJoy(0.00039600002f, job.joyKind);
                            // Ends at the rolled duration or at 0.99 joy, whichever comes first.
                            return t >= duration || joy.level() >= 0.99f
                                    ? Toil.Status.DONE : Toil.Status.CONTINUE;
                        }),

                // 4. climb back out - navigate back to the shore spot
                new Toil("climb_out")
                        .onInit(() -> {
                            if (shore != null) pawn.m_21573_()
                                    .m_26519_(shore.m_123341_() + 0.5, shore.m_123342_(),
                                            shore.m_123343_() + 0.5, 0.6);
                        })
                        .onTick(t -> {
                            // out of the water - he's done
                            if (!pawn.m_20069_() && t > 10) return Toil.Status.DONE;
                            // re-path every second to keep him heading for the shore
                            if (t % 20 == 0 && shore != null) pawn.m_21573_()
                                    .m_26519_(shore.m_123341_() + 0.5, shore.m_123342_(),
                                            shore.m_123343_() + 0.5, 0.6);
                            // give up trying to reach the shore after a while -
                            // the job completes all the same
                            return t > 300 ? Toil.Status.DONE : Toil.Status.CONTINUE;
                        })
        );
    }

    /** A random nearby water block with air above to paddle to, else the target itself. */
    private net.minecraft.world.phys.Vec3 nextPaddleSpot(BlockPos water) {
        for (int i = 0; i < 8; i++) {
            // The offset is -3 to +3 on x and z at the target's height. After 8 misses the spot
            // falls back to the target.
            BlockPos p = water.m_7918_(pawn.m_217043_().m_188503_(7) - 3, 0, pawn.m_217043_().m_188503_(7) - 3);
            if (pawn.m_9236_().m_6425_(p).m_205070_(net.minecraft.tags.FluidTags.f_13131_)
                    && pawn.m_9236_().m_8055_(p.m_7494_()).m_60795_())
                return net.minecraft.world.phys.Vec3.m_82539_(p);
        }
        return net.minecraft.world.phys.Vec3.m_82539_(water);
    }
}
