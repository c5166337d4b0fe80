// Stand-in for net.minecraft.stats.Stats: the statistic types the mod awards.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
	private Stats() {}

	/** ITEM_USED */
	public static final StatType<Item> f_12982_ = new StatType<>("used");
}
