// Stand-in for net.minecraft.world.entity.projectile.ThrowableItemProjectile: a thrown item that flies with light gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends Projectile {
	/**
	 * A plain field; Minecraft's keeps the item in synced entity data.
	 */
	private ItemStack item = ItemStack.f_41583_;

	protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
		super(type, level);
	}

	protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity shooter, Level level) {
		this(type, level);
		m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
		m_5602_(shooter);
	}

	/** setItem */
	public void m_37446_(ItemStack stack) { this.item = stack.m_255036_(1); }

	@Override
	public void m_8119_() {
		super.m_8119_();
		flyAndHit(0.03, 0.99);
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// Unlike Minecraft, not cut to one item.
		item = ItemStack.m_41712_(tag.m_128469_("Item"));
	}
}
