// Stand-in for net.minecraft.world.level.biome.Biome: the one biome of the flat world (plains climate).
package net.minecraft.world.level.biome;

import net.minecraft.core.BlockPos;

public class Biome {
	public static final Biome PLAINS = new Biome(0.8F);

	private final float temperature;

	public Biome(float temperature) {
		this.temperature = temperature;
	}

	/** getBaseTemperature */
	public float m_47554_() {
		return temperature;
	}

	/** coldEnoughToSnow: colder with height above sea level. */
	public boolean m_198904_(BlockPos pos) {
		float t = temperature - Math.max(0, pos.m_123342_() - 80) * 0.00125F;
		return t < 0.15F;
	}
}
