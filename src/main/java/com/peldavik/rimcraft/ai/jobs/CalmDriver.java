package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Calm a colonist with an active mental break: walk up and talk for a while, then try to end the
 * break. The chance depends on social skill and the patient's opinion of the calmer; a failure
 * leaves the calmer with a memory of being snapped at.
 */
public class CalmDriver extends JobDriver {
    /**
     * 160 ticks is about 8 seconds at 20 ticks per second.
     */
    private static final int TALK_TICKS = 160; // ~8 seconds

    public CalmDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    private ColonistEntity patient() {
        // Null if the patient has left or the level is not the server. Callers treat null as no
        // break.
        if (job.targetEntity == null || !(pawn.m_9236_() instanceof ServerLevel sl)) return null;
        return sl.m_8791_(job.targetEntity) instanceof ColonistEntity c ? c : null;
    }

    private boolean stillBreaking(ColonistEntity c) {
        return c != null && c.m_6084_() && c.mental.active() && !c.isDowned();
    }

    /** Chance the talk lands, from the calmer's social skill and the patient's opinion of them,
     *  kept within 5%..90%. */
    public static float chance(ColonistEntity calmer, ColonistEntity patient) {
        float social = calmer.skills.level(Skills.Skill.SOCIAL);
        // Opinion is clamped to -20..40 and then divided by 200. Example: social 10 with opinion
        // 40 gives 0.1 + 0.35 + 0.2 = 0.65.
        float liked = Math.max(-20, Math.min(40, patient.thoughts.opinionOf(calmer.m_20148_()))) / 200f; // -0.1..0.2
        return Math.max(0.05f, Math.min(0.9f, 0.1f + 0.035f * social + liked));
    }

    @Override
    protected List<Toil> makeToils() {
        return List.of(
            // 1. walk up close
            Toils.gotoEntity(pawn, this::patient, 2.5, 1),
            // 2. talk gently
            new Toil("calm").onInit(() -> {
                ColonistEntity c = patient();
                if (c != null) Dialogue.sayTo(pawn, c, "calm_try", pawn.addressName(c));
            }).onTick(t -> {
                ColonistEntity c = patient();
                // The stillBreaking check comes first, so a null patient is never measured. 49 is
                // 7 blocks squared.
                if (!stillBreaking(c) || pawn.m_20280_(c) > 49) return Toil.Status.DONE; // snapped out / wandered off
                pawn.m_21563_().m_24960_(c, 30, 30);
                // 9 is 3 blocks squared. Re-paths every 20 ticks only.
                if (pawn.m_20280_(c) > 9) { if (t % 20 == 0) pawn.m_21573_().m_5624_(c, 1.0); } // drift back if pushed apart
                if (t < TALK_TICKS) return Toil.Status.CONTINUE;
                // Recorded before the roll, so a failed attempt also counts.
                c.mental.calmTriedAt = c.f_19797_; // result is known: stop being re-targeted
                // Skill is gained whether or not the talk lands.
                pawn.skills.learn(pawn, Skills.Skill.SOCIAL, 120); // counselling counts
                if (pawn.m_217043_().m_188501_() < chance(pawn, c)) {
                    Dialogue.sayTo(c, pawn, "calm_ok", c.addressName(pawn));
                    c.mental.calmedBy(pawn);
                } else {
                    Dialogue.sayTo(c, pawn, "calm_fail", c.addressName(pawn));
                    pawn.thoughts.gainMemory("rimcraft:snapped_at", 0, c.m_20148_(), c.m_7755_().getString());
                }
                return Toil.Status.DONE;
            })
        );
    }
}
