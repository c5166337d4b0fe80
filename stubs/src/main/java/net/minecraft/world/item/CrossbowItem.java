// Stand-in for net.minecraft.world.item.CrossbowItem: a ranged weapon taking arrows.
package net.minecraft.world.item;

import java.util.function.Predicate;

public class CrossbowItem extends ProjectileWeaponItem {
	public CrossbowItem(Properties properties) {
		super(properties);
	}

	@Override
	public Predicate<ItemStack> m_6437_() {
		return f_43005_;
	}

	@Override
	public int m_6615_() {
		return 8;
	}
}
