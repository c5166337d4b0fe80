// Stand-in for net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantments the mod and the host read.
package net.minecraft.world.item.enchantment;

import static net.minecraft.world.item.enchantment.EnchantmentCategory.BOW;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.BREAKABLE;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.CROSSBOW;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.DIGGER;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.WEAPON;

/**
 * Only seven of the game's enchantments are defined; others, such as Fortune or Mending, do not
 * exist in this stub.
 */
public class Enchantments {
	private Enchantments() {}

	/** SHARPNESS */
	public static final Enchantment f_44977_ = new Enchantment("sharpness", 10, WEAPON, 5, false, "damage");
	/** BLOCK_EFFICIENCY */
	public static final Enchantment f_44984_ = new Enchantment("efficiency", 10, DIGGER, 5, false, "");
	/** SILK_TOUCH */
	public static final Enchantment f_44985_ = new Enchantment("silk_touch", 1, DIGGER, 1, false, "drops");
	/** UNBREAKING */
	public static final Enchantment f_44986_ = new Enchantment("unbreaking", 5, BREAKABLE, 3, false, "");
	/** POWER_ARROWS */
	public static final Enchantment f_44988_ = new Enchantment("power", 10, BOW, 5, false, "");
	/** INFINITY_ARROWS */
	public static final Enchantment f_44952_ = new Enchantment("infinity", 1, BOW, 1, false, "bow");
	/** QUICK_CHARGE */
	public static final Enchantment f_44960_ = new Enchantment("quick_charge", 5, CROSSBOW, 3, false, "");
}
