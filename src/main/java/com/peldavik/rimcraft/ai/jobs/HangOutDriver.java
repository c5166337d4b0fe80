/*
 * Runs a colonist's leisure job that either stands beside a lit campfire or mingles where the
 * job's target position is, choosing the mode from the job's slot. The first toil walks there. For
 * a fire, the stand tile is picked lazily from a ring around it and reserved. The second toil
 * stops movement, makes the pawn more sociable and barks, then adds joy each tick while turning
 * its gaze. It ends on near-full joy, on a random duration, or, for a fire, on the fire no longer
 * being lit. Finishing the toil sets the social mode back to normal.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.social.SocialMode;
import com.peldavik.rimcraft.work.Access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/** Spend time by a campfire, facing the fire, or stand about a room glancing
 *  at nearby colonists. Ends when joy is full, the time runs out, or the
 *  fire goes out. */
public class HangOutDriver extends JobDriver {

    /** Length of the hang-out in ticks: MIN_TICKS plus up to RAND_TICKS. */
    private static final int MIN_TICKS = 700;
    /**
     * Duration is MIN_TICKS plus a random draw below RAND_TICKS, so 700 to 1299 ticks.
     */
    private static final int RAND_TICKS = 600;

    public HangOutDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /**
     * Slot 1 selects fire mode; every other slot value means the room variant that walks to
     * targetPos itself.
     */
    private boolean atFire() { return job.slot == 1; }

    /**
     * Candidates are tiles at Chebyshev distance exactly 2 from the fire, one block above to one
     * below it. That is 16 columns times 3 heights, so up to 48 positions. Null means none is
     * standable, reservable and reachable.
     */
    @Nullable
    private BlockPos standNearFire(BlockPos fire) {
        Level level = pawn.m_9236_();
        List<BlockPos> ring = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                // Skipping |dx|,|dz| below 2 leaves out the fire itself and the tiles touching it,
                // so only the outer ring of the 5x5 square stays.
                if (Math.max(Math.abs(dx), Math.abs(dz)) != 2) continue; // ring of 2
                for (int dy = -1; dy <= 1; dy++) {
                    m.m_122178_(fire.m_123341_() + dx, fire.m_123342_() + dy, fire.m_123343_() + dz);
                    if (Access.canStand(level, m)) ring.add(m.m_7949_());
                }
            }
        // Shuffling with a seed drawn from the pawn's random lets different pawns settle on
        // different ring tiles rather than all trying the same first one.
        Collections.shuffle(ring, new Random(pawn.m_217043_().m_188505_()));
        for (BlockPos p : ring) {
            if (!Reservations.canReserve(pawn, p)) continue;
            Path path = pawn.m_21573_().m_7864_(p, 0);
            // Only a full path to the tile counts, and reserving happens only then, so at most one
            // tile is reserved per call.
            if (path != null && path.m_77403_()) { Reservations.reserve(pawn, p); return p; }
        }
        return null;
    }

    @Override
    protected List<Toil> makeToils() {
        final BlockPos target = job.targetPos;
        final int duration = MIN_TICKS + pawn.m_217043_().m_188503_(RAND_TICKS);
        // A one-element array lets the walk lambda store the chosen tile. If the search returned
        // null, the next call searches again.
        final BlockPos[] stand = {null};
        Toil walk = atFire()
                ? Toils.gotoPos(pawn, () -> stand[0] != null ? stand[0] : (stand[0] = standNearFire(target)), 0.8, 0.6)
                : Toils.gotoPos(pawn, target, 1.5, 0.6);
        return List.of(walk,
            new Toil("hang_out").onInit(() -> {
                // Stopping navigation keeps the pawn from drifting on after arrival.
                pawn.m_21573_().m_26573_();
                pawn.socialMode = com.peldavik.rimcraft.social.SocialMode.SUPER_ACTIVE;
                Dialogue.bark(pawn, atFire() ? "hang_out_fire" : "hang_out_room", 1200);
            })
            .failIf(() -> atFire() && !litFire(target))
            .onTick(t -> {
                if (atFire()) {
                    if (t % 40 == 0) pawn.m_21563_().m_24964_(Vec3.m_82512_(target));
                } else if (t % 60 == 0) {
                    // chat: glance at whoever's near
                    ColonistEntity other = nearbyFriend();
                    if (other != null) pawn.m_21563_().m_24960_(other, 30f, 30f);
                }
                NeedJoy joy = pawn.needs.joy();
                // A pawn without a joy need ends the toil at once and gains nothing.
                if (joy == null) return Toil.Status.DONE;
                // A colonist within range raises the gain from 0.7 to the full base rate. For
                // example, if the base is 0.001 per tick, alone it gains 0.0007.
                float gain = nearbyFriend() != null ? 1f : 0.7f;
                joy.gainJoy(NeedJoy.BASE_GAIN_PER_TICK * gain, job.joyKind);
                // Either limit ends the toil. Joy at 0.99 counts as full so a tiny remainder can't
                // keep it running.
                return (t >= duration || joy.level() >= 0.99f) ? Toil.Status.DONE : Toil.Status.CONTINUE;
            })
            .onFinish(() -> pawn.socialMode = com.peldavik.rimcraft.social.SocialMode.NORMAL)
        );
    }

    private boolean litFire(BlockPos pos) {
        BlockState st = pawn.m_9236_().m_8055_(pos);
        // A lit campfire must be a CampfireBlock with its lit property true. Any other block, or
        // an unlit campfire, makes the failIf end the job.
        return st.m_60734_() instanceof CampfireBlock
                && st.m_61143_(CampfireBlock.f_51227_);
    }

    @Nullable
    private ColonistEntity nearbyFriend() {
        // Searches a box grown 5 horizontally and 2 vertically around the pawn for living, awake
        // colonists other than itself. It returns the first entry the query gives, not the
        // closest.
        java.util.List<ColonistEntity> list = pawn.m_9236_().m_6443_(ColonistEntity.class,
                pawn.m_20191_().m_82377_(5, 2, 5), c -> c != pawn && c.m_6084_() && !c.isAsleep());
        return list.isEmpty() ? null : list.get(0);
    }
}
