/*
 * Reserves the job's target block, walks to it, plays an opening effect and spends eight ticks
 * looking at it, moves eligible inventory stacks into the block's item handler, then waits eight
 * ticks and plays the closing effect. The opened flag is shared by the toils and onEnd, so each
 * lid effect plays only when the state actually changes. onEnd closes the lid however the job
 * ends. The put_in toil fails the job if nothing could be stored.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.work.Storage;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.IItemHandler;

/** Carries a pawn's goods to the chosen container:
 *  open (animation + sound) → deposit what belongs there → close → done.
 *  Slots flagged in the keep mask stay in the pawn's inventory. */
public class StoreDriver extends JobDriver {

    /**
     * Running total of items moved into the container; put_in reads it to choose between DONE and
     * FAIL.
     */
    private int stored;
    /**
     * Current lid state as last set by lid(); it suppresses repeated open or close effects.
     */
    private boolean opened;

    public StoreDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    public boolean tryReserve() {
        return job.targetPos != null && Reservations.reserve(pawn, job.targetPos);
    }

    @Override
    protected List<Toil> makeToils() {
        BlockPos pos = job.targetPos;
        return List.of(
                Toils.gotoUse(pawn, pos),
                new Toil("open").onInit(() -> lid(pos, true)).onTick(t -> {
                    // Aims at the block centre, which is each coordinate plus 0.5, for eight ticks
                    // before depositing.
                    pawn.m_21563_().m_24946_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                            pos.m_123343_() + 0.5);
                    return t >= 8 ? Toil.Status.DONE : Toil.Status.CONTINUE;
                }),
                new Toil("put_in").onTick(t -> {
                    deposit(pos);
                    // The job fails if the first deposit pass moved nothing, for example when no
                    // handler exists or every eligible stack was refused.
                    return stored > 0 ? Toil.Status.DONE : Toil.Status.FAIL;
                }),
                Toils.wait("close", 8).onFinish(() -> lid(pos, false))
        );
    }

    private void deposit(BlockPos pos) {
        IItemHandler h = Storage.handler(pawn, pos);
        if (h == null) return;
        boolean[] keep = Storage.keepMask(pawn);
        // Only slots covered by the keep mask are examined, so the mask length bounds the scan.
        for (int i = 0; i < keep.length; i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (keep[i] || s.m_41619_()) continue;
            // Deposit only the job's item or what this container is the best place for.
            if (!(ItemStack.m_150942_(s, job.item) || pos.equals(Storage.bestContainer(pawn, s)))) continue;
            int before = s.m_41613_();
            // A copy is inserted and the leftover replaces the slot; for example, with 16 before
            // and a remainder of 4, stored grows by 12.
            ItemStack rest = Storage.insert(pawn.m_9236_(), pos, h, s.m_41777_());
            pawn.inventory.m_6836_(i, rest);
            stored += before - rest.m_41613_();
        }
        // The swing, inventory update and bark happen only when something was moved.
        if (stored > 0) {
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            pawn.inventory.m_6596_();
            Dialogue.bark(pawn, "stored", 2400);
        }
    }

    private void lid(BlockPos pos, boolean open) {
        if (open == opened) return;
        opened = open;
        BlockState st = pawn.m_9236_().m_8055_(pos);
        if (st.m_60734_() instanceof ChestBlock) {
            // Chests also receive block event 1 with value 1 when opening and 0 when closing; any
            // other container only gets a sound.
            pawn.m_9236_().m_7696_(pos, st.m_60734_(), 1, open ? 1 : 0);
            pawn.m_5496_(open ? SoundEvents.f_11749_ : SoundEvents.f_11747_, 0.5f, 1f);
        } else {
            pawn.m_5496_(open ? SoundEvents.f_11725_ : SoundEvents.f_11724_, 0.5f, 1f);
        }
    }

    @Override
    protected void onEnd(Result result) {
        // Runs for every result, so the lid closes if the job stops midway; lid() does nothing if
        // it was never opened.
        if (job.targetPos != null) lid(job.targetPos, false);
    }
}
