/*
 * Keeps each player's skill levels, xp, passions, traits and profession in a nested compound of
 * the entity's persistent data, read and written only through data(). Skills and traits are rolled
 * once on the server by ensureRolled, and any skill read through skill() triggers that roll first.
 * While a profession pick is pending, choosing one replaces the skill panel with a roll biased
 * toward it. learn turns practice into xp scaled by passion, carries overflow through as many
 * levels as it covers, and tells the player on the action bar.
 */
package com.peldavik.rimcraft.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

/**
 * The player's slice of the skill system: lazily rolled skills, passions
 * and traits, an optional profession pick that re-rolls the skills around it,
 * and level growth that is paced by the player's passions and announced
 * with a short line on the action bar.
 */
public final class PlayerSkills {
    public static final int START_COOKING = 3;

    private PlayerSkills() {}

    /**
     * Fetches the rimcraft compound nested under PlayerPersisted; each level is put back after
     * fetching, so a freshly created empty compound gets attached to the entity and later writes
     * to the returned tag are kept.
     */
    private static CompoundTag data(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag out = persisted.m_128469_("rimcraft");
        persisted.m_128365_("rimcraft", out);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        return out;
    }

    /** Rolls skills + traits once, and flags the profession pick as pending. */
    public static void ensureRolled(Player player) {
        // Rolling happens only on the server; on the client this returns with nothing written, so
        // reads there fall back to the defaults in level().
        if (player.m_9236_().f_46443_) return;
        CompoundTag d = data(player);
        // The rolled flag makes the roll one-time; it is set last, after skills and traits are
        // stored.
        if (d.m_128471_("rolled")) return;
        RandomSource r = player.m_217043_();
        // Saves that already track cooking skip the profession pick.
        if (!d.m_128441_("cooking")) d.m_128379_("profession_pending", true);
        d.m_128365_("skills", rollSkills(r, null, d));
        Personality p = new Personality();
        p.rollTraits(r);
        ListTag traits = new ListTag();
        for (Trait t : p.traits) traits.add(StringTag.m_129297_(t.name()));
        d.m_128365_("traits", traits);
        d.m_128379_("rolled", true);
    }

    /** Rolls the skills panel, optionally biased around a chosen profession. */
    private static CompoundTag rollSkills(RandomSource r, @Nullable Profession prof, CompoundTag d) {
        Map<Skills.Skill, Integer> levels = new EnumMap<>(Skills.Skill.class);
        Map<Skills.Skill, String> passions = new EnumMap<>(Skills.Skill.class);
        // DRIFTER has no main skill, so it rolls the same as having no profession at all.
        boolean pickedJob = prof != null && prof.main != null;
        int topNonMain = 0;
        for (Skills.Skill s : Skills.Skill.values()) {
            int level;
            if (!pickedJob) {
                // Unbiased roll: 2, plus up to 4, plus a Gaussian spread of 1.5; e.g. float 0.5
                // and Gaussian 0 give 4, clamped to 0..10.
                level = Mth.m_14045_(Math.round(2 + r.m_188501_() * 4 + (float) r.m_188583_() * 1.5F), 0, 10);
            } else if (s == prof.main) {
                // The main skill lands in 6..12; e.g. float 0.5 and Gaussian 0 give round(9.5) =
                // 10.
                level = Mth.m_14045_(Math.round(8 + r.m_188501_() * 3 + (float) r.m_188583_()), 6, 12);
            } else if (s == prof.second) {
                level = Mth.m_14045_(Math.round(4 + r.m_188501_() * 3 + (float) r.m_188583_()), 2, 8);
            } else {
                // Each remaining skill has a small chance to stay at 0.
                level = r.m_188501_() < 0.15F ? 0 : Mth.m_14045_(Math.round(1 + r.m_188501_() * 4 + (float) r.m_188583_() * 1.2F), 0, 6);
            }
            // An unbiased roll keeps a cooking level the save already tracked instead of the
            // random one.
            if (!pickedJob && s == Skills.Skill.COOKING && d.m_128441_("cooking")) level = d.m_128451_("cooking");
            // Tracks the highest non-main level so the main skill can be lifted above it
            // afterwards.
            if (pickedJob && s != prof.main) topNonMain = Math.max(topNonMain, level);
            levels.put(s, level);
        }
        // Passions: one guaranteed on the main craft when biased.
        List<Skills.Skill> pool = new ArrayList<>(List.of(Skills.Skill.values()));
        if (pickedJob) {
            // Forces the main skill strictly above every other; if the second rolled 8 and the
            // main 7, the main becomes 9.
            levels.put(prof.main, Math.max(levels.get(prof.main), topNonMain + 1));
            passions.put(prof.main, r.m_188501_() < 0.5F ? "MAJOR" : "MINOR");
            pool.remove(prof.main);
            // The second skill leaves the pool only when it gets a passion, so the 30% extra
            // passion below may still land on it but never on the main skill.
            if (r.m_188501_() < 0.4F) { passions.put(prof.second, "MINOR"); pool.remove(prof.second); }
            if (r.m_188501_() < 0.3F) passions.put(pool.get(r.m_188503_(pool.size())), "MINOR");
        } else {
            // These are separate draws: 15% for no passion, then 55% of the rest get one passion
            // and the others two, each drawn without repeats from the pool.
            int passionCount = r.m_188501_() < 0.15F ? 0 : r.m_188501_() < 0.55F ? 1 : 2;
            for (int i = 0; i < passionCount && !pool.isEmpty(); i++)
                passions.put(pool.remove(r.m_188503_(pool.size())), r.m_188501_() < 0.3F ? "MAJOR" : "MINOR");
        }
        CompoundTag skills = new CompoundTag();
        for (Skills.Skill s : Skills.Skill.values()) {
            CompoundTag e = new CompoundTag();
            e.m_128405_("level", levels.get(s));
            // The unbiased roll also carries over stored cooking xp; every other skill starts at
            // 0.
            e.m_128350_("xp", (!pickedJob && s == Skills.Skill.COOKING) ? d.m_128457_("cooking_xp") : 0.0F);
            if (passions.containsKey(s)) e.m_128359_("passion", passions.get(s));
            // Keys are the lower-cased skill names, the same form skill() looks up.
            skills.m_128365_(s.name().toLowerCase(), e);
        }
        return skills;
    }

