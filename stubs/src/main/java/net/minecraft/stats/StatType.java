// Stand-in for net.minecraft.stats.StatType: a kind of statistic kept per value (e.g. per item).
package net.minecraft.stats;

import java.util.HashMap;
import java.util.Map;

public class StatType<T> {
	private final String name;
	private final Map<T, Stat<T>> stats = new HashMap<>();

	public StatType(String name) {
		this.name = name;
	}

	/** get: the statistic of this type for the value. */
	public Stat<T> m_12902_(T value) {
		return stats.computeIfAbsent(value, v -> new Stat<>(this, v));
	}

	@Override
	public String toString() {
		return name;
	}
}
