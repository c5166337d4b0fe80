// Stand-in for net.minecraft.world.item.enchantment.Enchantments: the vanilla enchantments the mod and the host read.
package net.minecraft.world.item.enchantment;

import static net.minecraft.world.item.enchantment.EnchantmentCategory.ARMOR;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.BOW;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.BREAKABLE;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.CROSSBOW;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.DIGGER;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.FISHING_ROD;
import static net.minecraft.world.item.enchantment.EnchantmentCategory.WEAPON;

public class Enchantments {
	private Enchantments() {}

	/** ALL_DAMAGE_PROTECTION */
	public static final Enchantment f_44965_ = new Enchantment("protection", 10, ARMOR, 4, false, "protection");
	/** SHARPNESS */
	public static final Enchantment f_44977_ = new Enchantment("sharpness", 10, WEAPON, 5, false, "damage");
	/** KNOCKBACK */
	public static final Enchantment f_44980_ = new Enchantment("knockback", 5, WEAPON, 2, false, "");
	/** MOB_LOOTING */
	public static final Enchantment f_44982_ = new Enchantment("looting", 2, WEAPON, 3, false, "");
	/** BLOCK_EFFICIENCY */
	public static final Enchantment f_44984_ = new Enchantment("efficiency", 10, DIGGER, 5, false, "");
	/** SILK_TOUCH */
	public static final Enchantment f_44985_ = new Enchantment("silk_touch", 1, DIGGER, 1, false, "drops");
	/** UNBREAKING */
	public static final Enchantment f_44986_ = new Enchantment("unbreaking", 5, BREAKABLE, 3, false, "");
	/** BLOCK_FORTUNE */
	public static final Enchantment f_44987_ = new Enchantment("fortune", 2, DIGGER, 3, false, "drops");
	/** POWER_ARROWS */
	public static final Enchantment f_44988_ = new Enchantment("power", 10, BOW, 5, false, "");
	/** PUNCH_ARROWS */
	public static final Enchantment f_44989_ = new Enchantment("punch", 2, BOW, 2, false, "");
	/** INFINITY_ARROWS */
	public static final Enchantment f_44952_ = new Enchantment("infinity", 1, BOW, 1, false, "bow");
	/** FISHING_LUCK */
	public static final Enchantment f_44953_ = new Enchantment("luck_of_the_sea", 2, FISHING_ROD, 3, false, "");
	/** FISHING_SPEED */
	public static final Enchantment f_44954_ = new Enchantment("lure", 2, FISHING_ROD, 3, false, "");
	/** MULTISHOT */
	public static final Enchantment f_44959_ = new Enchantment("multishot", 2, CROSSBOW, 1, false, "shot");
	/** QUICK_CHARGE */
	public static final Enchantment f_44960_ = new Enchantment("quick_charge", 5, CROSSBOW, 3, false, "");
	/** PIERCING */
	public static final Enchantment f_44961_ = new Enchantment("piercing", 10, CROSSBOW, 4, false, "shot");
	/** MENDING */
	public static final Enchantment f_44962_ = new Enchantment("mending", 2, BREAKABLE, 1, true, "bow");
}
