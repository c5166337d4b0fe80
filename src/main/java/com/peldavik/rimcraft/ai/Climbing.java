package com.peldavik.rimcraft.ai;

import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Short-range climbing for ladders and hatch holes: opens hatches along the path,
 * boosts climbs up a ladder, steers descents down a column and closes hatches
 * again once they are behind us.
 */
public class Climbing {

    /**
     * Upward boost floor, and also how far below the pawn a node must be before the move counts as
     * a descent.
     */
    private static final double CLIMB_SPEED = 0.2;

    private final ColonistEntity pawn;
    /** Hatches we opened and when — closed again once nothing lies ahead. */
    private final Map<BlockPos, Integer> opened = new HashMap<>();

    private boolean descending;
    /** Hatch we are dropping through; kept open while the drop lasts. */
    private @Nullable BlockPos dropInto;
    /**
     * Tick when a committed drop gives up: 20 ticks after the hatch under the pawn was opened.
     */
    private int dropUntil;

    public Climbing(ColonistEntity pawn) {
        this.pawn = pawn;
    }

    /**
     * Opens hatches on the next few path nodes and boosts or steers the pawn
     * while it climbs up or down.
     */
    public void tick() {
        Level level = pawn.m_9236_();
        Path path = pawn.m_21573_().m_26570_();
        // Cleared every tick, so descending() reports only what happened in this tick.
        descending = false;

        // Committed drop through a hatch: keep steering down until below it or timed out.
        if (dropInto != null) {
            // The drop ends once the pawn is within 0.8 of the hatch block's base, or time runs
            // out. With a hatch at y 64, steering stops at 64.8.
            if (pawn.f_19797_ < dropUntil && pawn.m_20186_() > dropInto.m_123342_() + 0.8) {
                descending = true;
                steerDown(level, dropInto);
                return;
            }
            // After a drop ends, normal path handling runs in this same tick.
            dropInto = null;
        }

        if (path != null && !path.m_77392_()) {
            // Open hatches at and just above the next few path nodes.
            int next = path.m_77399_();
            // Checks from one node before the next one through two nodes past it, clamped to the
            // path. With next 0 that is nodes 0 to 2; with next 5 on a 6-node path, nodes 4 and 5.
            for (int i = Math.max(0, next - 1); i < Math.min(path.m_77398_(), next + 3); i++) {
                BlockPos np = path.m_77396_(i);
                openIfHatch(level, np);
                // Also checks the block above each node, where a hatch sits when the climb goes up
                // through it.
                openIfHatch(level, np.m_7494_());
            }

            // Going down: steer into the column once close to its centre.
            BlockPos to = path.m_77400_();
            if (to.m_123342_() < pawn.m_20186_() - CLIMB_SPEED && goingDown(level, to)) {
                // On a ladder with the next node more than a block below: descend the column we're in.
                BlockPos col = pawn.m_6147_() && to.m_123342_() < pawn.m_20186_() - 1 ? pawn.m_20183_() : to;
                // Offset from the column centre; the descent starts only within about 0.77 blocks
                // of it (squared 0.6).
                double dx = col.m_123341_() + 0.5 - pawn.m_20185_();
                double dz = col.m_123343_() + 0.5 - pawn.m_20189_();
                if (dx * dx + dz * dz < 0.6) {
                    descending = true;
                    steerDown(level, col);
                }
            } else if (to.m_123342_() > pawn.m_20186_() + 0.05 && canClimbHere(level)) {
                double dx = to.m_123341_() + 0.5 - pawn.m_20185_();
                double dz = to.m_123343_() + 0.5 - pawn.m_20189_();
                // A squared radius of 2.3 is about 1.5 blocks, so the boost can start from the
                // block beside the target.
                if (dx * dx + dz * dz < 2.3) {
                    Vec3 v = pawn.m_20184_();
                    // Only raises upward speed to 0.2; a faster upward motion is kept as it is.
                    pawn.m_20334_(v.f_82479_, Math.max(v.f_82480_, CLIMB_SPEED), v.f_82481_);
                    // Turns the pawn to face the target column while climbing.
                    pawn.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
                    pawn.f_19789_ = 0;
                }
            }
        }

        // Runs every 10 ticks, and only when some hatch is still recorded as opened.
        if (pawn.f_19797_ % 10 == 0 && !opened.isEmpty()) closeBehind(level);
    }

    /** Whether a downward climb is under way this tick. */
    public boolean descending() { return descending; }

    /** Pull towards the column centre, nudged along the ladder's or trapdoor's facing, and move down. */
    private void steerDown(Level level, BlockPos col) {
        double cx = col.m_123341_() + 0.5, cz = col.m_123343_() + 0.5;
        // The first ladder or trapdoor with a facing wins, checking the column block before the
        // one below it.
        for (BlockPos p : new BlockPos[]{col, col.m_7495_()}) {
            BlockState st = level.m_8055_(p);
            if (st.m_61138_(HorizontalDirectionalBlock.f_54117_)
                    && (st.m_60734_() instanceof TrapDoorBlock || ColonistNavigation.climbable(level, p))) {
                Direction f = st.m_61143_(HorizontalDirectionalBlock.f_54117_);
                // Shifts the target 0.09 of a block along that facing.
                cx += f.m_122429_() * 0.09;
                cz += f.m_122431_() * 0.09;
                break;
            }
        }
        Vec3 v = pawn.m_20184_();
        // Horizontal speed is 0.3 of the offset, so 0.5 off gives 0.15 per tick. Vertical speed is
        // at most -0.1, and a faster fall is kept.
        pawn.m_20334_((cx - pawn.m_20185_()) * 0.3, Math.min(v.f_82480_, -0.1), (cz - pawn.m_20189_()) * 0.3);
    }

