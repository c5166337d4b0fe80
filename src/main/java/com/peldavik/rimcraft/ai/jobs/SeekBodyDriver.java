/*
 * Produces the ordered toil list for a job that moves a pawn to the job's target position: an
 * instant bark keyed "seek_body", the travel toil, then an instant toil that writes zero into the
 * pawn's next burial attempt field.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

/** Walks toward a body, then clears the pawn's burial retry timer. */
public class SeekBodyDriver extends JobDriver {

    public SeekBodyDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> t = new ArrayList<>();
        t.add(Toil.instant("start", () ->
                Dialogue.bark(pawn, "seek_body", 2400)));
        t.add(Toils.travel(pawn, job.targetPos, 6.0, 1.0));
        // Listed after the travel toil, so the reset sits at the end of the sequence.
        t.add(Toil.instant("found", () ->
                pawn.work.nextBuryTry = 0));
        return t;
    }
}
