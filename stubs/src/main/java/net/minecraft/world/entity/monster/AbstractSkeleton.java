// Stand-in for net.minecraft.world.entity.monster.AbstractSkeleton: a skeleton that burns in sunlight and drops bones and arrows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster {
	protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
		super(type, level);
	}

	@Override
	public void m_8107_() {
		// A helmet only blocks burning here; in the game a damageable helmet also takes wear.
		if (m_6084_() && m_21527_() && m_6844_(EquipmentSlot.HEAD).m_41619_()) m_20254_(8);
		super.m_8107_();
	}

	@Override
	protected void m_7625_(DamageSource source, boolean hitByPlayer) {
		int bones = m_217043_().m_188503_(3), arrows = m_217043_().m_188503_(3);
		if (bones > 0) m_19983_(new ItemStack(Items.f_42500_, bones));
		if (arrows > 0) m_19983_(new ItemStack(Items.f_42412_, arrows));
	}
}
