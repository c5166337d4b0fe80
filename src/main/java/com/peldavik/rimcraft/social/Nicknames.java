package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.ColonistIdentity;
import com.peldavik.rimcraft.entity.Personality;
import com.peldavik.rimcraft.entity.Trait;

import java.util.List;
import java.util.Locale;

import net.minecraft.util.RandomSource;

/**
 * Informal names: a nickname is either a free word from {@link #WORDS}, one
 * fitting the colonist's personality (a brave one may be "Lionheart", a
 * sleepyhead "Dozy"), or a pet form of their first name.
 */
public final class Nicknames {

    private Nicknames() {
    }

    /** Nickname pool with no tie to personality. */
    private static final List<String> WORDS = List.of("Sparks", "Bear", "Ace", "Pebble", "Biscuit",
            "Moss", "Hawk", "Spud", "Red", "Doc", "Chief", "Bean", "Ziggy", "Rook", "Pip", "Sunny",
            "Badger", "Wren", "Bolt", "Tater", "Button", "Smudge", "Patch", "Socks", "Comet",
            "Pickle", "Fox", "Boots", "Clover", "Tank");

    private static final List<String> BRAVE = List.of("Lionheart", "Tiger", "Iron", "Rocky");
    private static final List<String> SLEEPY = List.of("Dozy", "Yawns", "Pillow");
    private static final List<String> HUNGRY = List.of("Muffin", "Crumbs", "Gravy");
    private static final List<String> QUICK = List.of("Zippy", "Dash", "Rabbit");

    /** Opinion bars for the first name and the nickname. */
    public static final int FIRST_NAME_OPINION = 15;

    public static final int NICKNAME_OPINION = 40;

    /** Picks a nickname for {@code c}, sometimes from their personality. */
    public static String make(ColonistEntity c, RandomSource r) {
        Personality p = c.personality;
        // Below 0.35 the nickname comes from a word list; otherwise it is a pet form of the first
        // name.
        if (r.m_188501_() < 0.35f) {
            // Traits are tried in this order, each behind its own random boolean, so an earlier
            // trait can shadow a later one. If none is taken, the free pool is used.
            if (p.isBrave() && r.m_188499_()) return pick(BRAVE, r);
            if (p.has(Trait.SLEEPYHEAD) && r.m_188499_()) return pick(SLEEPY, r);
            if (p.has(Trait.BIG_EATER) && r.m_188499_()) return pick(HUNGRY, r);
            if (p.has(Trait.QUICK) && r.m_188499_()) return pick(QUICK, r);
            return pick(WORDS, r);
        }
        return fromName(c.identity.firstName, c.identity.female, r);
    }

    private static String pick(List<String> list, RandomSource r) {
        // The list must not be empty, because the index is drawn below its size.
        return list.get(r.m_188503_(list.size()));
    }

    /** Turns a first name into a pet form: Timon → Timmie. */
    static String fromName(String name, boolean female, RandomSource r) {
        String n = name.toLowerCase(Locale.ROOT);
        // Short names keep their original casing and take a suffix: "Bo" becomes "Boie" or "Boo".
        if (n.length() <= 3) return name + (female ? "ie" : "o");
        int cut = -1;
        boolean seenVowel = false;
        // Cuts just after the first consonant that follows a vowel, with 'y' counted as a vowel:
        // "timon" gives the stem "tim".
        for (int i = 0; i < n.length(); i++) {
            boolean vowel = "aeiouy".indexOf(n.charAt(i)) >= 0;
            if (vowel) {
                seenVowel = true;
            } else if (seenVowel) {
                cut = i + 1;
                break;
            }
        }
        // cut stays -1 when no vowel is followed by a consonant, and a cut at the very end would
        // keep the whole name. Either way the name is returned unchanged.
        if (cut <= 1 || cut >= n.length()) return name;
        String s = n.substring(0, cut);
        char last = s.charAt(s.length() - 1);
        String out = switch (r.m_188503_(4)) {
            // Doubles the last letter, with 'c' becoming "ck": "tim" gives "Timmy" or "Timmie",
            // and "vic" gives "Vicky".
            case 0 -> s + (last == 'c' ? "k" : last) + (female ? "ie" : "y");
            case 1 -> s + (female ? "i" : "o");
            case 2 -> s + "s";
            default -> s;
        };
        // The stem was lowercased, so only the first letter is raised again.
        return Character.toUpperCase(out.charAt(0)) + out.substring(1);
    }

    /**
     * The name {@code speaker} uses for {@code other}: the nickname at a high
     * opinion, the last name at a low one, the first name otherwise.
     */
    public static String address(ColonistEntity speaker, ColonistEntity other) {
        int op = speaker.thoughts.opinionOf(other.m_20148_());
        ColonistIdentity id = other.identity;
        // Opinion 40 and up gives the nickname and below 15 gives the last name. Each falls back
        // to the first name when empty.
        if (op >= NICKNAME_OPINION && !id.nickname.isEmpty()) return id.nickname;
        if (op < FIRST_NAME_OPINION && !id.lastName.isEmpty()) return id.lastName;
        return id.firstName;
    }

    /** The translation key for a relationship at a given opinion. */
    public static String relationKey(int opinion) {
        // Checked top down, the bands are: 60 and up, 20..59, -50 and below, -49..-25, -24..-11,
        // and -10..19 for acquaintance.
        if (opinion >= 60) return "rimcraft.relation.close_friend";
        if (opinion >= 20) return "rimcraft.relation.friend";
        if (opinion <= -50) return "rimcraft.relation.enemy";
        if (opinion <= -25) return "rimcraft.relation.rival";
        if (opinion < -10) return "rimcraft.relation.disliked";
        return "rimcraft.relation.acquaintance";
    }
}
