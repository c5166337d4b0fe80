package com.peldavik.rimcraft.health;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedFood;

import java.util.ArrayList;
import java.util.List;

/**
 * Health and needs conditions of a colonist: active-condition detection, speed and strength multipliers, and
 * descriptor lines for the UI.
 */
public final class Conditions {

    /**
     * Each constant pairs a movement multiplier with a strength multiplier. Both are multiplied
     * into the injury factors, so they stack with wounds.
     */
    public enum Kind {
        SLIGHTLY_STARVING(0.90f, 0.85f), STARVING(0.75f, 0.60f);

        public final float move, strength;
        Kind(float move, float strength) { this.move = move; this.strength = strength; }
        public String langKey() { return "rimcraft.condition." + name().toLowerCase(); }
    }

    private Conditions() {}

    /** Active negative conditions for a pawn. */
    public static List<Kind> active(ColonistEntity pawn) {
        // A new list on every call; callers may keep or change it. It is empty when the pawn has
        // no food need or is not starving.
        List<Kind> out = new ArrayList<>();
        NeedFood food = pawn.needs.food();
        if (food != null) {
            switch (food.category()) {
                case SLIGHTLY_STARVING -> out.add(Kind.SLIGHTLY_STARVING);
                case STARVING -> out.add(Kind.STARVING);
                default -> {}
            }
        }
        return out;
    }

    /** Descriptor lines for the inspection panel: condition keys, pain stage, and "name|minutes|bleeding" per injury. */
    public static List<String> lines(ColonistEntity pawn) {
        List<String> out = new ArrayList<>();
        for (Kind k : active(pawn)) out.add(k.langKey());
        int pain = pawn.injuries.painStage();
        // Stage -1 means pain below 0.1, so no pain line is shown.
        if (pain >= 0) out.add("rimcraft.condition.pain_" + pain);
        // Same speed formula as Injuries.tickSecond, so the minutes shown follow the real healing
        // rate (tended 2x, times 1.5 from m_5803_).
        float speed = (pawn.isTended() ? 2f : 1f) * (pawn.m_5803_() ? 1.5f : 1f);
        for (var i : pawn.injuries.all()) {
            // Ticks left divided by speed gives real ticks; 1200 ticks make a minute. Example: CUT
            // with 24000 left at speed 3 gives 6.67, shown as 7.
            int minutes = (int) Math.ceil(i.left / speed / 1200f);
            out.add(i.kind.langKey() + "|" + minutes + "|" + (i.bleeding > 0 ? 1 : 0));
        }
        return out;
    }

    /** Overall movement-speed multiplier the pawn feels (injuries and conditions). */
    public static float moveFactor(ColonistEntity pawn) {
        // Multiplicative: BROKEN_LEG (0.5) with STARVING (0.75) gives 0.375.
        float factor = pawn.injuries.moveFactor();
        for (Kind k : active(pawn)) factor *= k.move;
        return factor;
    }

    public static float strengthFactor(ColonistEntity pawn) {
        float factor = pawn.injuries.strengthFactor();
        for (Kind k : active(pawn)) factor *= k.strength;
        return factor;
    }
}
