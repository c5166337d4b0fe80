package com.peldavik.rimcraft.entity;

import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

/**
 * Per-pawn skill levels, xp and passions. Levels are rolled from personality,
 * stats and age, adjusted by backstories, and grow by learning.
 */
public class Skills {

	public enum Skill {
		CHOPPING, MEDICINE, CRAFTING, FIGHTING, SHOOTING, SOCIAL,
		FISHING, COOKING, MINING, FARMING, ANIMALS, CONSTRUCTION;

		public String langKey() { return "rimcraft.skill." + name().toLowerCase(); }

		/** False for skills that have no live activity yet. */
		public boolean available() { return this != ANIMALS; }
	}

	public enum Passion {
		NONE(0.35f), MINOR(1f), MAJOR(1.5f);
		public final float learn;
		Passion(float l) { this.learn = l; }
	}

	public static final int MAX = 20;

	private final Map<Skill, Integer> levels = new EnumMap<>(Skill.class);
	private final Map<Skill, Float> xp = new EnumMap<>(Skill.class);
	private final Map<Skill, Passion> passions = new EnumMap<>(Skill.class);
	private boolean rolled;

	public int level(Skill s) { return levels.getOrDefault(s, 0); }
	public Passion passion(Skill s) { return passions.getOrDefault(s, Passion.NONE); }
	public float progress(Skill s) { // 0..1 toward the next level
		int lvl = level(s);
		if (lvl >= MAX) return 1f;
		return xp.getOrDefault(s, 0f) / xpForNext(lvl);
	}

	public boolean rolled() { return rolled; }

	public static final float LEARN_RATE = 0.10f;   // global damp on all skill xp
	public static final float DAILY_SATURATION = 4000f; // effective xp/day before diminishing kicks in

	/** xp required to advance FROM this level. */
	public static float xpForNext(int level) {
		// From level 0 the cost is 1000 per level (level 9 needs 10000). From level 10 it is 10000
		// plus 2000 per level (level 10 needs 12000, level 19 needs 30000).
		return level < 10 ? 1000f * (level + 1) : 10000f + (level - 9) * 2000f;
	}

	/** Absolute level of proficiency to proportional multiplier. */
	public static float factor(int level) { return 0.6f + 0.06f * level; }

	/**
	 * Level 0 gives 0.6x, level 10 gives 1.2x and MAX gives 1.8x.
	 */
	public float factor(Skill s) { return factor(level(s)); }

	/** per-skill effective xp banked today (drives the daily-gain soft cap). */
	private final Map<Skill, Float> today = new EnumMap<>(Skill.class);
	/**
	 * -1 never matches a real day, so the first learn call always resets the daily tally.
	 */
	private long todayIs = -1L;

	/**
	 * gain xp in a skill (fed by the work that uses it). Applies a global
	 * learn-rate damp, a daily soft-cap on gain (diminishing past it), and
	 * a 1.3x gain for children.
	 */
	public boolean learn(ColonistEntity pawn, Skill s, float amount) {
		// Zero or negative amounts and maxed skills return early, so they give no xp, no daily
		// tally and no joy.
		if (amount <= 0 || level(s) >= MAX) return false;
		// Example: 100 raw with no passion gives 100 * 0.1 * 0.35 = 3.5 xp, or 4.55 for a child.
		float gained = amount * LEARN_RATE * passion(s).learn
				* (pawn.identity.isChild() ? 1.3f : 1f);
		// daily soft-cap: rolls over at the day tick
		long day = pawn.m_9236_().m_46467_() / 24000L;
		if (day != todayIs) { todayIs = day; today.clear(); }
		float sofar = today.getOrDefault(s, 0f);
		// The check uses the tally before this gain, so a single gain that crosses 4000 counts in
		// full. Only later gains that day are cut to 20%.
		if (sofar >= DAILY_SATURATION) gained *= 0.2f;   // diminishing, not hard-zero
		today.put(s, sofar + gained);
		// passion = joy: practicing a passionate skill slowly fills Joy
		if (passion(s) != Passion.NONE) {
			NeedJoy joy = pawn.needs.joy();
			// Joy scales with the raw amount, not the damped gain, so the soft cap does not reduce
			// it.
			if (joy != null) joy.gainJoy(amount * (passion(s) == Passion.MAJOR ? 0.0003f : 0.00015f), "passion");
		}
		float cur = xp.getOrDefault(s, 0f) + gained;
		boolean up = false;
		// A large gain can pass several levels in one call, with the leftover xp carried over. Xp
		// still accrues on the gain that reaches MAX.
		while (level(s) < MAX && cur >= xpForNext(level(s))) {
			cur -= xpForNext(level(s));
			levels.put(s, level(s) + 1);
			up = true;
		}
		xp.put(s, cur);
		// This fires once per call and reports the final level, even after a multi-level jump.
		if (up) Dialogue.bark(pawn, "skill_up", 1200,
				Component.m_237115_(s.langKey()), level(s));
		return up;
	}

