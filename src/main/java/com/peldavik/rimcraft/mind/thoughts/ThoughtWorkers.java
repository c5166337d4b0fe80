package com.peldavik.rimcraft.mind.thoughts;

import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Trait;
import com.peldavik.rimcraft.mind.needs.NeedFood;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.mind.needs.NeedOutdoors;
import com.peldavik.rimcraft.mind.needs.NeedRest;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;

/**
 * Code workers for situational thoughts: a thought is "why the state happens
 * NOW", not a persisted event. Each worker returns which stage of its def is
 * active for a pawn (or -1 for none) and runs on the handler's 3-second
 * cadence, so totals are always current and leaving e.g. the rain or the
 * darkness makes the thought vanish with zero bookkeeping.
 */
public final class ThoughtWorkers {

    private ThoughtWorkers() { }

    /**
     * One worker per id; registering an id again replaces the worker. Ids match the def's "worker"
     * field.
     */
    private static final Map<String, ToIntFunction<ColonistEntity>> WORKERS = new HashMap<>();

    public static void register(String id, ToIntFunction<ColonistEntity> worker) {
        WORKERS.put(id, worker);
    }

    public static int stageFor(String id, ColonistEntity pawn) {
        ToIntFunction<ColonistEntity> w = WORKERS.get(id);
        // An unregistered worker id returns -1, so its def is simply never active.
        return w == null ? -1 : w.applyAsInt(pawn);
    }

