package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;

/**
 * Seeker need — level chases an instantLevel target with rise/fall caps.
 */
public abstract class NeedSeeker extends Need {

    protected NeedSeeker(ColonistEntity p, NeedDef d) { super(p, d); }

    /** Where the need should currently sit. */
    public abstract float instantLevel();

    @Override public void interval() {
        // Skips only when asleep and the def sets freeze_while_sleeping above 0. By default
        // seekers keep moving during sleep.
        if (frozenWhileSleeping() && def.f("freeze_while_sleeping", 0f) > 0) return;
        float target = instantLevel();
        // Per-hour rate × 0.06 gives the step per interval, e.g. 1.0 per hour moves at most 0.06.
        // A zero rate never moves, and cur is written directly, bypassing setLevel.
        if (target > cur) {
            // Rise toward the target, capped per interval.
            cur = Math.min(target, cur + def.seekerRisePerHour * 0.06f);
        } else if (target < cur) {
            cur = Math.max(target, cur - def.seekerFallPerHour * 0.06f);
        }
    }
}
