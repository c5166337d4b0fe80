/*
 * Runs a patrol job in one of two modes, chosen in tryReserve. Without a target entity the pawn
 * takes up to four shuffled stops from route, then walks to each one and looks around. With a
 * target entity it resolves that colonist as its leader and follows them until they stop
 * patrolling; callMate creates such jobs for the nearest free soldier. makeToils reads stops and
 * leader, so tryReserve must fill them first.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class PatrolDriver extends JobDriver {
    private final List<BlockPos> stops = new ArrayList<>();
    @Nullable
    private ColonistEntity leader;

    public PatrolDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** Pick up to four stops among colony buildings within 96 blocks (their inside
     *  tiles); if there are too few, add four points around the home centre. */
    @Nullable
    public static List<BlockPos> route(ColonistEntity pawn) {
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
        List<BlockPos> out = new ArrayList<>();
        for (ColonyBase.Building b : ColonyBase.get(sl).buildings())
            if (b.inside().m_123331_(pawn.m_20183_()) < 96 * 96) out.add(b.inside());
        BlockPos home = ColonyBase.home(pawn);
        // The home fallback is used only with fewer than three buildings nearby. Two buildings
        // plus four home points give six candidates, which are then cut to four below.
        if (out.size() < 3 && home != null) {
            for (int i = 0; i < 4; i++) {
                // Angles are quarter turns plus a random jitter scaled by 0.6. With no jitter, i =
                // 1 gives a = π/2 and offset (0, 0, 14), because the tiny cosine truncates to 0.
                double a = Math.PI * i / 2 + pawn.m_217043_().m_188500_() * 0.6;
                out.add(home.m_7918_((int) (Math.cos(a) * 14), 0, (int) (Math.sin(a) * 14)));
            }
        }
        // Returning null rather than an empty list makes tryReserve fail.
        if (out.isEmpty()) return null;
        Collections.shuffle(out, new Random(pawn.m_217043_().m_188505_()));
        // The cut comes after the shuffle, so the four stops are a random pick, not the nearest
        // ones.
        return out.size() > 4 ? out.subList(0, 4) : out;
    }

    /** The nearest idle or casually busy soldier within 48 blocks is called to
     *  follow the leader on patrol. */
    public static void callMate(ColonistEntity leader) {
        if (!(leader.m_9236_() instanceof ServerLevel sl)) return;
        ColonistEntity best = null;
        // Starting at 48² = 2304 keeps picks within 48 blocks, even though the search box corners
        // reach farther horizontally.
        double bestD = 48 * 48;
        for (ColonistEntity c : sl.m_6443_(ColonistEntity.class, leader.m_20191_().m_82377_(48, 12, 48),
                c -> c != leader && c.m_6084_() && c.isColonist() && c.work.soldier
                        && !c.isDowned() && !c.isAsleep() && !c.combat.isDrafted() && !c.mental.active()
                        && !c.identity.isChild())) {
            Job cur = c.jobs.current();
            // A soldier busy with a non-casual job is never pulled off it.
            if (cur != null && !cur.def.casual()) continue;
            double d = c.m_20280_(leader);
            if (d < bestD) { bestD = d; best = c; }
        }
        if (best == null) return;
        Job j = new Job(JobDefs.PATROL).expiry(3600);
        j.targetEntity = leader.m_20148_();
        // The current job is dropped before the patrol starts. The call line and cooldown happen
        // only if startJob accepts the new job.
        best.jobs.interrupt();
        if (best.jobs.startJob(j)) {
            Dialogue.sayTo(leader, best, "patrol_call", leader.addressName(best));
            best.work.lastPatrol = best.f_19797_;
            // Pushes the soldier's own next patrol to at least 2400 ticks from now, without
            // shortening a later one.
            best.work.nextPatrol = Math.max(best.work.nextPatrol, best.f_19797_ + 2400);
        }
    }

    @Override
    public boolean tryReserve() {
        if (job.targetEntity != null) { // tag along on the leader's patrol
            if (!(pawn.m_9236_() instanceof ServerLevel sl)
                    || !(sl.m_8791_(job.targetEntity) instanceof ColonistEntity l)) return false;
            leader = l;
            return true;
        }
        List<BlockPos> r = route(pawn);
        if (r == null) return false;
        stops.addAll(r);
        return true;
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        toils.add(Toil.instant("arm", () -> {
            Gear.equipBestWeapon(pawn);
            Dialogue.bark(pawn, leader != null ? "patrol_join" : "patrol", 2400);
        }));
        if (leader != null) {
            // Tag along: stay with the leader while they keep patrolling.
            toils.add(new Toil("follow").onTick(t -> {
                ColonistEntity l = leader;
                Job lj = l == null ? null : l.jobs.current();
                // Following ends once the leader is gone, dead, or on any job other than a patrol.
                if (l == null || !l.m_6084_() || lj == null || lj.def != JobDefs.PATROL)
                    return Toil.Status.DONE;
                // 9 is a squared distance. Beyond 3 blocks the pawn re-paths every tenth tick or
                // when its path is done; within 3 blocks it stops and glances about.
                if (pawn.m_20280_(l) > 9) {
                    if (t % 10 == 1 || pawn.m_21573_().m_26571_()) pawn.m_21573_().m_5624_(l, 1.0);
                } else {
                    pawn.m_21573_().m_26573_();
                    if (t % 20 == 1) pawn.m_21563_().m_24946_(pawn.m_20185_() + pawn.m_217043_().m_188583_() * 8,
                            pawn.m_20188_(), pawn.m_20189_() + pawn.m_217043_().m_188583_() * 8);
                }
                return Toil.Status.CONTINUE;
            }));
            return toils;
        }
        for (BlockPos stop : stops) {
            toils.add(Toils.gotoPos(pawn, () -> stop, 3.0, 1.0));
            // a stop: look around a while
            toils.add(new Toil("look").onTick(t -> {
                // At t = 1, 21 and 41 a new random look direction is picked, then the toil ends at
                // 60.
                if (t % 20 == 1) {
                    double a = pawn.m_217043_().m_188500_() * Math.PI * 2;
                    pawn.m_21563_().m_24946_(pawn.m_20185_() + Math.cos(a) * 8,
                            pawn.m_20188_(), pawn.m_20189_() + Math.sin(a) * 8);
                }
                return t >= 60 ? Toil.Status.DONE : Toil.Status.CONTINUE;
            }));
        }
        return toils;
    }
}
