// Stand-in for net.minecraft.world.entity.monster.ZombifiedPiglin: a neutral zombie that fights back while angry (while it has a target).
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
	public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(0, new FloatGoal(this));
		// Minecraft's uses its zombie attack goal, and hurting one also angers zombified piglins
		// nearby.
		f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
		f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8));
	}

	@Override
	protected boolean m_7593_() { return false; }

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return angerAt(source, super.m_6469_(source, amount));
	}
}
