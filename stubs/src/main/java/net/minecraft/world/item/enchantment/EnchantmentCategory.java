// Stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory: the kinds of item an enchantment fits.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * Only five of the game's categories exist here, none for armour.
 */
public enum EnchantmentCategory {
	WEAPON, DIGGER, BOW, CROSSBOW, BREAKABLE;

	/** canEnchant */
	public boolean m_7454_(Item item) {
		return switch (this) {
			case WEAPON -> item instanceof SwordItem;
			case DIGGER -> item instanceof DiggerItem;
			case BOW -> item instanceof BowItem;
			case CROSSBOW -> item instanceof CrossbowItem;
			case BREAKABLE -> item.m_41465_();
		};
	}
}
