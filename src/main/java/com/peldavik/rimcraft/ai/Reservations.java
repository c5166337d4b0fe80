package com.peldavik.rimcraft.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Reservations: a spot or entity claimed by one pawn is off-limits to others.
 */
public final class Reservations {
    private Reservations() {}

    /**
     * Static and shared by all pawns, with one spot map per dimension key.
     */
    private static final Map<ResourceKey<Level>, Map<BlockPos, UUID>> BY_LEVEL = new HashMap<>();
    private static Map<BlockPos, UUID> map(Entity e) {
        return BY_LEVEL.computeIfAbsent(e.m_9236_().m_46472_(), k -> new HashMap<>());
    }

    public static boolean canReserve(Entity e, BlockPos pos) {
        UUID owner = map(e).get(pos);
        // A pawn may re-reserve a spot it already holds.
        return owner == null || owner.equals(e.m_20148_());
    }

    public static boolean reserve(Entity e, BlockPos pos) {
        if (!canReserve(e, pos)) return false;
        map(e).put(pos.m_7949_(), e.m_20148_());
        return true;
    }

    public static void release(Entity e, BlockPos pos) {
        // Two-argument remove drops the entry only while this pawn holds it, so a spot owned by
        // another pawn stays claimed.
        map(e).remove(pos, e.m_20148_());
    }

    public static void releaseAll(Entity e) {
        UUID id = e.m_20148_();
        // drop every spot and entity reservation held by this pawn
        map(e).values().removeIf(id::equals);
        // Entity reservations share one map across all dimensions.
        ENTITIES.values().removeIf(id::equals);
    }

    // reservation for an ENTITY (target UUID → reserving pawn UUID) — another pawn won't go for the same thing.
    private static final Map<UUID, UUID> ENTITIES = new HashMap<>();

    /**
     * Nothing releases a single entity reservation. Only releaseAll frees them.
     */
    public static boolean canReserve(Entity e, Entity target) {
        UUID owner = ENTITIES.get(target.m_20148_());
        return owner == null || owner.equals(e.m_20148_());
    }

    public static boolean reserve(Entity e, Entity target) {
        if (!canReserve(e, target)) return false;
        ENTITIES.put(target.m_20148_(), e.m_20148_());
        return true;
    }
}
