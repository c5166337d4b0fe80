package com.peldavik.rimcraft.core;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/** Shared tick-time helpers. */
public final class RimTime {
	private RimTime() {}

	public static final int TICKS_PER_DAY = 24000;
	public static final int TICKS_PER_HOUR = 1000;

	/** Interval in ticks between need updates. */
	public static final int NEED_INTERVAL = 60;

	/**
	 * Rounds to the nearest tick, so 0.5 days gives 12000.
	 */
	public static int daysToTicks(float days) {
		return Math.round(days * TICKS_PER_DAY);
	}

	/** 0..23, with 0 at midnight. */
	public static int hourOfDay(Level level) {
		// The 6000-tick shift puts hour 0 at midnight. For example, a raw 18000 gives (24000 %
		// 24000) / 1000 = 0, and a raw 0 gives hour 6.
		long t = (level.m_46468_() + 6000L) % TICKS_PER_DAY;
		return (int) (t / TICKS_PER_HOUR);
	}

	/** Night hours: 20:00 until 05:00. */
	public static boolean isNight(Level level) {
		int h = hourOfDay(level);
		return h >= 20 || h < 5;
	}

	/** Dark hours: 18:00 until 06:00. */
	public static boolean isDark(Level level) {
		int h = hourOfDay(level);
		return h >= 18 || h < 6;
	}

	/** Whether an event with the given mean time between occurrences happens within one check interval. */
	public static boolean mtbEventOccurs(RandomSource random,
			float mtbTicks, float checkIntervalTicks) {
		// A non-positive mean time always fires, which also avoids dividing by zero.
		if (mtbTicks <= 0f) return true;
		// Chance that at least one event happens in the interval. With interval 60 and MTB 60 it
		// is 1 - e^-1, about 0.63. A longer MTB lowers it.
		double chance = 1.0 - Math.exp(-checkIntervalTicks / mtbTicks);
		return random.m_188500_() < chance;
	}
}
