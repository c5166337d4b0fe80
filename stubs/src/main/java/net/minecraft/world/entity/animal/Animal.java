// Stand-in for net.minecraft.world.entity.animal.Animal: a passive creature that wanders and likes grass.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public abstract class Animal extends AgeableMob {
	protected Animal(EntityType<? extends Animal> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_8099_() {
		// The game's Animal registers no goals; each animal adds its own.
		f_21345_.m_25352_(0, new FloatGoal(this));
		f_21345_.m_25352_(6, new RandomStrollGoal(this, 1.0));
	}

	@Override
	public float m_21692_(BlockPos pos) {
		return m_9236_().m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50440_) ? 10.0F : m_9236_().m_46803_(pos) - 0.5F;
	}
}
