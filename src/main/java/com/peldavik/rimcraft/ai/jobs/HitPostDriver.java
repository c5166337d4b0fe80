/*
 * Runs a throwing-practice leisure job at a post, which is a particular block stacked two high.
 * findPost searches nearby and caches its result per pawn for 600 ticks. tryReserve checks only
 * that the post exists and that stones are carried. The toils walk to a throw spot chosen lazily
 * with a clear sightline, bark, and then throw every 30 ticks while gaining joy. A final bark
 * rates the hit ratio. Throws are server-side snowball projectiles that count hits from a
 * skill-based roll, and onEnd puts leftover stones down nearby.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Throw stones at a post for fun and shooting practice: walk to a spot with a
 * clear line to the post, then throw until joy is full, the stones run out or
 * time is up.
 */
public class HitPostDriver extends JobDriver {

    /**
     * At one throw per 30 ticks, 900 ticks allows about 30 throws.
     */
    private static final int MAX_TICKS = 900;

    /** Ground spot we're driving to, picked once. */
    @Nullable private BlockPos spot;
    private int hits;
    private int tries;

    public HitPostDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override public boolean tryReserve() {
        // Nothing is actually reserved. The job merely requires a valid post and at least one
        // stone.
        return job.targetPos != null && isPost(pawn.m_9236_(), job.targetPos) && hasStones(pawn);
    }

    public static boolean hasStones(ColonistEntity pawn) {
        return Storage.carries(pawn, t -> t.m_150930_(RimItems.THROWING_STONE.get()));
    }

    /**
     * A post: the post block stacked two high, with no post block beneath.
     */
    public static boolean isPost(Level level, BlockPos p) {
        // p must be the lowest block of the stack. With three stacked, only the bottom one
        // qualifies, since each higher block has a post block beneath it.
        return level.m_8055_(p).m_60713_(Blocks.f_152587_)
                && level.m_8055_(p.m_7494_()).m_60713_(Blocks.f_152587_)
                && !level.m_8055_(p.m_7495_()).m_60713_(Blocks.f_152587_);
    }

    /** Per-pawn cache of the last search: tick of the search and packed post position. */
    private static final Map<Integer, long[]> FOUND = new HashMap<>();

