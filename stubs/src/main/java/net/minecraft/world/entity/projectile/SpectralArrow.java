// Stand-in for net.minecraft.world.entity.projectile.SpectralArrow: the spectral arrow; the glowing it gives is inert.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * Minecraft's makes the hit target glow for ten seconds.
 */
public class SpectralArrow extends AbstractArrow {
	public SpectralArrow(EntityType<? extends SpectralArrow> type, Level level) {
		super(type, level);
	}

	public SpectralArrow(Level level, LivingEntity shooter) {
		super(EntityType.SPECTRAL_ARROW, shooter, level);
	}

	@Override
	protected ItemStack m_7941_() { return new ItemStack(Items.f_42737_); }
}
