// Stand-in for net.minecraft.world.entity.projectile.Arrow: the plain arrow (tipped arrows are not modelled, so its colour is -1).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
	public Arrow(EntityType<? extends Arrow> type, Level level) {
		super(type, level);
	}

	public Arrow(Level level, LivingEntity shooter) {
		super(EntityType.ARROW, shooter, level);
	}

	/** getColor: -1, no potion. */
	public int m_36889_() { return -1; }

	@Override
	protected ItemStack m_7941_() { return new ItemStack(Items.f_42412_); }
}
