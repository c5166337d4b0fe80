package com.peldavik.rimcraft.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * The colonist's identity — name, gender, age and backstory. Stored flat so
 * save/sync stays trivial.
 */
public class ColonistIdentity {
	private static final String[] MALE = {
			"Mateo", "Lucas", "Tomas", "Diego", "Bruno", "Elias", "Gael", "Iker",
			"Arlo", "Silas", "Owen", "Felix", "Hugo", "Leo", "Marco", "Nico",
			"Rafael", "Teo", "Vicente", "Joel"
	};
	private static final String[] FEMALE = {
			"Lucia", "Sofia", "Valentina", "Elena", "Martina", "Ines", "Alma",
			"Clara", "Iris", "Mia", "Nora", "Olivia", "Paula", "Rosa", "Vera",
			"Ada", "Luna", "Celia", "Maya", "Irene"
	};
	private static final String[] LAST = {
			"Arce", "Bravo", "Campos", "Duarte", "Escobar", "Ferrer", "Galvez",
			"Herrera", "Ibarra", "Jara", "Lozano", "Molina", "Navarro", "Ortega",
			"Pardo", "Quintana", "Rivas", "Soler", "Toledo", "Valle",
			"Ashford", "Brook", "Fenwick", "Holt", "Marsh", "Penrose",
			"Thorne", "Wren"
	};

	/** Age at which a colonist is fully grown. */
	public static final int ADULT_AGE = 18;
	/** Below this age a colonist counts as a child. */
	public static final int WORK_AGE = 13;

	public String firstName = "Colonist";
	public String lastName = "";
	public String nickname = "";
	public boolean female;
	public int age = 25;

	/** Childhood and adulthood backstory. */
	public String childhood = "";
	public String adulthood = "";

	/** Ticks counted toward aging. */
	public int yearTicks;
	/** 1 game year = this many ticks. */
	public static final int YEAR_TICKS = 480_000;
	/** Age range {min, max} for newly randomized colonists, when set. */
	@Nullable public static int[] nextAges;

	public void randomize(RandomSource random) {
		female = random.m_188499_();
		String[] pool = female ? FEMALE : MALE;
		firstName = pool[random.m_188503_(pool.length)];
		lastName = LAST[random.m_188503_(LAST.length)];
		// There is a 15% chance of a child aged 4..17 (4 + 0..13). Otherwise the age is 18..60 (18
		// + 0..42).
		age = random.m_188501_() < 0.15f ? 4 + random.m_188503_(14) : 18 + random.m_188503_(43);
		if (nextAges != null) {
			// nextAges replaces the rolled age but does not undo the draws above. The range is
			// inclusive, so {20, 30} gives 20..30. If max is below min, the bound is clamped to 1
			// and the result is always min.
			age = nextAges[0] + random.m_188503_(Math.max(1, nextAges[1] - nextAges[0] + 1));
		}
	}

	/** First name, followed by the last name when there is one. */
	public String fullName() {
		// An empty last name yields the first name alone, with no trailing space.
		return lastName.isEmpty() ? firstName : firstName + " " + lastName;
	}

	/** Under WORK_AGE. */
	public boolean isChild() {
		return age < WORK_AGE;
	}

	/** Body scale from aging: 0.5 at age 1 or below → 1.0 at ADULT_AGE. */
	public float sizeScale() {
		return sizeScale(age);
	}

	public static float sizeScale(int age) {
		if (age >= ADULT_AGE) return 1.0f;
		// Age 1 or below gives 0.5, age 9 gives 0.5 + 0.5 * 8 / 17 ≈ 0.74, and age 17 gives about
		// 0.97.
		return 0.5f + 0.5f * Math.max(0, age - 1) / (float)(ADULT_AGE - 1);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("first", firstName);
		tag.m_128359_("last", lastName);
		tag.m_128359_("nick", nickname);
		tag.m_128379_("female", female);
		tag.m_128405_("age", age);
		tag.m_128359_("childhood", childhood);
		tag.m_128359_("adulthood", adulthood);
		tag.m_128405_("year_ticks", yearTicks);
		return tag;
	}

	public void load(CompoundTag tag) {
		firstName = tag.m_128461_("first");
		lastName = tag.m_128461_("last");
		nickname = tag.m_128461_("nick");
		female = tag.m_128471_("female");
		age = tag.m_128451_("age");
		childhood = tag.m_128461_("childhood");
		adulthood = tag.m_128461_("adulthood");
		yearTicks = tag.m_128451_("year_ticks");
	}
}
