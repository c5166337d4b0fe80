/*
 * Collects loose item stacks into a colonist's inventory. tryReserve locks the job's target item
 * entity and keeps it as the first target. A single toil then drives a Pickup helper, which after
 * each pickup is offered the closest nearby haulable item. It stops after 8 pickups, when no slot
 * is empty, when the helper has no target, or after 1200 ticks. The static checks and pickUp are
 * shared so other code can judge and absorb items the same way.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Pickup;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/** Walk to a loose stack and absorb it into inventory. */
public class HaulDriver extends JobDriver {
    /**
     * Caps how many items one haul run collects after the first, through the supplier given to
     * pickup.tick.
     */
    private static final int MAX_PICKUPS = 8;
    @Nullable private ItemEntity first;
    private int pickups;
    private Pickup pickup;

    public HaulDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** Reserve the target item entity; only possible on the server. */
    @Override public boolean tryReserve() {
        Entity e = job.targetEntity != null && pawn.m_9236_() instanceof ServerLevel sl
                ? sl.m_8791_(job.targetEntity) : null;
        // first is set only here, so makeToils relies on tryReserve having succeeded beforehand.
        if (e instanceof ItemEntity item && Reservations.reserve(pawn, item)) { first = item; return true; }
        return false;
    }

    @Override
    protected List<Toil> makeToils() {
        pickup = new Pickup(pawn, 1.0);
        pickup.setTarget(first);
        return List.of(new Toil("haul").onTick(t -> {
            // The supplier returns null once the cap or full inventory is hit, so Pickup is given
            // no further target.
            Pickup.Result r = pickup.tick(() -> pickups < MAX_PICKUPS && freeSlots() > 0 ? nearbyItem() : null);
            if (r == Pickup.Result.PICKED) {
                pickups++;
                // Counting only fully empty slots means the run stops when no slot is empty, even
                // if existing stacks could still merge.
                if (freeSlots() == 0) return Toil.Status.DONE;
            }
            if (r == Pickup.Result.NO_TARGET) return Toil.Status.DONE;
            // A hard limit of 1200 ticks ends runs where the pickup never resolves.
            return t > 1200 ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
    }

    private int freeSlots() {
        int n = 0;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (pawn.inventory.m_8020_(i).m_41619_()) n++;
        return n;
    }

    /** Closest haulable, unskipped item within 5 blocks of the pawn, or null. */
    @Nullable private ItemEntity nearbyItem() {
        // bestD starts at 25, the square of 5, so only items closer than 5 blocks can win.
        // Distances are compared squared.
        ItemEntity best = null; double bestD = 25;
        for (ItemEntity e : pawn.m_9236_().m_6443_(ItemEntity.class,
                pawn.m_20191_().m_82377_(5, 2, 5),
                e -> worthHauling(pawn, e) && !pickup.isSkipped(e))) {
            double d = pawn.m_20280_(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    public static boolean worthHauling(ColonistEntity pawn, ItemEntity e) {
        // An item qualifies when it is alive, has no pickup delay, is older than 60 ticks, is not
        // in water or lava, fits the inventory, is reservable and is not on the pawn's ignore list
        // at the current tick.
        return e.m_6084_() && !e.m_32063_() && e.m_32059_() > 60 && !e.m_20069_() && !e.m_20077_()
                && pawn.inventory.m_19183_(e.m_32055_()) && Reservations.canReserve(pawn, e)
                && !pawn.work.isIgnored(e, pawn.f_19797_);
    }

    /** Absorb what fits; the rest stays. Entity evaporates when empty. */
    public static void pickUp(ColonistEntity pawn, ItemEntity e) {
        if (!e.m_6084_()) return;
        ItemStack all = e.m_32055_().m_41777_();
        int before = all.m_41613_();
        // The inventory takes a copy and returns the leftover. For example, a stack of 64 where 40
        // fit gives taken = 40, and the entity keeps 24.
        ItemStack rest = pawn.inventory.m_19173_(all);
        int taken = before - rest.m_41613_();
        // Nothing fitting means no pickup animation, no sound and the entity is left unchanged.
        if (taken <= 0) return;
        pawn.m_7938_(e, taken);
        if (rest.m_41619_()) e.m_146870_();
        else e.m_32045_(rest);
        pawn.m_5496_(SoundEvents.f_12019_, 0.3f, 1.2f + pawn.m_217043_().m_188501_() * 0.4f);
    }

    @Override protected void onEnd(Result result) {
        // Stops navigation on any end result so the pawn doesn't keep walking to a stale item.
        pawn.m_21573_().m_26573_();
    }
}
