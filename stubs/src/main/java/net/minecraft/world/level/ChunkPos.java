// Stand-in for net.minecraft.world.level.ChunkPos: chunk coordinates packed into one long.
package net.minecraft.world.level;

public class ChunkPos {
	/** asLong */
	public static long m_45589_(int x, int z) {
		return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
	}

	/** getX of a packed chunk position */
	public static int m_45592_(long packed) {
		return (int) (packed & 0xFFFFFFFFL);
	}

	/** getZ of a packed chunk position */
	public static int m_45602_(long packed) {
		return (int) (packed >>> 32 & 0xFFFFFFFFL);
	}
}
