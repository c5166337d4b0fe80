// Stand-in for net.minecraft.world.entity.LivingEntity: health, damage and death, attributes, effects, equipment, sleeping, walking physics.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

/**
 * Keeps health, air, effects and equipment modifiers in plain fields and drives them from the
 * tick. m_8119_ posts the living tick event, ages the swing, moves equipment modifiers and runs
 * m_8107_, which moves the body through m_7023_. m_6075_ handles suffocation, drowning, death
 * timing, effects and item use. Damage runs from m_6469_ through m_6475_, armour and then
 * resistance, into health. Death collects drops for LivingDropsEvent before adding them to the
 * level.
 */
public abstract class LivingEntity extends Entity {
	private final AttributeMap attributes;
	private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
	private float health;
	/** yBodyRot */
	public float f_20883_;
	/** yBodyRotO */
	public float f_20884_;
	/** yHeadRot */
	public float f_20885_;
	/** yHeadRotO */
	public float f_20886_;
	/** jumping */
	protected boolean f_20899_;
	/** xxa: sideways input */
	public float f_20900_;
	/** yya: vertical input */
	public float f_20901_;
	/** zza: forward input */
	public float f_20902_;
	/** hurtTime */
	public int f_20916_;
	/** deathTime */
	public int f_20919_;
	/** swinging */
	public boolean f_20911_;
	/** swingingArm */
	public InteractionHand f_20912_;
	/** swingTime */
	public int f_20913_;
	/** dead */
	protected boolean f_20890_;
	private float speed;
	private int noJumpDelay;
	private float lastHurt;
	private int airSupply = 300;
	@Nullable private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	@Nullable private DamageSource lastDamageSource;
	private long lastDamageStamp;
	@Nullable private BlockPos sleepingPos;
	private ItemStack useItem = ItemStack.f_41583_;
	private int useItemRemaining;
	@Nullable private InteractionHand usedHand;
	@Nullable Collection<ItemEntity> capturedDrops;
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
		this.health = m_21233_();
		m_274367_(0.6F);
		this.f_20883_ = m_146908_();
		this.f_20885_ = m_146908_();
	}

	@Override
	protected void m_8097_() {}

	/** createLivingAttributes */
	public static AttributeSupplier.Builder m_21183_() {
		return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
				.m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
	}

	// ---- attributes ----

	/** getAttribute */
	@Nullable
	public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }

	/** getAttributeValue */
	public double m_21133_(Attribute attribute) { return attributes.m_22181_(attribute); }

	/** getAttributeBaseValue */
	public double m_21172_(Attribute attribute) { return attributes.m_22185_(attribute); }

	/** getArmorValue */
	public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }

	// ---- health ----

	/** getHealth */
	public float m_21223_() { return health; }

	/** setHealth */
	public void m_21153_(float value) { this.health = Math.max(0.0F, Math.min(m_21233_(), value)); }

	/** getMaxHealth */
	public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

	/** heal */
	public void m_5634_(float amount) {
		// Unlike Forge, healing here posts no LivingHealEvent, so listeners cannot change or
		// cancel the amount.
		if (health > 0.0F) m_21153_(health + amount);
	}

	/** isDeadOrDying */
	public boolean m_21224_() { return health <= 0.0F; }

	@Override
	public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

	/** getScale */
	public float m_6134_() { return 1.0F; }

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		if (pose == Pose.SLEEPING) return EntityDimensions.m_20398_(0.2F, 0.2F);
		return super.m_6972_(pose).m_20388_(m_6134_());
	}

	@Override
	protected float m_6380_(Pose pose, EntityDimensions dims) {
		return pose == Pose.SLEEPING ? 0.2F : dims.f_20378_ * 0.85F;
	}

	// ---- ticking ----

	@Override
	public void m_8119_() {
		if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
		super.m_8119_();
		// The swing always lasts 6 ticks here, whereas Minecraft shortens it with Haste and
		// lengthens it with Mining Fatigue.
		if (f_20911_ && ++f_20913_ >= 6) {
			f_20913_ = 0;
			f_20911_ = false;
		}
		if (!m_9236_().f_46443_ && m_6084_()) detectEquipmentUpdates();
		if (!m_213877_()) m_8107_();
		f_20884_ = f_20883_;
		f_20886_ = f_20885_;
		if (!m_5803_() && !m_21224_()) {
			Vec3 v = m_20184_();
			if (v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > 0.0025) f_20883_ = m_146908_();
			float diff = wrap(f_20885_ - f_20883_);
			if (diff > 75.0F) f_20883_ = f_20885_ - 75.0F;
			else if (diff < -75.0F) f_20883_ = f_20885_ + 75.0F;
		}
	}

	static float wrap(float degrees) {
		float d = degrees % 360.0F;
		if (d >= 180.0F) d -= 360.0F;
		if (d < -180.0F) d += 360.0F;
		return d;
	}

	@Override
	public void m_6075_() {
		super.m_6075_();
		Level level = m_9236_();
		if (!level.f_46443_ && m_6084_()) {
			if (m_5830_()) m_6469_(m_269291_().inWall(), 1.0F);
			if (m_5842_() && !m_6040_()) {
				if (--airSupply <= -20) {
					airSupply = 0;
					m_6469_(m_269291_().drown(), 2.0F);
				}
			} else if (airSupply < 300) {
				airSupply = Math.min(300, airSupply + 4);
			}
		}
		if (f_20916_ > 0) f_20916_--;
		if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) lastHurtByMob = null;
		if (m_21224_()) m_6153_();
		if (!level.f_46443_) tickEffects();
		if (m_6117_()) tickUsingItem();
	}

	/** canBreatheUnderwater */
	public boolean m_6040_() { return false; }

	/** tickDeath: the body is removed 20 ticks after death. */
	protected void m_6153_() {
		// Minecraft removes the body only on the server, after broadcasting the death event; this
		// stub removes it on either side and sends nothing.
		if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
	}

	/** aiStep: thinks (server side), jumps and moves. */
	public void m_8107_() {
		if (noJumpDelay > 0) noJumpDelay--;
		Vec3 v = m_20184_();
		m_20334_(Math.abs(v.f_82479_) < 0.003 ? 0 : v.f_82479_, Math.abs(v.f_82480_) < 0.003 ? 0 : v.f_82480_,
				Math.abs(v.f_82481_) < 0.003 ? 0 : v.f_82481_);
		if (m_6107_()) {
			f_20899_ = false;
			f_20900_ = 0.0F;
			f_20902_ = 0.0F;
		} else if (!m_9236_().f_46443_) {
			m_6140_();
		}
		if (m_20159_()) {
			m_20202_().m_7332_(this);
			return;
		}
		if (f_20899_) {
			if (m_20069_() || m_20077_()) {
				m_20256_(m_20184_().m_82520_(0, 0.04, 0));
			} else if (m_20096_() && noJumpDelay == 0) {
				m_6135_();
				noJumpDelay = 10;
			}
		} else {
			noJumpDelay = 0;
		}
		f_20900_ *= 0.98F;
		f_20902_ *= 0.98F;
		m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
	}

	/** isImmobile: dead or dying (a player also while sleeping). */
	protected boolean m_6107_() { return m_21224_(); }

	/** serverAiStep */
	protected void m_6140_() {}

	/** setJumping */
	public void m_6862_(boolean jumping) { this.f_20899_ = jumping; }

	/** getJumpPower */
	protected float m_6118_() { return 0.42F; }

	/** jumpFromGround */
	protected void m_6135_() {
		double power = m_6118_();
		MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
		if (boost != null) power += 0.1 * (boost.m_19564_() + 1);
		Vec3 v = m_20184_();
		// Unlike Minecraft, no forward push is added for a sprinting jump, and the fixed 0.42
		// power ignores the jump factor of the block below.
		m_20334_(v.f_82479_, power, v.f_82481_);
	}

	/** getSpeed */
	public float m_6113_() { return speed; }

	/** setSpeed */
	public void m_7910_(float speed) { this.speed = speed; }

	/** setZza */
	public void m_21564_(float zza) { this.f_20902_ = zza; }

	/** onClimbable: in a ladder-like block, or an open trapdoor over one. */
	public boolean m_6147_() {
		if (m_5833_()) return false;
		BlockPos pos = m_20183_();
		BlockState st = m_9236_().m_8055_(pos);
		if (st.m_204336_(BlockTags.f_13082_)) return true;
		// Any climbable block under an open trapdoor counts here, whereas Minecraft accepts only a
		// ladder facing the same way as the trapdoor.
		if (st.m_60734_() instanceof TrapDoorBlock && st.m_61143_(TrapDoorBlock.f_57514_)) {
			return m_9236_().m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_13082_);
		}
		return false;
	}

	/** travel: walking, swimming and climbing with simple gravity. */
	public void m_7023_(Vec3 input) {
		// Gravity is fixed at 0.08 here; Forge reads it from its entity-gravity attribute.
		// Levitation and elytra gliding are not handled.
		double gravity = m_20068_() ? 0.0 : m_20184_().f_82480_ <= 0 && m_21023_(MobEffects.f_19591_) ? 0.01 : 0.08;
		if (m_20069_() || m_20077_()) {
			boolean lava = !m_20069_();
			m_19920_(0.02F, input);
			m_6478_(MoverType.SELF, m_20184_());
			Vec3 v = m_20184_();
			if (f_19862_ && m_6147_()) v = new Vec3(v.f_82479_, 0.2, v.f_82481_);
			double drag = lava ? 0.5 : 0.8;
			v = new Vec3(v.f_82479_ * drag, v.f_82480_ * (lava ? 0.5 : 0.8) - gravity / (lava ? 4.0 : 16.0), v.f_82481_ * drag);
			if (f_19862_ && isFree(v.f_82479_, v.f_82480_ + 0.6, v.f_82481_)) v = new Vec3(v.f_82479_, 0.3, v.f_82481_);
			m_20256_(v);
			return;
		}
		// Ground friction is fixed at 0.6, so ice and slime move the entity as stone would;
		// Minecraft reads the friction of the block underneath.
		float slip = m_20096_() ? 0.6F * 0.91F : 0.91F;
		float accel = m_20096_() ? m_6113_() * (0.21600002F / (slip * slip * slip)) : 0.02F;
		m_19920_(accel, input);
		boolean climbing = m_6147_();
		if (climbing) {
			f_19789_ = 0;
			Vec3 v = m_20184_();
			double y = Math.max(v.f_82480_, -0.15);
			if (y < 0 && m_6144_() && this instanceof Player) y = 0;
			m_20334_(Math.max(-0.15, Math.min(0.15, v.f_82479_)), y, Math.max(-0.15, Math.min(0.15, v.f_82481_)));
		}
		m_6478_(MoverType.SELF, m_20184_());
		Vec3 v = m_20184_();
		double y = v.f_82480_;
		if ((f_19862_ || f_20899_) && climbing) y = 0.2;
		y -= gravity;
		m_20334_(v.f_82479_ * slip, y * 0.98, v.f_82481_ * slip);
	}

	@Override
	public boolean m_142535_(float distance, float multiplier, DamageSource source) {
		MobEffectInstance boost = m_21124_(MobEffects.f_19603_);
		int damage = (int) Math.ceil((distance - 3.0F - (boost == null ? 0 : boost.m_19564_() + 1)) * multiplier);
		if (damage <= 0) return false;
		m_6469_(source, damage);
		return true;
	}

	// ---- damage ----

	/** hurt: applies damage after the attack event, invulnerability frames and armour; knocks back and may kill. */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		Level level = m_9236_();
		if (!level.f_46443_ && MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
		if (m_6673_(source) || level.f_46443_ || m_21224_()) return false;
		if (source.m_269533_(DamageTypeTags.f_268745_) && m_21023_(MobEffects.f_19607_)) return false;
		// Shields, the totem of undying and hurt sounds are absent, so a hit is never blocked or
		// survived by them.
		if (m_5803_()) m_5796_();
		boolean full = true;
		if (f_19802_ > 10) {
			if (amount <= lastHurt) return false;
			m_6475_(source, amount - lastHurt);
			lastHurt = amount;
			full = false;
		} else {
			lastHurt = amount;
			f_19802_ = 20;
			m_6475_(source, amount);
			f_20916_ = 10;
		}
		Entity attacker = source.m_7639_();
		if (attacker instanceof LivingEntity living && attacker != this) m_6703_(living);
		if (full && source.m_7640_() != null && !source.m_269533_(DamageTypeTags.f_268415_)) {
			Entity direct = source.m_7640_();
			double dx = direct.m_20185_() - m_20185_(), dz = direct.m_20189_() - m_20189_();
			if (dx * dx + dz * dz < 1.0E-4) {
				dx = (m_217043_().m_188500_() - m_217043_().m_188500_()) * 0.01;
				dz = (m_217043_().m_188500_() - m_217043_().m_188500_()) * 0.01;
			}
			m_147240_(0.4, dx, dz);
		}
		if (m_21224_()) m_6667_(source);
		lastDamageSource = source;
		lastDamageStamp = level.m_46467_();
		return true;
	}

	/** actuallyHurt: the hurt event, armour and resistance, then the health loss. */
	protected void m_6475_(DamageSource source, float amount) {
		if (m_6673_(source)) return;
		LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
		if (MinecraftForge.EVENT_BUS.post(event)) return;
		amount = event.getAmount();
		if (amount <= 0) return;
		amount = m_21161_(source, amount);
		amount = m_6515_(source, amount);
		// Absorption hearts are not drained first and Forge's LivingDamageEvent is not posted, so
		// the whole reduced amount comes off health.
		if (amount != 0.0F) m_21153_(m_21223_() - amount);
	}

	/** getDamageAfterArmorAbsorb */
	protected float m_21161_(DamageSource source, float amount) {
		// Unlike Minecraft, the hit does not wear down the armour pieces.
		if (source.m_269150_().bypassesArmor()) return amount;
		float armor = m_21230_();
		float toughness = (float) m_21133_(Attributes.f_22285_);
		float reduce = Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F));
		return amount * (1.0F - Math.min(20.0F, reduce) / 25.0F);
	}

	/** getDamageAfterMagicAbsorb: resistance takes a fifth per level. */
	protected float m_6515_(DamageSource source, float amount) {
		MobEffectInstance res = m_21124_(MobEffects.f_19606_);
		if (res == null || source.m_269533_(DamageTypeTags.f_268738_)) return amount;
		return Math.max(0.0F, amount * (1.0F - (res.m_19564_() + 1) * 0.2F));
	}

	/** knockback */
	public void m_147240_(double strength, double x, double z) {
		strength *= 1.0 - m_21133_(Attributes.f_22278_);
		if (strength <= 0) return;
		double len = Math.sqrt(x * x + z * z);
		Vec3 v = m_20184_();
		double kx = x / len * strength, kz = z / len * strength;
		m_20334_(v.f_82479_ / 2.0 - kx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2.0 + strength) : v.f_82480_, v.f_82481_ / 2.0 - kz);
	}

	/** die: drops the loot and lies down; the body is removed by tickDeath. */
	public void m_6667_(DamageSource source) {
		if (m_213877_() || f_20890_) return;
		// No LivingDeathEvent is posted and no experience is dropped; in Forge that event can
		// cancel the death.
		f_20890_ = true;
		if (!m_9236_().f_46443_) m_6668_(source);
		m_20124_(Pose.DYING);
	}

	/** dropAllDeathLoot: collects the drops, lets LivingDropsEvent see them, then adds them to the level. */
	protected void m_6668_(DamageSource source) {
		capturedDrops = new ArrayList<>();
		// Minecraft tests a recent-player-hit timer and takes looting from the killer's weapon.
		// Here the last attacker's class decides, and looting is always 0.
		boolean recentlyHit = lastHurtByMob instanceof Player;
		m_7625_(source, recentlyHit);
		m_7472_(source, 0, recentlyHit);
		Collection<ItemEntity> drops = capturedDrops;
		capturedDrops = null;
		if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, 0, recentlyHit))) {
			for (ItemEntity e : drops) m_9236_().m_7967_(e);
		}
	}

	/** dropFromLootTable: the kind's own drops. */
	protected void m_7625_(DamageSource source, boolean hitByPlayer) {}

	/** dropCustomDeathLoot */
	protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {}

	@Override
	@Nullable
	public ItemEntity m_5552_(ItemStack stack, float yOffset) {
		if (capturedDrops == null) return super.m_5552_(stack, yOffset);
		if (stack.m_41619_()) return null;
		ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20186_() + yOffset, m_20189_(), stack);
		e.m_32060_();
		capturedDrops.add(e);
		return e;
	}

	@Override
	public void m_6074_() {
		m_6469_(m_269291_().genericKill(), Float.MAX_VALUE);
	}

	/** getLastHurtByMob */
	@Nullable
	public LivingEntity m_21188_() { return lastHurtByMob; }

	/** getLastHurtByMobTimestamp */
	public int m_21213_() { return lastHurtByMobTimestamp; }

	/** setLastHurtByMob */
	public void m_6703_(@Nullable LivingEntity mob) {
		this.lastHurtByMob = mob;
		this.lastHurtByMobTimestamp = f_19797_;
	}

	/** getLastDamageSource: the last hit within two seconds. */
	@Nullable
	public DamageSource m_21225_() {
		if (m_9236_().m_46467_() - lastDamageStamp > 40L) lastDamageSource = null;
		return lastDamageSource;
	}

	/** canAttack */
	public boolean m_6779_(LivingEntity target) {
		return !(target instanceof Player p && (p.m_5833_() || p.m_7500_()));
	}

	/** hasLineOfSight: no block between the eyes. */
	public boolean m_142582_(Entity other) {
		if (other.m_9236_() != m_9236_()) return false;
		Vec3 from = m_146892_(), to = other.m_146892_();
		if (to.m_82554_(from) > 128.0) return false;
		return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
	}

	// ---- swinging and using items ----

	/** isPickable: a living entity can be aimed at until it is removed. */
	@Override
	public boolean m_6087_() { return !m_213877_(); }

	/** swing */
	public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

	/** swing(hand, updateSelf): Forge lets the held item's onEntitySwing cancel it. */
	public void m_21011_(InteractionHand hand, boolean updateSelf) {
		ItemStack held = m_21120_(hand);
		if (!held.m_41619_() && held.m_41720_().onEntitySwing(held, this)) return;
		if (!f_20911_ || f_20913_ >= 3 || f_20913_ < 0) {
			f_20913_ = -1;
			f_20911_ = true;
			f_20912_ = hand;
		}
	}

	/** startUsingItem */
	public void m_6672_(InteractionHand hand) {
		ItemStack stack = m_21120_(hand);
		if (stack.m_41619_() || m_6117_()) return;
		useItem = stack;
		useItemRemaining = stack.m_41779_();
		usedHand = hand;
	}

	/** isUsingItem */
	public boolean m_6117_() { return !useItem.m_41619_(); }

	/** getUsedItemHand */
	public InteractionHand m_7655_() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }

	private void tickUsingItem() {
		if (m_21120_(m_7655_()) != useItem) {
			m_5810_();
			return;
		}
		if (--useItemRemaining <= 0 && !m_9236_().f_46443_) m_8095_();
	}

	/** completeUsingItem: finishes the item and puts what is left in the hand. */
	protected void m_8095_() {
		InteractionHand hand = m_7655_();
		ItemStack result = useItem.m_41671_(m_9236_(), this);
		m_5810_();
		m_21008_(hand, result);
	}

	/** stopUsingItem */
	public void m_5810_() {
		useItem = ItemStack.f_41583_;
		useItemRemaining = 0;
		usedHand = null;
	}

	/** eat: gives the food's effects (each by its chance) and uses one up. */
	public ItemStack m_5584_(Level level, ItemStack stack) {
		if (!stack.m_41614_()) return stack;
		FoodProperties food = stack.getFoodProperties(this);
		if (food != null && !level.f_46443_) {
			for (FoodProperties.Effect e : food.m_38749_()) {
				if (level.m_213780_().m_188501_() < e.probability()) m_7292_(e.effect().get());
			}
		}
		if (!(this instanceof Player p && p.m_150110_().f_35937_)) stack.m_41774_(1);
		return stack;
	}

	// ---- effects ----

	private void tickEffects() {
		Iterator<MobEffect> it = activeEffects.keySet().iterator();
		List<MobEffectInstance> ended = new ArrayList<>();
		while (it.hasNext()) {
			MobEffectInstance inst = activeEffects.get(it.next());
			if (!inst.m_19552_(this, () -> {})) {
				it.remove();
				ended.add(inst);
			}
		}
		for (MobEffectInstance inst : ended) inst.m_19544_().m_6386_(this, attributes, inst.m_19564_());
	}

	/** addEffect */
	public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }

	/** addEffect(effect, source) */
	public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
		MobEffectInstance old = activeEffects.get(effect.m_19544_());
		if (old == null) {
			activeEffects.put(effect.m_19544_(), effect);
			// No can-be-affected test is made, so undead kinds accept effects that Minecraft
			// rejects for them, such as Poison and Regeneration.
			effect.m_19544_().m_6385_(this, attributes, effect.m_19564_());
			return true;
		}
		int oldAmp = old.m_19564_();
		if (!old.m_19558_(effect)) return false;
		if (old.m_19564_() != oldAmp) {
			old.m_19544_().m_6386_(this, attributes, oldAmp);
			old.m_19544_().m_6385_(this, attributes, old.m_19564_());
		}
		return true;
	}

	/** hasEffect */
	public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }

	/** getEffect */
	@Nullable
	public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

	/** getActiveEffects */
	public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

	// ---- equipment ----

	/** Moves the attribute modifiers of changed equipment from the old stack to the new one. */
	private void detectEquipmentUpdates() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack now = m_6844_(slot);
			ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
			if (ItemStack.m_41728_(before, now)) continue;
			if (!before.m_41619_()) {
				for (Map.Entry<Attribute, AttributeModifier> e : before.m_41638_(slot).entries()) {
					AttributeInstance inst = m_21051_(e.getKey());
					if (inst != null) inst.m_22130_(e.getValue());
				}
			}
			if (!now.m_41619_()) {
				for (Map.Entry<Attribute, AttributeModifier> e : now.m_41638_(slot).entries()) {
					AttributeInstance inst = m_21051_(e.getKey());
					if (inst == null) continue;
					inst.m_22130_(e.getValue());
					inst.m_22118_(e.getValue());
				}
			}
			lastEquipment.put(slot, now.m_41777_());
		}
	}

	/** getItemBySlot */
	public abstract ItemStack m_6844_(EquipmentSlot slot);

	/** setItemSlot */
	public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

	/** getMainHandItem */
	public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

	/** getOffhandItem */
	public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

	/** getItemInHand */
	public ItemStack m_21120_(InteractionHand hand) {
		return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
	}

	/** setItemInHand */
	public void m_21008_(InteractionHand hand, ItemStack stack) {
		m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	/** broadcastBreakEvent: the break animation is inert. */
	public void m_21166_(EquipmentSlot slot) {}

	/** take: the pick-up animation is inert. */
	public void m_7938_(Entity entity, int count) {}

	// ---- head ----

	@Override
	public void m_5616_(float rot) { this.f_20885_ = rot; }

	// ---- sleeping ----

	/** getSleepingPos */
	public Optional<BlockPos> m_21257_() { return Optional.ofNullable(sleepingPos); }

	/** setSleepingPos */
	public void m_21250_(BlockPos pos) { this.sleepingPos = pos; }

	/** clearSleepingPos */
	public void m_21252_() { this.sleepingPos = null; }

	/** isSleeping */
	public boolean m_5803_() { return sleepingPos != null; }

	/** startSleeping: lies down on the bed and marks it occupied. */
	public void m_5802_(BlockPos pos) {
		if (m_20159_()) m_8127_();
		BlockState st = m_9236_().m_8055_(pos);
		if (st.m_60734_() instanceof BedBlock) m_9236_().m_7731_(pos, st.m_61124_(BedBlock.f_49441_, true), 3);
		m_20124_(Pose.SLEEPING);
		m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6875, pos.m_123343_() + 0.5);
		m_21250_(pos);
		m_20256_(Vec3.f_82478_);
	}

	/** stopSleeping: frees the bed and stands up beside it. */
	public void m_5796_() {
		BlockPos pos = sleepingPos;
		if (pos != null) {
			BlockState st = m_9236_().m_8055_(pos);
			if (st.m_60734_() instanceof BedBlock) {
				m_9236_().m_7731_(pos, st.m_61124_(BedBlock.f_49441_, false), 3);
			}
		}
		m_20124_(Pose.STANDING);
		m_21252_();
		if (pos != null) {
			Vec3 out = freeSpotNear(pos);
			if (out == null) out = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5);
			m_6034_(out.f_82479_, out.f_82480_, out.f_82481_);
		}
	}

	// ---- saving ----

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128350_("Health", health);
		tag.m_128376_("Air", (short) airSupply);
		tag.m_128365_("Attributes", attributes.m_22180_());
		ListTag effects = new ListTag();
		for (MobEffectInstance e : activeEffects.values()) {
			CompoundTag t = new CompoundTag();
			t.m_128359_("Id", e.m_19576_());
			t.m_128405_("Duration", e.m_19557_());
			t.m_128405_("Amplifier", e.m_19564_());
			effects.add(t);
		}
		if (!effects.isEmpty()) tag.m_128365_("Effects", effects);
		if (sleepingPos != null) {
			tag.m_128405_("SleepingX", sleepingPos.m_123341_());
			tag.m_128405_("SleepingY", sleepingPos.m_123342_());
			tag.m_128405_("SleepingZ", sleepingPos.m_123343_());
		}
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		if (tag.m_128441_("Attributes")) attributes.m_22168_(tag.m_128437_("Attributes", 10));
		// Health is taken as stored, without the clamp to 0..max that Minecraft applies through
		// its health setter.
		if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
		if (tag.m_128441_("Air")) airSupply = tag.m_128448_("Air");
		ListTag effects = tag.m_128437_("Effects", 10);
		for (int i = 0; i < effects.size(); i++) {
			CompoundTag t = effects.m_128728_(i);
			MobEffect effect = MobEffects.byDescriptionId(t.m_128461_("Id"));
			if (effect != null) m_7292_(new MobEffectInstance(effect, t.m_128451_("Duration"), t.m_128451_("Amplifier")));
		}
		if (tag.m_128441_("SleepingX")) {
			sleepingPos = new BlockPos(tag.m_128451_("SleepingX"), tag.m_128451_("SleepingY"), tag.m_128451_("SleepingZ"));
			m_20124_(Pose.SLEEPING);
		}
	}
}
