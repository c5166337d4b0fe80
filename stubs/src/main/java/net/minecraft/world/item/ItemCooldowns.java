// Stand-in for net.minecraft.world.item.ItemCooldowns: per-item use cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
	private final Map<Item, Integer> endsAt = new HashMap<>();
	private int tickCount;

	/** isOnCooldown */
	public boolean m_41519_(Item item) {
		Integer end = endsAt.get(item);
		return end != null && end > tickCount;
	}

	/** tick */
	public void m_41518_() {
		tickCount++;
		endsAt.values().removeIf(end -> end <= tickCount);
	}

	/** addCooldown */
	public void m_41524_(Item item, int ticks) {
		endsAt.put(item, tickCount + ticks);
	}
}