    /** Nearest post within radius; a search result is reused for 600 ticks. */
    @Nullable public static BlockPos findPost(ColonistEntity pawn, int radius) {
        long[] last = FOUND.get(pawn.m_19879_());
        // The second check ignores an entry stamped later than the current tick, which forces a
        // fresh search.
        if (last != null && pawn.f_19797_ - last[0] < 600 && pawn.f_19797_ >= last[0]) {
            // A recent failed search returns null without rescanning, so a pawn with no post near
            // it searches at most once per 600 ticks.
            if (last[1] == Long.MIN_VALUE) return null;
            BlockPos cached = BlockPos.m_122022_(last[1]);
            // A cached post that no longer passes isPost falls through to a full rescan instead of
            // being returned.
            if (isPost(pawn.m_9236_(), cached)) return cached;
        }
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos best = null; double bestD = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -4; dy <= 4; dy++) {
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    // The single-block check runs first to skip the three-block isPost test on
                    // most positions.
                    if (!level.m_8055_(m).m_60713_(Blocks.f_152587_)) continue;
                    if (!isPost(level, m)) continue;
                    double d = m.m_123331_(at);
                    if (d < bestD) { bestD = d; best = m.m_7949_(); }
                }
        // Every scan, found or not, refreshes the cache with the current tick.
        FOUND.put(pawn.m_19879_(), new long[]{pawn.f_19797_, best == null ? Long.MIN_VALUE : best.m_121878_()});
        return best;
    }

    /**
     * Where to throw from: the nearest standable point with a clear,
     * collider-free line to the post, 5-7 blocks off.
     */
    @Nullable private BlockPos throwSpot(BlockPos post) {
        Level level = pawn.m_9236_();
        // The sightline aims at the centre of the post's upper block, matching the height throws
        // target.
        Vec3 aim = Vec3.m_82512_(post.m_7494_());
        List<BlockPos> spots = new ArrayList<>();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -7; dx <= 7; dx++)
            for (int dz = -7; dz <= 7; dz++) {
                double h = Math.sqrt(dx * dx + dz * dz);
                // Only columns whose horizontal distance from the post is between 5 and 7 are
                // kept. For example, dx=3, dz=4 gives 5 and is kept, while dx=4, dz=6 gives about
                // 7.2 and is skipped.
                if (h < 5 || h > 7) continue;
                for (int dy = -2; dy <= 2; dy++) {
                    m.m_122178_(post.m_123341_() + dx, post.m_123342_() + dy, post.m_123343_() + dz);
                    if (!Access.canStand(level, m)) continue;
                    // Eye height is taken 1.5 above the bottom centre of the standing block.
                    Vec3 eye = Vec3.m_82539_(m).m_82520_(0, 1.5, 0);
                    BlockHitResult hit = level.m_45547_(new ClipContext(eye, aim,
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pawn));
                    // A ray that misses every block, or first hits one of the post's own two
                    // blocks, counts as clear.
                    if (hit.m_6662_() != HitResult.Type.BLOCK
                            || hit.m_82425_().equals(post) || hit.m_82425_().equals(post.m_7494_())) {
                        spots.add(m.m_7949_());
                        // Only the lowest clear height per column is kept, so each column adds at
                        // most one spot.
                        break;
                    }
                }
            }
        final BlockPos at = pawn.m_20183_();
        // Of all clear spots, the one closest to the pawn's current position wins, to shorten the
        // walk.
        spots.sort(Comparator.comparingDouble(p -> p.m_123331_(at)));
        return spots.isEmpty() ? null : spots.get(0);
    }

    @Override protected void onEnd(Result result) {
        // Put carried stones down nearby; whatever can't be placed stays in the inventory.
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (s.m_150930_(RimItems.THROWING_STONE.get()))
                pawn.inventory.m_6836_(i, Storage.putNearby(pawn, s, 12));
        }
        pawn.inventory.m_6596_();
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        // The spot is found at most once while non-null; a null result is searched again each time
        // the walk asks for it.
        toils.add(Toils.gotoPos(pawn, () -> spot != null ? spot : (spot = throwSpot(job.targetPos)), 1.0, 1.0));
        toils.add(Toil.instant("start", () -> Dialogue.bark(pawn, "hit_post_start", 1200)));
        toils.add(new Toil("throw").onTick(t -> {
            BlockPos post = job.targetPos;
            // Losing the post or running out of stones ends the throwing toil normally rather than
            // failing.
            if (post == null || !isPost(pawn.m_9236_(), post) || !hasStones(pawn))
                return Toil.Status.DONE;
            // Stand still and aim at the post.
            pawn.m_21573_().m_26573_();
            pawn.m_21563_().m_24946_(post.m_123341_() + 0.5, post.m_123342_() + 1.0, post.m_123343_() + 0.5);
            NeedJoy joy = pawn.needs.joy();
            // The fixed per-tick gain means joy, not the post, usually bounds the session.
            if (joy != null) joy.gainJoy(0.00039600002f, job.joyKind);
            // Throws land on ticks 15, 45, 75 and so on, so the first comes half a cycle after the
            // toil starts.
            if (t % 30 == 15) throwStone(post);
            boolean full = joy != null && joy.level() >= 0.99f;
            return (full || t > MAX_TICKS) ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
        toils.add(Toil.instant("done", () -> {
            // A rate of at least half counts as good. For example, 5 hits from 10 tries gives 10
            // >= 10. No throws means no bark.
            if (tries > 0) Dialogue.bark(pawn, hits * 2 >= tries ? "hit_post_good" : "hit_post_bad",
                    600, hits, tries);
        }));
        return toils;
    }

    private void throwStone(BlockPos post) {
        // Projectiles are spawned only on the server, so client-side calls throw nothing and leave
        // tries unchanged.
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;
        int level = pawn.skills.level(Skills.Skill.SHOOTING);
        // Accuracy climbs with level: chance ramps from 0.25, capped at 0.92.
        boolean good = pawn.m_217043_().m_188501_() < Math.min(0.92f, 0.25f + 0.035f * level);
        Vec3 aim = new Vec3(post.m_123341_() + 0.5, post.m_123342_() + 1.0, post.m_123343_() + 0.5);
        if (!good) { // a miss: aim somewhere off the target point
            // A miss moves the aim point 0.7 to 1.5 blocks in a random horizontal direction, with
            // a vertical shift of up to half that distance either way.
            double off = 0.7 + pawn.m_217043_().m_188500_() * 0.8;
            double a = pawn.m_217043_().m_188500_() * Math.PI * 2;
            aim = aim.m_82520_(Math.cos(a) * off, (pawn.m_217043_().m_188500_() - 0.5) * off,
                    Math.sin(a) * off);
        }
        Snowball stone = new Snowball(sl, pawn);
        stone.m_37446_(new ItemStack(RimItems.THROWING_STONE.get()));
        // Height is measured from the stone's spawn point, while horizontal offsets are taken from
        // the pawn.
        double dx = aim.f_82479_ - pawn.m_20185_(), dy = aim.f_82480_ - stone.m_20186_(), dz = aim.f_82481_ - pawn.m_20189_();
        double h = Math.sqrt(dx * dx + dz * dz);
        // Raising the aim by 12 percent of the horizontal distance offsets the drop. At 6 blocks
        // away it adds 0.72.
        stone.m_6686_(dx, dy + h * 0.12, dz, 1.0f, 0.5f);
        sl.m_7967_(stone);
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        pawn.m_5496_(SoundEvents.f_12473_, 0.5f, 0.6f + pawn.m_217043_().m_188501_() * 0.2f);
        tries++;
        // A hit trains shooting at 22 and a miss at 12, so practice pays either way.
        pawn.skills.learn(pawn, Skills.Skill.SHOOTING, good ? 22f : 12f);
        // Hits are decided by the roll above, not by where the stone actually lands.
        if (good) {
            hits++;
            sl.m_5594_(null, post.m_7494_(), SoundEvents.f_12210_.m_203334_(), SoundSource.NEUTRAL,
                    0.5f, 1.4f + pawn.m_217043_().m_188501_() * 0.3f);
            // Bark only on every fourth hit.
            if (hits % 4 == 0) Dialogue.bark(pawn, "hit_post_hit", 400);
        }
    }
}
