package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.combat.Threats;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedFood;
import com.peldavik.rimcraft.mind.needs.NeedRest;
import com.peldavik.rimcraft.perception.BedOwners;
import com.peldavik.rimcraft.rooms.RoomReport;
import com.peldavik.rimcraft.rooms.RoomRole;
import com.peldavik.rimcraft.rooms.RoomScanner;
import com.peldavik.rimcraft.work.WorkSettings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Sleep: each colonist has a personal wake-up threshold (0.6–0.7) giving a
 * staggered natural rhythm.
 */
public class SleepDriver extends JobDriver {
    private static final double INTRUDER_RANGE = 8.0;

    private boolean inBed;
    private int sleptTicks;
    private final float wakeAt;
    /**
     * Bed rest ignores wakeAt, the schedule and darkness. Only recovery, hunger or an intruder
     * ends it.
     */
    private final boolean bedRest; // job.data == BED_REST: in bed until recovered
    /** job.data value for recovery bed rest. */
    public static final Object BED_REST = "bed_rest";

    public SleepDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        // wakeAt is fixed for the life of this job, so one colonist wakes at the same rest level
        // all night.
        this.wakeAt = 0.6f + pawn.m_217043_().m_188501_() * 0.1f;
        // This is a reference comparison, so callers must pass BED_REST itself.
        this.bedRest = job.data == BED_REST;
    }

    @Override
    public boolean tryReserve() {
        // With no target the pawn sleeps where it stands, so there is nothing to reserve.
        return job.targetPos == null || Reservations.reserve(pawn, job.targetPos);
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        if (job.targetPos != null) {
            // A bed is approached with gotoUse. Any other block is walked to within 1.0.
            boolean bed = pawn.m_9236_().m_8055_(job.targetPos).m_60734_() instanceof BedBlock;
            toils.add(bed ? Toils.gotoUse(pawn, job.targetPos)
                    : Toils.gotoPos(pawn, job.targetPos, 1.0));
        }
        toils.add(new Toil("lay_down")
                .onInit(this::layDown)
                .onTick(t -> {
                    NeedRest rest = pawn.needs.rest();
                    if (rest == null) return Toil.Status.DONE;
                    if (inBed && !pawn.m_5803_()) return Toil.Status.FAIL; // no longer lying in the bed
                    sleptTicks++;
                    // Rest on the ground counts at 0.8 of the in-bed rate.
                    rest.tickResting(inBed ? 1.0f : 0.8f);
                    if (bedRest) {
                        // Recovering in bed: stay until bed rest is no longer needed,
                        // or until hunger wins.
                        if (t % 40 == 0 && !WorkSettings.needsBedRest(pawn, true)) return Toil.Status.DONE;
                        NeedFood f = pawn.needs.food();
                        // Bed rest gives way to hunger at wantEatThreshold, while normal sleep
                        // below only yields at the lower-priority WAKE_TO_EAT check.
                        if (t % 40 == 0 && f != null && f.percent() < f.wantEatThreshold()) return Toil.Status.DONE;
                        if (t % 10 == 0) { // a real intruder interrupts bed rest and raises the alarm
                            Mob intruder = Threats.intruder(pawn, INTRUDER_RANGE);
                            if (intruder != null) { raiseAlarm(intruder); return Toil.Status.FAIL; }
                        }
                        return Toil.Status.CONTINUE;
                    }
                    // Even when fully rested, the pawn stays down during scheduled sleep.
                    if (rest.level() >= 0.999f && !bedtime()) return Toil.Status.DONE;
                    // This is the natural wake. Every 20 ticks it checks for rest at or above the
                    // personal wakeAt, outside the sleep slot and not dark. For example, wakeAt
                    // 0.64 with rest 0.65 at midday ends the toil.
                    if (t % 20 == 0 && rest.level() >= wakeAt && !bedtime() && !RimTime.isDark(pawn.m_9236_())) return Toil.Status.DONE;
                    if (t % 10 == 0) {
                        // Nobody is asleep while a real intruder stands near.
                        Mob intruder = Threats.intruder(pawn, INTRUDER_RANGE);
                        if (intruder != null) {
                            raiseAlarm(intruder);
                            return Toil.Status.FAIL;
                        }
                    }
                    // Starving: get up to eat instead of sleeping.
                    NeedFood fDesp = pawn.needs.food();
                    // Every multiple of 60 is also a multiple of 10, so on those ticks the
                    // intruder check runs first and fails the job before starvation can end it as
                    // done.
                    if (t % 60 == 0 && fDesp != null && fDesp.percent() < NeedFood.WAKE_TO_EAT) return Toil.Status.DONE;
                    return Toil.Status.CONTINUE;
                })
                .onFinish(this::wakeUp));
        return toils;
    }

    /** Scheduled sleep time, unless the job was forced. */
    private boolean bedtime() {
        // A forced job never counts as bedtime, so the rest thresholds can wake it even during the
        // sleep slot.
        return !job.forced && pawn.schedule.current(pawn.m_9236_()) == Schedule.Assignment.SLEEP;
    }

    /** A real intruder woke us: name it, alarm self and nearby colonists, wake the sleepers. */
    private void raiseAlarm(Mob intruder) {
        Dialogue.say(pawn, "intruder", intruder.m_7755_());
        pawn.combat.raiseAlarm(intruder);
        // Every colonist in the 24, 8, 24 box gets the alarm, but only those asleep have their job
        // interrupted and bark.
        for (ColonistEntity c : pawn.m_9236_().m_6443_(ColonistEntity.class,
                pawn.m_20191_().m_82377_(24, 8, 24), x -> x != pawn && x.m_6084_())) {
            c.combat.raiseAlarm(intruder);
            if (c.isAsleep()) {
                c.jobs.interrupt();
                Dialogue.bark(c, "woken", 200);
            }
        }
    }

    private void layDown() {
        pawn.m_21573_().m_26573_();
        BlockPos bed = job.targetPos;
        if (bed != null) {
            BlockState state = pawn.m_9236_().m_8055_(bed);
            if (state.m_60734_() instanceof BedBlock) {
                // If freeOrFix refuses, the pawn falls through to ground sleep at its current
                // spot, even though targetPos stays set.
                if (BedOwners.freeOrFix(pawn.m_9236_(), bed)) {
                    pawn.m_5802_(bed);
                    inBed = true;
                    // Claiming a different bed returns early, so the claim line replaces the
                    // "sleep" bark rather than adding to it.
                    if (pawn.ownedBed == null || !pawn.ownedBed.equals(bed)) {
                        pawn.claimBed(bed);
                        Dialogue.say(pawn, pawn.ownsBedroom() ? "bedroom_claimed" : "bed_claimed");
                        return;
                    }
                }
            }
        }
        // Ground sleep: no bed, so just lie down where we are.
        if (!inBed) {
            pawn.setGroundSleeping(true);
            pawn.m_20124_(Pose.SLEEPING);
        }
        Dialogue.bark(pawn, "sleep", 1200);
    }

    private void wakeUp() {
        if (pawn.m_5803_()) pawn.m_5796_();
        if (pawn.isGroundSleeping()) {
            pawn.setGroundSleeping(false);
            pawn.m_20124_(Pose.STANDING);
        }
        // sleptTicks counts only ticks of the lay_down toil, so a walk to the bed does not count
        // toward the 1000.
        if (sleptTicks > 1000) { // a full night, not a power nap
            BlockPos at = pawn.m_20183_();
            if (!inBed) pawn.thoughts.gainMemory("rimcraft:slept_on_ground");
            // The sky check uses the waking position whether in bed or not, so a bed under open
            // sky also gives slept_outside.
            if (pawn.m_9236_().m_45527_(at.m_7494_())) pawn.thoughts.gainMemory("rimcraft:slept_outside");
            if (inBed && job.targetPos != null) thinkAboutBed(job.targetPos);
            // Full sleep in a real bed = well rested.
            NeedRest rest = pawn.needs.rest();
            // slept_well needs a bed and rest of at least 0.95 at the moment of waking.
            if (inBed && rest != null && rest.level() >= 0.95f) pawn.thoughts.gainMemory("rimcraft:slept_well");
            Dialogue.bark(pawn, "wake", 600);
        }
    }

    /** Failing to reach one's OWN bed is a complaint. */
    @Override
    protected void onEnd(Result result) {
        // Only a failure before a single sleep tick, aimed at the pawn's own bed, complains. The
        // bark cooldown is 20 * 60 = 1200.
        if (result == Result.FAILED && sleptTicks == 0 && job.targetPos != null
                && job.targetPos.equals(pawn.ownedBed))
            Dialogue.bark(pawn, "bed_unreachable", 20 * 60);
    }

    /**
     * A night actually spent in bed weighs the room and the bed:
     * barracks and own-bedroom thoughts.
     */
    private void thinkAboutBed(BlockPos bed) {
        // The colour thought comes before the server-level check, so it is given even when the
        // room scan is skipped.
        if (pawn.m_9236_().m_8055_(bed).m_60734_() instanceof BedBlock bb
                && bb.m_49554_() == pawn.personality.favoriteColor)
            // A bed in their favorite color.
            pawn.thoughts.gainMemory("rimcraft:favorite_bed");
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;
        RoomReport room = RoomScanner.scan(sl, bed);
        // An unenclosed room gives no barracks or bedroom thought.
        if (!room.enclosed()) return;
        if (room.role == RoomRole.BARRACKS)
            pawn.thoughts.gainMemory("rimcraft:slept_in_barracks");
        else if (room.role == RoomRole.BEDROOM && bed.equals(pawn.ownedBed)) {
            int stage = bedroomStage(room.impressiveness);
            // A stage of -1 means no bedroom thought at all.
            if (stage >= 0) pawn.thoughts.gainMemory("rimcraft:own_bedroom", stage, null, null);
        }
    }

    /**
     * Own-bedroom thought stage by impressiveness: below 0 gives 0, below 20 gives -1
     * (no thought), then 1 below 40, 2 below 65, 3 below 85, otherwise 4.
     */
    public static int bedroomStage(float impressiveness) {
        // A negative score still gets stage 0, while 0 up to 20 gets nothing. For example, 30
        // gives 1, 65 gives 3 and 85 gives 4.
        if (impressiveness < 0) return 0;
        if (impressiveness < 20) return -1;
        if (impressiveness < 40) return 1;
        if (impressiveness < 65) return 2;
        if (impressiveness < 85) return 3;
        return 4;
    }
}
