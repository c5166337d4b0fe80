// Stand-in for net.minecraft.world.level.border.WorldBorder: the square edge of the world around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
	private final double size = 59999968;

	/** isWithinBounds */
	public boolean m_61937_(BlockPos pos) {
		double half = size / 2;
		return pos.m_123341_() + 1 > -half && pos.m_123341_() < half && pos.m_123343_() + 1 > -half && pos.m_123343_() < half;
	}
}
