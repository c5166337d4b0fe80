// Stand-in for net.minecraft.world.entity.Mob: an AI-driven living entity: goals, navigation, move/look/jump controls, target, equipment.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
	/** goalSelector */
	public final GoalSelector f_21345_ = new GoalSelector();
	/** targetSelector */
	public final GoalSelector f_21346_ = new GoalSelector();
	/** lookControl */
	protected LookControl f_21365_;
	/** moveControl */
	protected MoveControl f_21342_;
	/** jumpControl */
	protected JumpControl f_21343_;
	/** navigation */
	protected PathNavigation f_21344_;
	private final Sensing sensing;
	private final ItemStack[] handItems = {ItemStack.f_41583_, ItemStack.f_41583_};
	private final ItemStack[] armorItems = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};
	private final float[] handDropChances = {0.085F, 0.085F};
	private final float[] armorDropChances = {0.085F, 0.085F, 0.085F, 0.085F};
	private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);
	@Nullable private LivingEntity target;
	private boolean persistenceRequired;
	private boolean noAi;
	private boolean aggressive;
	/** noActionTime */
	protected int f_20891_;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.f_21365_ = new LookControl(this);
		this.f_21342_ = new MoveControl(this);
		this.f_21343_ = new JumpControl(this);
		this.f_21344_ = m_6037_(level);
		this.sensing = new Sensing(this);
		if (level != null && !level.f_46443_) m_8099_();
	}

	/** createMobAttributes */
	public static AttributeSupplier.Builder m_21552_() {
		// Also adds attack damage, which Minecraft's own builder leaves to subclasses such as
		// monsters; its builder gives only follow range and knockback.
		return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_).m_22266_(Attributes.f_22281_);
	}

	/** registerGoals */
	protected void m_8099_() {}

	/** createNavigation */
	protected PathNavigation m_6037_(Level level) {
		return new GroundPathNavigation(this, level);
	}

	/** getNavigation */
	public PathNavigation m_21573_() { return f_21344_; }

	/** getLookControl */
	public LookControl m_21563_() { return f_21365_; }

	/** getMoveControl */
	public MoveControl m_21566_() { return f_21342_; }

	/** getJumpControl */
	public JumpControl m_21569_() { return f_21343_; }

	/** getSensing */
	public Sensing m_21574_() { return sensing; }

	/** getTarget */
	@Nullable
	public LivingEntity m_5448_() { return target; }

	/** setTarget */
	public void m_6710_(@Nullable LivingEntity target) { this.target = target; }

	/** setPersistenceRequired */
	public void m_21530_() { this.persistenceRequired = true; }

	/** removeWhenFarAway: mobs are never despawned here. */
	public boolean m_6785_(double distanceSq) { return true; }

	/** setNoAi */
	public void m_21557_(boolean noAi) { this.noAi = noAi; }

	/** setAggressive */
	public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }

	/** isAggressive */
	public boolean m_5912_() { return aggressive; }

	/** getMaxFallDistance: how far a path may drop. */
	public int m_6056_() {
		if (target == null) return 3;
		// Minecraft also subtracts four per difficulty step below hard before the floor of zero;
		// this stub ignores difficulty.
		return Math.max(0, (int) (m_21223_() - m_21233_() * 0.33F)) + 3;
	}

	/** getMaxHeadXRot */
	public int m_8132_() { return 75; }

	/** getPathfindingMalus */
	public float m_21439_(BlockPathTypes type) {
		Float f = pathfindingMalus.get(type);
		return f != null ? f : type.m_77124_();
	}

	/** setPathfindingMalus */
	public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }

	/** setSpeed: also the forward input. */
	@Override
	public void m_7910_(float speed) {
		super.m_7910_(speed);
		m_21564_(speed);
	}

	/** serverAiStep: senses, runs goals and navigation, the custom step, then the controls. */
	@Override
	protected final void m_6140_() {
		f_20891_++;
		if (noAi) return;
		sensing.m_26789_();
		// Both selectors tick in full on every call, whereas Minecraft does a full goal update
		// only every other tick.
		f_21346_.m_25373_();
		f_21345_.m_25373_();
		f_21344_.m_7638_();
		m_8024_();
		f_21342_.m_8126_();
		f_21365_.m_8128_();
		f_21343_.m_8124_();
	}

	/** customServerAiStep */
	protected void m_8024_() {}

	/** finalizeSpawn */
	@Nullable
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
			@Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
		// Returns the data untouched, without the random follow-range bonus and left-handed roll
		// that Minecraft applies.
		return data;
	}

	/** interact: the mob's own reaction. */
	@Override
	public final InteractionResult m_6096_(Player player, InteractionHand hand) {
		if (!m_6084_()) return InteractionResult.PASS;
		// Goes straight to mobInteract; Minecraft first handles leads and spawn eggs here.
		return m_6071_(player, hand);
	}

	/** mobInteract */
	protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

	/** doHurtTarget: a melee blow with the attack damage and knockback attributes. */
	public boolean m_7327_(Entity target) {
		// Only the two attributes count; Minecraft also adds enchantment damage and knockback,
		// fire aspect and shield disabling.
		float damage = (float) m_21133_(Attributes.f_22281_);
		float knockback = m_21051_(Attributes.f_22282_) != null ? (float) m_21133_(Attributes.f_22282_) : 0.0F;
		boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
		if (hit) {
			if (knockback > 0.0F && target instanceof LivingEntity living) {
				double yaw = Math.toRadians(m_146908_());
				living.m_147240_(knockback * 0.5F, Math.sin(yaw), -Math.cos(yaw));
				m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
			}
		}
		return hit;
	}

	/** getMeleeAttackRangeSqr */
	public double m_142593_(LivingEntity target) {
		return m_20205_() * 2.0F * m_20205_() * 2.0F + target.m_20205_();
	}

	/** isWithinMeleeAttackRange */
	public boolean m_217066_(LivingEntity target) {
		return m_20275_(target.m_20185_(), target.m_20186_(), target.m_20189_()) <= m_142593_(target);
	}

	// ---- equipment ----

	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems[slot.m_20749_()] : armorItems[slot.m_20749_()];
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems[slot.m_20749_()] = stack;
		else armorItems[slot.m_20749_()] = stack;
	}

	/** setDropChance */
	public void m_21409_(EquipmentSlot slot, float chance) {
		if (slot.m_20743_() == EquipmentSlot.Type.HAND) handDropChances[slot.m_20749_()] = chance;
		else armorDropChances[slot.m_20749_()] = chance;
	}

	/** dropCustomDeathLoot: equipment falls by its drop chance. */
	@Override
	protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = m_6844_(slot);
			float chance = slot.m_20743_() == EquipmentSlot.Type.HAND ? handDropChances[slot.m_20749_()] : armorDropChances[slot.m_20749_()];
			// Unlike Minecraft, looting, the vanishing curse and random wear on non-guaranteed
			// drops are ignored.
			if (!stack.m_41619_() && (chance > 1.0F || hitByPlayer && m_217043_().m_188501_() < chance)) {
				m_19983_(stack);
				m_8061_(slot, ItemStack.f_41583_);
			}
		}
	}

	// ---- saving ----

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// Unlike Minecraft, drop chances, CanPickUpLoot and LeftHanded are not written, so drop
		// chances are back at 0.085 after a load.
		tag.m_128365_("HandItems", saveItems(handItems));
		tag.m_128365_("ArmorItems", saveItems(armorItems));
		tag.m_128379_("PersistenceRequired", persistenceRequired);
		if (noAi) tag.m_128379_("NoAI", true);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		loadItems(tag.m_128437_("HandItems", 10), handItems);
		loadItems(tag.m_128437_("ArmorItems", 10), armorItems);
		persistenceRequired = tag.m_128471_("PersistenceRequired");
		noAi = tag.m_128471_("NoAI");
	}

	private static ListTag saveItems(ItemStack[] items) {
		ListTag list = new ListTag();
		for (ItemStack s : items) list.add(s.m_41739_(new CompoundTag()));
		return list;
	}

	private static void loadItems(ListTag list, ItemStack[] into) {
		for (int i = 0; i < into.length && i < list.size(); i++) into[i] = ItemStack.m_41712_(list.m_128728_(i));
	}
}
