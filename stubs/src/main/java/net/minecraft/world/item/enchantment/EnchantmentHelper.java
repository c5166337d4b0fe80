// Stand-in for net.minecraft.world.item.enchantment.EnchantmentHelper: enchantment levels read from a stack's NBT and the enchanting table's random pick.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
	private EnchantmentHelper() {}

	/** storeEnchantment */
	public static CompoundTag m_182443_(ResourceLocation id, int level) {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("id", id.toString());
		tag.m_128376_("lvl", (short) level);
		return tag;
	}

	/** getItemEnchantmentLevel */
	public static int m_44843_(Enchantment enchantment, ItemStack stack) {
		if (stack.m_41619_()) return 0;
		ListTag list = stack.m_41785_();
		String id = Enchantment.getKey(enchantment).toString();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag e = list.m_128728_(i);
			if (id.equals(e.m_128461_("id"))) return Math.max(0, Math.min(255, e.m_128451_("lvl")));
		}
		return 0;
	}

	/** getDamageBonus: Sharpness adds half a point per level plus half a point. */
	public static float m_44833_(ItemStack stack, MobType type) {
		// Only Sharpness counts here and the mob type is not read; in the game each enchantment on
		// the stack adds its own bonus, some only against certain mob types. Level 3 gives 0.5 * 3
		// + 0.5 = 2.0.
		int sharpness = m_44843_(Enchantments.f_44977_, stack);
		return sharpness > 0 ? 0.5F * sharpness + 0.5F : 0.0F;
	}

	/** The enchantability: the item's own, 1 for a book. */
	private static int enchantability(ItemStack stack) {
		return stack.m_150930_(Items.f_42517_) ? 1 : stack.m_41720_().m_6473_();
	}

	/** selectEnchantment: the enchanting table's random choice at a cost. */
	public static List<EnchantmentInstance> m_220297_(RandomSource random, ItemStack stack, int cost, boolean treasure) {
		List<EnchantmentInstance> out = new ArrayList<>();
		int value = enchantability(stack);
		if (value <= 0) return out;
		cost += 1 + random.m_188503_(value / 4 + 1) + random.m_188503_(value / 4 + 1);
		float spread = (random.m_188501_() + random.m_188501_() - 1.0F) * 0.15F;
		cost = Math.max(1, Math.round(cost + cost * spread));
		List<EnchantmentInstance> options = m_44817_(cost, stack, treasure);
		while (!options.isEmpty()) {
			EnchantmentInstance pick = pickWeighted(random, options);
			out.add(pick);
			if (random.m_188503_(50) > cost) break;
			options.removeIf(o -> !pick.f_44947_.m_44695_(o.f_44947_));
			cost /= 2;
		}
		return out;
	}

	private static EnchantmentInstance pickWeighted(RandomSource random, List<EnchantmentInstance> options) {
		int total = 0;
		for (EnchantmentInstance o : options) total += o.f_44947_.weight();
		int roll = random.m_188503_(total);
		for (EnchantmentInstance o : options) {
			roll -= o.f_44947_.weight();
			if (roll < 0) return o;
		}
		return options.get(options.size() - 1);
	}

	/** getAvailableEnchantmentResults: for each fitting enchantment, its highest level whose cost window holds the cost. */
	public static List<EnchantmentInstance> m_44817_(int cost, ItemStack stack, boolean treasure) {
		List<EnchantmentInstance> out = new ArrayList<>();
		boolean book = stack.m_150930_(Items.f_42517_);
		for (Enchantment e : Enchantment.values()) {
			if (e.m_6591_() && !treasure || !book && !e.m_6081_(stack)) continue;
			for (int level = e.m_6586_(); level >= e.m_44702_(); level--) {
				if (cost >= e.m_6183_(level) && cost <= e.m_6175_(level)) {
					out.add(new EnchantmentInstance(e, level));
					break;
				}
			}
		}
		return out;
	}

	/** enchantItem: applies a random selection; a book becomes an enchanted book. */
	public static ItemStack m_220292_(RandomSource random, ItemStack stack, int cost, boolean treasure) {
		List<EnchantmentInstance> picks = m_220297_(random, stack, cost, treasure);
		boolean book = stack.m_150930_(Items.f_42517_);
		ItemStack out = book ? new ItemStack(Items.f_42690_) : stack;
		for (EnchantmentInstance e : picks) {
			if (book) {
				if (!out.m_41784_().m_128425_("StoredEnchantments", 9)) out.m_41784_().m_128365_("StoredEnchantments", new ListTag());
				out.m_41784_().m_128437_("StoredEnchantments", 10).add(m_182443_(Enchantment.getKey(e.f_44947_), e.f_44948_));
			} else {
				out.m_41663_(e.f_44947_, e.f_44948_);
			}
		}
		return out;
	}
}
