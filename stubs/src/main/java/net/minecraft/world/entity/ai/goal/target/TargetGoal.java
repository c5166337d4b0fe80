// Stand-in for net.minecraft.world.entity.ai.goal.target.TargetGoal: keeps the mob's target while it is set, alive, in range and (if needed) in sight.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
	/** mob */
	protected final Mob f_26135_;
	/** mustSee */
	protected final boolean f_26136_;
	private int unseenTicks;

	public TargetGoal(Mob mob, boolean mustSee) {
		this.f_26135_ = mob;
		this.f_26136_ = mustSee;
	}

	@Override
	public boolean m_8045_() {
		LivingEntity target = f_26135_.m_5448_();
		// The game's version also drops targets on the same team and players whose abilities make
		// them invulnerable; this stub does not.
		if (target == null || !target.m_6084_() || !f_26135_.m_6779_(target)) return false;
		double range = m_7623_();
		if (f_26135_.m_20280_(target) > range * range) return false;
		if (f_26136_) {
			if (f_26135_.m_21574_().m_148306_(target)) unseenTicks = 0;
			else if (++unseenTicks > 60) return false;
		}
		f_26135_.m_6710_(target);
		return true;
	}

	/** getFollowDistance */
	protected double m_7623_() { return f_26135_.m_21133_(Attributes.f_22277_); }

	@Override
	public void m_8056_() { unseenTicks = 0; }

	@Override
	public void m_8041_() {
		f_26135_.m_6710_(null);
	}
}
