package com.peldavik.rimcraft.ai.job;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;

/**
 * The atomic step of a job: init runs once, tick runs until DONE or FAIL.
 */
public class Toil {

    public enum Status {
        CONTINUE,
        DONE,
        FAIL
    }

    public final String name;
    public Runnable init = () -> {
    };
    /**
     * With the default tick, a toil that only sets init finishes on its first tick.
     */
    public IntFunction<Status> tick = t -> Status.DONE;
    /**
     * Runs when the toil is left normally and when the job ends while it is current, whatever the
     * result.
     */
    public Runnable finish = () -> {
    };

    /** Checked before every tick; any true ends the job as FAILED. */
    public final List<BooleanSupplier> failIf = new ArrayList<>();

    public Toil(String name) {
        this.name = name;
    }

    public Toil onInit(Runnable r) {
        this.init = r;
        return this;
    }

    public Toil onTick(IntFunction<Status> f) {
        this.tick = f;
        return this;
    }

    public Toil onFinish(Runnable r) {
        this.finish = r;
        return this;
    }

    public Toil failIf(BooleanSupplier s) {
        this.failIf.add(s);
        return this;
    }

    /**
     * The action runs on the toil's first tick, not in init, so failIf conditions are checked
     * before it.
     */
    public static Toil instant(String name, Runnable action) {
        return new Toil(name).onTick(t -> {
            action.run();
            return Status.DONE;
        });
    }
}