    /** Registers all built-in workers. */
    public static void bootstrap() {
        // ---- need mirrors: the bars ARE the source of truth ---------------
        register("need_food", p -> {
            NeedFood f = p.needs.food();
            if (f == null) return -1;
            // Returned values are indices into the def's stages array, so the JSON stage order
            // must follow these mappings.
            return switch (f.category()) {
                case FED -> -1;
                case HUNGRY -> 0;
                case URGENTLY_HUNGRY -> 1;
                case SLIGHTLY_STARVING -> 2;
                case STARVING -> 3;
            };
        });
        register("need_rest", p -> {
            NeedRest r = p.needs.rest();
            if (r == null) return -1;
            return switch (r.category()) {
                case RESTED -> -1;
                case TIRED -> 0;
                case VERY_TIRED -> 1;
                case EXHAUSTED -> 2;
            };
        });
        register("need_joy", p -> {
            NeedJoy j = p.needs.joy();
            if (j == null) return -1;
            // Both low and high joy produce stages; only SATISFIED produces none.
            return switch (j.category()) {
                case EMPTY -> 0;
                case VERY_LOW -> 1;
                case LOW -> 2;
                case SATISFIED -> -1;
                case HIGH -> 3;
                case EXTREME -> 4;
            };
        });

        // ---- outdoors ------------------------------------------------------
        register("need_outdoors", p -> {
            NeedOutdoors o = p.needs.get(NeedOutdoors.class);
            if (o == null) return -1;
            float l = o.level();
            // All bounds are strict: exactly 0.80 gives stage 0, and 0.05 or less gives stage 3.
            if (l > 0.80f) return -1;
            if (l > 0.60f) return 0;
            if (l > 0.40f) return 1;
            if (l > 0.05f) return 2;
            return 3;
        });

        // ---- environment ---------------------------------------------------
        register("darkness", p -> {
            if (p.isAsleep()) return -1;
            BlockPos eyes = BlockPos.m_274446_(p.m_146892_());
            return p.m_9236_().m_46803_(eyes) < 5 ? 0 : -1;
        });

        // stage 0..4 from the highest expectations down; below 0.5 none
        register("expectations", p -> {
            float m = p.expectationsMood();
            // For example, 27 gives stage 0 and 0.4 gives none. The handler replaces the stage
            // mood with the same value, so the stage only selects the label.
            return m >= 27 ? 0 : m >= 21 ? 1 : m >= 15 ? 2 : m >= 9 ? 3 : m >= 0.5f ? 4 : -1;
        });

        register("rain_soaked", p -> {
            boolean lover = p.personality.has(Trait.WATER_LOVER);
            // Water lovers never get stage 0; they get stage 1 only when m_20069_ is true.
            if (lover) return p.m_20069_() ? 1 : -1;
            return p.isWet() && !p.isNearFire() ? 0 : -1;
        });

        // under open sky in a cold biome, at night or in rain, away from a fire
        register("night_outside_cold", p -> {
            BlockPos at = p.m_20183_();
            // Being near a fire is checked first and cancels the thought.
            if (p.isNearFire() || !p.m_9236_().m_45527_(at.m_7494_())) return -1;
            boolean cold = p.m_9236_().m_204166_(at).m_203334_().m_198904_(at);
            return cold && (RimTime.isNight(p.m_9236_()) || p.m_9236_().m_46471_()) ? 0 : -1;
        });

        register("warm_fire", p -> p.isNearFire() && !p.isAsleep() ? 0 : -1);

        register("thunderstorm", p -> {
            if (!p.m_9236_().m_46470_() || p.isAsleep()) return -1;
            // Timid takes precedence over nature lover when a pawn has both.
            return p.personality.isTimid() ? 1 : p.personality.has(Trait.NATURE_LOVER) ? 2 : 0;
        });

        register("nice_weather", p -> {
            int h = RimTime.hourOfDay(p.m_9236_());
            // Active from hour 7 through hour 18 inclusive, and only when it is not raining.
            if (p.isAsleep() || h < 7 || h > 18 || p.m_9236_().m_46471_()) return -1;
            if (!p.m_9236_().m_45527_(BlockPos.m_274446_(p.m_146892_()))) return -1;
            return p.personality.has(Trait.NATURE_LOVER) ? 1 : 0;
        });

        // ---- social ---------------------------------------------------------
        // chatty pawns feel neglected after half a day without a conversation
        register("lonely",
                p -> p.personality.has(Trait.CHATTY)
                        && !p.isAsleep()
                        && p.f_19797_ - p.interactions.lastSocialTick > 24000 / 2
                        ? 0 : -1);

        // awake loners with no other colonist within 10 blocks (4 vertically)
        register("solitude", p -> {
            if (!p.personality.has(Trait.LONER) || p.isAsleep()) return -1;
            // The search box is inflated by 10, 4 and 10 blocks, and the predicate excludes the
            // pawn itself.
            return p.m_9236_().m_6443_(ColonistEntity.class,
                    p.m_20191_().m_82377_(10, 4, 10), c -> c != p).isEmpty() ? 0 : -1;
        });

        // ---- work -----------------------------------------------------------
        register("overworked", p -> {
            // weariness of 80% or more weighs on all but hard workers; lazy pawns take it worse
            if (p.work.weariness < 0.8f || p.personality.has(Trait.HARD_WORKER)) return -1;
            return p.personality.has(Trait.LAZY) ? 1 : 0;
        });

        // ---- health ---------------------------------------------------------
        register("downed", p -> p.isDowned() ? 0 : -1);

        // the stage comes straight from the injuries
        register("pain", p -> p.injuries.painStage());

        // stage 0..2 as the health fraction drops
        register("injured", p -> {
            float frac = p.m_21223_() / p.m_21233_();
            // Bounds are strict: exactly 0.85 gives stage 0, 0.60 gives stage 1, and 0.35 gives
            // stage 2.
            return frac > 0.85f ? -1 : frac > 0.60f ? 0 : frac > 0.35f ? 1 : 2;
        });

        // pawns without an owned bed get this from 20:00 on
        register("has_no_bed",
                p -> p.ownedBed == null && RimTime.hourOfDay(p.m_9236_()) >= 20 ? 0 : -1);

        // personal temperament: cheerful or gloomy
        register("trait_mood",
                p -> p.personality.has(Trait.CHEERFUL) ? 0 : p.personality.has(Trait.GLOOMY) ? 1 : -1);

        // night owls get this while awake between 20:00 and 04:00
        register("night_owl", p -> {
            if (!p.personality.has(Trait.NIGHT_OWL) || p.isAsleep()) return -1;
            int h = RimTime.hourOfDay(p.m_9236_());
            // Active for hours 20 and above and for hours below 4.
            return h < 20 && h >= 4 ? -1 : 0;
        });
    }
}
