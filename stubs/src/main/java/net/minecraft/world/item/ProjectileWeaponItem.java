// Stand-in for net.minecraft.world.item.ProjectileWeaponItem: a ranged weapon and the ammunition it takes.
package net.minecraft.world.item;

import java.util.function.Predicate;

import net.minecraft.tags.ItemTags;

public abstract class ProjectileWeaponItem extends Item {
	/** ARROW_ONLY */
	public static final Predicate<ItemStack> f_43005_ = s -> s.m_204117_(ItemTags.f_13161_);

	public ProjectileWeaponItem(Properties properties) {
		super(properties);
	}

	/** getAllSupportedProjectiles: arrows, for the bow and the crossbow alike. */
	public Predicate<ItemStack> m_6437_() {
		return f_43005_;
	}

	@Override
	public int m_6473_() {
		return 1;
	}
}
