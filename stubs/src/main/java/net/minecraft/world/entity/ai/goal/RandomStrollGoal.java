// Stand-in for net.minecraft.world.entity.ai.goal.RandomStrollGoal: now and then walks to a random nearby spot.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
	protected final PathfinderMob mob;
	private final double speed;
	private final int interval;

	public RandomStrollGoal(PathfinderMob mob, double speed) {
		this.mob = mob;
		this.speed = speed;
		this.interval = 120;
		m_7021_(EnumSet.of(Flag.MOVE));
	}

	@Override
	public boolean m_8036_() {
		// The game's goal also gives up when the mob is ridden or long idle, and it picks the spot
		// through DefaultRandomPos.
		if (mob.m_217043_().m_188503_(m_186073_(interval)) != 0) return false;
		Vec3 v = LandRandomPos.m_148488_(mob, 10, 7);
		return v != null && mob.m_21573_().m_26519_(v.f_82479_, v.f_82480_, v.f_82481_, speed);
	}

	@Override
	public boolean m_8045_() {
		return !mob.m_21573_().m_26571_();
	}

	@Override
	public void m_8041_() {
		mob.m_21573_().m_26573_();
	}
}
