/*
 * Drives a job where the pawn reserves the target position, walks there, mounts a seat and stays
 * seated while gaining joy each tick. tryReserve returns false on a null target before it asks
 * Reservations. The sit toil raises the social mode to SUPER_ACTIVE only when seating succeeds.
 * Both the toil's finish hook and onEnd set the mode back to NORMAL, and onEnd also stands the
 * pawn up.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.social.SocialMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Pawn walks to a reserved seat position, sits via {@link SeatEntity} and
 * rests there, gaining joy, until its stay runs out or joy is nearly full.
 */
public class SitDriver extends JobDriver {

    public SitDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    public boolean tryReserve() {
        return job.targetPos != null && Reservations.reserve(pawn, job.targetPos);
    }

    @Override
    protected List<Toil> makeToils() {
        // Stay length in ticks is fixed once, when the toils are built, at 400 plus a random
        // offset; the tick lambda reads this value.
        int stay = 400 + pawn.m_217043_().m_188503_(500);
        List<Toil> t = new ArrayList<>();
        t.add(Toils.gotoPos(pawn, job.targetPos, 1.6, 0.6));
        t.add(new Toil("sit")
                .onInit(() -> {
                    if (SeatEntity.sit(pawn, job.targetPos)) {
                        pawn.socialMode = SocialMode.SUPER_ACTIVE;
                        Dialogue.bark(pawn, "sit", 1200);
                    }
                })
                .onTick(ticks -> {
                    // Checked first on each tick, so a pawn that is no longer riding a seat fails
                    // the toil before any joy is gained.
                    if (!(pawn.m_20202_() instanceof SeatEntity)) return Toil.Status.FAIL; // unseated
                    NeedJoy jn = pawn.needs.joy();
                    // With no joy need, no joy is gained and only the stay limit can end the toil.
                    if (jn != null) jn.gainJoy(0.000288F, job.joyKind);
                    // Idle head-turn toward a random nearby spot every 80 ticks.
                    if (ticks % 80 == 1) {
                        pawn.m_21563_().m_24946_(
                                pawn.m_20185_() + pawn.m_217043_().m_188583_() * 3.0,
                                pawn.m_20188_(),
                                pawn.m_20189_() + pawn.m_217043_().m_188583_() * 3.0);
                    }
                    // Ends on whichever comes first, the stay limit or joy at 0.99 or above; for
                    // example, a stay of 520 ends at tick 520 unless joy reaches 0.99 sooner.
                    return (ticks >= stay || (jn != null && jn.level() >= 0.99f))
                            ? Toil.Status.DONE : Toil.Status.CONTINUE;
                })
                .onFinish(() -> pawn.socialMode = SocialMode.NORMAL));
        return t;
    }

    @Override
    protected void onEnd(JobDriver.Result result) {
        // Stands the pawn and resets the social mode for any result value, which covers ends where
        // the sit toil's finish hook may not have run.
        SeatEntity.stand(pawn);
        pawn.socialMode = SocialMode.NORMAL;
    }
}
