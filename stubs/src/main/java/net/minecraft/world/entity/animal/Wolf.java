// Stand-in for net.minecraft.world.entity.animal.Wolf: a tamable wolf, neutral until hurt.
package net.minecraft.world.entity.animal;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
	public Wolf(EntityType<? extends Wolf> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_8099_() {
		// Minecraft's wolf adds sitting, following its owner, leaping, breeding and targeting
		// goals; only three are here.
		f_21345_.m_25352_(0, new FloatGoal(this));
		f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, true));
		f_21345_.m_25352_(8, new RandomStrollGoal(this, 1.0));
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		return angerAt(source, super.m_6469_(source, amount));
	}
}
