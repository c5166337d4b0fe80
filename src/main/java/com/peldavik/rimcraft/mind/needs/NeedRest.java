package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Trait;

import net.minecraft.network.chat.Component;

/**
 * Rest.
 *
 *   • While resting (see {@link #tickResting}), the need refills by
 *     GAIN_PER_INTERVAL × rest effectiveness.
 *   • Otherwise it drains by FALL_PER_INTERVAL × category × personality.
 *   • A pawn that stays at level 0 while awake may collapse from exhaustion.
 */
public class NeedRest extends Need {

    public static final float THRESH_TIRED       = 0.28f;
    public static final float THRESH_VERY_TIRED  = 0.14f;
    public static final float FALL_ASLEEP_MAX    = 0.75f;
    public static final float CAN_WAKE           = 0.20f;

    public enum Category { RESTED, TIRED, VERY_TIRED, EXHAUSTED }

    /**
     * Per 60-tick interval. Draining gives 0.002375 × 400 = 0.95 per day; resting gives
     * 0.005714286 × 400 ≈ 2.29 per day before effectiveness.
     */
    private static final float FALL_PER_INTERVAL = 0.002375f;
    private static final float GAIN_PER_INTERVAL = 0.005714286f;

    /** Tick number of the last call to {@link #tickResting}. */
    private long lastRestTick = -9999L;
    /** Multiplier applied to GAIN while the pawn is resting. */
    private float lastRestEffectiveness = 1f;

    public NeedRest(ColonistEntity pawn, NeedDef def) {
        super(pawn, def);
    }

    public Category category() {
        if (cur <  0.01f) return Category.EXHAUSTED;
        if (cur <  THRESH_VERY_TIRED) return Category.VERY_TIRED;
        if (cur <  THRESH_TIRED)      return Category.TIRED;
        return Category.RESTED;
    }

    /** Drain multiplier per tiredness category. */
    private float fallMultiplier() {
        return switch (category()) {
            case RESTED     -> 1.0f;
            case TIRED      -> 0.7f;
            case VERY_TIRED -> 0.3f;
            case EXHAUSTED  -> 0.6f;
        };
    }

    /** Explicitly mark "this tick I'm resting".
     *  @param effectiveness gain multiplier; values ≤ 0 are ignored. */
    public void tickResting(float effectiveness) {
        // Ignored calls leave the previous tick and effectiveness in place.
        if (effectiveness <= 0f) return;
        this.lastRestTick = pawn.f_19797_;
        this.lastRestEffectiveness = effectiveness;
    }

    /** True while tickResting() was called within the last interval-window
     *  (plus one tick of slack). */
    public boolean resting() {
        // The window is 61 ticks: a call at tick 1000 keeps this true through tick 1060, covering
        // one 60-tick interval.
        return pawn.f_19797_ < lastRestTick + 60L + 1L;
    }

    @Override public void interval() {
        if (resting()) {
            // Uses the effectiveness from the most recent accepted tickResting call.
            setLevel(cur + GAIN_PER_INTERVAL * lastRestEffectiveness);
        } else {
            float sleepyMult = pawn.personality.has(Trait.SLEEPYHEAD) ? 1.20f : 1.0f;
            setLevel(cur - FALL_PER_INTERVAL * fallMultiplier() * sleepyMult);
        }

        // Track how long we've been at level zero (collapse hazard).
        if (cur < 0.0001f) ticksAtZero += 60;
        else               ticksAtZero  = 0;

        // Awake pawns that have been at zero too long may collapse.
        if (!pawn.isAsleep() && shouldCollapse()) {
            pawn.jobs.collapseFromExhaustion();
        }
    }

    /**
     * Catches up a sleep stretch of {@code ticks} ticks. Each elapsed
     * 60-tick interval is one GAIN_PER_INTERVAL of rise; partial intervals
     * are dropped.
     */
    public void catchUpSleep(long ticks) {
        // Example: 150 ticks gives 2 intervals. Under 60 ticks changes nothing, including
        // ticksAtZero.
        long intervals = ticks / 60L;
        if (intervals <= 0) return;
        // Uses the last effectiveness seen by tickResting, defaulting to 1.
        setLevel(cur + GAIN_PER_INTERVAL * lastRestEffectiveness * intervals);
        ticksAtZero = 0;
    }

    /** Ticks spent at level zero; resets once the level rises out of 0. */
    private int ticksAtZero;

    private boolean shouldCollapse() {
        // ticksAtZero grows by 60 per interval, so the first collapse roll comes at 420 ticks
        // (seven intervals at zero).
        if (ticksAtZero <= 400) return false;
        // Deeper exhaustion → shorter mean time between collapses (in days).
        float mtbDays = (ticksAtZero < 6000)
                ? 0.25f
                : (ticksAtZero < 12000)
                ? 0.125f
                : (ticksAtZero < 18000)
                ? 0.083333336f
                : 0.0625f;
        // Days are converted at 24000 ticks per day, e.g. 0.25 becomes 6000, and checked over a
        // 60-tick window.
        return RimTime.mtbEventOccurs(pawn.m_217043_(), mtbDays * 24000f, 60f);
    }

    @Override public void setInitialLevel() {
        // New pawns are well-rested.
        this.cur = 0.9f + pawn.m_217043_().m_188501_() * 0.1f;
    }

    @Override public Component stateLabel() {
        return Component.m_237115_("rimcraft.need.rest." +
                category().name().toLowerCase());
    }
}
