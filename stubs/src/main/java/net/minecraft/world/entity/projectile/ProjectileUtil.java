// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil: finds the entity a line hits first; makes a mob's arrow.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
	private ProjectileUtil() {}

	/** getEntityHitResult(shooter, from, to, box, filter, maxDistSq): the nearest entity the line passes through. */
	@Nullable
	public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSq) {
		double best = maxDistSq;
		Entity hit = null;
		Vec3 at = null;
		for (Entity e : shooter.m_9236_().m_6249_(shooter, box, filter)) {
			AABB bb = e.m_20191_().m_82400_(e.m_6143_());
			Optional<Vec3> clip = bb.m_82371_(from, to);
			if (bb.m_82390_(from)) {
				if (best >= 0.0) {
					hit = e;
					at = clip.orElse(from);
					best = 0.0;
				}
			} else if (clip.isPresent()) {
				double d = from.m_82557_(clip.get());
				if (d < best || best == 0.0 && hit == null) {
					hit = e;
					at = clip.get();
					best = d;
				}
			}
		}
		return hit == null ? null : new EntityHitResult(hit, at);
	}

	/** getEntityHitResult(level, projectile, from, to, box, filter) */
	@Nullable
	public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
		double best = Double.MAX_VALUE;
		Entity hit = null;
		for (Entity e : level.m_6249_(projectile, box, filter)) {
			Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
			if (clip.isPresent()) {
				double d = from.m_82557_(clip.get());
				if (d < best) {
					hit = e;
					best = d;
				}
			}
		}
		return hit == null ? null : new EntityHitResult(hit, hit.m_20182_());
	}

	/** getMobArrow: the arrow a mob looses with this ammunition. */
	public static AbstractArrow m_37300_(LivingEntity shooter, ItemStack ammo, float velocity) {
		Level level = shooter.m_9236_();
		AbstractArrow arrow = ammo.m_150930_(Items.f_42737_) ? new SpectralArrow(level, shooter) : new Arrow(level, shooter);
		// Unlike the game, no bow enchantment, tipped-arrow effect or difficulty-based spread is
		// applied. The damage is just twice the velocity plus a Gaussian times 0.25.
		arrow.m_36781_(velocity * 2.0 + shooter.m_217043_().m_188583_() * 0.25);
		return arrow;
	}
}
