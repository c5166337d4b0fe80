package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.combat.CombatTracker;
import com.peldavik.rimcraft.combat.Threats;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.rooms.RoomMemory;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Run from the nearest threat. Fight back when cornered; hide when inside a known room or
 * under a colony roof; otherwise run to a remembered shelter, toward the colony, or to a
 * random spot away from the threat.
 */
public class FleeDriver extends JobDriver {

    private int calm;                               // checks in a row without danger
    private @Nullable RoomMemory.Room shelter;      // the room we are running to

    public FleeDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override protected List<Toil> makeToils() {
        return List.of(new Toil("flee")
            .onTick(t -> {
                // Runs once per 10 ticks (t = 1, 11, 21...), so the t % 40 == 1 and t % 20 == 1
                // checks below fall on these same ticks.
                if (t % 10 != 1) return Toil.Status.CONTINUE;
                LivingEntity threat = Threats.nearest(pawn, pawn.stats.sightRange());

                // cornered: fight back
                if (threat != null && pawn.m_20280_(threat) < 2.5 * 2.5) {
                    pawn.combat.engage(threat, CombatTracker.FIGHT_SPEED);
                    return Toil.Status.CONTINUE;
                }
                pawn.combat.stopAiming();

                // cover: the room we stand in, or a nearby colony building when under a roof
                RoomMemory.Room inside = pawn.roomMemory.roomAt(pawn.m_20183_());
                BlockPos shelterSpot = inside != null ? inside.hide : colonyShelter();
                if (shelterSpot != null) {
                    // Hiding is abandoned when the threat is inside the same room or, for colony
                    // cover, within 4 blocks (16 squared).
                    boolean gotIn = threat != null && (inside != null
                        ? inside.contains(threat.m_20183_())
                        : pawn.m_20280_(threat) < 16.0);
                    if (!gotIn) {
                        hide(shelterSpot, inside != null ? inside.door : null);
                        // stay hidden while the threat hunts us or is close
                        boolean danger = threat != null
                            && (Threats.isHunting(pawn, threat) || pawn.m_20280_(threat) < 100);
                        // calm counts checks. Six quiet checks in a row (about 60 ticks) end the
                        // job. Danger means the threat is hunting us or is within 10 blocks (100
                        // squared).
                        calm = danger ? 0 : calm + 1;
                        return calm >= 6 ? Toil.Status.DONE : Toil.Status.CONTINUE;
                    }
                }
                // Restores the job's own activity label once the pawn stops hiding.
                if (hiding) {
                    hiding = false;
                    pawn.setActivity(job.def.reportKey());
                }

                if (threat == null) {
                    return ++calm >= 6 ? Toil.Status.DONE : Toil.Status.CONTINUE;
                }
                calm = 0;

                // head for a remembered room that shelters from the threat
                if (shelter == null || t % 40 == 1) shelter = pawn.roomMemory.shelterFrom(threat);
                if (shelter != null) {
                    if (pawn.m_21573_().m_26571_() || t % 40 == 1) {
                        Vec3 h = Vec3.m_82539_(shelter.hide);
                        if (!pawn.m_21573_().m_26519_(h.f_82479_, h.f_82480_, h.f_82481_, CombatTracker.FLEE_SPEED)) shelter = null;
                    }
                    if (shelter != null) return Toil.Status.CONTINUE;
                }

                // no room: colonists run for the nearest colony building if the threat is
                // farther from it than they are
                if (pawn.isColonist() && pawn.m_9236_() instanceof ServerLevel slRun
                    && (pawn.m_21573_().m_26571_() || t % 40 == 1)) {
                    ColonyBase.Building b = ColonyBase.get(slRun).nearest(pawn.m_20183_());
                    if (b != null) {
                        Vec3 in = Vec3.m_82539_(b.inside());
                        double dp = pawn.m_20182_().m_82554_(in), dt = threat.m_20182_().m_82554_(in);
                        // The building must be under 64 blocks from the pawn, and the threat at
                        // least 3 blocks farther from it than the pawn.
                        if (dp < 64 && dt > dp + 3
                            && pawn.m_21573_().m_26519_(in.f_82479_, in.f_82480_, in.f_82481_, CombatTracker.FLEE_SPEED)) {
                            toColony = true;
                            return Toil.Status.CONTINUE;
                        }
                    }
                    toColony = false;
                }
                if (toColony && !pawn.m_21573_().m_26571_()) return Toil.Status.CONTINUE;  // keep going while the path lasts
                toColony = false;

                // Repaths for cover when idle or every 20 ticks.
                if (pawn.m_21573_().m_26571_() || t % 20 == 1) {
                    Vec3 dest = coverFrom(threat);
                    if (dest != null) {
                        pawn.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, CombatTracker.FLEE_SPEED);
                    }
                }
                return Toil.Status.CONTINUE;
            }));
    }
    private boolean toColony;

    private boolean saidHide, hiding;
    /** Walk to the hiding spot when it is near; at the spot (or too far from it) stand still and watch the door. */
    private void hide(BlockPos spot, @Nullable BlockPos door) {
        // saidHide is never reset, so the bark comes at most once per job.
        if (!saidHide) { saidHide = true; Dialogue.bark(pawn, "hide", 400); }
        if (!hiding) { hiding = true; pawn.setActivity("rimcraft.job.hiding"); }
        Vec3 h = Vec3.m_82539_(spot);
        // Closer than 1.2 blocks or 12 or more blocks away, the pawn stands still. In between it
        // walks only when it has no path.
        if (pawn.m_20182_().m_82557_(h) <= 1.2 * 1.2 || pawn.m_20182_().m_82557_(h) >= 12.0 * 12.0) {
            pawn.m_21573_().m_26573_();
            if (door != null) pawn.m_21563_().m_24964_(Vec3.m_82512_(door));
        } else if (pawn.m_21573_().m_26571_()) {
            pawn.m_21573_().m_26519_(h.f_82479_, h.f_82480_, h.f_82481_, 1.0);
        }
    }

    /** Under a roof but in no known room: the nearest colony building's inside cell, if within 8 blocks. */
    private @Nullable BlockPos colonyShelter() {
        if (!(pawn.m_9236_() instanceof ServerLevel sl)
            || pawn.m_9236_().m_45527_(pawn.m_20183_().m_7494_())) return null;
        ColonyBase.Building b = ColonyBase.get(sl).nearest(pawn.m_20183_());
        return b != null && b.inside().m_123331_(pawn.m_20183_()) <= 8.0 * 8.0 ? b.inside() : null;
    }

    /**
     * The best of 16 random positions away from the threat (the second half toward home when
     * there is one): more distance gained, getting closer to home and being out of the
     * threat's line of sight all score higher.
     */
    private @Nullable Vec3 coverFrom(LivingEntity threat) {
        BlockPos homePos = ColonyBase.home(pawn);
        Vec3 home = homePos == null ? null : Vec3.m_82539_(homePos);
        double threatNow = pawn.m_20182_().m_82554_(threat.m_20182_());
        double homeNow = home == null ? 0 : pawn.m_20182_().m_82554_(home);

        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        for (int i = 0; i < 16; i++) {
            // The first 8 tries move away from the threat. The rest head toward home, within a
            // quarter-turn, when a home exists.
            Vec3 v = i < 8 || home == null
                ? DefaultRandomPos.m_148407_(pawn, 16, 7, threat.m_20182_())
                : DefaultRandomPos.m_148412_(pawn, 16, 7, home, Math.PI / 2);
            if (v == null) continue;

            // must gain at least two blocks on the threat
            double threatThen = v.m_82554_(threat.m_20182_());
            if (threatThen < threatNow + 2) continue;

            // prefer getting closer to home
            double score = threatThen - threatNow;
            // Example: threat 5 → 9 gives 4, home 30 → 26 adds 6, and a blocked view adds 6, for
            // 16 in all.
            if (home != null) score += (homeNow - v.m_82554_(home)) * 1.5;

            // bonus when a block hides the spot from the threat
            var hit = pawn.m_9236_().m_45547_(new ClipContext(
                threat.m_146892_(), v.m_82520_(0, 1.5, 0),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, threat));
            if (hit.m_6662_() == HitResult.Type.BLOCK) score += 6;

            if (score > bestScore) { bestScore = score; best = v; }
        }
        // The fallback can still be null, and the caller then leaves the path alone.
        return best != null ? best
            // nothing qualified: any spot away from the threat
            : DefaultRandomPos.m_148407_(pawn, 16, 7, threat.m_20182_());
    }

    @Override protected void onEnd(Result result) {
        // Clears aim and path so nothing of the flight carries into the next job.
        pawn.combat.stopAiming();
        pawn.m_21573_().m_26573_();
    }
}
