package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.jobs.HaulDriver;
import com.peldavik.rimcraft.entity.ColonistEntity;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.world.entity.item.ItemEntity;

/**
 * Walking to an item and collecting it, one pawn at a time.
 *
 * <p>The target is kept until it is picked up, dies, or is not reached within
 * {@code GIVE_UP} ticks; then it is skipped and reported to the pawn's work as
 * ignored.
 */
public final class Pickup {

    private final ColonistEntity pawn;
    private final double speed;

    /** Ids of every item this pawn has given up on. */
    private final IntOpenHashSet skipped = new IntOpenHashSet();

    @Nullable
    private ItemEntity target;
    /**
     * Value of ticks when the current target was set.
     */
    private int since;
    private int ticks;

    public Pickup(ColonistEntity pawn, double speed) {
        this.pawn = pawn;
        this.speed = speed;
    }

    /** Whether the pawn's box, grown a little, touches the item. */
    public static boolean inReach(ColonistEntity pawn, ItemEntity e) {
        // Grown 1 block sideways and half a block up and down before testing overlap.
        return pawn.m_20191_().m_82377_(1.0, 0.5, 1.0).m_82381_(e.m_20191_());
    }

    /** Whether this pawn has given up on this item before. */
    public boolean isSkipped(ItemEntity e) {
        return skipped.contains(e.m_19879_());
    }

    @Nullable public ItemEntity target() { return target; }

    /** Claim a target, reserve it and start walking to it. No check is made against skipped items. */
    public void setTarget(@Nullable ItemEntity e) {
        this.target = e;
        // Restarts the give-up clock even when clearing the target.
        this.since = ticks;
        if (e != null) {
            Reservations.reserve(pawn, e);
            pawn.m_21573_().m_5624_(e, speed);
        }
    }

    public enum Result { WORKING, PICKED, GAVE_UP, NO_TARGET }

    /**
     * One tick of driving toward the current target.
     *
     * <p>Takes the next target as a supplier rather than choosing one itself, so
     * what counts as "available" stays with the caller and this stays about
     * movement.
     */
    public Result tick(Supplier<ItemEntity> next) {
        ticks++;

        // Skipped items are only avoided if the supplier checks isSkipped.
        if (target == null || !target.m_6084_()) {
            setTarget(next.get());
            if (target == null) return Result.NO_TARGET;
        }

        // Reach is checked before the timeout, so an item reached on the last tick is still taken.
        if (inReach(pawn, target)) {
            take(pawn, target);
            target = null;
            return Result.PICKED;
        }

        // Give up after too long; otherwise, once the navigator is done, steer
        // straight at the item and re-path every 20 ticks.
        int waited = ticks - since;
        // Gives up on the 161st tick after the target was set.
        if (waited > GIVE_UP) {
            skipped.add(target.m_19879_());
            pawn.work.ignoreItem(target, pawn.f_19797_);
            target = null;
            return Result.GAVE_UP;
        }
        // With the navigator idle: at 40 ticks it re-paths, at 80 and every 20 after it steps
        // toward a point 0.6 blocks off the item, and on other ticks it steers straight at it.
        if (pawn.m_21573_().m_26571_()) {
            if (waited > 60 && waited % 20 == 0) {
                // Step toward a random point just beside the item instead of re-pathing.
                double ang = pawn.m_217043_().m_188500_() * Math.PI * 2;
                pawn.m_21566_().m_6849_(
                        target.m_20185_() + Math.cos(ang) * 0.6,
                        target.m_20186_(),
                        target.m_20189_() + Math.sin(ang) * 0.6, speed);
            } else if (waited % 20 != 0) {
                pawn.m_21566_().m_6849_(
                        target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
            } else {
                pawn.m_21573_().m_5624_(target, speed);
            }
        } else if (waited % 20 == 0) {
            pawn.m_21573_().m_5624_(target, speed);
        }
        return Result.WORKING;
    }

    private static final int GIVE_UP = 160;

    /** Commit the pickup. */
    public static void take(ColonistEntity pawn, ItemEntity e) {
        HaulDriver.pickUp(pawn, e);
    }
}
