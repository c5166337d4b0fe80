// Stand-in for net.minecraft.world.entity.projectile.Snowball: a thrown snowball that hits for no damage and breaks.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Snowball extends ThrowableItemProjectile {
	public Snowball(EntityType<? extends Snowball> type, Level level) {
		super(type, level);
	}

	public Snowball(Level level, LivingEntity shooter) {
		super(EntityType.SNOWBALL, shooter, level);
	}

	@Override
	protected void m_5790_(EntityHitResult hit) {
		Entity target = hit.m_82443_();
		// The damage here is always 0, while the game deals 3 to blazes.
		target.m_6469_(m_269291_().thrown(this, m_19749_()), 0.0F);
	}

	@Override
	protected void m_6532_(HitResult hit) {
		super.m_6532_(hit);
		m_146870_();
	}
}
