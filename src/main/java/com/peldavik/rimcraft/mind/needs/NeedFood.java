package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Trait;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Hunger.
 *
 * Level range: [-0.4 * max, max]. Negative values mean a malnourished pawn.
 *
 * Hunger states (by percent):
 *   < -0.2                  → Starving
 *   < 0                     → Slightly starving
 *   < want_eat * 0.4        → Urgently hungry
 *   < want_eat * 0.8        → Hungry
 *   otherwise               → Fed
 *
 * Decay is fall_per_day from the JSON; multiplied per category (fed=1.0,
 * hungry=0.5, urgent/slight/starving=0.25) so a hungry colonist's appetite
 * still drains but slower than a fed one's. JSON `want_eat` (default 0.3)
 * sets the hunger thresholds.
 *
 * While starving, the pawn takes 1 starvation damage every
 * STARVE_DAMAGE_EVERY ticks.
 */
public class NeedFood extends Need {

    /**
     * Fractions of max(). With max 1 the food level can go down to -0.4.
     */
    public static final float MIN_LEVEL       = -0.4f;
    public static final float STARVING_LEVEL  = -0.2f;
    public static final float WAKE_TO_EAT     = -0.1f;
    public static final float EAT_UNTIL       =  0.7f;

    public enum Category { FED, HUNGRY, URGENTLY_HUNGRY, SLIGHTLY_STARVING, STARVING }

    public NeedFood(ColonistEntity pawn, NeedDef def) {
        super(pawn, def);
    }

    /** Hunger goes negative — its MIN_LEVEL is -0.4. */
    @Override public void setLevel(float v) {
        // The lower bound scales with max(), e.g. -0.4 × 1 gives a range of [-0.4, 1].
        this.cur = Mth.m_14036_(v, MIN_LEVEL * max(), max());
    }

    /* ── JSON-tunable thresholds (read on the fly via NeedDef#f) ── */

    public float wantEatThreshold() { return def.f("want_eat", 0.3f); }

    public Category category() {
        float p = percent();
        if (p < STARVING_LEVEL)        return Category.STARVING;
        if (p < 0f)                    return Category.SLIGHTLY_STARVING;
        // With the default want_eat of 0.3: urgently hungry below 0.12, hungry below 0.24.
        if (p < wantEatThreshold() * 0.40f) return Category.URGENTLY_HUNGRY;
        if (p < wantEatThreshold() * 0.80f) return Category.HUNGRY;
        return Category.FED;
    }

    public boolean isMalnourished() { return percent() < 0f; }

    /* ── Decay multipliers ── */

    private static float categoryMultiplier(Category c) {
        return switch (c) {
            case FED                -> 1.00f;
            case HUNGRY             -> 0.50f;  // still feels hungry but doesn't go off a cliff
            case URGENTLY_HUNGRY    -> 0.25f;
            case SLIGHTLY_STARVING  -> 0.25f;
            case STARVING           -> 0.25f;
        };
    }

    /** Nutrition needed to refill to max. */
    public float nutritionWanted() { return max() - cur; }

    /* ── Starvation tracking ── */
    private int ticksStarving;
    private static final int STARVE_DAMAGE_EVERY =  400;  // ticks between starvation hits

    public int ticksStarving() { return ticksStarving; }

    /**
     * The drain per 60-tick interval is fall_per_day / 400. Example: 2.0 gives 0.005 when fed, and
     * a hungry big eater loses 0.005 × 0.5 × 1.3 = 0.00325.
     */
    @Override public void interval() {
        // Decay scaled by personality × category.
        float perInterval = def.fallPerDay / 400f;
        // BIG_EATER wins when both traits are present.
        float persn  = pawn.personality.has(Trait.BIG_EATER)    ? 1.30f
                     : pawn.personality.has(Trait.LIGHT_EATER)  ? 0.75f
                     : 1.00f;
        // category() is read before the drain, so a new multiplier only applies from the interval
        // after a threshold is crossed.
        setLevel(cur - perInterval * categoryMultiplier(category()) * persn);

        // Starvation accounting.
        if (isMalnourished()) ticksStarving += 60;
        else                  ticksStarving = 0;

        // Damage hook: once starving long enough, tick hp.
        if (category() == Category.STARVING) {
            // Adds 60 per call to match the need interval. Damage lands on the seventh STARVING
            // interval (420 ticks), then the count restarts.
            starveDamageTimer += 60;
            if (starveDamageTimer >= STARVE_DAMAGE_EVERY) {
                starveDamageTimer = 0;
                pawn.m_6469_(pawn.m_269291_().m_269064_(), 1f);
            }
        } else {
            // Rising above STARVING resets the timer, so a pawn hovering near -0.2 restarts the
            // 420-tick count.
            starveDamageTimer = 0;
        }
    }
    private int starveDamageTimer;

    @Override public void setInitialLevel() {
        this.cur = (0.6f + pawn.m_217043_().m_188501_() * 0.4f) * max();
    }

    @Override public Component stateLabel() {
        // The key uses the lowercased enum name, e.g. "rimcraft.need.food.urgently_hungry".
        // Renaming a Category changes its translation key.
        return Component.m_237115_("rimcraft.need.food." + category().name().toLowerCase());
    }
}
