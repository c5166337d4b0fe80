package com.peldavik.rimcraft.health;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

/**
 * Injuries per pawn. Each injury has a kind, a remaining recovery timer (ticks) and a bleeding timer. Healing is
 * faster while tended (2x) and while sleeping (1.5x); tending stops bleeding.
 */
public final class Injuries {

    public enum Kind {
        /**
         * Columns: heal ticks (20 per second), pain added to the total, movement and strength
         * multipliers, bleeds.
         */
        BRUISED(12_000, 0.10f, 0.95f, 0.95f, false),     // 10 min, light pain
        CUT(24_000, 0.20f, 0.90f, 0.90f, true),          // 20 min, moderate pain, bleeds
        ARROW_WOUND(28_000, 0.25f, 0.85f, 0.90f, true),  // bleeds
        BURN(36_000, 0.30f, 0.90f, 0.85f, false),        // 30 min
        BROKEN_ARM(72_000, 0.30f, 1.00f, 0.60f, false),  // 60 min, weakens
        BROKEN_LEG(96_000, 0.35f, 0.50f, 0.90f, false),  // 80 min, movement -50%
        MINOR_BURN(14_400, 0.05f, 1.00f, 0.95f, false, true); // 12 min small burn, heals at a fixed pace

        public final int healTicks;
        public final float pain, move, strength;
        public final boolean bleeds;
        /** Heals at a fixed pace, unaffected by tending or sleep. */
        public final boolean fixedPace;

        Kind(int healTicks, float pain, float move, float strength, boolean bleeds) {
            this(healTicks, pain, move, strength, bleeds, false);
        }

        Kind(int healTicks, float pain, float move, float strength, boolean bleeds, boolean fixedPace) {
            this.healTicks = healTicks; this.pain = pain; this.move = move; this.strength = strength;
            this.bleeds = bleeds; this.fixedPace = fixedPace;
        }

        /** Translation key of the wound; same key prefix as conditions. */
        public String langKey() { return "rimcraft.condition." + name().toLowerCase(); }
    }

    private static final int BLEED_TICKS = 3_600; // 3 min of bleeding

    public static final class Injury {
        public final Kind kind;
        /**
         * Ticks of recovery left; the injury is removed once this reaches 0 or below.
         */
        public int left;
        /**
         * Ticks of bleeding left; 0 means not bleeding.
         */
        public int bleeding;
        Injury(Kind kind, int left, int bleeding) { this.kind = kind; this.left = left; this.bleeding = bleeding; }
    }

    /**
     * Holds at most one injury per Kind, because add refreshes an existing one instead of
     * appending.
     */
    private final List<Injury> list = new ArrayList<>();

    public List<Injury> all() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public void add(Kind k) {
        // Same wound again only freshens the timers (no stacking).
        for (Injury i : list) {
            // Refreshing resets a partly healed wound to its full heal time.
            if (i.kind == k) { i.left = k.healTicks; if (k.bleeds) i.bleeding = BLEED_TICKS; return; }
        }
        list.add(new Injury(k, k.healTicks, k.bleeds ? BLEED_TICKS : 0));
    }

