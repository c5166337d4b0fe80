// Stand-in for net.minecraft.world.entity.monster.Monster: a hostile mob: hunts players and strikes them in melee, wanders otherwise.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Monster extends PathfinderMob implements Enemy {
	protected Monster(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	/** createMonsterAttributes */
	public static AttributeSupplier.Builder m_33035_() {
		// The game's version adds only attack damage, at its default; follow range and speed are
		// set by each monster.
		return Mob.m_21552_().m_22268_(Attributes.f_22281_, 3.0).m_22268_(Attributes.f_22277_, 35.0).m_22268_(Attributes.f_22279_, 0.23);
	}

	@Override
	protected void m_8099_() {
		// The game's Monster registers no goals; each kind adds its own.
		f_21345_.m_25352_(0, new FloatGoal(this));
		f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
		f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8));
		f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public SoundSource m_5720_() { return SoundSource.HOSTILE; }

	/** Whether the sun sets this mob alight now: day, bright, under open sky, not wet. */
	protected boolean m_21527_() {
		Level level = m_9236_();
		if (!level.m_46461_() || level.f_46443_) return false;
		float light = m_213856_();
		return light > 0.5F && m_217043_().m_188501_() * 30.0F < (light - 0.4F) * 2.0F && !m_20071_()
				&& level.m_45527_(net.minecraft.core.BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_()));
	}
}
