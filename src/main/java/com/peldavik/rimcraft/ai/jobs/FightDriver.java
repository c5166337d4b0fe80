package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.combat.CombatTracker;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.combat.Threats;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Find a target, engage, repeat until nothing hostile is left within sight.
 *
 * <p>A target the pawn can't make progress toward is marked unreachable and
 * skipped from then on. A wounded or unarmed, non-brawling pawn breaks off.
 */
public class FightDriver extends JobDriver {

    @Nullable private LivingEntity target;
    private double closest = Double.MAX_VALUE;
    private int noProgress;

    public FightDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    protected List<Toil> makeToils() {
        // the job may arrive with its target already chosen
        if (job.targetEntity != null && pawn.m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(job.targetEntity) instanceof LivingEntity le) {
            // If the target id doesn't resolve to a living entity, it is ignored and a target is
            // searched for instead.
            target = le;
        }
        return List.of(new Toil("fight").onTick(t -> {
            // Health, weapon, target and stuck checks run every 10 ticks; engage runs every tick.
            if (t % 10 == 0) {
                // too hurt: raise the alarm and break off
                if (pawn.combat.healthFraction() < pawn.personality.fleeHealth()) {
                    pawn.combat.alert();
                    return Toil.Status.FAIL;
                }
                // arm if possible; a brave pawn above half health fights bare-handed
                boolean brawler = pawn.personality.isBrave()
                        && pawn.combat.healthFraction() >= 0.5f;
                // equipBestWeapon is tried only when the pawn is neither armed nor able to shoot,
                // and it is tried before falling back to bare hands.
                if (!Gear.isArmed(pawn) && !Gear.canShoot(pawn)
                        && !Gear.equipBestWeapon(pawn) && !brawler) {
                    return Toil.Status.FAIL;              // empty-handed
                }
                // a called pawn chases up to 72 blocks; otherwise a little past sight range
                double keep = "called".equals(job.data) ? 72.0 : pawn.stats.sightRange() + 6.0f;
                if (target == null || !target.m_6084_() || pawn.m_20270_(target) > keep) {
                    newTarget();
                    if (target == null) {
                        return Toil.Status.DONE;          // nothing left to fight
                    }
                }
                // a shooter holds position; only a melee approach can get stuck
                if (!Gear.canShoot(pawn) && stuck()) {
                    pawn.combat.markUnreachable(target);
                    newTarget();
                    if (target == null) {
                        pawn.combat.alert();
                        return Toil.Status.FAIL;
                    }
                }
            }
            // This picks up a target that engage dropped on an earlier tick, without waiting for
            // the next 10-tick check.
            if (target == null) newTarget();
            if (target == null) return Toil.Status.DONE;
            if (!pawn.combat.engage(target, CombatTracker.FIGHT_SPEED)) target = null;   // broke off
            return Toil.Status.CONTINUE;
        }));
    }

    private void newTarget() {
        // targets marked unreachable stay out of the running
        target = Threats.nearest(pawn, pawn.stats.sightRange(), e -> !pawn.combat.isUnreachable(e));
        // Progress tracking starts over for each new target.
        closest = Double.MAX_VALUE;
        noProgress = 0;
    }

    /**
     * Is this approach getting nowhere? Within reach of the target counts as fine.
     * Otherwise the distance has to shrink by half a block every few checks, or
     * the path has to keep failing, before the approach is declared stuck.
     */
    private boolean stuck() {
        // Being within reach clears the counter, so a pawn that closes in and then backs off does
        // not build up a stuck count.
        if (target == null || pawn.m_217066_(target)) { noProgress = 0; return false; }
        double d = pawn.m_20270_(target);
        if (d < closest - 0.5) { closest = d; noProgress = 0; }
        else noProgress++;
        // stuck() runs once per 10-tick check. So 8 checks without half a block of gain take 80
        // ticks, or 30 ticks once pathing fails.
        return noProgress >= 8 || (pawn.combat.pathFailed() && noProgress >= 3);
    }

    @Override
    protected void onEnd(Result result) {
        pawn.combat.stopAiming();
        pawn.m_21573_().m_26573_();
    }
}
