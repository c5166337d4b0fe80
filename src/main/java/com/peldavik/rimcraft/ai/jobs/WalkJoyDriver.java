package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;

/** Walks for pleasure: three legs to random spots nearby, gaining joy
 *  along the way, and ends early once the joy need is full.            */
public class WalkJoyDriver extends JobDriver {

    private static final float GAIN_FACTOR = 1.0F;

    public WalkJoyDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        // Caps the whole walk at 1000 ticks even if joy never fills.
        job.expiry(1000); // the walk times out
    }

    @Override protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        toils.add(Toil.instant("start", () -> Dialogue.bark(pawn, "walk", 1200)));
        for (int i = 0; i < 3; i++) {
            // One slot per leg: the spot is picked when the leg first asks for it and then reused,
            // so each leg heads for a fresh spot.
            BlockPos[] spot = new BlockPos[1];
            Toil go = Toils.gotoPos(pawn, () -> {
                if (spot[0] == null) spot[0] = WanderDriver.randomSpot(pawn, 14);
                return spot[0];
            }, 1.6, 0.6);
            // wrap the walking tick so joy is gained on every step
            IntFunction<Toil.Status> baseTick = go.tick;
            go.onTick(t -> {
                gain();
                return baseTick.apply(t);
            });
            toils.add(go);
        }
        return toils;
    }

    private void gain() {
        NeedJoy joy = pawn.needs.joy();
        if (joy != null) joy.gainJoy(NeedJoy.BASE_GAIN_PER_TICK, job.joyKind);
        // Stops at 0.99 rather than 1.0.
        if (joy != null && joy.level() >= 0.99F) endJobSuccessfully();
    }
}
