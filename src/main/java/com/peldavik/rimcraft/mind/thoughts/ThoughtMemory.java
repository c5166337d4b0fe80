package com.peldavik.rimcraft.mind.thoughts;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * A gained thought – an event that happened to the pawn, alive in the mind
 * until {@code duration_days} passes or a newer copy displaces it. Social
 * memories keep the other pawn's id and name from the moment they were gained.
 */
public class ThoughtMemory {

    public final ThoughtDef def;
    public int stage;
    public int age;
    @Nullable public UUID other;
    @Nullable public String otherName;
    public float cumulated; // only used by max_cumulated_opinion defs

    public ThoughtMemory(ThoughtDef def, int stage, @Nullable UUID other, @Nullable String otherName) {
        this.def = def;
        this.stage = stage;
        this.other = other;
        this.otherName = otherName;
    }

    /** Cumulative defs last until their opinion has decayed away; the rest
     *  expire by their duration. */
    public boolean expired() {
        // Cumulative memories ignore age and duration. The 0.001 threshold absorbs float residue
        // left by repeated decay.
        if (def.maxCumulatedOpinion > 0) return cumulated <= 0.001f;
        return age > def.durationTicks();
    }

    /** Cumulated opinions fade 1 point per in-game day toward 0. */
    public void decay(int ticks) {
        // One point per 24000 ticks: a 60-tick run subtracts 0.0025, so 10 points take 240000
        // ticks. The value floors at 0.
        if (def.maxCumulatedOpinion > 0) cumulated = Math.max(0f, cumulated - ticks / 24000f);
    }

    private float fade() {
        // Linear fade: with a duration of 24000 and an age of 6000 the factor is 0.75. Past the
        // duration it stays at 0.
        return def.lerpToZero ? Math.max(0f, 1f - (float) age / def.durationTicks()) : 1f;
    }

    public float moodOffset() {
        ThoughtDef.Stage s = def.stage(stage);
        return s == null ? 0 : s.mood() * fade();
    }

    public float opinionOffset() {
        // The cap applies only when merging in gainMemory; a fresh memory holds its stage opinion
        // as is.
        if (def.maxCumulatedOpinion > 0) return cumulated; // already capped on gain
        ThoughtDef.Stage s = def.stage(stage);
        return s == null ? 0 : s.opinion() * fade();
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("def", def.id);
        t.m_128405_("stage", stage);
        t.m_128405_("age", age);
        if (other != null) t.m_128362_("other", other);
        if (otherName != null) t.m_128359_("otherName", otherName);
        // Always written, including 0 for non-cumulative defs.
        t.m_128350_("cumulated", cumulated);
        return t;
    }

    /** @return null when the def no longer exists. */
    @Nullable
    public static ThoughtMemory load(CompoundTag t) {
        // ThoughtDef.get adds the "rimcraft:" prefix for bare ids.
        ThoughtDef def = ThoughtDef.get(t.m_128461_("def"));
        if (def == null) return null;
        ThoughtMemory m = new ThoughtMemory(def, t.m_128451_("stage"),
                t.m_128403_("other") ? t.m_128342_("other") : null,
                t.m_128441_("otherName") ? t.m_128461_("otherName") : null);
        // Age is restored so expiry and fading continue where they left off.
        m.age = t.m_128451_("age");
        m.cumulated = t.m_128457_("cumulated");
        return m;
    }
}
