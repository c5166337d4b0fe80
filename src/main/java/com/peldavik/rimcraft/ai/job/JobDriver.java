package com.peldavik.rimcraft.ai.job;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Executes a job as a sequence of toils. Drivers own their reservations;
 * tryReserve failing means the job cannot start and the tree should pick
 * something else.
 */
public abstract class JobDriver {

    protected final ColonistEntity pawn;
    protected final Job job;

    private List<Toil> toils;
    /**
     * -1 means no toil has started yet, so the first advance has no finish to run.
     */
    private int index = -1;
    private int toilTicks;
    private int totalTicks;

    /** Early success: the job is done before the toils run out. */
    private boolean endRequested;

    /** End the job with SUCCEEDED after the current toil tick. */
    protected void endJobSuccessfully() {
        this.endRequested = true;
    }

    protected JobDriver(ColonistEntity pawn, Job job) {
        this.pawn = pawn;
        this.job = job;
    }

    protected abstract List<Toil> makeToils();

    /** Reserve targets it needs; false means give up this job for now. */
    public boolean tryReserve() {
        return true;
    }

    protected void onEnd(Result result) {
    }

    public final boolean start() {
        if (!tryReserve()) {
            return false;
        }
        this.toils = makeToils();
        return advance();
    }

    /**
     * Runs finish on the toil being left, then init on the next one. Returns false once the toils
     * are used up, so an empty toil list makes start fail.
     */
    private boolean advance() {
        if (index >= 0 && index < toils.size()) {
            toils.get(index).finish.run();
        }
        index++;
        toilTicks = 0;
        if (index >= toils.size()) {
            return false;
        }
        toils.get(index).init.run();
        return true;
    }

    public final Result tick() {
        if (toils == null || index >= toils.size()) {
            return Result.SUCCEEDED;
        }
        totalTicks++;
        // totalTicks counts every driver tick across all toils, and it is checked before failIf.
        // An expired job ends SUCCEEDED even if a fail condition is also true.
        if (job.expiryTicks > 0 && totalTicks > job.expiryTicks) {
            return Result.SUCCEEDED;
        }

        Toil t = toils.get(index);
        for (BooleanSupplier f : t.failIf) {
            if (f.getAsBoolean()) {
                return Result.FAILED;
            }
        }
        toilTicks++;
        Toil.Status s = t.tick.apply(toilTicks);
        if (s == Toil.Status.FAIL) {
            return Result.FAILED;
        }
        // A FAIL status wins over an early-success request made during the same tick.
        if (endRequested) {
            return Result.SUCCEEDED;
        }
        if (s == Toil.Status.DONE) {
            if (!advance()) {
                return Result.SUCCEEDED;
            }
        }
        return Result.RUNNING;
    }

    /** Toil the job was in when it ended. */
    private String endedAt = "-";

    protected String endedAt() {
        return endedAt;
    }

    /**
     * Also runs when start failed, with toils still null. Reservations are released in every case.
     */
    public final void end(Result result) {
        endedAt = currentToil();
        if (toils != null && index >= 0 && index < toils.size()) {
            toils.get(index).finish.run();
        }
        // Pushes index past the end so any later tick returns SUCCEEDED without running a toil
        // again.
        index = toils == null ? 0 : toils.size();
        onEnd(result);
        Reservations.releaseAll(pawn);
    }

    public Job job() {
        return job;
    }

    public String currentToil() {
        return toils == null || index < 0 || index >= toils.size() ? "-" : toils.get(index).name;
    }

    public int totalTicks() {
        return totalTicks;
    }

    public enum Result {
        RUNNING,
        SUCCEEDED,
        FAILED,
        INTERRUPTED
    }
}
