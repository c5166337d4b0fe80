/*
 * Personality traits, each with an optional group name: two traits conflict when they are the same
 * trait or share a non-null group, and each trait adds a fixed offset to the break threshold.
 */
package com.peldavik.rimcraft.entity;

import javax.annotation.Nullable;

/** Personality traits. */
public enum Trait {
	BRAVE("courage"), TIMID("courage"),
	HARD_WORKER("industry"), LAZY("industry"),
	CHEERFUL("mood"), GLOOMY("mood"),
	CHATTY("talk"), LONER("talk"),
	KIND("manners"), ABRASIVE("manners"),
	BIG_EATER("appetite"), LIGHT_EATER("appetite"),
	QUICK("pace"), SLOW("pace"),
	SLEEPYHEAD("sleep"), NIGHT_OWL("sleep"),
	/**
	 * These have a null group, so each conflicts only with itself.
	 */
	ANIMAL_LOVER(null), NATURE_LOVER(null), WATER_LOVER(null), STURDY(null),
	GENEROUS("manners2"), UNSHAKABLE("nerves"), STEADY("nerves"),
	JUMPY("nerves"), HOT_HEADED("nerves"), MORBID("nerves2");

	/** At most one trait per group (opposites) on any pawn. null = no restriction. */
	@Nullable public final String group;

	/** Offset this trait adds to the break threshold. */
	public float breakOffset() {
		return switch (this) {
			case UNSHAKABLE -> -6f; case STEADY -> -3f;
			case JUMPY -> 3f; case HOT_HEADED -> 5f;
			case CHEERFUL -> -3f; case GLOOMY -> 3f;
			case BRAVE -> -2f; case TIMID -> 2f;
			case HARD_WORKER -> -1f; case LAZY, ABRASIVE -> 1f;
			// Any trait not listed here, such as QUICK or STURDY, adds nothing.
			default -> 0f; };
	}

	Trait(@Nullable String group) { this.group = group; }
	public String langKey() { return "rimcraft.trait." + name().toLowerCase(); }
	public boolean conflictsWith(Trait o) {
		// For example, JUMPY and STEADY conflict through "nerves", but KIND and GENEROUS do not,
		// because "manners" and "manners2" are different groups.
		return o == this || (group != null && group.equals(o.group));
	}
}
