// Stand-in for net.minecraft.world.entity.animal.Sheep: a wandering sheep that drops its wool.
package net.minecraft.world.entity.animal;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
	public Sheep(EntityType<? extends Sheep> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_7625_(DamageSource source, boolean hitByPlayer) {
		// Fixed drop; in-game, colour and shearing decide it.
		m_19998_(Items.f_41870_);
	}
}
