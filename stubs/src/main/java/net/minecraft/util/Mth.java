// Stand-in for net.minecraft.util.Mth: small math helpers.
package net.minecraft.util;

public final class Mth {
	private Mth() {}

	/** clamp */
	public static float m_14036_(float v, float min, float max) {
		return v < min ? min : Math.min(v, max);
	}

	/** clamp */
	public static int m_14045_(int v, int min, int max) {
		return Math.min(Math.max(v, min), max);
	}

	/** lerp */
	public static float m_14189_(float t, float a, float b) {
		return a + t * (b - a);
	}
}
