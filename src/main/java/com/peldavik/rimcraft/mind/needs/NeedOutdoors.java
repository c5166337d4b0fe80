package com.peldavik.rimcraft.mind.needs;

import com.peldavik.rimcraft.entity.ColonistEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * "Cabin fever" need — drifts down while the pawn can't see the sky,
 * climbs back up once they step under open sky.
 *
 * In Minecraft we don't have a room system; we use whether the pawn's head
 * is exposed to the sky as a proxy. Deep underground pawns drain toward
 * zero; other covered pawns drift toward 0.20 and hold (the floor lets the
 * need act as a soft annoyance rather than a hard fail-state).
 */
public class NeedOutdoors extends Need {

    public NeedOutdoors(ColonistEntity pawn, NeedDef def) { super(pawn, def); }

    /** Whether the block at the pawn's eye position can see the sky. */
    public boolean underOpenSky() {
        BlockPos head = BlockPos.m_274446_(pawn.m_146892_());
        return pawn.m_9236_().m_45527_(head);
    }

    /** True when the pawn's head is more than 8 blocks below sea level and
     *  can't see the sky. Drives the harsh drain. */
    private boolean deepUnderground() {
        BlockPos head = BlockPos.m_274446_(pawn.m_146892_());
        int surface = pawn.m_9236_().m_5736_();   // sea level as a rough ground-level proxy
        // Both checks are needed: a pawn deep below sea level that still sees the sky is not
        // treated as deep.
        return head.m_123342_() < surface - 8 && !pawn.m_9236_().m_45527_(head);
    }

    @Override public void interval() {
        // Three-state plan: open sky snaps up fast, the soft "indoors" zone
        // drifts down toward a 0.20 floor so a covered pawn is mildly unhappy,
        // and the deep-cave branch pushes toward 0.
        float rise;
        float floor = 0f;
        // The sky check runs first, so open sky always wins over depth.
        if (underOpenSky()) {
            rise = +8.0f;        // open sky → fast reset
        } else if (deepUnderground()) {
            rise = -0.45f;       // properly entombed
        } else {
            rise = -0.32f;       // under cover but not deep
            floor = 0.20f;       // soft-floor so they don't tumble to zero
        }

        // Sleeping pawns change at 20 % of the normal rate.
        if (pawn.isAsleep()) rise *= 0.20f;

        // rise is per day, spread over 400 intervals: open sky gives +0.02 per interval, covered
        // -0.0008, deep -0.001125, and a covered sleeper -0.00016.
        float rate = rise * (1f / 400f);
        // A covered pawn above 0.20 stops exactly at 0.20. One already below it holds its level
        // instead of rising to the floor.
        float target = cur + rate;
        // Soft floor: only matters when drifting DOWN.
        if (rise < 0f && target < floor) target = Math.min(cur, floor);
        setLevel(target);
    }

    @Override public Component stateLabel() {
        // Thresholds are strict: exactly 0.8 reads as "stuck".
        return Component.m_237115_("rimcraft.need.outdoors." +
                (cur > 0.8f ? "free" :
                 cur > 0.6f ? "stuck" :
                 cur > 0.4f ? "trapped" :
                 cur > 0.05f ? "cabin_fever" : "entombed"));
    }
}
