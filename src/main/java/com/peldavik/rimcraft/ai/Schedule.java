package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.core.RimTime;

import java.util.Set;

import net.minecraft.world.level.Level;

/**
 * Schedule — one assignment per hour of the day, saved as a 24-character string.
 */
public class Schedule {
    public enum Assignment {
        ANYTHING, WORK, JOY, SLEEP;
        /**
         * Wraps around, so SLEEP → ANYTHING.
         */
        public Assignment next() { return values()[(ordinal() + 1) % values().length]; }
        public String langKey() { return "rimcraft.schedule." + name().toLowerCase(); }
    }

    /** Default schedule: sleep hours 0–4 and 19–23, anything in between. */
    public static final String DEFAULT = "SSSSSAAAAAAAAAAAAAASSSSS";
    /** Night-owl preset: sleep hours 2–9, anything otherwise. */
    public static final String NIGHT_OWL = "AASSSSSSSSAAAAAAAAAAAAAA";
    // former default schedules, migrated to DEFAULT on load
    private static final Set<String> OLD_DEFAULTS =
            Set.of("SSSSSSAAAAAAAAAAAAAAAASS", "SSSSSSAAWWWWAAWWWWJJJJSS", "SSSSSAAWWWWAAWWWWJJSSSSS");
    // former night-owl schedule, migrated to NIGHT_OWL on load
    private static final String OLD_NIGHT_OWL = "JJSSSSSSSSAAWWWWAAWWWWJJ";

    private final Assignment[] slots = new Assignment[24];
    public Schedule() { load(DEFAULT); }

    /**
     * RimTime.hourOfDay must return 0–23, or this index goes out of bounds.
     */
    public Assignment current(Level level) { return slots[RimTime.hourOfDay(level)]; }
    /**
     * floorMod wraps any hour: -1 → 23, 25 → 1.
     */
    public Assignment get(int hour) { return slots[Math.floorMod(hour, 24)]; }
    public void set(int hour, Assignment a) { slots[Math.floorMod(hour, 24)] = a; }

    public String save() {
        StringBuilder sb = new StringBuilder();
        // Writes the first letter of each assignment (A, W, J, S). load reads 'A' back through its
        // default branch.
        for (Assignment a : slots) sb.append(a.name().charAt(0));
        return sb.toString();
    }

    public void load(String s) {
        // A null string or one of the wrong length leaves the current slots unchanged.
        if (s == null || s.length() != 24) return;
        // migrate old saved presets to the current ones
        if (OLD_DEFAULTS.contains(s)) s = DEFAULT;
        if (s.equals(OLD_NIGHT_OWL)) s = NIGHT_OWL;
        for (int i = 0; i < 24; i++) {
            slots[i] = switch (s.charAt(i)) {
                case 'S' -> Assignment.SLEEP;
                case 'W' -> Assignment.WORK;
                case 'J' -> Assignment.JOY;
                // Any character other than S, W or J, 'A' included, becomes ANYTHING.
                default -> Assignment.ANYTHING;
            };
        }
    }
}
