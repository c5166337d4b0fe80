// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow: an arrow: damage by speed, sticks in blocks, can be picked up.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
	/** pickup */
	public Pickup f_36705_ = Pickup.DISALLOWED;
	private double baseDamage = 2.0;
	private boolean crit;
	private boolean inGround;
	@Nullable private BlockState lastState;
	@Nullable private BlockPos stuckIn;
	private int life;

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
		super(type, level);
	}

	protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
		this(type, level);
		m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
		m_5602_(shooter);
		if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
	}

	/** setBaseDamage */
	public void m_36781_(double damage) { this.baseDamage = damage; }

	/** getBaseDamage */
	public double m_36789_() { return baseDamage; }

	/** setCritArrow */
	public void m_36762_(boolean crit) { this.crit = crit; }

	/** isCritArrow */
	public boolean m_36792_() { return crit; }

	/** getPickupItem */
	protected abstract ItemStack m_7941_();

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (inGround) {
			// The game also requires open space around the arrow before it falls. Here any change
			// of the block state frees the arrow.
			if (stuckIn != null && m_9236_().m_8055_(stuckIn) != lastState) {
				inGround = false;
				m_20256_(m_20184_().m_82542_(m_217043_().m_188501_() * 0.2, m_217043_().m_188501_() * 0.2, m_217043_().m_188501_() * 0.2));
				life = 0;
			} else if (!m_9236_().f_46443_ && ++life >= 1200) {
				m_146870_();
			}
			return;
		}
		// In water, flyAndHit applies a drag of 0.8, where the game's arrows keep 0.6.
		flyAndHit(0.05, 0.99);
	}

	@Override
	protected void m_5790_(EntityHitResult hit) {
		Entity target = hit.m_82443_();
		double speed = m_20184_().m_82553_();
		int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
		if (crit) damage = (int) Math.min((long) m_217043_().m_188503_(damage / 2 + 2) + damage, Integer.MAX_VALUE);
		Entity owner = m_19749_();
		if (target.m_6469_(m_269291_().arrow(this, owner == null ? this : owner), damage)) {
			m_146870_();
		} else {
			m_20256_(m_20184_().m_82490_(-0.1));
			m_146922_(m_146908_() + 180.0F);
			if (m_20184_().m_82556_() < 1.0E-7) {
				if (f_36705_ == Pickup.ALLOWED) m_5552_(m_7941_(), 0.1F);
				m_146870_();
			}
		}
	}

	@Override
	protected void m_8060_(BlockHitResult hit) {
		stuckIn = hit.m_82425_();
		lastState = m_9236_().m_8055_(stuckIn);
		Vec3 at = hit.m_82450_().m_82546_(m_20184_().m_82541_().m_82490_(0.05));
		m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
		m_20256_(Vec3.f_82478_);
		inGround = true;
		crit = false;
	}

	/** playerTouch: a stuck arrow that may be picked up goes to the player. */
	@Override
	public void m_6123_(Player player) {
		if (m_9236_().f_46443_ || !inGround) return;
		boolean take = switch (f_36705_) {
			case ALLOWED -> player.m_150109_().m_36054_(m_7941_());
			case CREATIVE_ONLY -> player.m_150110_().f_35937_;
			default -> false;
		};
		if (take) {
			player.m_7938_(this, 1);
			m_146870_();
		}
	}

	@Override
	public boolean m_6087_() { return false; }

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// The game stores damage as a double and saves the stuck block's state under its own key.
		// Here damage is a string, and the block is read again from the world on load.
		tag.m_128359_("damage", Double.toString(baseDamage));
		tag.m_128379_("crit", crit);
		tag.m_128379_("inGround", inGround);
		tag.m_128405_("pickup", f_36705_.ordinal());
		tag.m_128376_("life", (short) life);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		if (tag.m_128441_("damage")) baseDamage = Double.parseDouble(tag.m_128461_("damage"));
		crit = tag.m_128471_("crit");
		inGround = tag.m_128471_("inGround");
		if (inGround) {
			stuckIn = BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
			lastState = m_9236_().m_8055_(stuckIn);
		}
		f_36705_ = Pickup.values()[tag.m_128451_("pickup")];
		life = tag.m_128448_("life");
	}

	/** Who may pick the arrow up. */
	public enum Pickup {
		DISALLOWED, ALLOWED, CREATIVE_ONLY
	}
}
