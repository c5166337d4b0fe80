package com.peldavik.rimcraft.mind;

/**
 * Expectation tiers by wealth, each with a mood offset, the number of joy kinds
 * needed and a daily joy tolerance drop.
 */
public enum Expectations {
    EXTREMELY_LOW( 15_000f, 30, 2, 0.18f),
    VERY_LOW(      31_000f, 24, 3, 0.13f),
    LOW(           81_000f, 18, 3, 0.11f),
    MODERATE(     182_000f, 12, 4, 0.10f),
    HIGH(         308_000f,  6, 5, 0.08f),
    SKY_HIGH(  Float.MAX_VALUE, 0, 6, 0.07f);

    /** The wealth ceiling for this tier (inclusive). */
    public final float maxWealth;
    /** The mood offset for this tier. */
    public final int moodOffset;
    /** How many joy kinds this tier needs. */
    public final int joyKindsNeeded;
    /** The joy tolerance drop per day for this tier. */
    private final float joyToleranceDropPerDay;

    Expectations(float maxWealth, int moodOffset, int joyKindsNeeded,
                 float joyToleranceDropPerDay) {
        this.maxWealth = maxWealth;
        this.moodOffset = moodOffset;
        this.joyKindsNeeded = joyKindsNeeded;
        this.joyToleranceDropPerDay = joyToleranceDropPerDay;
    }

    public float joyToleranceDropPerDay() { return joyToleranceDropPerDay; }

    public static Expectations forWealth(float wealth) {
        // This relies on the tiers being declared in rising maxWealth order. The first ceiling at
        // or above the wealth wins, so 50,000 gives LOW.
        for (Expectations e : values()) if (wealth <= e.maxWealth) return e;
        // This is reached only for NaN, since every other float is at most MAX_VALUE.
        return SKY_HIGH;
    }
}
