// Stand-in for net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: picks the nearest living entity of a class as target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
	/** targetType */
	protected final Class<T> f_26048_;
	/** randomInterval */
	protected final int f_26049_;
	@Nullable private final Predicate<LivingEntity> selector;
	/** target */
	@Nullable
	protected LivingEntity f_26050_;

	public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
		this(mob, type, 10, mustSee, false, null);
	}

	public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach,
			@Nullable Predicate<LivingEntity> selector) {
		// mustReach is dropped here; the game's TargetGoal keeps it and, when set, also needs a
		// path to the target.
		super(mob, mustSee);
		this.f_26048_ = type;
		this.f_26049_ = m_186073_(randomInterval);
		this.selector = selector;
		m_7021_(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean m_8036_() {
		if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
		m_26073_();
		return f_26050_ != null;
	}

	/** findTarget: the nearest fitting entity in follow range. */
	protected void m_26073_() {
		double range = m_7623_();
		f_26050_ = null;
		double best = Double.MAX_VALUE;
		for (T e : f_26135_.m_9236_().m_6443_(f_26048_, f_26135_.m_20191_().m_82377_(range, 4.0, range), e -> e != f_26135_)) {
			if (!e.m_6084_() || !f_26135_.m_6779_(e) || selector != null && !selector.test(e)) continue;
			if (f_26136_ && !f_26135_.m_21574_().m_148306_(e)) continue;
			double d = f_26135_.m_20280_(e);
			if (d <= range * range && d < best) {
				best = d;
				f_26050_ = e;
			}
		}
	}

	@Override
	public void m_8056_() {
		f_26135_.m_6710_(f_26050_);
		super.m_8056_();
	}
}
