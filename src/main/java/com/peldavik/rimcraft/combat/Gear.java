package com.peldavik.rimcraft.combat;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.WorkSettings;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * The equipment vocabulary, kept in one place so every gate speaks the same
 * language: weapon scoring from the item's attribute modifiers, ammo lookup,
 * and tool classification by tool action.
 */
public final class Gear {

    /**
     * Gear is a static helper and is never instantiated.
     */
    private Gear() {}

    /**
     * The combat-readiness threshold shared by every armed check. A
     * bare-handed colonist falls short of it.
     */
    public static final float ARMED_SCORE = 5f;

    /**
     * Declaration order matters. toolKind returns the first kind an item can perform, so an item
     * that answers to several kinds classifies as the earliest listed here.
     */
    public enum ToolKind {
        PICKAXE(ToolActions.PICKAXE_DIG, Blocks.f_50069_.m_49966_()),
        AXE(ToolActions.AXE_DIG, Blocks.f_49999_.m_49966_()),
        SHOVEL(ToolActions.SHOVEL_DIG, Blocks.f_50493_.m_49966_()),
        HOE(ToolActions.HOE_DIG, Blocks.f_50335_.m_49966_()),
        SHEARS(ToolActions.SHEARS_DIG, Blocks.f_50041_.m_49966_());

        /**
         * The probe is a fixed block state used only to measure destroy speed in toolTier, so
         * tiers compare within one kind, never across kinds.
         */
        final ToolAction action;
        final BlockState probe;

        ToolKind(ToolAction action, BlockState probe) {
            this.action = action;
            this.probe = probe;
        }
    }

    // ------------------------------- weapons -------------------------------

    public static boolean isRanged(ItemStack s) {
        return s.m_41720_() instanceof ProjectileWeaponItem;
    }

