package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.block.TombBlockEntity;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.mind.needs.NeedMood;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Visits a specific tomb (posted as the job's target): a vigil at the
 *  graveside, kneeling and speaking to the one buried there. What the
 *  visit leaves behind depends on this colonist: if their mood was low,
 *  it may bring some peace.                                             */
public class VisitTombDriver extends JobDriver {

    /**
     * Mood level below which afterVisit may ease the grief: low mood gives a 40% chance of the
     * peaceful memory.
     */
    public static final float LOW_MOOD = 0.25F;

    /** Does this colonist carry a death they would want to visit? */
    public static boolean grieves(ColonistEntity p) {
        return p.thoughts.hasMemory("rimcraft:friend_died", null)
                || p.thoughts.hasMemory("rimcraft:mourned", null);
    }

    /** The most fitting occupied tomb nearby, or null. Tombs of those this
     *  colonist mourns or knew count as nearer. */
    @Nullable public static BlockPos find(ColonistEntity p) {
        if (!(p.m_9236_() instanceof ServerLevel sl)) return null;
        BlockPos at = p.m_20183_();
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        int cr = 4;
        // Searches chunk radius 4 around the colonist's chunk (block coordinate >> 4), a 9 by 9
        // area reaching 64 blocks, wider than the 48-block cutoff below.
        for (int cx = (at.m_123341_() >> 4) - cr; cx <= (at.m_123341_() >> 4) + cr; cx++)
        for (int cz = (at.m_123343_() >> 4) - cr; cz <= (at.m_123343_() >> 4) + cr; cz++) {
            if (!sl.m_7232_(cx, cz)) continue;
            for (BlockEntity be : sl.m_6325_(cx, cz).m_62954_().values()) {
                if (!(be instanceof TombBlockEntity t) || !t.occupied()) continue;
                // Squared distance. The cutoff is checked before weighting, so a known tomb still
                // has to be within 48 blocks.
                double d = be.m_58899_().m_123331_(at);
                if (d > 48 * 48) continue; // within 3 chunks
                UUID w = t.who();
                // Weights shrink the score. A mourned tomb 40 blocks away (1600 × 0.05 = 80) beats
                // an unknown one 9 blocks away (81).
                if (w != null && (p.thoughts.hasMemory("rimcraft:mourned", w)
                        || p.thoughts.hasMemory("rimcraft:friend_died", w))) d *= 0.05;
                else if (w != null && p.thoughts.hasMemory("rimcraft:colonist_died", w))
                    d *= 0.4;
                if (d < bestScore) { bestScore = d; best = be.m_58899_(); }
            }
        }
        return best;
    }

    @Nullable private UUID who;
    private String name = "";
    private boolean knew;    // the one buried is someone they knew
    private boolean grieving; // those who grieve mourn; the rest keep vigil

    public VisitTombDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override public boolean tryReserve() {
        if (job.targetPos == null) return false;
        BlockEntity be = pawn.m_9236_().m_7702_(job.targetPos);
        if (!(be instanceof TombBlockEntity t) || !t.occupied()) return false;
        // Who and what name are cached at reservation. Reserving fails only without a target or
        // when the tomb is no longer occupied.
        who = t.who(); name = t.buried();
        grieving = who != null && (pawn.thoughts.hasMemory("rimcraft:mourned", who)
                || pawn.thoughts.hasMemory("rimcraft:friend_died", who));
        knew = grieving || (who != null && pawn.thoughts.hasMemory("rimcraft:colonist_died", who));
        return true;
    }

    @Override protected List<Toil> makeToils() {
        // Vigil lasts 500 to 799 ticks.
        final int duration = 500 + pawn.m_217043_().m_188503_(300);
        List<Toil> toils = new ArrayList<>();
        toils.add(Toils.gotoPos(pawn, () -> job.targetPos, 2.2, 0.6));
        toils.add(new Toil("mourn").onTick(t -> {
            pawn.m_21563_().m_24964_(Vec3.m_82512_(job.targetPos).m_82520_(0, 0.5, 0));
            // Kneels during ticks 40 to 139 of each 200-tick cycle.
            if (t % 200 == 40) pawn.m_20260_(true);   // kneel
            if (t % 200 == 140) pawn.m_20260_(false); // rise again
            // Speaks at ticks 60, 220, 380 and so on. Only someone known is named.
            if (t % 160 == 60) {
                if (knew) Dialogue.bark(pawn,
                        grieving ? "grave_mourn" : "grave_talk", 100, name);
                else Dialogue.bark(pawn, "grave_alone", 100);
            }
            NeedJoy joy = pawn.needs.joy();
            if (joy != null) joy.gainJoy(NeedJoy.BASE_GAIN_PER_TICK, job.joyKind); // vigils settle the spirit
            return t >= duration ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }).onFinish(() -> { pawn.m_20260_(false); }));
        toils.add(Toil.instant("feel", this::afterVisit));
        return toils;
    }

    private void afterVisit() {
        NeedMood mood = pawn.needs.mood();
        boolean low = mood != null && mood.level() < LOW_MOOD;
        // Low mood is the only way to the eased memory. Otherwise grievers keep the memory tied to
        // the dead, and the rest get a plain one with no subject.
        if (low && pawn.m_217043_().m_188501_() < 0.4F) {
            // The grief eases for a while.
            pawn.thoughts.gainMemory("rimcraft:visited_grave", 1, who, name);
            Dialogue.bark(pawn, "grave_peace", 600);
        } else if (grieving) {
            pawn.thoughts.gainMemory("rimcraft:visited_grave", 0, who, name);
        } else {
            pawn.thoughts.gainMemory("rimcraft:visited_grave", 2, null, null);
        }
    }

    @Override protected void onEnd(Result result) { pawn.m_20260_(false); }
}
