// Stand-in for net.minecraft.world.entity.item.ItemEntity: a dropped stack: falls, merges with like stacks, ages, is picked up by players.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
	private static final int INFINITE_PICKUP_DELAY = 32767;
	private ItemStack item = ItemStack.f_41583_;
	private int age;
	private int pickupDelay;
	private int health = 5;
	@Nullable private UUID thrower;
	@Nullable private UUID target;
	/** Forge: ticks until the item despawns. */
	public int lifespan = 6000;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(level, x, y, z, stack, level.m_213780_().m_188500_() * 0.2 - 0.1, 0.2, level.m_213780_().m_188500_() * 0.2 - 0.1);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
		this(EntityType.ITEM, level);
		m_6034_(x, y, z);
		m_20334_(dx, dy, dz);
		// Lifespan stays 6000 here; Forge sets it from the stack at this point.
		m_32045_(stack);
	}

	/** getItem */
	public ItemStack m_32055_() { return item; }

	/** setItem */
	public void m_32045_(ItemStack stack) { this.item = stack; }

	/** getAge */
	public int m_32059_() { return age; }

	/** setPickUpDelay */
	public void m_32010_(int ticks) { this.pickupDelay = ticks; }

	/** setDefaultPickUpDelay */
	public void m_32060_() { this.pickupDelay = 10; }

	/** hasPickUpDelay */
	public boolean m_32063_() { return pickupDelay > 0; }

	/** setThrower */
	public void m_32052_(@Nullable UUID thrower) { this.thrower = thrower; }

	@Override
	public Component m_7755_() {
		Component custom = m_7770_();
		return custom != null ? custom : item.m_41786_();
	}

	@Override
	public void m_8119_() {
		if (item.m_41619_()) {
			m_146870_();
			return;
		}
		super.m_8119_();
		if (pickupDelay > 0 && pickupDelay != INFINITE_PICKUP_DELAY) pickupDelay--;
		Vec3 v = m_20184_();
		if (m_20069_() && m_204036_(FluidTags.f_13131_) > 0.1) { // floats up to bob just under the surface
			m_20334_(v.f_82479_ * 0.99, v.f_82480_ + (v.f_82480_ < 0.06 ? 5.0E-4 : 0.0), v.f_82481_ * 0.99);
		} else if (m_20077_() && m_204036_(FluidTags.f_13132_) > 0.1) {
			m_20334_(v.f_82479_ * 0.95, v.f_82480_ + (v.f_82480_ < 0.06 ? 5.0E-4 : 0.0), v.f_82481_ * 0.95);
		} else if (!m_20068_()) {
			m_20256_(v.m_82520_(0.0, -0.04, 0.0));
		}
		if (!m_20096_() || m_20184_().m_82556_() > 1.0E-5 || (f_19797_ + m_19879_()) % 4 == 0) {
			m_6478_(MoverType.SELF, m_20184_());
			// The ground factor is a fixed 0.6, where the game uses the friction of the block
			// below, so items slide no further on ice here.
			float friction = m_20096_() ? 0.6F * 0.98F : 0.98F;
			Vec3 w = m_20184_();
			m_20334_(w.f_82479_ * friction, w.f_82480_ * 0.98, w.f_82481_ * friction);
			if (m_20096_() && m_20184_().f_82480_ < 0.0) m_20256_(m_20184_().m_82542_(1.0, -0.5, 1.0));
		}
		if (age != -32768) age++;
		if (!m_9236_().f_46443_) {
			// Always every 40 ticks; the game merges every 2 ticks while the item is crossing
			// block boundaries.
			if (f_19797_ % 40 == 0) mergeWithNeighbours();
			if (age >= lifespan) m_146870_();
		}
	}

	private void mergeWithNeighbours() {
		if (item.m_41613_() >= item.m_41741_()) return;
		for (ItemEntity other : m_9236_().m_6443_(ItemEntity.class, m_20191_().m_82377_(0.5, 0.0, 0.5),
				o -> o != this && !o.m_213877_())) {
			ItemStack a = item, b = other.item;
			if (b.m_41619_() || !ItemStack.m_150942_(a, b) || a.m_41613_() + b.m_41613_() > a.m_41741_()) continue;
			if (pickupDelay == INFINITE_PICKUP_DELAY || other.pickupDelay == INFINITE_PICKUP_DELAY) continue;
			if (!java.util.Objects.equals(target, other.target)) continue;
			ItemEntity keep = a.m_41613_() >= b.m_41613_() ? this : other;
			ItemEntity gone = keep == this ? other : this;
			keep.item.m_41769_(gone.item.m_41613_());
			keep.pickupDelay = Math.max(keep.pickupDelay, gone.pickupDelay);
			keep.age = Math.min(keep.age, gone.age);
			gone.item = ItemStack.f_41583_;
			gone.m_146870_();
			if (gone == this) return;
		}
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// No item-based immunity: in the game, nether stars survive explosions and fire-resistant
		// items survive fire.
		if (m_6673_(source) || m_9236_().f_46443_) return false;
		health -= (int) Math.ceil(amount);
		if (health <= 0) m_146870_();
		return true;
	}

	/** playerTouch: the player takes what fits once the pick-up delay is over. */
	@Override
	public void m_6123_(Player player) {
		if (m_9236_().f_46443_ || pickupDelay != 0 || target != null && !target.equals(player.m_20148_())) return;
		int count = item.m_41613_();
		if (player.m_150109_().m_36054_(item)) {
			player.m_7938_(this, count);
			if (item.m_41619_()) m_146870_();
		}
	}

	/**
	 * Defines no synced data; the game keeps the item in entity data so that clients see it.
	 */
	@Override
	protected void m_8097_() {}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128376_("Health", (short) health);
		tag.m_128376_("Age", (short) age);
		tag.m_128376_("PickupDelay", (short) pickupDelay);
		tag.m_128405_("Lifespan", lifespan);
		if (thrower != null) tag.m_128362_("Thrower", thrower);
		if (target != null) tag.m_128362_("Owner", target);
		if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		health = tag.m_128448_("Health");
		age = tag.m_128448_("Age");
		if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128448_("PickupDelay");
		if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
		thrower = tag.m_128403_("Thrower") ? tag.m_128342_("Thrower") : null;
		target = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
		item = ItemStack.m_41712_(tag.m_128469_("Item"));
		if (item.m_41619_()) m_146870_();
	}
}
