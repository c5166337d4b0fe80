package com.peldavik.rimcraft.rooms;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldavik.rimcraft.defs.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-block room stats, loaded from JSON. Blocks are keyed by registry id or by tag
 * ("#"-prefixed); a lookup tries the id first, then the tags in load order.
 */
public final class RoomBlocks
{
    /** Stat contributions of one block or entity; kind is an optional label. */
    public record Entry(float value, float beauty, float cleanliness, String kind)
    {
        /**
         * Shared "no contribution" entry; it is what air and unknown entities get.
         */
        public static final Entry NONE = new Entry(0f, 0f, 0f, "");

        static Entry parse(JsonObject o)
        {
            return new Entry(
                JsonUtil.f(o, "value", 0f),
                JsonUtil.f(o, "beauty", 0f),
                JsonUtil.f(o, "cleanliness", 0f),
                JsonUtil.s(o, "kind", ""));
        }
    }

    /**
     * putIfAbsent below means the first file that names an id keeps it; later files cannot
     * override it.
     */
    private static final Map<ResourceLocation, Entry> BY_ID = new HashMap<>();
    /**
     * A list, not a map, because order matters: lookups take the first matching tag, so tags from
     * earlier files win.
     */
    private static final List<Map.Entry<TagKey<Block>, Entry>> BY_TAG = new ArrayList<>();
    private static final Map<ResourceLocation, Entry> ENTITIES = new HashMap<>();
    /**
     * Keyed by Block, not state, so a block's tag result is computed once from whichever state
     * missed first. Both clear() and load() empty it.
     */
    private static final Map<Block, Entry> CACHE = new HashMap<>();
    /**
     * Neither this nor looseItem is reset by clear(); each keeps its last loaded value until a
     * file supplies a new one.
     */
    private static Entry fallback   = new Entry(2f, 0f, 0f, "");
    private static Entry looseItem  = new Entry(0f, -1.5f, -0.5f, "");

    private RoomBlocks() {}

    public static void clear()
    {
        BY_ID.clear(); BY_TAG.clear(); ENTITIES.clear(); CACHE.clear();
    }

    public static void load(ResourceLocation file, JsonObject json)
    {
        // A missing section is skipped. Each value must be a JSON object, or getAsJsonObject
        // throws.
        if (json.has("blocks"))
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("blocks").entrySet())
            {
                Entry t = Entry.parse(e.getValue().getAsJsonObject());
                String key = e.getKey();
                // "#minecraft:logs" becomes a block tag key for "minecraft:logs".
                if (key.startsWith("#"))
                    BY_TAG.add(Map.entry(
                        TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(key.substring(1))), t));
                else
                    BY_ID.putIfAbsent(new ResourceLocation(key), t);
            }
        if (json.has("entities"))
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("entities").entrySet())
                ENTITIES.putIfAbsent(new ResourceLocation(e.getKey()), Entry.parse(e.getValue().getAsJsonObject()));
        if (json.has("default"))   fallback  = Entry.parse(json.getAsJsonObject("default"));
        if (json.has("loose_item")) looseItem = Entry.parse(json.getAsJsonObject("loose_item"));
        // New ids or tags can change any cached answer, so the cache is dropped after every file.
        CACHE.clear();
    }

    /** Stats of one block; air gets NONE, unknown blocks get the fallback. */
    public static Entry of(BlockState state)
    {
        if (state.m_60795_()) return Entry.NONE;
        // An id match beats any tag, and a tag match beats the fallback.
        return CACHE.computeIfAbsent(state.m_60734_(), b -> {
            Entry byId = BY_ID.get(ForgeRegistries.BLOCKS.getKey(b));
            if (byId != null) return byId;
            for (Map.Entry<TagKey<Block>, Entry> t : BY_TAG)
                if (state.m_204336_(t.getKey())) return t.getValue();
            return fallback;
        });
    }

    /** Stats of an entity type; unknown entities contribute nothing. */
    public static Entry ofEntity(EntityType<?> type)
    {
        return ENTITIES.getOrDefault(ForgeRegistries.ENTITY_TYPES.getKey(type), Entry.NONE);
    }

    /** Cleanliness/beauty penalty for a loose item left on a floor cell. */
    public static Entry looseItem() { return looseItem; }
}
