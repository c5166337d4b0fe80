package com.peldavik.rimcraft.mind.needs;

import com.google.gson.JsonObject;
import com.peldavik.rimcraft.defs.JsonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * One need definition loaded from JSON.
 *
 * The JSON carries the per-need constants (thresholds, multipliers);
 * per-pawn instances reference the def and read the numbers through
 * {@link #f(String, float)} as they're used.
 *
 *   {
 *     "class":                       "food",
 *     "label":                       "rimcraft.need.food",
 *     "base_level":                  0.5,
 *     "seeker_rise_per_hour":        0.0,
 *     "seeker_fall_per_hour":        0.0,
 *     "fall_per_day":                2.0,
 *     "want_eat":                    0.3,
 *     "list_order":                  100
 *   }
 *
 * The `class` field selects the Java subclass to instantiate (see {@link NeedClasses}).
 * Any other field is kept in {@link #raw} and accessed via {@link #f}.
 */
public final class NeedDef {

    /**
     * Keeps load order. all() re-sorts by listOrder with a stable sort, so defs with equal
     * listOrder stay in load order.
     */
    private static final Map<String, NeedDef> DEFS = new LinkedHashMap<>();

    public final String          id;
    public final String          needClass;          // "food" | "rest" | "joy" | "mood" | ...
    public final String          labelKey;
    public final float           baseLevel;
    public final float           seekerRisePerHour;  // for seeker needs
    public final float           seekerFallPerHour;  //   ditto
    public final float           fallPerDay;         // rate the need decays
    public final int             listOrder;          // higher = listed first
    public final JsonObject      raw;

    private NeedDef(String id, JsonObject j) {
        this.id                = id;
        // Defaults to empty, which no built-in class uses, so a def without "class" yields no
        // need.
        this.needClass         = JsonUtil.s(j, "class", "");
        // The default label uses the part after the first ':', e.g. "rimcraft:food" gives
        // "rimcraft.need.food". With no ':' indexOf is -1, so the whole id is used.
        this.labelKey          = JsonUtil.s(j, "label", "rimcraft.need." + id.substring(id.indexOf(':') + 1));
        this.baseLevel         = JsonUtil.f(j, "base_level", 0.5f);
        this.seekerRisePerHour = JsonUtil.f(j, "seeker_rise_per_hour", 0f);
        this.seekerFallPerHour = JsonUtil.f(j, "seeker_fall_per_hour", 0f);
        this.fallPerDay        = JsonUtil.f(j, "fall_per_day", 0f);
        this.listOrder         = JsonUtil.i(j, "list_order", 0);
        this.raw               = j;
    }

    /** Read an arbitrary tuning float; falls back to {@code def} if the JSON
     *  doesn't carry the key. */
    public float f(String key, float def) { return JsonUtil.f(raw, key, def); }

    public static void clear() { DEFS.clear(); }

    public static void load(ResourceLocation id, JsonObject j) {
        String key = id.toString();
        // A disabled def also removes any earlier def with the same id, so a later resource can
        // switch a need off.
        if (JsonUtil.b(j, "disabled", false)) { DEFS.remove(key); return; }
        DEFS.put(key, new NeedDef(key, j));
    }

    public static Collection<NeedDef> all() {
        List<NeedDef> out = new ArrayList<>(DEFS.values());
        // Highest listOrder first. Ties keep load order.
        out.sort(Comparator.comparingInt((NeedDef d) -> d.listOrder).reversed());
        return out;
    }
}
