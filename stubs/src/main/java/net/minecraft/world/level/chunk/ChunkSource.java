// Stand-in for net.minecraft.world.level.chunk.ChunkSource: hands out the chunks of a level (all are loaded).
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

public class ChunkSource {
	private final Level level;

	public ChunkSource(Level level) {
		this.level = level;
	}

	/** getChunkNow */
	@Nullable
	public LevelChunk m_7131_(int x, int z) {
		return level.m_6325_(x, z);
	}
}
