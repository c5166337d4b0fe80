/*
 * Maps string type ids to think-node factories so trees can be built by name. register stores a
 * factory under an id, and create looks it up, builds a fresh node on each call and stamps the id
 * onto the node's type field for trace output. bootstrap must run before create is asked for any
 * built-in id; otherwise create throws.
 */
package com.peldavik.rimcraft.ai.think;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The type-id → factory registry think nodes are built from.
 *
 * An extension adds a node type with {@link #register}; creating an
 * unregistered type throws.
 */
public final class ThinkNodeTypes {

    private ThinkNodeTypes() {}

    /**
     * Shared static map; registering the same id again replaces the earlier factory.
     */
    private static final Map<String, Supplier<ThinkNode>> TYPES = new HashMap<>();

    public static void register(String type, Supplier<ThinkNode> factory) {
        TYPES.put(type, factory);
    }

    public static ThinkNode create(String type) {
        Supplier<ThinkNode> f = TYPES.get(type);
        // An unknown id fails at once instead of returning null, so a misspelled type surfaces
        // when the tree is built.
        if (f == null) throw new IllegalArgumentException("unknown think node type '" + type + "'");
        ThinkNode node = f.get();
        node.type = type; // diagnostic label — trace() reports it
        return node;
    }

    /** Registers the built-in node types. */
    public static void bootstrap() {
        // Each id maps to a no-argument constructor reference, so every create call yields a
        // separate node instance.
        register("priority", ThinkNodes.Priority::new);
        register("priority_sorter", ThinkNodes.PrioritySorter::new);
        register("if_starving", ThinkNodes.ConditionalStarving::new);
        register("if_need_below", ThinkNodes.ConditionalNeedBelow::new);
        register("if_schedule", ThinkNodes.ConditionalSchedule::new);

        register("get_food", JobGivers.GetFood::new);
        register("get_rest", JobGivers.GetRest::new);
        register("get_joy", JobGivers.GetJoy::new);
        register("idle_joy", JobGivers.IdleJoy::new);
        register("wander", JobGivers.Wander::new);
        register("equip_gear", JobGivers.EquipGear::new);
        register("work", JobGivers.Work::new);
        register("rescue", JobGivers.Rescue::new);
        register("tend", JobGivers.Tend::new);
        register("calm", JobGivers.Calm::new);
        register("make_bandages", JobGivers.MakeBandages::new);
        register("save_items", JobGivers.SaveItems::new);
        register("save_old_items", JobGivers.SaveOldItems::new);
        register("stay_safe", JobGivers.StaySafe::new);
        register("bed_rest", JobGivers.BedRest::new);
        register("request_duty", JobGivers.RequestDuty::new);
    }
}
