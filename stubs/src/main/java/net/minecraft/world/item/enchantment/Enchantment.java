// Stand-in for net.minecraft.world.item.enchantment.Enchantment: an enchantment kind with its weight, levels and costs; known by id.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
	private static final Map<ResourceLocation, Enchantment> BY_ID = new LinkedHashMap<>();
	private final ResourceLocation id;
	private final int weight;
	private final EnchantmentCategory category;
	private final int maxLevel;
	private final boolean treasure;
	/** Enchantments of one group exclude each other. */
	private final String group;

	protected Enchantment(String name, int weight, EnchantmentCategory category, int maxLevel, boolean treasure, String group) {
		this.id = new ResourceLocation("minecraft", name);
		this.weight = weight;
		this.category = category;
		this.maxLevel = maxLevel;
		this.treasure = treasure;
		this.group = group;
		BY_ID.put(id, this);
	}

	public static ResourceLocation getKey(Enchantment e) {
		return e.id;
	}

	public int weight() {
		return weight;
	}

	/** getMinLevel */
	public int m_44702_() {
		return 1;
	}

	/** getMaxLevel */
	public int m_6586_() {
		return maxLevel;
	}

	/** getMinCost */
	public int m_6183_(int level) {
		// One cost window serves every enchantment here, so level 3 spans 21 to 51; the game's
		// base class uses 1 + level * 10 and that plus 5, and many enchantments override both.
		return 1 + (level - 1) * 10;
	}

	/** getMaxCost */
	public int m_6175_(int level) {
		return m_6183_(level) + 30;
	}

	/** isTreasureOnly */
	public boolean m_6591_() {
		return treasure;
	}

	/** canEnchant */
	public boolean m_6081_(ItemStack stack) {
		return category.m_7454_(stack.m_41720_());
	}

	/** isCompatibleWith */
	public final boolean m_44695_(Enchantment other) {
		return this != other && (group.isEmpty() || !group.equals(other.group));
	}

	@Override
	public String toString() {
		return id.toString();
	}

	/** Every enchantment, once the vanilla ones exist. */
	static List<Enchantment> values() {
		if (Enchantments.f_44986_ == null) throw new IllegalStateException();
		return List.copyOf(BY_ID.values());
	}
}
