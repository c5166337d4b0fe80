package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Joy. Drains over time; jobs top it up, subject to tolerance.
 *
 * Level range: [0, 1].
 *
 * Joy has a tolerance model:
 *   - Gaining joy from a source primes a tolerance against that source.
 *   - While tolerant, the same activity gives less joy (multiplier 1-tolerance).
 *   - Tolerance decays back toward zero by the pawn's expected drop per day.
 *   - When tolerance crosses 0.5 on a single source, pawn is "Bored of X";
 *     the boredom clears once tolerance falls below 0.3.
 */
public class NeedJoy extends Need {

    public static final float BASE_GAIN_PER_TICK = 0.00036f;

    public enum Category {
        EMPTY,
        VERY_LOW,
        LOW,
        SATISFIED,
        HIGH,
        EXTREME
    }

    /** Source → tolerance 0..1, decays toward zero. */
    private final Map<String, Float> tolerances = new HashMap<>();
    /** Source kinds the colonist is currently "bored of". */
    private final Set<String> bored = new HashSet<>();

    public NeedJoy(ColonistEntity pawn, NeedDef def) {
        super(pawn, def);
    }

    /**
     * Bands use the raw level with inclusive lower bounds: exactly 0.30 is SATISFIED.
     */
    public Category category() {
        if (cur <  0.01f) return Category.EMPTY;
        if (cur <  0.15f) return Category.VERY_LOW;
        if (cur <  0.30f) return Category.LOW;
        if (cur <  0.70f) return Category.SATISFIED;
        if (cur <  0.85f) return Category.HIGH;
        return                   Category.EXTREME;
    }

    /**
     * Rates are per 60-tick interval. The default 0.0015 × 400 intervals is 0.6 of joy per day.
     */
    private float fallPerInterval() {
        // Joy falls slower the lower it already is.
        return switch (category()) {
            case VERY_LOW -> 0.0006f;
            case LOW      -> 0.00105f;
            default       -> 0.0015f;
        };
    }

    public float tolerance(String source) { return tolerances.getOrDefault(source, 0f); }
    public boolean boredOf(String source) { return bored.contains(source); }

    /**
     * Adds {@code amount} of joy from {@code source}. Multiplied by
     * (1 - tolerance) — repeats from the same source yield less until the
     * tolerance decays back.
     */
    public void gainJoy(float amount, String source) {
        // Zero or negative amounts are ignored, so gainJoy never lowers joy or tolerance.
        if (amount <= 0) return;
        // Example: amount 0.1 at tolerance 0.4 gives 0.06.
        float eff = amount * (1f - tolerance(source));
        // Cap so we can't jump past 1.
        eff = Math.min(eff, 1f - cur);
        // Tolerance grows from the capped gain, so topping off near 1 adds little tolerance.
        cur += eff;
        // Increase tolerance.
        float t = Math.min(tolerance(source) + eff * 0.65f, 1f);
        // Example: a 0.06 gain adds 0.039. Boredom starts above 0.5 but only clears below 0.3 in
        // interval(), so values between 0.3 and 0.5 keep the current state.
        tolerances.put(source, t);
        if (t > 0.5f) bored.add(source);
    }

    @Override public void interval() {
        // Skip the natural decay during sleep and active mental states.
        if (!frozenWhileSleeping() && !pawn.isInMentalState()) {
            // Sleep and mental states pause only the level drain; tolerance still decays below.
            setLevel(cur - fallPerInterval());
        }
        // Tolerance decays toward zero per day.
        float drop = pawn.expectations().joyToleranceDropPerDay() / 400f;
        // The per-day drop is spread over 400 intervals. Entries that reach 0 stay in the map and
        // are still saved.
        tolerances.replaceAll((k, v) -> Math.max(0f, v - drop));
        // Bored clears once tolerance is healthy again.
        bored.removeIf(k -> tolerance(k) < 0.30f);
    }

    @Override
    public void setInitialLevel() {
        this.cur = 0.5f + pawn.m_217043_().m_188501_() * 0.4f;
    }

    @Override public Component stateLabel() {
        return Component.m_237115_("rimcraft.need.joy." + category().name().toLowerCase());
    }

    /** Snapshot of tolerances for the save serializer. */
    public CompoundTag saveTolerances() {
        var out = new CompoundTag();
        tolerances.forEach(out::m_128350_);
        return out;
    }
    public void loadTolerances(CompoundTag nbt) {
        // Replaces rather than merges. Boredom is rebuilt from the saved tolerances with the same
        // above-0.5 rule gainJoy uses.
        tolerances.clear();
        bored.clear();
        for (String k : nbt.m_128431_()) {
            float v = nbt.m_128457_(k);
            tolerances.put(k, v);
            if (v > 0.5f) bored.add(k);
        }
    }
}
