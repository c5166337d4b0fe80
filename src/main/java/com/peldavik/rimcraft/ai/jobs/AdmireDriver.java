/*
 * Walks the colonist to within 2 blocks of the target position at strolling pace, then admires it
 * with a second toil that starts only after the walk is done. That toil halts the pawn, barks
 * once, and then each tick looks at the block, crouches on a cycle and adds joy. It fails as soon
 * as the block no longer matches the tag in failIf. It ends when its random duration passes, when
 * joy reaches 0.99, or when the pawn has no joy need.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.phys.Vec3;

/**
 * Strolls to a flower and admires it for a while, gaining joy.
 *
 * <p>The flower is held by position. While admiring, the block is re-read, so a flower
 * that is removed ends the job.
 */
public class AdmireDriver extends JobDriver {

    public AdmireDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    protected List<Toil> makeToils() {
        final BlockPos flower = job.targetPos;
        // The length is chosen once per makeToils call, so a single admiring run keeps one fixed
        // length.
        final int duration = 300 + pawn.m_217043_().m_188503_(300); // 15–30 s

        return List.of(
                Toils.gotoPos(pawn, flower, 2.0, Toils.STROLL_SPEED),
                new Toil("admire").onInit(() -> {
                    // Repeats the navigation stop that gotoPos makes on arrival, so the pawn stays
                    // put while admiring.
                    pawn.m_21573_().m_26573_();
                    Dialogue.bark(pawn, "flowers", 2400);
                })
                .failIf(() -> !pawn.m_9236_().m_8055_(flower).m_204336_(BlockTags.f_13041_))
                .onTick(t -> {
                    pawn.m_21563_().m_24964_(Vec3.m_82512_(flower));
                    // Crouches for the last part of every 120-tick cycle.
                    pawn.m_20260_(t % 120 >= 90);
                    // Particles appear 10 ticks into each crouch, at ticks 100, 220, 340 and so
                    // on, and only on a server level.
                    if (t % 120 == 100 && pawn.m_9236_() instanceof ServerLevel level) {
                        level.m_8767_(ParticleTypes.f_123748_,
                                flower.m_123341_() + 0.5, flower.m_123342_() + 0.6, flower.m_123343_() + 0.5,
                                3, 0.2, 0.2, 0.2, 0.0);
                    }
                    NeedJoy joy = pawn.needs.joy();
                    // A pawn without a joy need ends the toil at once and gains nothing.
                    if (joy == null) return Toil.Status.DONE;
                    // The run gains 0.000324 per tick, so about 0.097 over 300 ticks and about
                    // 0.194 over 599 ticks.
                    joy.gainJoy(0.000324F, job.joyKind);
                    return t < duration
                            && !(joy.level() >= 0.99F)
                            ? Toil.Status.CONTINUE : Toil.Status.DONE;
                })
                .onFinish(() -> pawn.m_20260_(false)));
    }
}
