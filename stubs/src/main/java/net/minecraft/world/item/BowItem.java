// Stand-in for net.minecraft.world.item.BowItem: shoots arrows (the colonists' shooting is the mod's; a player's draw is not modelled).
package net.minecraft.world.item;

import net.minecraft.world.entity.projectile.AbstractArrow;

public class BowItem extends ProjectileWeaponItem {
	public BowItem(Properties properties) {
		super(properties);
	}

	/** Forge: lets a bow change the arrow it shoots. */
	public AbstractArrow customArrow(AbstractArrow arrow) {
		return arrow;
	}
}
