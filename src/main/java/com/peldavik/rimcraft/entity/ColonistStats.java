package com.peldavik.rimcraft.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * The colonist's rolled stats. The four core modifiers roll 0.6-1.4x around
 * 1.0; build and height are derived body proportions.
 */
public class ColonistStats {
	public static final float MIN = 0.6f;
	public static final float MAX = 1.4f;

	/** Bag size scales with strength. */
	public static final int MIN_BAG = 5, MAX_BAG = 16;

	public static final float BASE_SIGHT = 18f;

	public float strength = 1f; // bag slots
	public float speed = 1f;
	public float sight = 1f;    // range scalar over the 18-block baseline
	public float toughness = 1f; // scales max health
	public float build = 1f;    // body bulk, see buildKey()
	public float height = 1f;   // clamped to 0.94-1.06

	private boolean rolled;
	private boolean toughnessRolled;
	private boolean bodyRolled;

	/** Roll every stat; build follows strength with a little random variance. */
	public void randomize(RandomSource random) {
		strength = roll(random);
		speed = roll(random);
		sight = roll(random);
		toughness = roll(random);
		rolled = true;
		toughnessRolled = true;
		rollBody(random);
	}

	private void rollBody(RandomSource random) {
		// Build tracks 60% of strength's deviation plus noise. Strength 1.4 gives 1.24 before
		// noise, which is clamped to 1.22.
		build = Mth.m_14036_(
				1.0f + (strength - 1.0f) * 0.60f + (float) random.m_188583_() * 0.08f,
				0.82f, 1.22f);
		height = Mth.m_14036_(
				1.0f + (float) random.m_188583_() * 0.03f, 0.94f, 1.06f);
		bodyRolled = true;
	}

	/**
	 * Saves can lack toughness or build/height. The separate flags let only the missing parts roll
	 * while saved values stay. If nothing was rolled, randomize sets every flag, so the later
	 * checks skip.
	 */
	public void rollMissing(RandomSource random) {
		if (!rolled) {
			randomize(random);
		}
		if (!toughnessRolled) {
			toughness = roll(random);
			toughnessRolled = true;
		}
		if (!bodyRolled) rollBody(random);
	}

	public String buildKey() {
		return build < 0.92f ? "rimcraft.body.thin"
				: build > 1.10f ? "rimcraft.body.bulky" : "rimcraft.body.average";
	}

	public float maxHealth() {
		// Toughness 1.15 gives 23 health.
		return Math.round(20f * toughness);
	}

	private static float roll(RandomSource random) {
		// 1 plus 0.15 times a random draw, clamped to MIN..MAX.
		return Mth.m_14036_(1f + (float) random.m_188583_() * 0.15f, MIN, MAX);
	}

	/** Unrolled stats have neutral values. */
	public boolean rolled() {
		return rolled;
	}

	public int bagSlots() {
		// Strength 0.6 gives 6 slots, 1.0 gives 10 and 1.4 gives 14. The 5..16 clamp only matters
		// for values outside the roll range.
		return Mth.m_14045_(Math.round(10f * strength), MIN_BAG, MAX_BAG);
	}

	public float sightRange() {
		// Sight 1.4 gives 25.2 blocks.
		return BASE_SIGHT * sight;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128350_("strength", strength);
		tag.m_128350_("speed", speed);
		tag.m_128350_("sight", sight);
		tag.m_128350_("toughness", toughness);
		tag.m_128350_("build", build);
		tag.m_128350_("height", height);
		return tag;
	}

	public void load(CompoundTag tag) {
		// Without strength nothing is read and all flags stay false, so rollMissing rolls
		// everything.
		if (!tag.m_128441_("strength")) return; // no stats saved: leave unrolled
		strength = tag.m_128457_("strength");
		speed = tag.m_128457_("speed");
		sight = tag.m_128457_("sight");
		rolled = true;
		if (tag.m_128441_("toughness")) {
			toughness = tag.m_128457_("toughness");
			toughnessRolled = true;
		}
		if (tag.m_128441_("build")) {
			build = tag.m_128457_("build");
			// Height is read only alongside build because rollBody always writes both.
			height = tag.m_128457_("height");
			bodyRolled = true;
		}
	}
}
