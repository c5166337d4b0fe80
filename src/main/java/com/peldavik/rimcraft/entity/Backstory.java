package com.peldavik.rimcraft.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;

/**
 * What a colonist WAS before they joined — a childhood and an adulthood story.
 * Each story grants skill bonuses in the trade it covers and sometimes a
 * matching trait.
 */
public enum Backstory {
	// ---- childhood: the fundamentals of the trade they grew up in ----
	FARM_KID(true, null, Skills.Skill.FARMING, 3, Skills.Skill.ANIMALS, 2),
	STREET_URCHIN(true, null, Skills.Skill.FIGHTING, 2, Skills.Skill.SOCIAL, 1),
	FISHER_CHILD(true, Trait.WATER_LOVER, Skills.Skill.FISHING, 4),
	/**
	 * Negative levels are penalties to that skill.
	 */
	BOOKWORM(true, null, Skills.Skill.MEDICINE, 2, Skills.Skill.CRAFTING, 1, Skills.Skill.SOCIAL, -1),
	FOREST_CHILD(true, Trait.NATURE_LOVER, Skills.Skill.CHOPPING, 2, Skills.Skill.SHOOTING, 2),
	TEMPLE_WARD(true, Trait.KIND, Skills.Skill.MEDICINE, 3, Skills.Skill.SOCIAL, 1),
	SMITH_APPRENTICE(true, null, Skills.Skill.CRAFTING, 3, Skills.Skill.MINING, 1),
	KITCHEN_HELPER(true, null, Skills.Skill.COOKING, 4),
	NOBLE_HEIR(true, null, Skills.Skill.SOCIAL, 3, Skills.Skill.CHOPPING, -2, Skills.Skill.MINING, -2),
	CARAVAN_CHILD(true, null, Skills.Skill.ANIMALS, 2, Skills.Skill.SOCIAL, 1, Skills.Skill.SHOOTING, 1),
	MINE_RUNNER(true, null, Skills.Skill.MINING, 3, Skills.Skill.CONSTRUCTION, 1),
	SHEPHERD(true, Trait.ANIMAL_LOVER, Skills.Skill.ANIMALS, 3, Skills.Skill.SHOOTING, 1),
	ORPHAN_SCRAPPER(true, Trait.BRAVE, Skills.Skill.FIGHTING, 3),
	FLOOD_BUILDER(true, null, Skills.Skill.CONSTRUCTION, 3),
	// "grew up in the colony" childhood; never rolled at random
	COLONY_CHILD(true, null, Skills.Skill.FARMING, 1, Skills.Skill.CONSTRUCTION, 1, Skills.Skill.SOCIAL, 1),
	// ---- adulthood: the life that brought them to the colony ----
	LUMBERJACK(false, null, Skills.Skill.CHOPPING, 4, Skills.Skill.CONSTRUCTION, 1),
	FIELD_MEDIC(false, null, Skills.Skill.MEDICINE, 4, Skills.Skill.FIGHTING, 1),
	INN_COOK(false, Trait.BIG_EATER, Skills.Skill.COOKING, 4, Skills.Skill.SOCIAL, 1),
	MERCENARY(false, Trait.BRAVE, Skills.Skill.FIGHTING, 3, Skills.Skill.SHOOTING, 3),
	HUNTER(false, null, Skills.Skill.SHOOTING, 4, Skills.Skill.ANIMALS, 1),
	PEDDLER(false, Trait.CHATTY, Skills.Skill.SOCIAL, 4, Skills.Skill.CRAFTING, 1),
	SMALLHOLDER(false, null, Skills.Skill.FARMING, 4, Skills.Skill.COOKING, 1),
	QUARRY_WORKER(false, null, Skills.Skill.MINING, 4, Skills.Skill.CONSTRUCTION, 1),
	CARPENTER(false, null, Skills.Skill.CONSTRUCTION, 4, Skills.Skill.CRAFTING, 2),
	NET_FISHER(false, null, Skills.Skill.FISHING, 4, Skills.Skill.COOKING, 1),
	BLACKSMITH(false, Trait.HARD_WORKER, Skills.Skill.CRAFTING, 4, Skills.Skill.MINING, 1),
	SCHOLAR(false, null, Skills.Skill.MEDICINE, 2, Skills.Skill.SOCIAL, 2, Skills.Skill.CHOPPING, -1),
	DRIFTER(false, null, Skills.Skill.FIGHTING, 1, Skills.Skill.FISHING, 1, Skills.Skill.SOCIAL, 1, Skills.Skill.CHOPPING, 1),
	HERDER(false, Trait.ANIMAL_LOVER, Skills.Skill.ANIMALS, 4, Skills.Skill.FARMING, 1),
	TOWN_GUARD(false, null, Skills.Skill.FIGHTING, 3, Skills.Skill.SHOOTING, 2),
	GRAVEDIGGER(false, Trait.MORBID, Skills.Skill.CONSTRUCTION, 2, Skills.Skill.MINING, 2),
	// "life in the colony" adulthood; never rolled at random
	COLONY_LIFE(false, null, Skills.Skill.CONSTRUCTION, 1, Skills.Skill.FARMING, 1, Skills.Skill.COOKING, 1);

	/**
	 * Selects which roll() pool the story belongs to.
	 */
	public final boolean childhood;
	/** Trait that comes with this story, if any. */
	@Nullable public final Trait trait;
	/** Skill bonus(es) the story grants, key → levels. */
	public final Map<Skills.Skill, Integer> skills = new EnumMap<>(Skills.Skill.class);

	Backstory(boolean childhood, @Nullable Trait trait, Object... skillBonuses) {
		this.childhood = childhood;
		this.trait = trait;
		// skillBonuses alternates skill, level
		for (int i = 0; i + 1 < skillBonuses.length; i += 2) {
			skills.put((Skills.Skill) skillBonuses[i], (Integer) skillBonuses[i + 1]);
		}
	}

	/**
	 * The id is the lower-cased constant name, and byId upper-cases it again, so saved ids map
	 * back to the same constant.
	 */
	public String id() { return name().toLowerCase(); }
	public String langKey() { return "rimcraft.backstory." + id(); }

	/** Rolls a random childhood or adulthood story. */
	public static Backstory roll(boolean childhood, RandomSource random) {
		List<Backstory> pool = new ArrayList<>();
		for (Backstory b : values()) {
			// the colony fallbacks are never rolled by chance
			if (b.childhood == childhood && b != COLONY_CHILD && b != COLONY_LIFE) pool.add(b);
		}
		// Each story in the matching pool is equally likely. Adding or reordering constants
		// changes which story a given random sequence picks. The pool must keep at least one
		// non-colony story per side.
		return pool.get(random.m_188503_(pool.size()));
	}

	@Nullable
	public static Backstory byId(String id) {
		if (id == null || id.isEmpty()) return null;
		// An unknown id returns null instead of throwing, just like an empty one.
		try { return valueOf(id.toUpperCase()); } catch (IllegalArgumentException e) { return null; }
	}
}