    private boolean goingDown(Level level, BlockPos to) {
        // Being on a ladder counts as going down even when the target block is neither a ladder
        // nor a hatch.
        return pawn.m_6147_() || ColonistNavigation.climbable(level, to) || ColonistNavigation.isHatch(level, to);
    }

    // Boost upwards only while on a ladder, inside a hatch, or airborne above a ladder
    private boolean canClimbHere(Level level) {
        if (pawn.m_6147_()) return true;
        BlockPos at = pawn.m_20183_();
        return ColonistNavigation.isHatch(level, at)
                || (ColonistNavigation.climbable(level, at.m_7495_()) && !pawn.m_20096_());
    }

    private void openIfHatch(Level level, BlockPos p) {
        BlockState st = level.m_8055_(p);
        // Skips anything that is not a trapdoor, is already open, or is not a hatch over a ladder.
        if (!(st.m_60734_() instanceof TrapDoorBlock) || st.m_61143_(TrapDoorBlock.f_57514_)
                || !ColonistNavigation.isHatch(level, p)) return;
        // A hatch below us opens only once we stand centred on it, which commits the drop
        if (p.m_123342_() < pawn.m_20186_() - 0.5) {
            double dx = p.m_123341_() + 0.5 - pawn.m_20185_(), dz = p.m_123343_() + 0.5 - pawn.m_20189_();
            // The pawn must stand on the hatch block itself and be within 0.2 of its centre.
            if (!pawn.m_20183_().m_7495_().equals(p) || dx * dx + dz * dz > 0.2 * 0.2) return;
            dropInto = p.m_7949_();
            dropUntil = pawn.f_19797_ + 20;
        }
        setOpen(level, p, st, true);
        opened.put(p.m_7949_(), pawn.f_19797_);
    }

    private void closeBehind(Level level) {
        Path path = pawn.m_21573_().m_26570_();
        Iterator<Map.Entry<BlockPos, Integer>> it = opened.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Integer> e = it.next();
            BlockPos p = e.getKey();
            BlockState st = level.m_8055_(p);
            // Entries are dropped once the trapdoor is closed or replaced, so they are never
            // toggled again.
            if (!(st.m_60734_() instanceof TrapDoorBlock) || !st.m_61143_(TrapDoorBlock.f_57514_)) {
                it.remove(); // already closed or no longer a trapdoor
            } else if (!ahead(path, p) && !p.equals(dropInto)) {
                // leave it open while we or anyone alive is still in the hole
                AABB hole = new AABB(p.m_7495_()).m_82363_(0, 1, 0).m_165897_(0.05, 0, 0.05);
                // Skipping with continue keeps the entry, so the hole is checked again in 10
                // ticks.
                if (pawn.m_20191_().m_82381_(hole)) continue;
                if (!level.m_6443_(LivingEntity.class, hole, LivingEntity::m_6084_).isEmpty()) continue;
                setOpen(level, p, st, false);
                it.remove();
            }
        }
    }

    private static boolean ahead(Path path, BlockPos hatch) {
        if (path == null || path.m_77392_()) return false;
        // Starts one node before the next one, like the opening window, so a hatch just passed
        // still counts as ahead.
        for (int i = Math.max(0, path.m_77399_() - 1); i < path.m_77398_(); i++) {
            BlockPos n = path.m_77396_(i);
            if (n.equals(hatch) || n.equals(hatch.m_7494_())) return true;
        }
        return false;
    }

    private void setOpen(Level level, BlockPos p, BlockState st, boolean open) {
        if (pawn.debugThink) {
            Path path = pawn.m_21573_().m_26570_();
            pawn.debugLog("[climb] " + (open ? "open" : "close") + " hatch " + p.m_123344_()
                    + String.format(" at %.2f %.2f %.2f", pawn.m_20185_(), pawn.m_20186_(), pawn.m_20189_())
                    + (path == null ? " no path"
                        : " next " + (path.m_77392_() ? "done" : path.m_77400_().m_123344_())
                          + " end " + path.m_77406_().m_123344_()
                          + " n" + path.m_77398_()));
        }
        // Flag 3 updates neighbours and sends the change to clients.
        level.m_7731_(p, st.m_61124_(TrapDoorBlock.f_57514_, open), 3);
        // Pitch varies between 0.9 and 1.0.
        level.m_5594_(null, p, open ? SoundEvents.f_12629_ : SoundEvents.f_12628_,
                SoundSource.BLOCKS, 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        level.m_142346_(pawn, open ? GameEvent.f_157796_ : GameEvent.f_157793_, p);
    }
}
