// Stand-in for net.minecraft.world.entity.ai.control.LookControl: turns the mob's head toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
	/** mob */
	protected final Mob f_24937_;
	private float yMaxRotSpeed;
	private float xMaxRotAngle;
	private int lookAtCooldown;
	private double wantedX, wantedY, wantedZ;

	public LookControl(Mob mob) {
		this.f_24937_ = mob;
	}

	/** setLookAt(Vec3) */
	public void m_24964_(Vec3 v) { m_24946_(v.f_82479_, v.f_82480_, v.f_82481_); }

	/** setLookAt(Entity) */
	public void m_148051_(Entity e) { m_24960_(e, 10.0F, f_24937_.m_8132_()); }

	/** setLookAt(Entity, yMax, xMax): at the entity's eyes. */
	public void m_24960_(Entity e, float yMax, float xMax) {
		double y = e instanceof LivingEntity ? e.m_20188_() : (e.m_20191_().f_82289_ + e.m_20191_().f_82292_) / 2.0;
		m_24950_(e.m_20185_(), y, e.m_20189_(), yMax, xMax);
	}

	/** setLookAt(x, y, z) */
	public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, f_24937_.m_8132_()); }

	/** setLookAt(x, y, z, yMax, xMax) */
	public void m_24950_(double x, double y, double z, float yMax, float xMax) {
		wantedX = x;
		wantedY = y;
		wantedZ = z;
		yMaxRotSpeed = yMax;
		xMaxRotAngle = xMax;
		lookAtCooldown = 2;
	}

	/** tick: turns the head and pitch toward the wanted point; otherwise the head follows the body. */
	public void m_8128_() {
		Mob mob = f_24937_;
		if (lookAtCooldown > 0) {
			lookAtCooldown--;
			double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
			double h = Math.sqrt(dx * dx + dz * dz);
			if (Math.abs(dy) > 1.0E-5 || h > 1.0E-5) {
				float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
				float pitch = (float) -Math.toDegrees(Math.atan2(dy, h));
				mob.f_20885_ = rotateTowards(mob.f_20885_, yaw, yMaxRotSpeed);
				mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
			}
		} else {
			mob.f_20885_ = rotateTowards(mob.f_20885_, mob.f_20883_, 10.0F);
		}
	}

	private static float rotateTowards(float from, float to, float max) {
		float d = (to - from) % 360.0F;
		if (d >= 180.0F) d -= 360.0F;
		if (d < -180.0F) d += 360.0F;
		return from + Math.max(-max, Math.min(max, d));
	}
}
