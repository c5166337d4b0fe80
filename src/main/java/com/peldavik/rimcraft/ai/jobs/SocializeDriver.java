/*
 * Walks to a partner entity, then hangs out near it until a random tick budget of 400 plus up to
 * m_188503_(400) runs out, joy reaches 0.99, or the partner leaves, dies off or sleeps. socialMode
 * is SUPER_ACTIVE only for the hang-out toil and is set back to NORMAL when it finishes. partner()
 * resolves the stored id on every call, so both toils see the partner's current state.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.social.SocialMode;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Hang out with a friend: stand near them, chat while the joy need refills, then part ways. */
public class SocializeDriver extends JobDriver {
    public SocializeDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    private Entity partner() {
        return job.targetEntity != null && pawn.m_9236_() instanceof ServerLevel sl
                ? sl.m_8791_(job.targetEntity) : null;
    }

    @Override
    protected List<Toil> makeToils() {
        int ticks = 400 + pawn.m_217043_().m_188503_(400); // 20-40s of hanging out
        return List.of(
                Toils.gotoEntity(pawn, this::partner, 2.5, 0.6),
                new Toil("hang_out")
                        .onInit(() -> pawn.socialMode = SocialMode.SUPER_ACTIVE)
                        .onTick(t -> {
                    Entity friend = partner();
                        // The job ends once m_20280_ to the partner exceeds 36, while values above
                        // 9 only trigger a re-path every 20 ticks, leaving a band where the pawn
                        // follows instead of quitting.
                        if (friend == null || !friend.m_6084_() || pawn.m_20280_(friend) > 36) return Toil.Status.DONE; // they wandered off
                        if (friend instanceof ColonistEntity c && c.isAsleep()) return Toil.Status.DONE; // time to part ways
                        pawn.m_21563_().m_24960_(friend, 30.0f, 30.0f);
                        if (pawn.m_20280_(friend) > 9 && t % 20 == 0) pawn.m_21573_().m_5624_(friend, 0.6);
                        NeedJoy joy = pawn.needs.joy();
                        if (joy != null) joy.gainJoy(0.000324f, job.joyKind);
                        // With no joy need the pawn stays for the full tick budget; otherwise
                        // reaching 0.99 joy ends it early.
                        return t < ticks && (joy == null || joy.level() < 0.99f) ? Toil.Status.CONTINUE : Toil.Status.DONE;
                })
                        .onFinish(() -> pawn.socialMode = SocialMode.NORMAL));
    }
}
