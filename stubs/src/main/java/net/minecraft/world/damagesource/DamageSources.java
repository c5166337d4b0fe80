// Stand-in for net.minecraft.world.damagesource.DamageSources: the level's damage kinds and makers of damage sources.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
	static final DamageType IN_FIRE = type("inFire", 0.1F, false, DamageTypeTags.f_268745_);
	static final DamageType ON_FIRE = type("onFire", 0.0F, true, DamageTypeTags.f_268745_);
	static final DamageType LAVA = type("lava", 0.1F, false, DamageTypeTags.f_268745_);
	static final DamageType IN_WALL = type("inWall", 0.0F, true);
	static final DamageType DROWN = type("drown", 0.0F, true, DamageTypeTags.f_268581_);
	static final DamageType STARVE = type("starve", 0.0F, true);
	static final DamageType FALL = type("fall", 0.0F, true, DamageTypeTags.f_268549_);
	static final DamageType OUT_OF_WORLD = type("outOfWorld", 0.0F, true, DamageTypeTags.f_268738_);
	static final DamageType GENERIC = type("generic", 0.0F, true);
	static final DamageType GENERIC_KILL = type("genericKill", 0.0F, true, DamageTypeTags.f_268738_);
	static final DamageType MOB_ATTACK = type("mob", 0.1F, false);
	static final DamageType PLAYER_ATTACK = type("player", 0.1F, false);
	static final DamageType ARROW = type("arrow", 0.1F, false, DamageTypeTags.f_268524_);
	static final DamageType THROWN = type("thrown", 0.1F, false, DamageTypeTags.f_268524_);
	static final DamageType EXPLOSION = type("explosion", 0.1F, false, DamageTypeTags.f_268415_);

	/**
	 * Damage kinds are fixed here in static fields with set exhaustion and tags, whereas the game
	 * reads them from the level's registries, so data packs cannot change them in this stub.
	 */
	@SafeVarargs
	private static DamageType type(String msgId, float exhaustion, boolean bypassesArmor, TagKey<DamageType>... tags) {
		return new DamageType(msgId, exhaustion, bypassesArmor, Set.of(tags));
	}

	private final DamageSource inFire = new DamageSource(IN_FIRE);
	private final DamageSource onFire = new DamageSource(ON_FIRE);
	private final DamageSource lava = new DamageSource(LAVA);
	private final DamageSource inWall = new DamageSource(IN_WALL);
	private final DamageSource drown = new DamageSource(DROWN);
	private final DamageSource starve = new DamageSource(STARVE);
	private final DamageSource fall = new DamageSource(FALL);
	private final DamageSource outOfWorld = new DamageSource(OUT_OF_WORLD);
	private final DamageSource generic = new DamageSource(GENERIC);
	private final DamageSource genericKill = new DamageSource(GENERIC_KILL);

	public DamageSource inFire() { return inFire; }

	public DamageSource onFire() { return onFire; }

	public DamageSource lava() { return lava; }

	public DamageSource inWall() { return inWall; }

	public DamageSource drown() { return drown; }

	/** starve */
	public DamageSource m_269064_() { return starve; }

	public DamageSource fall() { return fall; }

	/** generic */
	public DamageSource m_269264_() { return generic; }

	public DamageSource genericKill() { return genericKill; }

	/** mobAttack */
	public DamageSource m_269333_(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }

	public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player); }

	/**
	 * Takes any entity as the arrow; the game's version takes an arrow type.
	 */
	public DamageSource arrow(Entity arrow, Entity owner) { return new DamageSource(ARROW, arrow, owner); }

	public DamageSource thrown(Entity projectile, Entity owner) { return new DamageSource(THROWN, projectile, owner); }

	public DamageSource explosion(Entity source, Entity owner) { return new DamageSource(EXPLOSION, source, owner); }
}
