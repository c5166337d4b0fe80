package com.peldavik.rimcraft.social;

import java.util.UUID;

/**
 * Pair-matching: one stable random "inherent pull" per couple plus an
 * age-gap term.
 */
public final class Compatibility {
    private Compatibility() {}

    /** Stable random pull per pair: a Gaussian around 0.3, stretched wider on the positive side. */
    public static float pairOffset(UUID a, UUID b) {
        // XOR of all four halves is symmetric, so swapping a and b gives the same pull, and a
        // given pair always draws the same number.
        long seed = (a.getMostSignificantBits() ^ a.getLeastSignificantBits())
                ^ (b.getMostSignificantBits() ^ b.getLeastSignificantBits());
        java.util.Random r = new java.util.Random(seed * 37L);
        double g = r.nextGaussian();
        // Only positive draws are stretched, so strong pulls are likelier than equally strong
        // pushes.
        double q = g < 0 ? g * 1.0 : g * 1.4;
        return (float) (0.3 + q);
    }

    /** Age-gap term (between -0.45 and +0.45) plus the pair's random pull. */
    public static float compatibility(UUID a, int ageA, UUID b, int ageB) {
        float gap = Math.abs(ageA - ageB);
        // A gap of 0 gives +0.45, a gap of 10 gives 0, and a gap of 20 or more clamps to -0.45.
        float age = Math.max(-0.45f, Math.min(0.45f, 0.45f - (gap / 20f) * 0.9f));
        return age + pairOffset(a, b);
    }

    /**
     * Piecewise-linear lookup. The x-values must ascend, and outside the table the end value
     * holds.
     */
    private static float curve(float x, float[][] pts) {
        if (x <= pts[0][0]) return pts[0][1];
        for (int i = 1; i < pts.length; i++)
            if (x <= pts[i][0]) {
                float t = (x - pts[i - 1][0]) / (pts[i][0] - pts[i - 1][0]);
                return pts[i - 1][1] + t * (pts[i][1] - pts[i - 1][1]);
            }
        return pts[pts.length - 1][1];
    }

    /** COMPATIBILITY steers conversation TYPE: the most compatible get up to 3x
     *  the deep talks; the deeply incompatible get none. */
    public static float deepTalkFactor(float compat) {
        return curve(compat, new float[][]{
            {-1.50f, 0.0f}, {-0.50f, 0.1f}, {0.50f, 1.0f},
            {1.00f, 1.8f}, {2.00f, 3.0f}});
    }

    /** OPINION × COMPATIBILITY: negative interactions grow likelier as opinion
     *  and compatibility fall, and fade out for well-liked, compatible pairs. */
    public static float negativeFactor(int opinion, float compat) {
        // For example, opinion -50 with compat -1.5 gives 4.0 x 3.0 = 12, while opinion 100 or
        // more gives 0 whatever the compat.
        float op = curve(opinion, new float[][]{
            {-100, 6.0f}, {-50, 4.0f}, {-25, 2.0f},
            {0, 1.0f}, {50, 0.1f}, {100, 0.0f}});
        float co = curve(compat, new float[][]{
            {-2.5f, 4.0f}, {-1.5f, 3.0f}, {-0.5f, 2.0f},
            {0.5f, 1.0f}, {1.0f, 0.75f}, {2.0f, 0.5f}, {3.0f, 0.4f}});
        return op * co;
    }
}
