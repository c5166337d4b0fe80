// Stand-in for net.minecraft.world.entity.ai.goal.MeleeAttackGoal: chases the target and hits it when in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
	protected final PathfinderMob mob;
	private final double speed;
	private int repath;
	private int cooldown;

	/**
	 * Unlike the game, the last argument is ignored here.
	 */
	public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followingTargetEvenIfNotSeen) {
		this.mob = mob;
		this.speed = speed;
		m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean m_8036_() {
		// Unlike the game, any live target is enough to start, with no path or reach check.
		LivingEntity t = mob.m_5448_();
		return t != null && t.m_6084_();
	}

	@Override
	public void m_8056_() {
		mob.m_21573_().m_5624_(mob.m_5448_(), speed);
		mob.m_21561_(true);
		repath = 0;
	}

	@Override
	public void m_8041_() {
		mob.m_21561_(false);
		mob.m_21573_().m_26573_();
	}

	@Override
	public boolean m_183429_() { return true; }

	@Override
	public void m_8037_() {
		LivingEntity t = mob.m_5448_();
		if (t == null) return;
		mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
		if (--repath <= 0) {
			repath = 10;
			mob.m_21573_().m_5624_(t, speed);
		}
		if (cooldown > 0) cooldown--;
		if (cooldown <= 0 && mob.m_217066_(t) && mob.m_21574_().m_148306_(t)) {
			cooldown = 20;
			mob.m_6674_(InteractionHand.MAIN_HAND);
			mob.m_7327_(t);
		}
	}
}
