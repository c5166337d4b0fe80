// Stand-in for net.minecraft.world.entity.player.Player: a player: inventory, abilities, menus, attacking and using, item pick-up.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public abstract class Player extends LivingEntity {
	/** Forge: the key under the persistent data that survives death. */
	public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final ItemCooldowns cooldowns = new ItemCooldowns();
	private final GameProfile gameProfile;
	/** inventoryMenu */
	public final InventoryMenu f_36095_;
	/** containerMenu */
	public AbstractContainerMenu f_36096_;
	private boolean spectator;

	public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
		super(EntityType.PLAYER, level);
		m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
		this.uuid = profile.getId();
		this.gameProfile = profile;
		this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
		this.f_36096_ = f_36095_;
	}

	/** createAttributes */
	public static AttributeSupplier.Builder m_36340_() {
		return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
				.m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_)
				.m_22266_(ForgeMod.ENTITY_REACH.get()).m_22266_(ForgeMod.BLOCK_REACH.get());
	}

	/** getGameProfile */
	public GameProfile m_36316_() { return gameProfile; }

	public GameProfile getGameProfile() { return gameProfile; }

	@Override
	public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

	/** getInventory */
	public Inventory m_150109_() { return inventory; }

	/** getAbilities */
	public Abilities m_150110_() { return abilities; }

	public Abilities getAbilities() { return abilities; }

	/** getCooldowns */
	public ItemCooldowns m_36335_() { return cooldowns; }

	/** canEat: hunger is not modelled, so a player may always eat. */
	public boolean m_36391_(boolean always) { return true; }

	/** isCreative */
	public boolean m_7500_() { return abilities.f_35937_; }

	public boolean isCreative() { return m_7500_(); }

	@Override
	public boolean m_5833_() { return spectator; }

	/** Sets the game mode: creative gives instant building and flight, spectator neither building nor collision. */
	public void setGameMode(boolean creative, boolean spectator) {
		this.spectator = spectator;
		abilities.f_35937_ = creative;
		abilities.instabuild = creative;
		abilities.f_35934_ = creative || spectator;
		abilities.f_35936_ = creative || spectator;
		abilities.f_35938_ = !spectator;
		if (!abilities.f_35936_) abilities.f_35935_ = false;
	}

	// ---- ticking ----

	@Override
	public void m_8119_() {
		if (!m_9236_().f_46443_ && m_6144_() && m_20159_()) { // the ride tick: a sneaking rider gets off and the key is released
			m_8127_();
			m_20260_(false);
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
		f_19794_ = spectator;
		super.m_8119_();
		if (m_5803_() && !m_9236_().f_46443_ && m_9236_().m_46461_()) m_5796_();
		cooldowns.m_41518_();
		inventory.m_36068_();
		if (!m_9236_().f_46443_ && f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) m_6915_();
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
	}

	@Override
	public void m_8107_() {
		super.m_8107_();
		if (m_6084_() && !spectator && !m_9236_().f_46443_) {
			for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_())) e.m_6123_(this);
		}
	}

	/** isImmobile: also while sleeping. */
	@Override
	protected boolean m_6107_() { return super.m_6107_() || m_5803_(); }

	@Override
	public EntityDimensions m_6972_(Pose pose) {
		if (pose == Pose.CROUCHING) return EntityDimensions.m_20395_(0.6F, 1.5F);
		if (pose == Pose.SWIMMING) return EntityDimensions.m_20395_(0.6F, 0.6F);
		return super.m_6972_(pose);
	}

	@Override
	protected float m_6380_(Pose pose, EntityDimensions dims) {
		return switch (pose) {
			case SLEEPING -> 0.2F;
			case SWIMMING -> 0.4F;
			case CROUCHING -> 1.27F;
			default -> 1.62F;
		};
	}

	// ---- sleeping ----

	/** startSleepInBed: lies down when it is night, the bed is near and no monster is close; else says why not (null: asleep). */
	@Nullable
	public BedSleepingProblem m_7720_(BlockPos bed) {
		// This returns null on success and the problem otherwise, where the game returns an
		// Either. Unlike the game's server player, it never tests the dimension or a blocked bed,
		// so NOT_POSSIBLE_HERE and OBSTRUCTED never come back from here.
		BedSleepingProblem problem = null;
		if (m_5803_() || !m_6084_()) problem = BedSleepingProblem.OTHER_PROBLEM;
		else if (Math.abs(m_20185_() - (bed.m_123341_() + 0.5)) > 3.0 || Math.abs(m_20186_() - bed.m_123342_()) > 2.0
				|| Math.abs(m_20189_() - (bed.m_123343_() + 0.5)) > 3.0) problem = BedSleepingProblem.TOO_FAR_AWAY;
		else if (m_9236_().m_46461_()) problem = BedSleepingProblem.NOT_POSSIBLE_NOW;
		else if (!m_7500_() && !m_9236_().m_6443_(Monster.class, new AABB(bed).m_82377_(8.0, 5.0, 8.0), Monster::m_6084_).isEmpty())
			problem = BedSleepingProblem.NOT_SAFE;
		if (problem != null) {
			if (problem.message != null) m_5661_(Component.m_237115_(problem.message), true);
			return problem;
		}
		m_5802_(bed);
		return null;
	}

	/** Why a player can't sleep. */
	public enum BedSleepingProblem {
		NOT_POSSIBLE_HERE(null), NOT_POSSIBLE_NOW("block.minecraft.bed.no_sleep"), TOO_FAR_AWAY("block.minecraft.bed.too_far_away"),
		OBSTRUCTED("block.minecraft.bed.obstructed"), OTHER_PROBLEM(null), NOT_SAFE("block.minecraft.bed.not_safe");

		@Nullable private final String message;

		BedSleepingProblem(@Nullable String message) {
			this.message = message;
		}
	}

	// ---- equipment ----

	@Override
	public ItemStack m_6844_(EquipmentSlot slot) {
		if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
		if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
		return inventory.f_35975_.get(slot.m_20749_());
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
		else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
		else inventory.f_35975_.set(slot.m_20749_(), stack);
	}

	/** drop: throws the stack from the eyes along the look. */
	@Nullable
	public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
		if (stack.m_41619_()) return null;
		ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
		e.m_32010_(40);
		if (includeThrowerName) e.m_32052_(m_20148_());
		Vec3 look = m_20154_();
		// The game adds a small random spread to the throw. Here the motion is exactly the look
		// times 0.3, plus 0.1 upward.
		e.m_20334_(look.f_82479_ * 0.3, look.f_82480_ * 0.3 + 0.1, look.f_82481_ * 0.3);
		if (!m_9236_().f_46443_) m_9236_().m_7967_(e);
		return e;
	}

	/** hasCorrectToolForDrops */
	public boolean m_36298_(BlockState state) {
		// Forge runs this test through a player harvest-check event, so listeners can change the
		// answer. This stub posts no event and returns the plain test.
		return !state.m_60834_() || inventory.m_36056_().m_41735_(state);
	}

	// ---- damage ----

	@Override
	public boolean m_6673_(DamageSource source) {
		return super.m_6673_(source) || abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_);
	}

	/** dropCustomDeathLoot: a player drops everything it carries. */
	@Override
	protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
		// Unlike the game, this stub does not consult the keepInventory game rule, and it does not
		// destroy vanishing-cursed items before dropping everything.
		inventory.m_36071_();
	}

	/** attack: strikes an entity with the held item's attack damage. */
	public void m_5706_(Entity target) {
		if (target.m_7313_(this)) return;
		// Unlike the game, the damage here is not scaled by the attack cooldown, and there are no
		// critical, sweep or enchantment bonuses.
		float damage = (float) m_21133_(Attributes.f_22281_);
		if (damage <= 0.0F) return;
		boolean hit = target.m_6469_(m_269291_().playerAttack(this), damage);
		if (hit) {
			if (target instanceof LivingEntity living) {
				double yaw = Math.toRadians(m_146908_());
				living.m_147240_(0.4, Math.sin(yaw), -Math.cos(yaw));
				m_21205_().m_41640_(living, this);
			}
		}
	}

	/** interactOn: the entity's own reaction, else the held item's. */
	public InteractionResult m_36157_(Entity target, InteractionHand hand) {
		if (spectator) return InteractionResult.PASS;
		// Forge posts an entity-interact event before the entity reacts, and that event can cancel
		// the interaction. No event is posted here.
		InteractionResult r = target.m_6096_(this, hand);
		if (r.m_19077_()) return r;
		ItemStack held = m_21120_(hand);
		if (!held.m_41619_() && target instanceof LivingEntity living) {
			return held.m_41647_(this, living, hand);
		}
		return InteractionResult.PASS;
	}

	// ---- menus and messages ----

	/** openMenu: only a server player opens menus. */
	public OptionalInt m_5893_(@Nullable MenuProvider provider) { return OptionalInt.empty(); }

	/** closeContainer */
	public void m_6915_() {
		f_36096_.m_6877_(this);
		f_36096_ = f_36095_;
	}

	/** displayClientMessage: only a server player listens. */
	public void m_5661_(Component message, boolean actionBar) {}

	public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

	/** awardStat: statistics are not kept. */
	public void m_36246_(Stat<?> stat) {}

	/** playNotifySound: sounds are inert. */
	public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

	public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) { m_6330_(sound, source, volume, pitch); }

	@Override
	public SoundSource m_5720_() { return SoundSource.PLAYERS; }

	// ---- saving ----

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		// The game keeps abilities in their own compound and keeps the game mode on the server
		// player, and it saves food, experience and more. This stub writes only these keys after
		// the entity's own.
		tag.m_128365_("Inventory", inventory.m_36026_(new net.minecraft.nbt.ListTag()));
		tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
		tag.m_128379_("Creative", abilities.f_35937_);
		tag.m_128379_("Spectator", spectator);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		inventory.m_36035_(tag.m_128437_("Inventory", 10));
		inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
		setGameMode(tag.m_128471_("Creative"), tag.m_128471_("Spectator"));
	}
}
