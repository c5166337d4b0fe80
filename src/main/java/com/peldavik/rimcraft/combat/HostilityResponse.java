package com.peldavik.rimcraft.combat;

import java.util.Locale;

/** How a colonist answers a hostile on sight. */
public enum HostilityResponse {
    /** Fight back. */
    ATTACK,
    /** Break off and flee. */
    FLEE,
    /** Carry on as if nothing were there. */
    IGNORE;

    public String langKey() {
        return "rimcraft.hostility." + name().toLowerCase(Locale.ROOT);
    }

    public HostilityResponse next() {
        // Cycles ATTACK, FLEE, IGNORE, then wraps back to ATTACK.
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * Matching ignores case. Any unrecognised name, including null, falls back to ATTACK.
     */
    public static HostilityResponse byName(String s) {
        for (HostilityResponse r : values())
            if (r.name().equalsIgnoreCase(s)) return r;
        return ATTACK;
    }
}
