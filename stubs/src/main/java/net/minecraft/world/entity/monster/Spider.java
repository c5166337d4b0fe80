// Stand-in for net.minecraft.world.entity.monster.Spider: a melee monster that drops string.
package net.minecraft.world.entity.monster;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
	public Spider(EntityType<? extends Spider> type, Level level) {
		super(type, level);
	}

	@Override
	protected void m_7625_(DamageSource source, boolean hitByPlayer) {
		// 0 to 2 string; Minecraft's adds spider eyes for player kills.
		int string = m_217043_().m_188503_(3);
		if (string > 0) m_19983_(new ItemStack(Items.f_42401_, string));
	}
}
