package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.social.SocialMode;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Walks with a partner: slot 0 leads to a few random spots, the other
 *  follows alongside. Both gain joy while walking, and a long enough
 *  walk leaves a memory of the partner.                                */
public class WalkTogetherDriver extends JobDriver {

    private static final int LEGS = 3;
    private int legs;
    private int waiting;
    private int walkedTicks;

    public WalkTogetherDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        job.expiry(2400); // the walk times out
    }

    /**
     * Slot 0 leads; every other slot follows.
     */
    private boolean leader() { return job.slot == 0; }

    @Nullable private ColonistEntity partner() {
        if (job.targetEntity == null || !(pawn.m_9236_() instanceof ServerLevel sl)) return null;
        return sl.m_8791_(job.targetEntity) instanceof ColonistEntity c && c.m_6084_() ? c : null;
    }

    /** Is the partner still on this walk, with me? */
    private boolean partnerWalking(ColonistEntity p) {
        Job j = p.jobs.current();
        // The partner must be on the same kind of job aimed back at this colonist, so both sides
        // name each other.
        return j != null && j.def == JobDefs.WALK_TOGETHER
                && pawn.m_20148_().equals(j.targetEntity);
    }

    @Override protected List<Toil> makeToils() {
        return List.of(new Toil(leader() ? "lead_walk" : "follow_walk")
                .onInit(() -> pawn.socialMode = SocialMode.SUPER_ACTIVE)
                .onTick(t -> {
                    ColonistEntity p = partner();
                    // the partner gets a short grace period to start its own job
                    if (p == null || (t > 40 && !partnerWalking(p))) return Toil.Status.DONE;
                    NeedJoy joy = pawn.needs.joy();
                    if (joy != null) joy.gainJoy(0.00039600002F, job.joyKind);
                    walkedTicks++;
                    return leader() ? leadTick(p, t) : followTick(p, t);
                })
                .onFinish(() -> pawn.socialMode = SocialMode.NORMAL));
    }

    private Toil.Status leadTick(ColonistEntity p, int t) {
        double d = pawn.m_20270_(p);
        if (d > 6.0) { // partner lags behind: stop and look back
            pawn.m_21573_().m_26573_();
            pawn.m_21563_().m_24960_(p, 30.0F, 30.0F);
            // Waits at most 200 ticks in a row for a lagging partner. The count resets once they
            // are within 6 blocks.
            return ++waiting > 200 ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }
        waiting = 0;
        // A new leg starts on the first tick and whenever the current path ends. A failed spot
        // still uses up a leg, so the walk ends on the fourth idle at the latest.
        if (t == 1 || pawn.m_21573_().m_26571_()) {
            if (legs >= LEGS) return Toil.Status.DONE;
            BlockPos spot = WanderDriver.randomSpot(pawn, 14);
            if (spot != null) pawn.m_21573_().m_26519_(
                    spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0.6);
            legs++;
        }
        if (t % 60 == 0) pawn.m_21563_().m_24960_(p, 30.0F, 30.0F);
        return Toil.Status.CONTINUE;
    }

    private Toil.Status followTick(ColonistEntity p, int t) {
        double d = pawn.m_20270_(p);
        // Repaths every 10 ticks or when idle while beyond 2.5 blocks, and stops inside 1.8.
        // Between the two it keeps its current path, which avoids stop-start jitter.
        if (d > 2.5 && (t % 10 == 0 || pawn.m_21573_().m_26571_()))
            pawn.m_21573_().m_5624_(p, 0.69); // fall back in at an amble, not a sprint
        else if (d < 1.8) {                    // close enough
            pawn.m_21573_().m_26573_();
            if (t % 40 == 0) pawn.m_21563_().m_24960_(p, 30.0F, 30.0F);
        }
        return Toil.Status.CONTINUE;
    }

    /**
     * Only ticks with a live partner count toward walkedTicks, so 300 means 300 shared ticks.
     */
    @Override protected void onEnd(Result result) {
        pawn.m_21573_().m_26573_();
        ColonistEntity p = partner();
        // a long enough walk is remembered
        if (p != null && walkedTicks > 300)
            pawn.thoughts.gainMemory("rimcraft:walked_together", 0, p.m_20148_(), p.m_7755_().getString());
    }
}
