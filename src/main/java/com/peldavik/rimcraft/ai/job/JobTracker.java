/*
 * Keeps one pawn's current job and driver and advances it each tick. A driver that stops returning
 * RUNNING is ended, and a running one is checked every 40 ticks for higher-priority work. An idle
 * pawn asks for a new job at most every 10 ticks, from its mental state when that is active and
 * otherwise from the main think tree. startJob and endCurrent are the only places curJob and
 * curDriver change, and both feed the loop guard so that repeatedly failing jobs are refused.
 */
package com.peldavik.rimcraft.ai.job;

import com.peldavik.rimcraft.ai.LoopGuard;
import com.peldavik.rimcraft.ai.NightRules;
import com.peldavik.rimcraft.ai.think.JobGivers;
import com.peldavik.rimcraft.ai.think.ThinkNode;
import com.peldavik.rimcraft.ai.think.ThinkTrees;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.WorkSettings;

import javax.annotation.Nullable;

/**
 * Runs one job at a time and picks new ones from the active think tree.
 */
public class JobTracker {

    private final ColonistEntity pawn;

    @Nullable
    private Job curJob;

    @Nullable
    private JobDriver curDriver;

    private int idleCooldown;

    /** Loop-guard history for this pawn's jobs. */
    public final LoopGuard loops;

    public JobTracker(ColonistEntity pawn) {
        this.pawn = pawn;
        this.loops = new LoopGuard(pawn);
    }

    public void tick() {
        if (curDriver != null) {
            JobDriver.Result r = curDriver.tick();
            if (r != JobDriver.Result.RUNNING) {
                endCurrent(r);
            } else if (pawn.f_19797_ % 40 == 0) {
                checkOverride();
            }
        }

        // The short-circuit freezes the cooldown while a job runs. A job picked right after a
        // think leaves the cooldown at 10, so the next think comes about ten ticks after that job
        // ends. A new tracker's cooldown goes from 0 to -1 and it thinks at once.
        if (curDriver == null && --idleCooldown <= 0) {
            idleCooldown = 10;
            Job j = pawn.mental.active()
                    ? pawn.mental.nextJob()
                    : ThinkTrees.main().tryIssueJob(pawn);
            if (j != null) {
                startJob(j);
            }
        }
    }

    /** @return true if the job is now running. */
    public boolean startJob(Job job) {
        // Loop guard: forced jobs always run; others must pass the guard.
        if (!job.forced && (loops.isBlocked(job) || !loops.onStart(job))) {
            if (pawn.debugThink) {
                pawn.debugLog("[job] going in circles, not again: " + job);
            }
            return false;
        }
        JobDriver d = job.def.driver().apply(pawn, job);
        // start fails when tryReserve refuses or makeToils returns an empty list. end(FAILED)
        // still runs so that onEnd fires and Reservations.releaseAll drops anything reserved
        // before the refusal.
        if (!d.start()) {
            loops.onFailed(job);
            d.end(JobDriver.Result.FAILED);
            if (pawn.debugThink) {
                pawn.debugLog("[job] could not start " + job);
            }
            return false;
        }
        this.curJob = job;
        this.curDriver = d;
        pawn.setActivity(job.def.reportKey());
        if (pawn.debugThink) {
            pawn.debugLog("[job] start " + job);
        }
        return true;
    }

    public void endCurrent(JobDriver.Result result) {
        JobDriver d = curDriver;
        Job j = curJob;
        // The toil name is read before d.end, because end moves the index past the last toil and
        // currentToil would then report "-".
        String lastToil = d != null && result == JobDriver.Result.FAILED ? d.currentToil() : "";
        // The fields are cleared before d.end, so anything reached from onEnd sees no current job
        // and a nested interrupt cannot end the same driver twice.
        curDriver = null;
        curJob = null;
        if (d != null) {
            d.end(result);
        }
        // Only FAILED counts against the loop guard; SUCCEEDED and INTERRUPTED endings leave its
        // history alone.
        if (j != null && result == JobDriver.Result.FAILED) {
            loops.onFailed(j);
        }
        pawn.m_21573_().m_26573_();
        pawn.setActivity("");
        if (pawn.debugThink && j != null) {
            pawn.debugLog("[job] end " + j + " -> " + result
                    + (lastToil.isEmpty() ? "" : " (at " + lastToil + ")"));
        }
    }

    private static final ThinkNode RESCUE = new JobGivers.Rescue();
    private static final ThinkNode TEND = new JobGivers.Tend();

    /**
     * Periodically let the active tree override the current job: rescue and
     * tending come first, a non-casual job outranks a casual one.
     */
    private void checkOverride() {
        if (curJob == null || curJob.forced || pawn.mental.active()) {
            return;
        }
        // Rescue or tend outranks casual and work jobs.
        if (pawn.f_19797_ % 120 == 0
                && (curJob.def.casual() || WorkSettings.isWorkJob(curJob.def))) {
            // Rescue is asked before tend. If the replacement then fails to start, the pawn is
            // left idle, and the idle branch of tick may pick a job in the same tick.
            Job help = RESCUE.tryIssueJob(pawn);
            if (help == null) {
                help = TEND.tryIssueJob(pawn);
            }
            if (help != null) {
                endCurrent(JobDriver.Result.INTERRUPTED);
                startJob(help);
                return;
            }
        }
        // Outdoor field work ends when the pawn must stay safe and isn't.
        if (pawn.f_19797_ % 120 == 0 && (curJob.def == JobDefs.CHOP
                || curJob.def == JobDefs.HAUL || curJob.def == JobDefs.FISH)
                && NightRules.mustStaySafe(pawn) && !NightRules.isSafeHere(pawn)) {
            // No replacement is started here; the idle branch chooses the next job.
            endCurrent(JobDriver.Result.INTERRUPTED);
            return;
        }
        if (!curJob.def.casual()) {
            return;
        }
        // The full tree runs again and a casual result is ignored, so this step never switches a
        // pawn from one casual job to another.
        Job better = ThinkTrees.main().tryIssueJob(pawn);
        if (better != null && !better.def.casual()) {
            endCurrent(JobDriver.Result.INTERRUPTED);
            startJob(better);
        }
    }

    /**
     * Drop everything and sleep where they stand. Releases combat
     * commitments; an ongoing sleep job is left alone.
     */
    public void collapseFromExhaustion() {
        if (curJob != null && curJob.def == JobDefs.SLEEP) {
            return;
        }
        pawn.combat.release();
        endCurrent(JobDriver.Result.INTERRUPTED);
        Job sleep = new Job(JobDefs.SLEEP);
        // Setting forced bypasses the loop guard in startJob and the override checks while the
        // sleep runs.
        sleep.forced = true;
        startJob(sleep);
    }

    /**
     * Does nothing when idle, unlike endCurrent, which would still stop navigation and clear the
     * activity.
     */
    public void interrupt() {
        if (curDriver != null) {
            endCurrent(JobDriver.Result.INTERRUPTED);
        }
    }

    @Nullable
    public Job current() {
        return curJob;
    }

    @Nullable
    public JobDriver driver() {
        return curDriver;
    }
}
