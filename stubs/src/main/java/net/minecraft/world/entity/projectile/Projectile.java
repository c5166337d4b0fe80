// Stand-in for net.minecraft.world.entity.projectile.Projectile: something shot or thrown: flies, hits blocks and entities, knows its owner.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
	@Nullable private UUID ownerUUID;
	@Nullable private Entity cachedOwner;
	private boolean leftOwner;

	protected Projectile(EntityType<? extends Projectile> type, Level level) {
		super(type, level);
	}

	/** setOwner */
	public void m_5602_(@Nullable Entity owner) {
		this.cachedOwner = owner;
		this.ownerUUID = owner == null ? null : owner.m_20148_();
	}

	/** getOwner */
	@Nullable
	public Entity m_19749_() {
		if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
		if (ownerUUID != null && m_9236_() instanceof ServerLevel sl) cachedOwner = sl.m_8791_(ownerUUID);
		return cachedOwner;
	}

	/** shoot: sets off along the direction at the speed, spread by the inaccuracy. */
	public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
		double len = Math.sqrt(x * x + y * y + z * z);
		// A near-zero direction leaves the motion untouched here, whereas the game normalizes it
		// to a zero vector and so stops the projectile.
		if (len < 1.0E-7) return;
		var r = m_217043_();
		Vec3 v = new Vec3(x / len + r.m_188583_() * 0.0075 * inaccuracy, y / len + r.m_188583_() * 0.0075 * inaccuracy,
				z / len + r.m_188583_() * 0.0075 * inaccuracy).m_82490_(velocity);
		m_20256_(v);
		double h = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
		m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
		m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, h)));
	}

	/** canHitEntity */
	protected boolean m_5603_(Entity target) {
		if (target.m_5833_() || !target.m_6084_() || !target.m_6087_()) return false;
		Entity owner = m_19749_();
		return owner == null || leftOwner || target != owner && target.m_20201_() != owner.m_20201_();
	}

	/** Flies one tick: finds the first block or entity on the way, hits it, moves on with drag and gravity. */
	protected void flyAndHit(double gravity, double drag) {
		if (!leftOwner) {
			Entity owner = m_19749_();
			leftOwner = owner == null || !owner.m_20191_().m_82400_(1.0).m_82381_(m_20191_());
		}
		Vec3 from = m_20182_();
		Vec3 v = m_20184_();
		Vec3 to = from.m_82549_(v);
		HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
		EntityHitResult eh = ProjectileUtil.m_37304_(m_9236_(), this, from, to, m_20191_().m_82369_(v).m_82400_(1.0), this::m_5603_);
		if (eh != null) hit = eh;
		if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) m_6532_(hit);
		if (m_213877_() || m_20184_() != v) return;
		m_6034_(from.f_82479_ + v.f_82479_, from.f_82480_ + v.f_82480_, from.f_82481_ + v.f_82481_);
		double d = m_20069_() ? 0.8 : drag;
		m_20334_(v.f_82479_ * d, v.f_82480_ * d - (m_20068_() ? 0.0 : gravity), v.f_82481_ * d);
	}

	/** onHit */
	protected void m_6532_(HitResult hit) {
		if (hit instanceof EntityHitResult e) m_5790_(e);
		else if (hit instanceof BlockHitResult b) m_8060_(b);
	}

	/** onHitEntity */
	protected void m_5790_(EntityHitResult hit) {}

	/** onHitBlock */
	protected void m_8060_(BlockHitResult hit) {}

	@Override
	protected void m_8097_() {}

	@Override
	protected void m_7380_(CompoundTag tag) {
		if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
		tag.m_128379_("LeftOwner", leftOwner);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128403_("Owner")) ownerUUID = tag.m_128342_("Owner");
		leftOwner = tag.m_128471_("LeftOwner");
	}
}