	/** Roll fresh skills from personality, stats and age. */
	public void randomize(ColonistEntity pawn, RandomSource r) {
		Personality p = pawn.personality;
		ColonistStats st = pawn.stats;
		int age = pawn.identity.age;
		// children know less; youth rises toward adult capability
		float ageBonus = age < 13 ? -4f : age < 18 ? -2f : Math.min(5f, (age - 18) / 8f);
		for (Skill s : Skill.values()) {
			float v = 2 + r.m_188501_() * 4;          // base 2..6
			v += (float) r.m_188583_() * 1.5f; // noise
			v += ageBonus;
			v += switch (s) {
				case CHOPPING, MINING, CONSTRUCTION -> (st.strength - 1) * 8;
				case FIGHTING -> (st.strength - 1) * 5 + (p.isBrave() ? 3 : p.isTimid() ? -2 : 0);
				case SHOOTING -> (p.isBrave() ? 1.5f : 0) ;
				case MEDICINE -> (p.has(Trait.KIND) ? 3 : 0);
				case SOCIAL -> (p.has(Trait.CHATTY) ? 3 : p.has(Trait.LONER) ? -2 : p.has(Trait.ABRASIVE) ? -1 : 0);
				case ANIMALS -> (p.has(Trait.ANIMAL_LOVER) ? 4 : 0);
				case FARMING -> (p.has(Trait.NATURE_LOVER) ? 3 : 0);
				case FISHING -> (p.has(Trait.WATER_LOVER) ? 3 : 0);
				case COOKING -> (p.has(Trait.BIG_EATER) ? 2 : 0);
				case CRAFTING -> 0;
			};
			// work-ethic traits read on the work skills, never on social/combat skills
			if (s != Skill.SOCIAL && s != Skill.FIGHTING && s != Skill.SHOOTING) {
				if (p.has(Trait.HARD_WORKER)) v += 1.5f;
				if (p.has(Trait.LAZY)) v -= 1.5f;
			}
			// Ceiling passed with the rounded roll: 4 under 13, 8 for ages 13 to 17, 16 for
			// adults.
			int cap = age < 13 ? 4 : age < 18 ? 8 : 16;
			levels.put(s, Mth.m_14045_(Math.round(v), 0, cap));
			// Starting xp is below 80% of the next level's cost.
			xp.put(s, r.m_188501_() * xpForNext(level(s)) * 0.8f);
		}
		rollPassions(pawn, r);
		rolled = true;
	}

	/** Apply a backstory's skill modifiers on top of rolled values. */
	public void applyBackstory(Backstory b) {
		b.skills.forEach((s, bonus) -> levels.put(s, Mth.m_14045_(level(s) + bonus, 0, MAX)));
	}

	private void rollPassions(ColonistEntity pawn, RandomSource r) {
		// Clearing first means a re-roll never keeps earlier passions.
		passions.clear();
		// Two separate draws: 15% get none, about 47% get one and about 38% get two.
		int count = r.m_188501_() < 0.15f ? 0 : r.m_188501_() < 0.55f ? 1 : 2;
		// weight toward high skills + personality inclinations
		List<Skill> pool = new ArrayList<>();
		for (Skill s : Skill.values()) {
			// Integer division: level 9 adds 3 extra tickets, 4 in total.
			int weight = 1 + level(s) / 3;
			if (s == Skill.ANIMALS && pawn.personality.has(Trait.ANIMAL_LOVER)) weight += 4;
			if (s == Skill.FARMING && pawn.personality.has(Trait.NATURE_LOVER)) weight += 3;
			if (s == Skill.FISHING && pawn.personality.has(Trait.WATER_LOVER)) weight += 3;
			if (s == Skill.SOCIAL && pawn.personality.has(Trait.CHATTY)) weight += 3;
			for (int i = 0; i < weight; i++) pool.add(s);
		}
		while (passions.size() < count && !pool.isEmpty()) {
			Skill s = pool.get(r.m_188503_(pool.size()));
			// Removing every ticket of the chosen skill stops one skill being picked twice.
			pool.removeIf(x -> x == s);
			passions.put(s, r.m_188501_() < 0.3f ? Passion.MAJOR : Passion.MINOR);
		}
	}

	public CompoundTag save() {
		CompoundTag t = new CompoundTag();
		for (Skill s : Skill.values()) {
			CompoundTag e = new CompoundTag();
			e.m_128405_("level", level(s));
			e.m_128350_("xp", xp.getOrDefault(s, 0f));
			e.m_128359_("passion", passion(s).name());
			// Keys are the lowercase enum names. If a constant is renamed, its saved entry is no
			// longer read, and rollMissing fills it instead.
			t.m_128365_(s.name().toLowerCase(), e);
		}
		return t;
	}

	/** For skills absent from a non-empty save: give them a starting level
	 * scaled to strength; already-saved skills are untouched. */
	public void rollMissing(ColonistEntity pawn, RandomSource r, CompoundTag saved) {
		// An empty tag returns at once, so only pawns that already have saved data get filled in.
		if (saved.m_128456_()) return;
		for (Skill s : Skill.values()) {
			if (!saved.m_128441_(s.name().toLowerCase())) {
				int cap = pawn.identity.isChild() ? 4 : 12;
				levels.put(s, Mth.m_14045_(
						Math.round(2 + r.m_188501_() * 5 + (pawn.stats.strength - 1) * 6), 0, cap));
				xp.put(s, 0f);
			}
		}
	}

	public void load(CompoundTag t) {
		// An empty tag leaves rolled as it was.
		if (t.m_128456_()) return;
		for (Skill s : Skill.values()) {
			String k = s.name().toLowerCase();
			if (t.m_128441_(k)) {
				CompoundTag e = t.m_128469_(k);
				levels.put(s, Mth.m_14045_(e.m_128451_("level"), 0, MAX));
				xp.put(s, e.m_128457_("xp"));
				// An unknown passion name falls back to NONE rather than failing the load.
				try { passions.put(s, Passion.valueOf(e.m_128461_("passion"))); }
				catch (IllegalArgumentException ex) { passions.put(s, Passion.NONE); }
			}
		}
		rolled = true;
	}
}