    /** Raw melee hit power: computed straight from the item's main-hand
     *  attack damage modifiers on a base of 1, plus enchantment bonus. */
    public static float meleeDamage(ItemStack s) {
        // ADDITION modifiers sum, MULTIPLY_BASE modifiers sum into one factor, and each
        // MULTIPLY_TOTAL multiplies in separately. With none at all the result is 1 plus any
        // enchantment bonus.
        double add = 0.0, multBase = 0.0, multTotal = 1.0;
        for (AttributeModifier m : s.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22281_)) {
            switch (m.m_22217_()) {
                case ADDITION -> add += m.m_22218_();
                case MULTIPLY_BASE -> multBase += m.m_22218_();
                case MULTIPLY_TOTAL -> multTotal *= 1.0 + m.m_22218_();
            }
        }
        // Example: ADDITION +5 and MULTIPLY_TOTAL +0.5 give (1+5)*(1+0)*1.5 = 9.
        double dmg = (1.0 + add) * (1.0 + multBase) * multTotal;
        return (float) dmg + EnchantmentHelper.m_44833_(s, MobType.f_21640_);
    }

    /** Attacks per second: 4.0 (a fist) plus the item's added attack speed,
     *  never below 0.25. */
    public static float attackSpeed(ItemStack s) {
        double add = 0.0;
        for (AttributeModifier m : s.m_41638_(EquipmentSlot.MAINHAND)
                .get(Attributes.f_22283_)) {
            // Only ADDITION modifiers count here; multiply modifiers on attack speed are ignored.
            if (m.m_22217_() == AttributeModifier.Operation.ADDITION) add += m.m_22218_();
        }
        // Example: a -2.4 modifier gives 1.6. The 0.25 floor keeps the division in cooldownTicks
        // finite and positive.
        return (float) Math.max(0.25, 4.0 + add);
    }

    /** Ticks between swings (floor 10). */
    public static int cooldownTicks(ItemStack s) {
        // Example: speed 1.6 gives round(12.5) = 13 ticks. Speed 4 gives 5, which the floor raises
        // to 10.
        return Math.max(10, Math.round(20f / attackSpeed(s)));
    }

    /**
     * Weighted combat readiness — one number, so "arming up" is monotonic:
     * melee items score damage times attack speed (capped at 2), bows and
     * crossbows a base value plus enchantment bonuses, halved when no ammo
     * is carried. A fist scores 2.
     */
    public static float combatScore(ColonistEntity pawn, ItemStack s) {
        if (isRanged(s)) {
            // Example: an unenchanted bow with ammo scores 7 and counts as armed. An unenchanted
            // crossbow without ammo scores 8 * 0.5 = 4, which is below ARMED_SCORE.
            float base = s.m_41720_() instanceof CrossbowItem ? 8f : 7f;
            base += 1.5f * EnchantmentHelper.m_44843_(Enchantments.f_44988_, s);
            base += 1.0f * EnchantmentHelper.m_44843_(Enchantments.f_44960_, s);
            if (findAmmo(pawn, s).m_41619_()) base *= 0.5f;
            return base;
        }
        // Capping speed at 2 keeps fast weak items from outscoring slow strong ones. Example:
        // damage 7 at speed 1.6 scores 11.2, while a fist scores 1 * 2 = 2.
        return meleeDamage(s) * Math.min(2f, attackSpeed(s));
    }

    /** The single combat-readiness gate — delegates to {@link #ARMED_SCORE}. */
    public static boolean isArmed(ColonistEntity pawn) {
        return combatScore(pawn, pawn.m_21205_()) >= ARMED_SCORE;
    }

    public static float bestWeaponScore(ColonistEntity pawn) {
        // Starts from the hand, so the result is never below the hand's own score.
        float best = combatScore(pawn, pawn.m_21205_());
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            best = Math.max(best, combatScore(pawn, pawn.inventory.m_8020_(i)));
        return best;
    }

    /** Move the best bag weapon INTO MainHand (a swap must beat the hand by
     *  0.01 so an equal score never churns). True when a swap happened. */
    public static boolean equipBestWeapon(ColonistEntity pawn) {
        ItemStack held = pawn.m_21205_();
        float cur = combatScore(pawn, held);
        int bestSlot = -1;
        float best = cur;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            float s = combatScore(pawn, pawn.inventory.m_8020_(i));
            // The 0.01 margin keeps two equal items from swapping back and forth. The first slot
            // reaching the best score wins.
            if (s > best + 0.01f) { best = s; bestSlot = i; }
        }
        if (bestSlot < 0) return false;
        // Read the weapon before its slot is overwritten by the held item.
        ItemStack weapon = pawn.inventory.m_8020_(bestSlot);
        pawn.inventory.m_6836_(bestSlot, held);      // held item (often EMPTY) back to bag
        pawn.m_21008_(InteractionHand.MAIN_HAND, weapon);
        return true;
    }

    // -------------------------------- ammo --------------------------------

    public static ItemStack findAmmo(ColonistEntity pawn, ItemStack weapon) {
        // A non-ranged weapon has no ammo. Otherwise the off-hand is searched first, then the bag
        // in slot order, and the first match is returned.
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem w)) return ItemStack.f_41583_;
        Predicate<ItemStack> ok = w.m_6437_();
        ItemStack off = pawn.m_21206_();
        if (!off.m_41619_() && ok.test(off)) return off;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!s.m_41619_() && ok.test(s)) return s;
        }
        return ItemStack.f_41583_;
    }

    /** True when the hand item is a ranged weapon AND ammo for it is carried. */
    public static boolean canShoot(ColonistEntity pawn) {
        ItemStack held = pawn.m_21205_();
        return isRanged(held) && !findAmmo(pawn, held).m_41619_();
    }

    /** The ranged weapon the colonist carries: hand first, else bag. */
    public static ItemStack rangedWeapon(ColonistEntity pawn) {
        // The hand is preferred even when the bag holds a higher-scoring ranged weapon.
        if (isRanged(pawn.m_21205_())) return pawn.m_21205_();
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (isRanged(pawn.inventory.m_8020_(i))) return pawn.inventory.m_8020_(i);
        return ItemStack.f_41583_;
    }

    /** Total arrows/bolts the colonist carries that fit {@code weapon}. */
    public static int countAmmo(ColonistEntity pawn, ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem w)) return 0;
        Predicate<ItemStack> ok = w.m_6437_();
        // Counts the off-hand and the whole bag, so the total can exceed any single stack.
        int n = ok.test(pawn.m_21206_()) ? pawn.m_21206_().m_41613_() : 0;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!s.m_41619_() && ok.test(s)) n += s.m_41613_();
        }
        return n;
    }

    // -------------------------------- tools --------------------------------

    /** The tool class an item answers to, or null when it performs none. An
     *  item fluent in two kinds classifies by declaration order. */
    @Nullable
    public static ToolKind toolKind(ItemStack s) {
        if (s.m_41619_()) return null;
        for (ToolKind k : ToolKind.values())
            if (s.canPerformAction(k.action)) return k;
        return null;
    }

    /** Does this work state want a tool of this kind in regular inventory? */
    public static boolean wantsTool(ColonistEntity pawn, ToolKind kind) {
        WorkSettings w = pawn.work;
        return switch (kind) {
            // SHEARS are never wanted, so GearSearch never proposes them as a tool upgrade.
            case PICKAXE -> w.mine || w.build;
            case AXE -> w.chop || w.build;
            case HOE -> w.farm;
            case SHOVEL -> w.mine || w.build || w.farm;
            case SHEARS -> false;
        };
    }

    /** Destroy speed of {@code s} against the probe block of {@code kind}. */
    public static float toolTier(ItemStack s, ToolKind kind) {
        return s.m_41691_(kind.probe);
    }

    /** Best held tier for {@code kind}, hand included. */
    public static float bestToolTier(ColonistEntity pawn, ToolKind kind) {
        // A hand item of another kind counts as 0, so 0 means no tool of this kind is carried.
        float best = toolKind(pawn.m_21205_()) == kind ? toolTier(pawn.m_21205_(), kind) : 0f;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (toolKind(s) == kind) best = Math.max(best, toolTier(s, kind));
        }
        return best;
    }

    /**
     * Per-job tooling: if a strictly better tool of {@code kind} than the hand
     * item sits in regular inventory, move it INTO MainHand (the old hand item
     * goes to the bag). Returns true when a suitable tool is now in hand.
     */
    public static boolean equipTool(ColonistEntity pawn, ToolKind kind) {
        ItemStack held = pawn.m_21205_();
        float cur = toolKind(held) == kind ? toolTier(held, kind) : 0f;
        int bestSlot = -1;
        float best = cur;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            // The comparison is strict, so an equal tier never swaps and the first slot wins ties.
            if (toolKind(s) == kind && toolTier(s, kind) > best) {
                best = toolTier(s, kind);
                bestSlot = i;
            }
        }
        if (bestSlot < 0) return cur > 0f; // a fitting tool already in hand is success
        ItemStack tool = pawn.inventory.m_8020_(bestSlot);
        pawn.inventory.m_6836_(bestSlot, held);      // hand item back into the bag
        pawn.m_21008_(InteractionHand.MAIN_HAND, tool);
        return true;
    }

    /** Return the hand item to bag slots; whatever doesn't fit stays in hand.
     *  True once the hand is empty. */
    public static boolean holster(ColonistEntity pawn) {
        ItemStack held = pawn.m_21205_();
        if (held.m_41619_()) return true;
        if (!pawn.inventory.m_19183_(held)) return false; // no room: stay tooled
        // The insert works on a copy and the remainder replaces the hand, so a partial fit leaves
        // the rest held and returns false.
        ItemStack rest = pawn.inventory.m_19173_(held.m_41777_());
        pawn.m_21008_(InteractionHand.MAIN_HAND, rest);
        return rest.m_41619_();
    }

    /** True when the hand or bag holds something scoring at least
     *  {@link #ARMED_SCORE}. */
    public static boolean carriesWeapon(ColonistEntity pawn) {
        return bestWeaponScore(pawn) >= ARMED_SCORE;
    }

    /**
     * Only a fully empty slot counts; a partial stack with room does not.
     */
    public static boolean hasFreeSlot(ColonistEntity pawn) {
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (pawn.inventory.m_8020_(i).m_41619_()) return true;
        return false;
    }
}
