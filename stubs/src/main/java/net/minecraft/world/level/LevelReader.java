// Stand-in for net.minecraft.world.level.LevelReader: read access to a world: chunks, heights, light, sky, biomes, border.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
	/** isClientSide */
	boolean m_5776_();

	/** hasChunk */
	boolean m_7232_(int chunkX, int chunkZ);

	/** hasChunkAt */
	default boolean m_46749_(BlockPos pos) {
		return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
	}

	/** getHeight: the y above the top block of the column that counts for the heightmap. */
	int m_6924_(Heightmap.Types type, int x, int z);

	/** canSeeSky */
	boolean m_45527_(BlockPos pos);

	/** getBrightness */
	int m_45517_(LightLayer layer, BlockPos pos);

	/** getMaxLocalRawBrightness: sky light (darkened by night and weather) or block light, whichever is brighter. */
	int m_46803_(BlockPos pos);

	/** getBiome */
	Holder<Biome> m_204166_(BlockPos pos);

	/** getWorldBorder */
	WorldBorder m_6857_();
}
