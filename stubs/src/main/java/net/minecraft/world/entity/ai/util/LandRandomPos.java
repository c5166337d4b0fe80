// Stand-in for net.minecraft.world.entity.ai.util.LandRandomPos: random places on dry ground near a mob.
package net.minecraft.world.entity.ai.util;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
	/** getPos */
	@Nullable
	public static Vec3 m_148488_(PathfinderMob mob, int horizontal, int vertical) {
		return RandomPos.pick(mob, () -> RandomPos.offset(mob, RandomPos.randomDirection(mob, horizontal, vertical), true));
	}

	/** getPosTowards */
	@Nullable
	public static Vec3 m_148492_(PathfinderMob mob, int horizontal, int vertical, Vec3 toward) {
		Vec3 dir = toward.m_82546_(mob.m_20182_());
		return RandomPos.pick(mob, () -> RandomPos.offset(mob, RandomPos.directionWithin(mob, horizontal, vertical, dir, Math.PI / 2), true));
	}

	/** getPosAway */
	@Nullable
	public static Vec3 m_148521_(PathfinderMob mob, int horizontal, int vertical, Vec3 away) {
		Vec3 dir = mob.m_20182_().m_82546_(away);
		return RandomPos.pick(mob, () -> RandomPos.offset(mob, RandomPos.directionWithin(mob, horizontal, vertical, dir, Math.PI / 2), true));
	}
}
