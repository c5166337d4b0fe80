/*
 * Runs a single skygaze toil: the pawn drops any current path and takes the SLEEPING pose, gains
 * joy each tick while the failIf check on the block above its position passes, and takes the
 * STANDING pose again when the toil ends. The tick budget is fixed once when makeToils builds the
 * toil, and the tick lambda reads that captured value.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;

/** Lie down and watch the sky. Needs open sky above. */
public class SkygazeDriver extends JobDriver {
    public SkygazeDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    protected List<Toil> makeToils() {
        // Drawn once per makeToils call and captured by the tick lambda; a draw of 120 gives a
        // 620-tick session.
        int ticks = 500 + pawn.m_217043_().m_188503_(500);
        return List.of(new Toil("skygaze")
                .onInit(() -> {
                    pawn.m_21573_().m_26573_();
                    pawn.m_20124_(Pose.SLEEPING); // the lying-down pose
                    Dialogue.bark(pawn, "skygaze", 1200);
                })
                .failIf(() -> !pawn.m_9236_().m_45527_(BlockPos.m_274446_(pawn.m_146892_()).m_7494_()))
                .onTick(t -> {
                    NeedJoy joy = pawn.needs.joy();
                    // A pawn without a joy need ends at once rather than ticking with nothing to
                    // fill.
                    if (joy == null) return Toil.Status.DONE;
                    joy.gainJoy(0.00043200003f, job.joyKind);
                    // Stops at whichever comes first: the tick budget running out or joy reaching
                    // 0.99.
                    return t < ticks && joy.level() < 0.99f ? Toil.Status.CONTINUE : Toil.Status.DONE;
                })
                .onFinish(() -> pawn.m_20124_(Pose.STANDING)));
    }
}
