// Stand-in for net.minecraft.world.item.enchantment.EnchantmentCategory: the kinds of item an enchantment fits.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public enum EnchantmentCategory {
	ARMOR, WEAPON, DIGGER, FISHING_ROD, BOW, CROSSBOW, BREAKABLE;

	/** canEnchant */
	public boolean m_7454_(Item item) {
		return switch (this) {
			case ARMOR -> item instanceof ArmorItem;
			case WEAPON -> item instanceof SwordItem;
			case DIGGER -> item instanceof DiggerItem;
			case FISHING_ROD -> item instanceof FishingRodItem;
			case BOW -> item instanceof BowItem;
			case CROSSBOW -> item instanceof CrossbowItem;
			case BREAKABLE -> item.m_41465_();
		};
	}
}
