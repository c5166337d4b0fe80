// Stand-in for net.minecraft.world.entity.PathfinderMob: a mob that walks to places by path finding.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
	protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
	}

	/** getWalkTargetValue: how much the mob likes to stand somewhere (higher is better). */
	public float m_21692_(BlockPos pos) { return 0.0F; }

}
