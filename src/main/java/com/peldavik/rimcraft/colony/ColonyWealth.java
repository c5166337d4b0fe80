package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.rooms.RoomScanner;
import com.peldavik.rimcraft.social.WildTalk;
import com.peldavik.rimcraft.work.Stockpile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/**
 * A rough estimate of what the colony is worth, using the item worth from {@link WildTalk#worth}:
 * the goods in the colony's loaded containers, the enclosed space of each base building, and
 * every living colonist (a hundred for the colonist, plus what they hold and carry).
 *
 * <p>The count is cached per dimension and only redone periodically.
 */
public final class ColonyWealth {
    private ColonyWealth() {}

    /** The counted worth, split by source. */
    public record Wealth(int items, int buildings, int colonists) {
        public int total() { return items + buildings + colonists; }
    }

    private static final int EVERY = 200; // re-count every ~10s
    private static final Map<ResourceKey<Level>, Wealth> LAST = new HashMap<>();
    private static final Map<ResourceKey<Level>, Long> AT = new HashMap<>();

    /** The colony's wealth in its dimension — counted at most once per {@link #EVERY} ticks. */
    public static Wealth of(ServerLevel level) {
        long now = level.m_46467_();
        Long at = AT.get(level.m_46472_());
        Wealth w = LAST.get(level.m_46472_());
        // reuse the last count unless it is stale or the clock went backwards
        if (w != null && at != null && now - at < EVERY && now >= at) return w;
        w = count(level);
        LAST.put(level.m_46472_(), w);
        // LAST and AT are always written together, so a cached count always has its tick.
        AT.put(level.m_46472_(), now);
        return w;
    }

    private static Wealth count(ServerLevel level) {
        float items = 0;
        // the stockpile's containers, loaded ones only, each counted once
        var stock = Stockpile.get(level);
        Set<BlockPos> seen = new HashSet<>();
        for (BlockPos p : stock.colonyContainers(level)) {
            // A position listed twice fails seen.add and is skipped, so its goods count once.
            if (!level.m_46749_(p) || !seen.add(p)) continue;
            if (level.m_7702_(p) instanceof Container box)
                for (int i = 0; i < box.m_6643_(); i++) items += WildTalk.worth(box.m_8020_(i));
        }
        // each building: a base value plus its enclosed cells
        float buildings = 0;
        for (var b : ColonyBase.get(level).buildings()) {
            var air = RoomScanner.enclosedCells(level, b.inside(), 2048);
            // For example, a building with 100 enclosed cells adds 25 + 100 × 2 = 225. When the
            // scan returns null, the building still counts its base 25.
            buildings += 25 + (air == null ? 0 : air.size() * 2);
        }
        // the colonists, and what they hold and carry
        float colonists = 0;
        for (var c : level.m_143280_(RimEntities.COLONIST.get(), e -> e.m_6084_() && e.isColonist())) {
            // Two colonists holding and carrying nothing add 200.
            colonists += 100 + WildTalk.worth(c.m_21205_());
            for (int i = 0; i < c.inventory.m_6643_(); i++) colonists += WildTalk.worth(c.inventory.m_8020_(i));
        }
        // The sums stay as floats and are rounded only here, once per source, so fractional item
        // worths add up instead of being lost slot by slot.
        return new Wealth(Math.round(items), Math.round(buildings), Math.round(colonists));
    }
}
