package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.NightRules;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

/** Mills about for a while, glancing around, then finishes. Colonists
 *  that have strayed from home pick targets back toward it.            */
public class WanderDriver extends JobDriver {

    private BlockPos target;

    public WanderDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** A spot to stroll to within the given range, pulled toward home when
     *  the colonist is away from it. Shared with the walking drivers. */
    public static BlockPos randomSpot(ColonistEntity pawn, int range) {
        BlockPos home = ColonyBase.home(pawn);
        boolean colony = pawn.m_9236_() instanceof ServerLevel sl
                && ColonyBase.point(sl) != null;
        // away: outside the colony and over 12 blocks from home, or without
        // a colony over 20 blocks from home
        boolean away = home != null && (colony
                ? !ColonyBase.atHome(pawn) && pawn.m_20183_().m_123331_(home) > 12 * 12
                : pawn.m_20183_().m_123331_(home) > 20 * 20);
        Vec3 v;
        if (away) {
            // far from home: widen the range so the way back takes fewer strolls
            int far = pawn.m_20183_().m_123331_(home) > 64.0 * 64.0
                    ? Math.max(range, 20) : range;
            // The spot is biased toward home, with 6 blocks of vertical leeway.
            v = LandRandomPos.m_148492_(pawn, far, 6, Vec3.m_82539_(home));
        } else v = DefaultRandomPos.m_148403_(pawn, range, 6);
        // May return null. Callers must cope: makeToils then skips the walk and only looks around.
        return v == null ? null : BlockPos.m_274446_(v);
    }

    @Override protected List<Toil> makeToils() {
        // While night rules apply, the stroll target comes from NightRules instead of a random
        // spot.
        target = NightRules.mustStaySafe(pawn) ? NightRules.strollSpot(pawn)
                : randomSpot(pawn, 10);

        List<Toil> toils = new ArrayList<>();
        if (target != null) toils.add(Toils.gotoPos(pawn, () -> target, 1.5, 0.6));

        // Looks around for 60 to 199 ticks.
        int wait = 60 + pawn.m_217043_().m_188503_(140);
        toils.add(new Toil("look_around").onTick(t -> {
            // Every 40 ticks (at 1, 41, 81 and so on) glances at a random point a few blocks away.
            if (t % 40 == 1) pawn.m_21563_().m_24946_(
                    pawn.m_20185_() + pawn.m_217043_().m_188583_() * 4,
                    pawn.m_20188_(),
                    pawn.m_20189_() + pawn.m_217043_().m_188583_() * 4);
            return t >= wait ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
        return toils;
    }
}
