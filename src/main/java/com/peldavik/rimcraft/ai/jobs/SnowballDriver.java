/*
 * Drives a snowball fight in three toils: walk to snow found lazily within 8, scoop for 30 ticks
 * and remove one layer to load 3 or more shots, then chase or face the target entity and throw
 * every 25 ticks while it is in sight. The snow field is shared by the goto supplier and the scoop
 * toil, and ammo and thrown link scooping to throwing. On the first throw at a colonist,
 * maybeAnswer may start a reply job on that colonist with slot 1, and a reply never answers back.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.perception.Nature;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gather a little snow and hurl it at a target. slot==1 marks the reply so the
 * exchange can't echo itself.
 */
public class SnowballDriver extends JobDriver {
    /**
     * Shots allowed, set by the scoop toil; zero until then.
     */
    private int ammo;
    private int thrown;
    /**
     * Found on the first supplier call and then kept, so the scoop toil reads the same position;
     * null means no snow was found and scooping fails.
     */
    @Nullable
    private BlockPos snow;

    public SnowballDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Nullable
    private Entity target() {
        // Resolves the stored id through the server level on each call, giving null on any other
        // level type.
        return job.targetEntity != null && pawn.m_9236_() instanceof ServerLevel sl
                ? sl.m_8791_(job.targetEntity) : null;
    }

    @Override
    protected List<Toil> makeToils() {
        return List.of(
                Toils.gotoPos(pawn, () -> {
                    if (snow == null) snow = Nature.findSnow(pawn, 8);
                    return snow;
                }, 2.0, 1.0),
                new Toil("scoop").onTick(t -> {
                    if (snow == null) return Toil.Status.FAIL;
                    pawn.m_21563_().m_24946_(snow.m_123341_() + 0.5, snow.m_123342_(), snow.m_123343_() + 0.5);
                    if (t % 8 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);
                    // Scooping takes 30 ticks of facing the snow and swinging every 8 ticks before
                    // anything is taken.
                    if (t < 30) return Toil.Status.CONTINUE;
                    if (!takeSnow(snow)) return Toil.Status.FAIL;
                    // 3 plus m_188503_(3); a draw of 2 gives 5 throws.
                    ammo = 3 + pawn.m_217043_().m_188503_(3);
                    return Toil.Status.DONE;
                }),
                new Toil("throw").onTick(t -> {
                    Entity tgt = target();
                    // A missing target, one failing m_6084_, or a sleeping colonist ends the job
                    // as done rather than failed.
                    if (tgt == null || !tgt.m_6084_() || tgt instanceof ColonistEntity c && c.isAsleep()) return Toil.Status.DONE;
                    double dist = pawn.m_20270_(tgt);
                    pawn.m_21563_().m_24960_(tgt, 30.0f, 30.0f);
                    // Beyond 10 the pawn re-paths toward the target whenever t % 20 == 1; within
                    // 10 it stops and throws every 25 ticks if m_142582_ passes.
                    if (dist > 10) {
                        if (t % 20 == 1) pawn.m_21573_().m_5624_(tgt, 1.0);
                    } else {
                        pawn.m_21573_().m_26573_();
                        if (t % 25 == 0 && pawn.m_142582_(tgt)) throwAt(tgt);
                    }
                    NeedJoy joy = pawn.needs.joy();
                    if (joy != null) joy.gainJoy(0.00043200003f, job.joyKind);
                    // Ends after ammo throws or 600 ticks, so a target that is never in range
                    // cannot hold the pawn forever.
                    return thrown < ammo && t <= 600 ? Toil.Status.CONTINUE : Toil.Status.DONE;
                }));
    }

    private boolean takeSnow(BlockPos p) {
        Level level = pawn.m_9236_();
        BlockState state = level.m_8055_(p);
        if (!Nature.isSnowLayer(state)) return false; // conditions changed mid-gather
        // One layer is removed; the last layer turns into air, so a single-layer patch is used up.
        int layers = state.m_61143_(SnowLayerBlock.f_56581_);
        level.m_46597_(p, layers > 1
                ? state.m_61124_(SnowLayerBlock.f_56581_, layers - 1)
                : Blocks.f_50016_.m_49966_());
        pawn.m_5496_(SoundEvents.f_12474_, 0.8f, 1.0f);
        return true;
    }

    private void throwAt(Entity target) {
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;
        Snowball ball = new Snowball(sl, pawn);
        ball.m_37446_(new ItemStack(Items.f_42452_));
        double dx = target.m_20185_() - pawn.m_20185_();
        // Vertical aim runs from the ball's own height to the target's mid-height.
        double dy = target.m_20227_(0.5) - ball.m_20186_();
        double dz = target.m_20189_() - pawn.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Adds 15% of the horizontal distance as extra lift so the throw arcs; at 8 blocks away
        // that is 1.2 upward.
        ball.m_6686_(dx, dy + horizontal * 0.15, dz, 1.2f, 6.0f);
        sl.m_7967_(ball);
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        pawn.m_5496_(SoundEvents.f_12473_, 0.6f, 0.8f + pawn.m_217043_().m_188501_() * 0.4f);

        // Post-increment: only the first throw of the job barks and may trigger a reply.
        if (thrown++ == 0) {
            Dialogue.bark(pawn, "snowball", 600, pawn.addressName(target));
            // Slot 1 marks a reply job, so a reply never provokes another reply.
            if (job.slot != 1 && target instanceof ColonistEntity c) maybeAnswer(c);
        }
    }

    /**
     * A bored, idle colonist may answer the hit with a snowball of their own.
     * Never a draftee or someone asleep.
     */
    private void maybeAnswer(ColonistEntity c) {
        Job cur = c.jobs.current();
        // Drafted or sleeping colonists and those on a non-casual or forced job are left alone; a
        // colonist with no job qualifies.
        if (c.combat.isDrafted() || c.isAsleep()
                || cur != null && (!cur.def.casual() || cur.forced)) return;
        NeedJoy joy = c.needs.joy();
        // Answering needs joy at most 0.95 and a random draw of at most 0.6.
        if (joy == null || joy.level() > 0.95f || c.m_217043_().m_188501_() > 0.6f) return;
        Job reply = new Job(JobDefs.SNOWBALL);
        reply.targetEntity = pawn.m_20148_();
        reply.joyKind = job.joyKind;
        reply.slot = 1;
        // The current job is interrupted before the reply starts; the reply targets this pawn by
        // id and keeps the same joy kind.
        c.jobs.interrupt();
        c.jobs.startJob(reply);
        Dialogue.bark(c, "snowball_reply", 600, c.addressName(pawn));
    }
}
