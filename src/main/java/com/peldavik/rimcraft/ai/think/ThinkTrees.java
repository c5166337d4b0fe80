/*
 * Holds parsed think trees in a static map keyed by each data file's id. load parses a file's
 * "root" object recursively through ThinkNodeTypes and stores it; get looks a tree up, and any id
 * not in the map gets one default tree built on first need. clear empties the map so a reload
 * starts fresh, while the default tree, once built, is kept.
 */
package com.peldavik.rimcraft.ai.think;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldavik.rimcraft.RimCraft;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Think trees loaded from data files, keyed by file id; unknown ids fall back to a built-in colonist tree. */
public final class ThinkTrees {
    public static final String MAIN = "rimcraft:colonist";

    private ThinkTrees() {}

    private static final Map<String, ThinkNode> TREES = new HashMap<>();
    private static ThinkNode fallback;

    public static void clear() { TREES.clear(); }

    public static void load(ResourceLocation file, JsonObject json) {
        // A second load under the same id replaces the earlier tree.
        TREES.put(file.toString(), parse(json.getAsJsonObject("root")));
    }

    public static ThinkNode parse(JsonObject json) {
        // Each node is built from its "type", configured from its own object, then given its
        // children in array order, which is the order a Priority node tries them; an object
        // without "children" stays a leaf.
        ThinkNode node = ThinkNodeTypes.create(json.get("type").getAsString());
        node.configure(json);
        if (json.has("children")) {
            for (JsonElement e : json.getAsJsonArray("children"))
                node.children.add(parse(e.getAsJsonObject()));
        }
        return node;
    }

    public static ThinkNode get(String id) {
        ThinkNode n = TREES.get(id);
        return n != null ? n : fallback();
    }

    public static ThinkNode main() { return get(MAIN); }

    private static ThinkNode fallback() {
        // Built and logged once, then reused by every later miss; the root tries the starving
        // branch first, then the priority sorter over food, rest, joy and work, then idle joy,
        // then wander.
        if (fallback == null) {
            RimCraft.LOGGER.warn("RimCraft: think tree {} missing, using built-in fallback", MAIN);
            ThinkNode root = ThinkNodeTypes.create("priority");
            ThinkNode starving = ThinkNodeTypes.create("if_starving");
            starving.children.add(ThinkNodeTypes.create("get_food"));
            ThinkNode sorter = ThinkNodeTypes.create("priority_sorter");
            sorter.children.add(ThinkNodeTypes.create("get_food"));
            sorter.children.add(ThinkNodeTypes.create("get_rest"));
            sorter.children.add(ThinkNodeTypes.create("get_joy"));
            sorter.children.add(ThinkNodeTypes.create("work"));
            root.children.add(starving);
            root.children.add(sorter);
            root.children.add(ThinkNodeTypes.create("idle_joy"));
            root.children.add(ThinkNodeTypes.create("wander"));
            fallback = root;
        }
        return fallback;
    }
}
