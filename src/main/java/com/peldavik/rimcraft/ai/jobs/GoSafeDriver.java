package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

/** Walk to the job's target position, if any, and wait there briefly. */
public class GoSafeDriver extends JobDriver {

    public GoSafeDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        if (job.targetPos != null) {
            // Compared squared: more than 32 blocks takes the long-range travel toil.
            boolean far = job.targetPos.m_123331_(pawn.m_20183_()) > 32.0 * 32.0;
            toils.add(far
                ? Toils.travel(pawn, job.targetPos, 4.0, 1.0)
                : Toils.gotoPos(pawn, job.targetPos, 1.0, 1.0));
            // after a long trip, look for rooms around the new place
            if (far) toils.add(Toil.instant("look_for_rooms", pawn.roomMemory::scanSoon));
        }
        // The 20-tick wait is added even when there is no target position.
        toils.add(Toils.wait("arrive", 20));
        return toils;
    }
}
