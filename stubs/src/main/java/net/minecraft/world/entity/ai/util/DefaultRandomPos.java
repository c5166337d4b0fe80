// Stand-in for net.minecraft.world.entity.ai.util.DefaultRandomPos: random places near a mob, also toward or away from a point.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
	/** getPos */
	@Nullable
	public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
		return RandomPos.pick(mob, () -> RandomPos.offset(mob, RandomPos.randomDirection(mob, horizontal, vertical), false));
	}

	/** getPosTowards */
	@Nullable
	public static Vec3 m_148412_(PathfinderMob mob, int horizontal, int vertical, Vec3 toward, double maxAngle) {
		Vec3 dir = toward.m_82546_(mob.m_20182_());
		return RandomPos.pick(mob, () -> RandomPos.offset(mob, RandomPos.directionWithin(mob, horizontal, vertical, dir, maxAngle), false));
	}

	/** getPosAway */
	@Nullable
	public static Vec3 m_148407_(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
		Vec3 dir = mob.m_20182_().m_82546_(away);
		return RandomPos.pick(mob, () -> RandomPos.offset(mob, RandomPos.directionWithin(mob, horizontal, vertical, dir, Math.PI / 2), false));
	}
}
