// Stand-in for net.minecraft.world.level.chunk.LevelChunk: a 16x16 column of the world, seen through its level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
	private final Level level;
	private final int x, z;

	public LevelChunk(Level level, int x, int z) {
		this.level = level;
		this.x = x;
		this.z = z;
	}

	/** getBlockEntities: the block entities in this chunk by position. */
	public Map<BlockPos, BlockEntity> m_62954_() {
		return level.blockEntitiesIn(x, z);
	}
}
