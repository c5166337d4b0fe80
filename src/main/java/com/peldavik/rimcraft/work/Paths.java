/*
 * Decides whether a block state is walkable stonework by substring checks on its block's registry
 * path, after first accepting one specific block outright. The answer is computed once per block
 * type and kept in a concurrent map, so every state of a block shares it.
 */
package com.peldavik.rimcraft.work;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What counts as walkable stonework.
 *
 * <p>Decided from the block's registry path, once per block type, and cached.
 */
public final class Paths {
    private Paths() {}

    private static final Map<Block, Boolean> CACHE = new ConcurrentHashMap<>();

    public static boolean isPath(BlockState st) {
        // computeIfAbsent runs check only the first time a block is seen; later calls for any of
        // its states read the cached value.
        return CACHE.computeIfAbsent(st.m_60734_(), Paths::check);
    }

    private static boolean check(Block b) {
        if (b == Blocks.f_152481_) return true;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
        // A block with no registry key is never a path.
        if (id == null) return false;
        // Excluded words win over path words.
        String p = id.m_135815_();
        // For example, cobblestone_wall contains both cobble and wall, and is rejected because
        // this loop runs first.
        for (String n : NOT) if (p.contains(n)) return false;
        for (String w : WORDS) if (p.contains(w)) return true;
        return false;
    }

    /**
     * Matching is by substring, so polished_andesite matches both polished and andesite.
     */
    private static final String[] WORDS = {
            "stone", "brick", "polished", "terracotta", "quartz", "deepslate",
            "tuff", "blackstone", "andesite", "diorite", "granite",
            "cobble", "tile", "pavement", "path"};
    private static final String[] NOT = {
            "ore", "redstone", "cutter", "grindstone", "lodestone", "glowstone",
            "button", "pressure_plate", "wall", "torch", "lamp", "door"};
}
