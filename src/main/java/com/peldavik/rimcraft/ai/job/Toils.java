package com.peldavik.rimcraft.ai.job;

import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Access;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * The reusable tasks that are not specific to any one job: walking to positions,
 * places of use and entities, travelling far, and waiting. Drivers chain these with
 * their own before and after them.
 */
public final class Toils {

    /**
     * Default pace for the walk-speed overloads below.
     */
    public static final double WALK_SPEED = 1.0;
    /**
     * Slower pace, used for leisure walks such as admiring flowers.
     */
    public static final double STROLL_SPEED = 0.6;

    private Toils() {}

    /**
     * Navigates to {@code target}; succeeds within {@code reach} blocks. The target is
     * re-read each tick.
     *
     * <p>Arrival is by distance, not by navigation state. The toil re-paths whenever the
     * navigator settles short, and fails after too many re-paths or after a minute.
     */
    public static Toil gotoPos(ColonistEntity pawn, Supplier<BlockPos> target, double reach, double speed) {
        // Single-element arrays so the tick lambda can keep a count across ticks. One counter is
        // shared by the whole life of this toil.
        int[] retries = {0};
        return new Toil("goto").onInit(() -> {
            BlockPos p = target.get();
            if (p != null) {
                // Aims at the block's horizontal centre.
                pawn.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, speed);
            }
        }).onTick(t -> {
            BlockPos p = target.get();
            if (p == null) return Toil.Status.FAIL;
            Vec3 c = Vec3.m_82539_(p);
            // Squared distance against squared reach, so no square root is needed each tick. For
            // example, reach 2.0 compares against 4.0.
            if (pawn.m_20182_().m_82557_(c) <= reach * reach) {
                pawn.m_21573_().m_26573_();
                return Toil.Status.DONE;
            }
            // 1200 ticks, which is one minute at 20 ticks per second.
            if (t > 20 * 60) return Toil.Status.FAIL;  // genuinely stuck, give up
            // Re-path at most every second, and only if what we have says it is done.
            if (t % 20 == 0 && pawn.m_21573_().m_26571_()) {
                // The fifth re-path fails the toil, so the navigator gets at most four fresh paths
                // after the initial one.
                if (++retries[0] > 4) return Toil.Status.FAIL;
                pawn.m_21573_().m_26519_(c.f_82479_, c.f_82480_, c.f_82481_, speed);
            }
            return Toil.Status.CONTINUE;
        }).onFinish(() -> pawn.m_21573_().m_26573_());
    }

    /**
     * Travels toward a distant {@code target} in legs to random reachable positions, and
     * heads straight for it once within 32 blocks. Fails when the distance stops shrinking
     * for a while or after five minutes.
     */
    public static Toil travel(ColonistEntity pawn, BlockPos target, double reach, double speed) {
        Vec3 goal = Vec3.m_82539_(target);
        // Best distance seen so far. It only moves when the pawn gets at least 2 blocks closer.
        double[] best = {Double.MAX_VALUE};
        int[] stuck = {0};
        return new Toil("travel").onTick(t -> {
            // Plain distance here, not squared, so reach is compared in blocks.
            double d = pawn.m_20182_().m_82554_(goal);
            if (d <= reach) {
                pawn.m_21573_().m_26573_();
                return Toil.Status.DONE;
            }
            // 6000 ticks, which is five minutes.
            if (t > 6000) return Toil.Status.FAIL;
            // Offset by one tick from the other toils' once-a-second checks. It only acts once the
            // current leg has ended.
            if (t % 20 == 1 && pawn.m_21573_().m_26571_()) {
                if (d < best[0] - 2.0) {
                    best[0] = d;
                    stuck[0] = 0;
                } else if (++stuck[0] > 8) {
                    return Toil.Status.FAIL;
                }
                // Within 32 blocks, path straight to the goal instead of choosing another random
                // leg.
                if (d < 32.0) {
                    pawn.m_21573_().m_26519_(goal.f_82479_, goal.f_82480_, goal.f_82481_, speed);
                    return Toil.Status.CONTINUE;
                }
                // Tries a land position toward the goal first, then a general one within a
                // quarter-turn of the goal's direction.
                Vec3 v = LandRandomPos.m_148492_(pawn, 20, 8, goal);
                if (v == null) v = DefaultRandomPos.m_148412_(pawn, 16, 8, goal, Math.PI / 2);
                if (v == null) {
                    // No random position found: step 16 blocks straight toward the goal.
                    Vec3 step = goal.m_82546_(pawn.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(16.0);
                    v = pawn.m_20182_().m_82549_(step);
                }
                pawn.m_21573_().m_26519_(v.f_82479_, v.f_82480_, v.f_82481_, speed);
                return Toil.Status.CONTINUE;
            }
            return Toil.Status.CONTINUE;
        }).onFinish(() -> pawn.m_21573_().m_26573_());
    }

    /** @see #gotoUse(ColonistEntity, Supplier, double) */
    public static Toil gotoUse(ColonistEntity pawn, BlockPos target, double speed) {
        BlockPos fixed = target.m_7949_();
        return gotoUse(pawn, () -> fixed, speed);
    }

    /**
     * Walks to where the pawn can use {@code target}. The target is read once at the start;
     * if it cannot be reached after several paths or a minute, it is marked unreachable.
     */
    public static Toil gotoUse(ColonistEntity pawn, Supplier<BlockPos> target, double speed) {
        final int[] tries = {0};
        final BlockPos[] at = {null};
        return new Toil("goto").onInit(() -> {
            // Read only here. Later changes to the supplier are not seen by this toil.
            at[0] = target.get();
            // No path is requested if the target is already usable. The first tick then finishes.
            if (at[0] != null && !Access.canUse(pawn, at[0])) {
                pathToUse(pawn, at[0], speed);
            }
        }).onTick(t -> {
            BlockPos pos = at[0];
            if (pos == null) return Toil.Status.FAIL;
            if (Access.canUse(pawn, pos)) {
                pawn.m_21573_().m_26573_();
                return Toil.Status.DONE;
            }
            if (t > 20 * 60) {
                // Records the position so it can be avoided later, and does the same on too many
                // paths below.
                pawn.surroundings.markUnreachable(pos);
                return Toil.Status.FAIL;
            }
            if (t % 20 == 0 && pawn.m_21573_().m_26571_()) {
                // The sixth attempt fails, after five re-paths.
                if (++tries[0] > 5) {
                    pawn.surroundings.markUnreachable(pos);
                    return Toil.Status.FAIL;
                }
                pathToUse(pawn, pos, speed);
            }
            return Toil.Status.CONTINUE;
        }).onFinish(() -> pawn.m_21573_().m_26573_());
    }

    /** As {@link #gotoUse(ColonistEntity, BlockPos, double)}, at walking pace. */
    public static Toil gotoUse(ColonistEntity pawn, BlockPos target) {
        return gotoUse(pawn, target, WALK_SPEED);
    }

    /**
     * The boolean is ignored by callers. A failed path just leaves the navigator idle, and it is
     * retried on the next second.
     */
    private static boolean pathToUse(ColonistEntity pawn, BlockPos pos, double speed) {
        Path path = Access.pathToUse(pawn, pos);
        return path != null && pawn.m_21573_().m_26536_(path, speed);
    }

    /** As {@link #gotoPos(ColonistEntity, Supplier, double, double)}, at walking pace. */
    public static Toil gotoPos(ColonistEntity pawn, Supplier<BlockPos> target, double reach) {
        return gotoPos(pawn, target, reach, WALK_SPEED);
    }

    public static Toil gotoPos(ColonistEntity pawn, BlockPos target, double reach) {
        return gotoPos(pawn, target, reach, WALK_SPEED);
    }

    public static Toil gotoPos(ColonistEntity pawn, BlockPos target, double reach, double speed) {
        BlockPos fixed = target.m_7949_();
        return gotoPos(pawn, () -> fixed, reach, speed);
    }

    /**
     * Navigates to a moving entity, re-reading the target every tick.
     */
    public static Toil gotoEntity(ColonistEntity pawn, Supplier<Entity> target, double reach, double speed) {
        return new Toil("goto_entity").onTick(t -> {
            Entity e = target.get();
            // A removed or dead target fails at once, rather than walking to where it was.
            if (e == null || !e.m_6084_()) return Toil.Status.FAIL;
            if (pawn.m_20280_(e) <= reach * reach) {
                pawn.m_21573_().m_26573_();
                return Toil.Status.DONE;
            }
            if (t > 20 * 60) return Toil.Status.FAIL;
            // A full re-path on the first tick and then every second follows the entity as it
            // moves.
            if (t == 1 || t % 20 == 0) {
                pawn.m_21573_().m_5624_(e, speed);
            } else if (pawn.m_21573_().m_26571_()) {
                // Between re-paths, if the path has ended early, steer straight at the entity's
                // current position.
                pawn.m_21566_().m_6849_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed);
            }
            return Toil.Status.CONTINUE;
        }).onFinish(() -> pawn.m_21573_().m_26573_());
    }

    public static Toil gotoEntity(ColonistEntity pawn, Supplier<Entity> target, double reach) {
        return gotoEntity(pawn, target, reach, WALK_SPEED);
    }

    /** Waits a fixed number of ticks. */
    public static Toil wait(String name, int ticks) {
        return new Toil(name).onTick(t -> t >= ticks ? Toil.Status.DONE : Toil.Status.CONTINUE);
    }
}
