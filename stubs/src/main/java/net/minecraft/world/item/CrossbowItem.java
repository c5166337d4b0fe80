// Stand-in for net.minecraft.world.item.CrossbowItem: a ranged weapon taking arrows.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
	public CrossbowItem(Properties properties) {
		super(properties);
	}
}
