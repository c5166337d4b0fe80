package com.peldavik.rimcraft.mind.mental;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Personality;
import com.peldavik.rimcraft.entity.Trait;

/**
 * The catalogue of mental breaks — one enum, 12 breaks, each with an intensity, a base
 * weight and a duration range. Each break has its toil list in {@link BreakdownDriver}.
 * Personality modulates each break's weight in {@link #weight} (a 0 vetoes the break
 * for that colonist; >1 makes it more likely).
 */
public enum MentalBreak {
    /** Gorges until the food runs out. */
    EATING_SPREE  (Intensity.MINOR,   0.80f, 300*20, 600*20),
    /** Walks up to someone nearby and insults them. */
    INSULT_SPREE  (Intensity.MINOR,   0.50f, 600*20, 1200*20),
    /** Picks one colonist and insults them. */
    TARGETED_INSULTS(Intensity.MINOR, 0.50f, 600*20, 1200*20),
    /** Retreats into its room and stays there. */
    HIDE_IN_ROOM  (Intensity.MINOR,   0.50f, 600*20, 1200*20),
    /** Lost in melancholy, slump-walks and sighs. */
    SAD_WANDER    (Intensity.MINOR,   0.50f, 600*20, 1200*20),
    /** Wanders aimlessly, staring. */
    DAZE          (Intensity.MINOR,   0.40f, 600*20, 1200*20),
    /** Takes it out on a nearby chest, throwing its contents about. */
    TANTRUM       (Intensity.MAJOR,   0.33f, 300*20, 600*20),
    /** Takes stacks out of a nearby chest and keeps them. Mine! */
    HOARDING      (Intensity.MAJOR,   0.33f, 300*20, 600*20),
    /** Arms up and hunts down a nearby animal. */
    KILL_ANIMAL   (Intensity.MAJOR,   0.40f, 60*20, 120*20),
    /** Picks a fight with another colonist. */
    FISTFIGHT     (Intensity.EXTREME, 1.00f, 30*20, 60*20),
    /** Runs off and does not look back. */
    RUN_AWAY      (Intensity.EXTREME, 0.60f, 600*20, 1200*20),
    /** Collapses on the spot. */
    CATATONIC     (Intensity.EXTREME, 0.80f, 600*20, 1200*20);

    /**
     * Each break is tagged with one of these tiers.
     */
    public enum Intensity { MINOR, MAJOR, EXTREME }

    public final Intensity intensity;
    private final float baseWeight;
    /**
     * These are in ticks. At 20 ticks a second, 600*20 is 12000 ticks, which is ten minutes.
     */
    public final int minTicks, maxTicks;     // how long the episode lasts

    MentalBreak(Intensity intensity, float baseWeight, int minTicks, int maxTicks) {
        this.intensity = intensity;
        this.baseWeight = baseWeight;
        this.minTicks = minTicks;
        this.maxTicks = maxTicks;
    }

    /** Lowercase slug — "eating_spree" etc. */
    public String id() { return name().toLowerCase(); }

    /** {@code rimcraft.mental.<id>} — the translation key for the break's name. */
    public String langKey() { return "rimcraft.mental." + id(); }

    /** This colonist's relative weight for the break — 0 vetoes it outright. Each
     *  modifier is a reason a personality would or wouldn't be driven there. */
    public float weight(ColonistEntity pawn) {
        Personality p = pawn.personality;
        boolean child = pawn.identity.isChild();
        // The multipliers stack. For example, an abrasive, chatty colonist gets an insult-spree
        // weight of 0.5 × 3 × 1.5 = 2.25.
        float w = baseWeight;
        switch (this) {
            case EATING_SPREE -> w *= p.has(Trait.BIG_EATER) ? 3 : p.has(Trait.LIGHT_EATER) ? 0.5f : 1;
            case INSULT_SPREE -> {
                // A veto returns at once, so no later multiplier can bring the break back.
                if (p.has(Trait.KIND)) return 0;
                w *= p.has(Trait.ABRASIVE) ? 3 : 1;
                w *= p.has(Trait.CHATTY) ? 1.5f : 1;
            }
            case TARGETED_INSULTS -> {
                if (p.has(Trait.KIND)) return 0;
                w *= p.has(Trait.ABRASIVE) ? 2 : 1;
            }
            case HIDE_IN_ROOM -> {
                if (p.isBrave()) return 0;            // brave folk stand their ground
                w *= p.isTimid() ? 3 : 1;
                w *= p.has(Trait.LONER) ? 2 : 1;
            }
            case SAD_WANDER -> w *= p.has(Trait.GLOOMY) ? 2 : 1;
            case DAZE       -> w *= p.has(Trait.LAZY) ? 2 : 1;
            case TANTRUM    -> {
                w *= p.has(Trait.HOT_HEADED) ? 2 : 1;
                w *= p.has(Trait.ABRASIVE) ? 1.5f : 1;
                // Kindness damps a tantrum but does not veto it. A hot-headed, abrasive, kind
                // colonist gets 0.33 × 2 × 1.5 × 0.3 ≈ 0.30.
                w *= p.has(Trait.KIND) ? 0.3f : 1;
            }
            case HOARDING -> {
                if (p.has(Trait.GENEROUS) || child) return 0;   // kids are still being taught to share
            }
            case KILL_ANIMAL -> {
                if (p.has(Trait.ANIMAL_LOVER) || p.has(Trait.KIND) || child) return 0;
            }
            case FISTFIGHT -> {
                if (child) return 0;
                w *= p.has(Trait.HOT_HEADED) ? 2 : 1;
                // Brave and timid are checked in that order, so a colonist reporting both gets the
                // brave multiplier of 1.5.
                w *= p.isBrave() ? 1.5f : p.isTimid() ? 0.3f : 1;
                w *= p.has(Trait.KIND) ? 0.2f : 1;
            }
            case RUN_AWAY -> w *= p.isTimid() ? 1.5f : 1;
            case CATATONIC -> { /* no personality gate — it can catch anyone */ }
        }
        return w;
    }
}
