// Stand-in for net.minecraft.world.entity.monster.Zombie: a melee monster that burns in sunlight.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
	public Zombie(EntityType<? extends Zombie> type, Level level) {
		super(type, level);
	}

	/** createAttributes */
	public static AttributeSupplier.Builder m_34328_() {
		// Lacks the game's reinforcement-spawn chance attribute.
		return Monster.m_33035_().m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23)
				.m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22284_, 2.0);
	}

	/** isSunSensitive */
	protected boolean m_7593_() { return true; }

	@Override
	public void m_8107_() {
		// The helmet takes no wear here, unlike the game.
		if (m_6084_() && m_7593_() && m_21527_() && m_6844_(EquipmentSlot.HEAD).m_41619_()) m_20254_(8);
		super.m_8107_();
	}
}
