// Stand-in for net.minecraft.world.entity.NeutralMob: a mob that turns hostile only when angered (angry while it has a target).
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;

public interface NeutralMob {
	/** getTarget */
	@Nullable
	LivingEntity m_5448_();

	/** setTarget */
	void m_6710_(@Nullable LivingEntity target);

	/** isAngry */
	default boolean m_21660_() {
		return m_5448_() != null;
	}

	/** After a hit (hurt = it took damage): the living attacker becomes the target. Returns hurt. */
	default boolean angerAt(DamageSource source, boolean hurt) {
		if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this) m_6710_(attacker);
		return hurt;
	}
}