    /** Maps a damage source to a wound kind. Starvation causes NO injury. */
    public void fromDamage(@Nullable DamageSource src, RandomSource random) {
        // A null source still causes a bruise.
        if (src == null) { add(Kind.BRUISED); return; }
        String id = src.m_19385_();
        // The tag tests are ordered and the first match wins, so a source with several tags gets
        // only the first matching wound.
        if (id.equals("starve") || src.m_269533_(DamageTypeTags.f_268581_)) return;
        if (src.m_269533_(DamageTypeTags.f_268549_)) {
            add(Kind.BROKEN_LEG);
            // A second BRUISED only refreshes the first, so this adds at most one extra wound.
            if (random.m_188501_() < 0.5f) add(Kind.BRUISED);
        } else if (src.m_269533_(DamageTypeTags.f_268415_)) {
            add(Kind.BURN);
            add(random.m_188501_() < 0.3f ? Kind.BROKEN_ARM : Kind.BRUISED);
        } else if (src.m_269533_(DamageTypeTags.f_268745_)) {
            add(Kind.BURN);
        } else if (src.m_269533_(DamageTypeTags.f_268524_)) {
            add(Kind.ARROW_WOUND);
        } else if (src.m_7639_() instanceof LivingEntity attacker) {
            Item weapon = attacker.m_21205_().m_41720_();
            // Matched on the registry path of the attacker's type, so any entity whose path
            // contains one of these words counts as sharp.
            String type = BuiltInRegistries.f_256780_.m_7981_(attacker.m_6095_()).m_135815_();
            boolean sharp = weapon instanceof SwordItem || weapon instanceof AxeItem
                    || type.contains("spider") || type.contains("wolf") || type.contains("silverfish") || type.contains("fox");
            if (sharp) {
                add(Kind.CUT);
            } else {
                add(Kind.BRUISED);
                if (random.m_188501_() < 0.25f) add(Kind.BROKEN_ARM);
            }
        } else {
            add(Kind.BRUISED);
        }
    }

    /** Called every 20 ticks: heals injuries and drains bleeding. Tending stops the bleeding and doubles healing; sleeping speeds it up by half. */
    public void tickSecond(ColonistEntity pawn) {
        if (list.isEmpty()) return;
        boolean tended = pawn.isTended();
        // Speeds: 1 untended awake, 1.5 from m_5803_, 2 tended, 3 both; step is then 20, 30, 40 or
        // 60 ticks per call.
        float speed = (tended ? 2f : 1f) * (pawn.m_5803_() ? 1.5f : 1f);
        int step = Math.round(20 * speed);
        list.removeIf(i -> {
            if (i.bleeding > 0) {
                // Untended bleeding drops 20 per call, so BLEED_TICKS of 3600 lasts 180 calls,
                // which is 3 minutes. Tending clears it at once.
                i.bleeding = tended ? 0 : Math.max(0, i.bleeding - 20);
            }
            // fixedPace wounds always lose 20 ticks per call, whatever the speed.
            i.left -= i.kind.fixedPace ? 20 : step;
            return i.left <= 0;
        });
    }

    public boolean bleeding() {
        for (Injury i : list) if (i.bleeding > 0) return true;
        return false;
    }

    /** Total pain (sum of the injuries). */
    public float pain() {
        float total = 0;
        for (Injury i : list) total += i.kind.pain;
        return total;
    }

    /** Pain stage 0 to 2 by total pain; -1 no pain. */
    public int painStage() {
        float p = pain();
        // Example: CUT (0.2) plus BROKEN_LEG (0.35) is 0.55, stage 1. MINOR_BURN alone (0.05) is
        // -1.
        return p >= 0.6f ? 2 : p >= 0.3f ? 1 : p >= 0.1f ? 0 : -1;
    }

    public float moveFactor() {
        float factor = 1f;
        for (Injury i : list) factor *= i.kind.move;
        return factor;
    }

    public float strengthFactor() {
        float factor = 1f;
        for (Injury i : list) factor *= i.kind.strength;
        return factor;
    }

    public ListTag save() {
        ListTag out = new ListTag();
        for (Injury i : list) {
            CompoundTag tag = new CompoundTag();
            // Stored by enum name, so renaming a constant drops saved injuries of that kind on
            // load.
            tag.m_128359_("kind", i.kind.name());
            tag.m_128405_("left", i.left);
            tag.m_128405_("bleeding", i.bleeding);
            out.add(tag);
        }
        return out;
    }

    public void load(ListTag tags) {
        list.clear();
        for (Tag element : tags) {
            CompoundTag tag = (CompoundTag) element;
            try {
                // Kind.valueOf throws IllegalArgumentException for a name that is no longer a
                // constant. The catch below skips that entry.
                list.add(new Injury(Kind.valueOf(tag.m_128461_("kind")), tag.m_128451_("left"), tag.m_128451_("bleeding")));
            } catch (IllegalArgumentException ignored) {
                // Unknown kind: skip it.
            }
        }
    }
}
