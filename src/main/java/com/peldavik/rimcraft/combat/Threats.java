package com.peldavik.rimcraft.combat;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.rooms.RoomMemory;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;

/**
 * What raiders are and how a colonist finds one — one definition of "threat"
 * for every colonist-side scan.
 */
public final class Threats {

    private Threats() {}

    /**
     * Is {@code m} an attacker of the colonies? Any live mob targeting a
     * colonist or player counts; otherwise only monsters the colonist can see.
     */
    public static boolean isThreat(ColonistEntity pawn, Mob m) {
        // Colonists are never threats to one another.
        if (!m.m_6084_() || m instanceof ColonistEntity) return false;
        LivingEntity t = m.m_5448_();
        // A mob targeting any colonist or player counts even when this colonist cannot see it.
        if (t instanceof ColonistEntity || t instanceof Player) return true;
        return isMonster(m) && pawn.m_21574_().m_148306_(m);
    }

    /**
     * A hostile monster: an enemy that is neither a neutral mob nor a piglin.
     */
    public static boolean isMonster(Mob m) {
        return m instanceof Enemy && !(m instanceof NeutralMob) && !(m instanceof AbstractPiglin);
    }

    /** Is {@code threat} acting on this colonist right now: targeting it, or
     *  having hurt it within the last 200 ticks? */
    public static boolean isHunting(ColonistEntity pawn, LivingEntity threat) {
        if (threat instanceof Mob m && m.m_5448_() == pawn) return true;
        // The 200-tick window matches the one in nearest; change both together.
        return pawn.m_21188_() == threat && pawn.f_19797_ - pawn.m_21213_() < 200;
    }

    /** Nearest threat within the horizontal radius, if any. */
    @Nullable
    public static LivingEntity nearest(ColonistEntity pawn, double radius) {
        return nearest(pawn, radius, e -> true);
    }

    @Nullable
    public static LivingEntity nearest(ColonistEntity pawn, double radius, Predicate<LivingEntity> filter) {
        LivingEntity best = null;
        // Starting at radius squared rejects anything farther than radius in straight-line
        // distance, even inside the box. Example: radius 10 scans ±10 horizontally and ±8
        // vertically, then requires a squared distance below 100.
        double bestD = radius * radius;
        for (Mob m : pawn.m_9236_().m_6443_(Mob.class,
                pawn.m_20191_().m_82377_(radius, 8.0, radius),
                m -> isThreat(pawn, m) && filter.test(m))) {
            double d = pawn.m_20280_(m);
            if (d < bestD) { bestD = d; best = m; }
        }
        // Whoever hurt this colonist in the last 200 ticks is a threat even
        // when the scan didn't pick it up.
        LivingEntity attacker = pawn.m_21188_();
        // The recent attacker only replaces the scan result when it is strictly nearer and passes
        // the filter. Players and colonists are never chosen this way.
        if (attacker != null && attacker.m_6084_() && !(attacker instanceof Player)
                && !(attacker instanceof ColonistEntity)
                && pawn.f_19797_ - pawn.m_21213_() < 200
                && pawn.m_20280_(attacker) < bestD && filter.test(attacker)) {
            best = attacker;
        }
        return best;
    }

    /**
     * The nearest monster, or mob targeting a colonist, that this colonist can
     * see or that stands inside the room it currently occupies.
     */
    @Nullable
    public static Mob intruder(ColonistEntity pawn, double radius) {
        // The room is null outside a known room, and then only line of sight counts.
        RoomMemory.Room room = pawn.roomMemory.roomAt(pawn.m_20183_());
        Mob best = null;
        double bestD = radius * radius;
        // The vertical reach here is 3, narrower than in nearest (8) and lurking (6).
        for (Mob m : pawn.m_9236_().m_6443_(Mob.class,
                pawn.m_20191_().m_82377_(radius, 3.0, radius),
                m -> m.m_6084_()
                        && (isMonster(m) || m.m_5448_() instanceof ColonistEntity))) {
            double d = pawn.m_20280_(m);
            // Farther candidates are dropped before the visibility test is made.
            if (d >= bestD) continue;
            boolean noticed = pawn.m_142582_(m)
                    || (room != null && room.contains(m.m_20183_()));
            if (noticed) {
                bestD = d;
                best = m;
            }
        }
        return best;
    }

    /** Any live monster, or mob targeting a colonist, within the horizontal
     *  radius. */
    public static boolean lurking(ColonistEntity pawn, double radius) {
        // Unlike intruder, no sight or room check applies; presence in the box is enough.
        return !pawn.m_9236_().m_6443_(Mob.class,
                pawn.m_20191_().m_82377_(radius, 6.0, radius),
                m -> m.m_6084_() && (isMonster(m) || m.m_5448_() instanceof ColonistEntity))
                .isEmpty();
    }
}