    public static boolean professionPending(Player player) {
        return data(player).m_128471_("profession_pending");
    }

    /** Applies the chosen profession while a pick is pending and re-rolls the skills around it. */
    public static void chooseProfession(Player player, Profession prof) {
        // Ignored on the client and once the pick is resolved, so a profession can be chosen only
        // while the flag is pending.
        if (player.m_9236_().f_46443_ || !professionPending(player)) return;
        CompoundTag d = data(player);
        d.m_128365_("skills", rollSkills(player.m_217043_(), prof, d));
        d.m_128359_("profession", prof.name());
        d.m_128473_("profession_pending");
    }

    @Nullable
    public static Profession profession(Player player) {
        // Returns null when the stored name matches no profession.
        return Profession.byName(data(player).m_128461_("profession"));
    }

    /**
     * Ensures the roll first; the returned compound may be a detached empty one when the skill is
     * missing, which is why learn puts it back.
     */
    private static CompoundTag skill(Player player, Skills.Skill s) {
        ensureRolled(player);
        return data(player).m_128469_("skills").m_128469_(s.name().toLowerCase());
    }

    public static int level(Player player, Skills.Skill s) {
        CompoundTag e = skill(player, s);
        // A missing skill entry reads as START_COOKING for cooking and 0 for any other skill.
        if (e.m_128456_()) return s == Skills.Skill.COOKING ? START_COOKING : 0;
        return Mth.m_14045_(e.m_128451_("level"), 0, Skills.MAX);
    }

    public static Skills.Passion passion(Player player, Skills.Skill s) {
        try {
            String name = skill(player, s).m_128461_("passion");
            // A stored name that is not a Passion constant makes valueOf throw, which falls back
            // to NONE.
            return name.isEmpty() ? Skills.Passion.NONE : Skills.Passion.valueOf(name);
        } catch (IllegalArgumentException ex) {
            return Skills.Passion.NONE;
        }
    }

    /** Progress toward the next level, 0..1 (1.0 at the cap). */
    public static float progress(Player player, Skills.Skill s) {
        int level = level(player, s);
        // At the cap this reports full instead of dividing by the next level's cost; e.g. 5 xp
        // toward a cost of 20 gives 0.25.
        return level >= Skills.MAX ? 1.0F : skill(player, s).m_128457_("xp") / Skills.xpForNext(level);
    }

    public static List<Trait> traits(Player player) {
        ensureRolled(player);
        List<Trait> out = new ArrayList<>();
        // Type 8 selects string tags; stored names that no longer match a Trait are skipped.
        for (Tag t : data(player).m_128437_("traits", 8)) {
            try { out.add(Trait.valueOf(t.m_7916_())); } catch (IllegalArgumentException ignored) {}
        }
        return out;
    }

    // --- Cooking ---

    public static int cooking(Player player) {
        return level(player, Skills.Skill.COOKING);
    }

    /**
     * The food value is passed on unchanged as the practice amount.
     */
    public static void learnCooking(Player player, float foodValue) {
        learn(player, Skills.Skill.COOKING, foodValue);
    }

    /**
     * Practice grows a skill, paced by the player's passion for it. Level-ups surface
     * as an action-bar line.
     */
    public static void learn(Player player, Skills.Skill s, float amount) {
        // Runs on the server only; zero or negative practice is ignored.
        if (player.m_9236_().f_46443_ || amount <= 0.0F) return;
        CompoundTag e = skill(player, s);
        int level = level(player, s);
        if (level >= Skills.MAX) return;
        Skills.Passion p = passion(player, s);
        // Passion paces the gain: MAJOR doubles it and MINOR adds half, so amount 20 with MAJOR
        // gives 20 × 0.1 × 2 = 4 xp.
        float pace = p == Skills.Passion.MAJOR ? 2.0F : p == Skills.Passion.MINOR ? 1.5F : 1.0F;
        float xp = e.m_128457_("xp") + amount * 0.1F * pace;
        boolean leveledUp = false;
        // Overflow carries forward, so one large gain can cross several levels; the loop stops at
        // the cap and keeps the leftover xp.
        while (level < Skills.MAX && xp >= Skills.xpForNext(level)) {
            xp -= Skills.xpForNext(level);
            level++;
            leveledUp = true;
        }
        e.m_128405_("level", level);
        e.m_128350_("xp", xp);
        // Put back explicitly because skill() may have handed out a fresh compound that is not yet
        // attached.
        data(player).m_128469_("skills").m_128365_(s.name().toLowerCase(), e);
        // The translated line takes the skill name and new level as arguments and goes to the
        // action bar rather than chat.
        if (leveledUp)
            player.m_5661_(Component.m_237110_("rimcraft.player.skill_up",
                    new Object[]{Component.m_237115_(s.langKey()), level}), true);
    }
}
