package com.peldavik.rimcraft.mind.thoughts;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldavik.rimcraft.defs.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * A thought definition loaded from JSON.
 *
 * <ul>
 *   <li>{@code stages} – ordered severity levels; stage index is what situational
 *       thoughts resolve to and what memories are gained at.</li>
 *   <li>{@code duration_days} – thoughts are temporary; expired memories stop applying.</li>
 *   <li>{@code stack_limit} – how many copies can coexist before the oldest is
 *       displaced by a new one.</li>
 *   <li>{@code stacked_effect_multiplier} – each stacked copy is multiplied by
 *       this (diminishing returns), so 5 copies are not 5× worse.</li>
 *   <li>{@code lerp_to_zero} – fade linearly to 0 over the duration.</li>
 *   <li>{@code worker} – null for memory thoughts (they persist), otherwise the
 *       id of a code worker in {@link ThoughtWorkers} that recomputes the stage
 *       every few seconds.</li>
 * </ul>
 *
 * Per-stage entry: {@code {"label": key, "mood": offset, "opinion": offset?}}.
 */
public final class ThoughtDef {

    /**
     * Keyed by the full "namespace:path" id that load() is given, so clear() must run before a
     * reload or stale defs stay visible.
     */
    private static final Map<String, ThoughtDef> DEFS = new HashMap<>();

    public record Stage(String labelKey, float mood, float opinion) { }

    public final String id;
    public final List<Stage> stages = new ArrayList<>();
    public final float durationDays;
    public final int stackLimit;
    /** Stacking cap for memories about the same other. */
    public final int stackLimitPerOther;
    public final float stackedEffectMultiplier;
    public final boolean lerpToZero;
    public final boolean social;
    /** Cumulate opinion per other up to this cap instead of stacking copies. */
    public final float maxCumulatedOpinion;
    @Nullable public final String worker;

    private ThoughtDef(String id, JsonObject o) {
        this.id = id;
        this.durationDays = JsonUtil.f(o, "duration_days", 1.0f);
        this.stackLimit = JsonUtil.i(o, "stack_limit", 1);
        this.stackLimitPerOther = JsonUtil.i(o, "stack_limit_per_other", 300);
        this.stackedEffectMultiplier = JsonUtil.f(o, "stacked_effect_multiplier", 0.75f);
        this.lerpToZero = JsonUtil.b(o, "lerp_to_zero", false);
        this.social = JsonUtil.b(o, "social", false);
        this.maxCumulatedOpinion = JsonUtil.f(o, "max_cumulated_opinion", 0.0f);
        this.worker = o.has("worker") ? o.get("worker").getAsString() : null;

        JsonArray arr = o.getAsJsonArray("stages");
        // Default label keys drop the namespace, e.g. id "rimcraft:foo" gives
        // "rimcraft.thought.foo.0", "rimcraft.thought.foo.1", and so on.
        String base = "rimcraft.thought." + id.substring(id.indexOf(':') + 1);
        int i = 0;
        for (JsonElement e : arr) {
            // A null entry keeps its slot so later stages keep their indices; stage(i) then
            // returns null, and both gaining and situational lookup ignore that index.
            if (e.isJsonNull()) { stages.add(null); i++; continue; }
            JsonObject s = e.getAsJsonObject();
            stages.add(new Stage(
                    JsonUtil.s(s, "label", base + "." + i),
                    JsonUtil.f(s, "mood", 0),
                    JsonUtil.f(s, "opinion", 0)
            ));
            i++;
        }
    }

    public boolean isMemory() { return worker == null; }

    /**
     * One in-game day is 24000 ticks, e.g. duration_days 1.5 gives 36000.
     */
    public int durationTicks() { return Math.round(durationDays * 24000f); }

    @Nullable
    public Stage stage(int i) { return i >= 0 && i < stages.size() ? stages.get(i) : null; }

    public static void clear() { DEFS.clear(); }

    public static void load(ResourceLocation file, JsonObject json) {
        DEFS.put(file.toString(), new ThoughtDef(file.toString(), json));
    }

    @Nullable
    public static ThoughtDef get(String id) { return DEFS.get(id.contains(":") ? id : "rimcraft:" + id); }

    public static Collection<ThoughtDef> all() { return DEFS.values(); }
}
