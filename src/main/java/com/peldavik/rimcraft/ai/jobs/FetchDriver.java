package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

/**
 * Pull item stacks out of a storage into the pawn's pack. The caller supplies a
 * predicate for what to take. A partial haul is a success.
 */
public class FetchDriver extends JobDriver {

    /**
     * @param bark said once the items are taken; may be null for a silent pull
     */
    public record Fetch(Predicate<ItemStack> what, int count, String bark) {}

    private final Fetch fetch;

    public FetchDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.fetch = (Fetch) job.data;
    }

    @Override
    public boolean tryReserve() {
        // Only the storage position is reserved.
        return fetch != null && job.targetPos != null && Reservations.reserve(pawn, job.targetPos);
    }

    @Override
    protected List<Toil> makeToils() {
        BlockPos pos = job.targetPos;
        List<Toil> toils = new ArrayList<>();
        toils.add(Toils.gotoUse(pawn, pos));
        toils.add(new Toil("take").onTick(t -> {
            pawn.m_21563_().m_24964_(Vec3.m_82512_(pos));
            // The pawn faces the container for 8 ticks before taking anything.
            if (t < 8) return Toil.Status.CONTINUE;
            // Any positive amount is DONE even if it falls short of count. Zero is FAIL.
            return take(pawn, pos, fetch.what(), fetch.count()) > 0 ? Toil.Status.DONE : Toil.Status.FAIL;
        }));
        toils.add(Toil.instant("done",
                () -> { if (fetch.bark() != null) Dialogue.bark(pawn, fetch.bark(), 1200); }));
        return toils;
    }

    /**
     * Move up to {@code count} matching items from the container to the pack,
     * stack by stack. Stops early when the pack is full. Returns items moved.
     */
    public static int take(ColonistEntity pawn, BlockPos pos, Predicate<ItemStack> what, int count) {
        IItemHandler h = Storage.handler(pawn, pos);
        if (h == null) return 0;
        int taken = 0;
        for (int i = 0; i < h.getSlots() && taken < count; i++) {
            ItemStack s = h.getStackInSlot(i);
            if (s.m_41619_() || !what.test(s)) continue;
            // The probe is sized to what is still wanted: count 20 with 16 taken and a slot of 64
            // asks for 4.
            ItemStack probe = s.m_255036_(Math.min(count - taken, s.m_41613_()));
            // Fit is checked before extracting, so a full pack leaves the container untouched. It
            // also ends the whole scan, not just this slot.
            if (!pawn.inventory.m_19183_(probe)) break;          // pack full
            ItemStack got = h.extractItem(i, probe.m_41613_(), false);
            ItemStack rest = pawn.inventory.m_19173_(got);       // what didn't fit
            // Leftovers go back into the same slot, and only what stayed in the pack counts toward
            // taken.
            if (!rest.m_41619_()) h.insertItem(i, rest, false);
            taken += got.m_41613_() - rest.m_41613_();
        }
        if (taken > 0) {
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            pawn.m_5496_(SoundEvents.f_11749_, 0.4f, 1.1f);
            pawn.inventory.m_6596_();
        }
        return taken;
    }

    /** The nearest storage with reservable matching stock within {@code radius}, or null. */
    public static BlockPos findIn(ColonistEntity pawn, Predicate<ItemStack> what, double radius) {
        for (BlockPos p : pawn.surroundings.containers()) {
            // The break relies on containers() being sorted nearest-first. Comparing squared
            // distances avoids a square root.
            if (p.m_123331_(pawn.m_20183_()) > radius * radius) break;   // sorted nearest-first
            if (!Reservations.canReserve(pawn, p)) continue;
            IItemHandler h = Storage.handler(pawn, p);
            if (h == null) continue;
            for (int i = 0; i < h.getSlots(); i++)
                if (what.test(h.getStackInSlot(i))) return p;
        }
        return null;
    }
}
