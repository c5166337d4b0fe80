package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Bootstrap registry mapping `def.needClass` strings to the matching
 * Need subclass. JSON ships with a class id (e.g. "food") — the registry
 * binds that to the actual Need implementation.
 */
public final class NeedClasses {

    private NeedClasses() {}

    /**
     * Keyed by the JSON "class" string. Registering an id again replaces the earlier constructor.
     */
    private static final Map<String, BiFunction<ColonistEntity, NeedDef, Need>> CLASSES = new HashMap<>();

    public static void register(String classId, BiFunction<ColonistEntity, NeedDef, Need> ctor) {
        CLASSES.put(classId, ctor);
    }

    /**
     * Returns null for an unregistered or empty class id. NeedsTracker skips such defs, so
     * bootstrap() must run before any tracker builds.
     */
    public static Need create(ColonistEntity pawn, NeedDef def) {
        var ctor = CLASSES.get(def.needClass);
        return ctor == null ? null : ctor.apply(pawn, def);
    }

    /** Registers the built-in need classes. */
    public static void bootstrap() {
        register("food",     NeedFood::new);
        register("rest",     NeedRest::new);
        register("joy",      NeedJoy::new);
        register("mood",     NeedMood::new);
        register("outdoors", NeedOutdoors::new);
    }
}
