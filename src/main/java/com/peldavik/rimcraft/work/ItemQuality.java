package com.peldavik.rimcraft.work;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;

/**
 * RimWorld-style item quality, stored as the tier's ordinal under
 * {@value #TAG} in a stack's tag.
 */
public final class ItemQuality {
    /**
     * The tier is stored by ordinal, so reordering Q changes what saved stacks read back as.
     */
    public static final String TAG = "rimcraft_quality";

    public enum Q {
        LOWEST(-0.70f, ChatFormatting.DARK_RED),
        LOW(-0.35f, ChatFormatting.GOLD),
        NORMAL(0.00f, ChatFormatting.GRAY),
        GOOD(0.35f, ChatFormatting.GREEN),
        BEST(0.70f, ChatFormatting.AQUA),
        LEGENDARY(1.50f, ChatFormatting.LIGHT_PURPLE);

        public final float bonus;
        public final ChatFormatting color;
        Q(float bonus, ChatFormatting color) { this.bonus = bonus; this.color = color; }

        public Component label() {
            return Component.m_237115_("rimcraft.quality." + name().toLowerCase())
                    .m_130940_(color);
        }
    }

    private ItemQuality() {}

    /** Only non-empty, damageable stacks take a quality. */
    public static boolean applies(ItemStack s) {
        return !s.m_41619_() && s.m_41763_();
    }

    @Nullable
    public static Q of(ItemStack s) {
        CompoundTag tag = s.m_41783_();
        if (tag == null || !tag.m_128441_(TAG)) return null;
        int i = tag.m_128451_(TAG);
        // A stored ordinal out of range reads as no quality, while has() still reports true.
        return i >= 0 && i < Q.values().length ? Q.values()[i] : null;
    }

    public static float bonus(ItemStack s) {
        Q q = of(s);
        return q == null ? 0f : q.bonus;
    }

    public static boolean has(ItemStack s) {
        return s.m_41783_() != null && s.m_41783_().m_128441_(TAG);
    }

    /** Legendary odds by level: 0.02% at level 1 rising to 0.1% at 16,
     * then 0.5% at 17 rising to 1% at 20. */
    public static float legendaryChance(int level) {
        // Level 17 gives 0.5% and level 20 gives 1%; levels above 20 stay at 1%. Level 1 gives
        // 0.02%, level 16 0.1%, and levels below 1 also give 0.02%.
        if (level >= 17) return 0.005f + 0.005f * Math.min(3, level - 17) / 3f;
        return 0.0002f + 0.0008f * Math.max(0, level - 1) / 15f;
    }

    /** A separate legendary chance, otherwise a normal-distribution roll
     * around a mean that rises with level. */
    public static Q roll(RandomSource r, int level) {
        // Levels are clamped to 0..20 before both rolls.
        level = Math.max(0, Math.min(20, level));
        if (r.m_188501_() < legendaryChance(level)) return Q.LEGENDARY;
        double mean = -0.20 + 0.22 * level; // 0 → LOWEST, 10 → NORMAL, 20 → BEST
        // Gaussian noise with a spread of 0.9 is rounded, so results past either end pile up on
        // LOWEST or BEST. At level 10 the mean is 2.0, which is NORMAL.
        int q = (int) Math.round(mean + r.m_188583_() * 0.9);
        return Q.values()[Math.max(0, Math.min(4, q))]; // LEGENDARY only comes from the roll above
    }

    /** Quality for found loot: 0.2% legendary, otherwise a bell around NORMAL. */
    public static Q rollFound(RandomSource r) {
        if (r.m_188501_() < 0.002f) return Q.LEGENDARY;
        // The mean of 2 is NORMAL's ordinal.
        int q = (int) Math.round(2 + r.m_188583_() * 0.9);
        return Q.values()[Math.max(0, Math.min(4, q))];
    }

    /** Stores the quality and, with a small chance that grows by tier, adds
     * bonus enchantments to unenchanted, enchantable items. */
    public static void set(ItemStack s, Q q, RandomSource r) {
        if (!applies(s)) return;
        // The tier is stored, replacing any earlier one, whether or not enchantments follow.
        s.m_41784_().m_128405_(TAG, q.ordinal());
        int enchants = switch (q) {
            case NORMAL -> r.m_188501_() < 0.01f ? 1 : 0;
            case GOOD -> r.m_188501_() < 0.05f ? 1 : 0;
            case BEST -> r.m_188501_() < 0.05f ? 2 : 0;
            case LEGENDARY -> r.m_188501_() < 0.10f ? 4 : 0;
            default -> 0;
        };
        // Bonus enchantments are added only to stacks that have none yet and whose item has an
        // enchantability above 0. LEGENDARY rolls at cost 30, the rest at 15.
        if (enchants > 0 && !s.m_41793_() && s.m_41720_().m_6473_() > 0)
            enchant(s, enchants, q == Q.LEGENDARY ? 30 : 15, r);
    }

    /** Up to {@code n} mutually compatible enchantments from vanilla's
     * enchanting selection at the given cost. */
    private static void enchant(ItemStack s, int n, int cost, RandomSource r) {
        List<EnchantmentInstance> picks = new ArrayList<>(EnchantmentHelper.m_220297_(r, s, cost, false));
        // The shuffle uses a java.util.Random seeded from r, so it depends only on r.
        Collections.shuffle(picks, new Random(r.m_188505_()));
        List<EnchantmentInstance> chosen = new ArrayList<>();
        for (var e : picks) {
            if (chosen.size() >= n) break;
            // An enchantment is kept only if it is compatible with every one already chosen.
            if (chosen.stream().allMatch(c -> c.f_44947_.m_44695_(e.f_44947_)))
                chosen.add(e);
        }
        // Draw again a few times if the first selection came up short.
        for (int tries = 0; chosen.size() < n && tries < 8; tries++)
            for (var e : EnchantmentHelper.m_220297_(r, s, cost, false)) {
                if (chosen.size() >= n) break;
                if (chosen.stream().allMatch(c -> c.f_44947_ != e.f_44947_
                        && c.f_44947_.m_44695_(e.f_44947_))) chosen.add(e);
            }
        // Each enchantment is applied at the level it was drawn with.
        for (var e : chosen) s.m_41663_(e.f_44947_, e.f_44948_);
    }
}
