package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.ai.think.JobGivers;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.perception.BedOwners;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.BedBlock;

/** Rescue: walk to a downed pawn, pick them up, carry them to the target
 *  (bed or other spot), set them down. */
public class RescueDriver extends JobDriver {
    /**
     * Set in tryReserve. If reservation never ran it stays null and pick_up fails.
     */
    @Nullable private ColonistEntity patient;

    public RescueDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    public boolean tryReserve() {
        if (job.targetEntity == null || job.targetPos == null
                || !(pawn.m_9236_() instanceof ServerLevel sl)) return false;
        // Only a downed colonist for whom m_20159_ is false qualifies; pick_up repeats these
        // checks.
        if (!(sl.m_8791_(job.targetEntity) instanceof ColonistEntity c)
                || !c.isDowned() || c.m_20159_()) return false;
        patient = c;
        // The patient is reserved first. The target is reserved as well only when it is a bed.
        if (!Reservations.reserve(pawn, c)) return false;
        return !isBed() || Reservations.reserve(pawn, job.targetPos);
    }

    private boolean isBed() {
        return job.targetPos != null
                && pawn.m_9236_().m_8055_(job.targetPos).m_60734_() instanceof BedBlock;
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        toils.add(Toils.gotoEntity(pawn, () -> patient, 1.8));
        toils.add(new Toil("pick_up").onTick(t -> {
            if (patient == null || !patient.m_6084_() || !patient.isDowned() || patient.m_20159_())
                return Toil.Status.FAIL;
            // Attaches the patient to the pawn. putDown later acts only while the patient's
            // m_20202_ is this pawn.
            if (!patient.m_7998_(pawn, true)) return Toil.Status.FAIL;
            pawn.m_5496_(SoundEvents.f_11678_, 0.8f, 0.8f);
            Dialogue.sayTo(pawn, patient, "rescue_pickup", pawn.addressName(patient));
            return Toil.Status.DONE;
        }));
        // isBed is checked when the toils are built. A bed uses gotoUse, while any other spot is
        // reached to within 1.2.
        toils.add(isBed() ? Toils.gotoUse(pawn, job.targetPos)
                : Toils.gotoPos(pawn, job.targetPos, 1.2));
        toils.add(new Toil("put_down").onTick(t -> { putDown(true); return Toil.Status.DONE; }));
        return toils;
    }

    /** Set the patient down; on arrival at a free bed, claim it if neither the
     *  patient nor anyone else owns one there. */
    private void putDown(boolean arrived) {
        ColonistEntity p = patient;
        // Returns early once the patient has been set down, so the onEnd call after put_down does
        // nothing.
        if (p == null || p.m_20202_() != pawn) return;
        p.m_8127_();
        BlockPos dest = job.targetPos;
        // A bed is used only if freeOrFix agrees. Otherwise, or when not arrived, the patient is
        // placed at the rescuer's position.
        if (arrived && dest != null && isBed() && BedOwners.freeOrFix(pawn.m_9236_(), dest)) {
            p.m_5802_(dest);
            // The bed is claimed only if the patient owns none and nobody owns this one.
            if (p.ownedBed == null && BedOwners.ownerOf(pawn.m_9236_(), dest) == null)
                p.claimBed(dest);
        } else if (arrived && dest != null && !isBed()) {
            p.m_6021_(dest.m_123341_() + 0.5, dest.m_123342_(), dest.m_123343_() + 0.5);
        } else {
            p.m_6021_(pawn.m_20185_(), pawn.m_20186_(), pawn.m_20189_());
            // Fallback for an interrupted or blocked rescue.
            p.pullFree();
        }
        if (arrived) {
            // 2400 ticks counted on the patient's own tick count.
            p.noRescueUntil = p.f_19797_ + 2400; // no new rescue for a while
            Dialogue.sayTo(pawn, p, "rescue_done", pawn.addressName(p));
            p.thoughts.gainMemory("rimcraft:rescued_me", 0, pawn.m_20148_(), pawn.m_7755_().getString());
            // The patient thanks the rescuer a little later.
            p.interactions.queueReply("rescue_thanks", pawn, 40);
            p.interactions.log("rescued_by", pawn, "");
            pawn.interactions.log("rescued", p, "");
        }
    }

    @Override
    protected void onEnd(JobDriver.Result result) {
        // A patient still being carried when the job ends is set down where the rescuer stands.
        putDown(false);
    }

    /** Where a downed pawn should be carried: a bed if one is found, else a sleep spot. */
    @Nullable
    public static BlockPos destinationFor(ColonistEntity patient) {
        BlockPos bed = JobGivers.GetRest.findBed(patient);
        // Null only when neither a bed nor a sleep spot is found.
        return bed != null ? bed : JobGivers.GetRest.sleepSpot(patient);
    }
}
