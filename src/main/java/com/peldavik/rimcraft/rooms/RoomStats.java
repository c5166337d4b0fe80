package com.peldavik.rimcraft.rooms;

/**
 * Room stat math: the impressiveness formula and the threshold bands that map
 * stats to translation keys.
 */
public final class RoomStats {

    /** Maximum measurable floor area. Anything larger is reported as this. */
    public static final float MAX_SPACE = 350f;

    private RoomStats() {
    }

    // ---- impressiveness --------------------------------------------------

    private static float soft(float x) {
        // Identity inside (-1, 1) and logarithmic beyond. Both pieces meet at ±1, e.g. soft(1) =
        // 1, soft(e) = 2, soft(10) ≈ 3.30.
        if (Math.abs(x) < 1f) {
            return x;
        }
        return x > 0 ? 1f + (float) Math.log(x) : -1f - (float) Math.log(-x);
    }

    /**
     * Impressiveness: the mean of four soft-scaled axes, pulled 35% toward the weakest
     * so one flaw hurts. Cleanliness only penalizes. Above five times the space axis,
     * 75% of the excess is removed. Result is scaled by 100.
     */
    public static float impressiveness(float wealth, float beauty, float space, float cleanliness) {
        // Each axis is 1 at its reference value: wealth 1500, beauty 3, space 125. All four at 1
        // give a score of 100.
        float w = soft(wealth / 1500f);
        float b = soft(beauty / 3.0f);
        float s = soft(space / 125f);
        // Cleanliness above 0 is clamped, so this axis never exceeds 1. At cleanliness -2.5 it is
        // 0.
        float c = soft(1f + Math.min(cleanliness, 0f) / 2.5f);
        float avg = (w + b + s + c) / 4f;
        float worst = Math.min(Math.min(w, b), Math.min(s, c));
        float score = avg + (worst - avg) * 0.35f;
        // Example: space 12.5 gives s = 0.1 and a cap of 0.5. A score of 1 then becomes 0.625,
        // reported as 62.5.
        if (score > 5f * s) { // capped by space
            score += (5f * s - score) * 0.75f;
        }
        return score * 100f;
    }

    /** Beauty normalizer: floor cells from 40 up, a gentler divisor below that. */
    public static float beautyDivisor(int floorCells) {
        // Both pieces give 40 at 40 floor cells. 20 cells give a divisor of 30.
        if (floorCells >= 40) {
            return floorCells;
        }
        return 20f + floorCells * 0.5f;
    }

    // ---- thresholds + keys -------------------------------------------------

    private static final float[] SPACE = {12.5f, 29f, 55f, 70f, 130f, 349.5f};
    /**
     * The capped space of 350 clears the 349.5 threshold, so the largest rooms reach the top band.
     */
    private static final String[] SPACE_KEYS = {"cramped", "rather_tight", "average", "somewhat_spacious", "quite_spacious", "very_spacious", "extremely_spacious"};

    private static final float[] WEALTH = {500f, 700f, 2000f, 4000f, 10000f, 40000f};
    private static final String[] WEALTH_KEYS = {"impoverished", "somewhat_poor", "mediocre", "somewhat_rich", "rich", "luxurious", "very_luxurious"};

    private static final float[] BEAUTY = {-3.5f, 0f, 2.4f, 5f, 15f, 50f, 100f};
    private static final String[] BEAUTY_KEYS = {"hideous", "ugly", "neutral", "pretty", "beautiful", "very_beautiful", "extremely_beautiful", "unbelievably_beautiful"};

    /**
     * -0.4 here and 20 in IMPRESSIVE match the pass marks of the scan's clean and impressive
     * checks.
     */
    private static final float[] CLEAN = {-1.1f, -0.4f, -0.05f, 0.4f};
    private static final String[] CLEAN_KEYS = {"very_dirty", "dirty", "slightly_dirty", "clean", "sterile"};

    private static final float[] IMPRESSIVE = {20f, 30f, 40f, 50f, 65f, 85f, 120f, 170f, 240f};
    private static final String[] IMPRESSIVE_KEYS = {"awful", "dull", "mediocre", "decent", "slightly_impressive", "somewhat_impressive", "very_impressive", "extremely_impressive", "unbelievably_impressive", "wondrously_impressive"};

    /** Key of the first band whose threshold {@code v} is below; past the last threshold, the top key. */
    private static String stage(float v, float[] thresholds, String[] keys) {
        // Thresholds must ascend, and keys need one more entry than thresholds. A value equal to a
        // threshold lands in the next band, e.g. space 12.5 is rather_tight.
        int i = 0;
        while (i < thresholds.length && v >= thresholds[i]) {
            i++;
        }
        return keys[i];
    }

    public static String spaceKey(float v) {
        return "rimcraft.room.space." + stage(v, SPACE, SPACE_KEYS);
    }

    public static String wealthKey(float v) {
        return "rimcraft.room.wealth." + stage(v, WEALTH, WEALTH_KEYS);
    }

    public static String beautyKey(float v) {
        return "rimcraft.room.beauty." + stage(v, BEAUTY, BEAUTY_KEYS);
    }

    public static String cleanlinessKey(float v) {
        return "rimcraft.room.clean." + stage(v, CLEAN, CLEAN_KEYS);
    }

    public static String impressivenessKey(float v) {
        return "rimcraft.room.impressive." + stage(v, IMPRESSIVE, IMPRESSIVE_KEYS);
    }

}
