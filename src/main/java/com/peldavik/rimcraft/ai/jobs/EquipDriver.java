package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.combat.GearSearch;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Equip a better weapon or carry ammo, from a container or off the ground.
 * Weapons: one item, into the main hand if it beats the one held. Ammo: the
 * whole stack, into the pouch. A replaced weapon goes back into the container
 * it came from, or the pouch.
 */
public class EquipDriver extends JobDriver {

    private final GearSearch.Kind kind;

    public EquipDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        // An empty gearKind means WEAPON. Any other value must match an enum constant name
        // exactly, or valueOf throws.
        kind = job.gearKind.isEmpty() ? GearSearch.Kind.WEAPON
                : GearSearch.Kind.valueOf(job.gearKind);
    }

    @Override public boolean tryReserve() {
        // Ground pickups have no position and need no reservation.
        return job.targetPos == null || Reservations.reserve(pawn, job.targetPos);
    }

    @Override protected List<Toil> makeToils() {
        List<Toil> l = new ArrayList<>();
        if (job.targetEntity != null) {
            // Ground loot: walk to the dropped item, then pick it up.
            l.add(Toils.gotoEntity(pawn, this::groundItem, 1.6));
            l.add(Toil.instant("pick_up", this::pickUp));
        } else {
            l.add(Toils.gotoUse(pawn, job.targetPos));
            l.add(new Toil("take").onTick(t ->
                    takeFromContainer() ? Toil.Status.DONE : Toil.Status.FAIL));
        }
        return l;
    }

    /** The dropped item we're after, or null if it's gone. */
    private @Nullable Entity groundItem() {
        return pawn.m_9236_() instanceof ServerLevel sl
                && job.targetEntity != null
                ? sl.m_8791_(job.targetEntity) : null;
    }

    /** Take the ground item we walked to (the whole stack for ammo). */
    private void pickUp() {
        // If the item is gone or dead, nothing is received and the toil still finishes.
        if (!(groundItem() instanceof ItemEntity e) || !e.m_6084_()) return;
        ItemStack all = e.m_32055_();
        // Ammo takes the whole stack, weapons just one. A leftover is written back to the entity;
        // an emptied entity is removed.
        int n = kind == GearSearch.Kind.AMMO ? all.m_41613_() : 1;
        ItemStack taken = all.m_41620_(n);
        pawn.m_7938_(e, taken.m_41613_());
        if (all.m_41619_()) e.m_146870_();
        else e.m_32045_(all);
        // No source container here, so a replaced weapon goes to the pouch or the ground.
        receive(taken, null);
    }

    private boolean takeFromContainer() {
        var be = pawn.m_9236_().m_7702_(job.targetPos);
        if (be == null) return false;
        var h = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
        if (h == null) return false;
        int slot = job.slot;
        if (slot < 0 || slot >= h.getSlots()
                || !ItemStack.m_150942_(h.getStackInSlot(slot), job.item)) {
            slot = -1;
            for (int i = 0; i < h.getSlots(); i++)
                if (ItemStack.m_150942_(h.getStackInSlot(i), job.item)) { slot = i; break; }
            if (slot < 0) return false;
        }
        // Weapons: take one. Ammo: take the whole stack.
        int n = kind == GearSearch.Kind.AMMO ? h.getStackInSlot(slot).m_41613_() : 1;
        ItemStack taken = h.extractItem(slot, n, false);
        if (taken.m_41619_()) return false;
        pawn.m_5496_(SoundEvents.f_11725_, 0.4f, 1.1f);
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        // Passing the container lets a replaced weapon go back where the new one came from.
        receive(taken, h);
        return true;
    }

    /** Put a freshly taken item into the right place (weapon → hand, swapping a
     *  weaker one out; ammo → straight into inventory for the pouch). */
    private void receive(ItemStack taken,
                         @Nullable IItemHandler source) {
        // Only a strictly higher combat score swaps. Ties, weaker weapons and all ammo go to the
        // pouch.
        if (kind == GearSearch.Kind.WEAPON
                    && Gear.combatScore(pawn, taken) > Gear.combatScore(pawn, pawn.m_21205_())) {
            ItemStack old = pawn.m_21205_();
            pawn.m_21008_(InteractionHand.MAIN_HAND, taken);
            Dialogue.bark(pawn, "equip", 200, taken.m_41786_());
            stash(old, source);
        } else {
            stash(taken, null);
            Gear.equipBestWeapon(pawn); // re-evaluate after filling the pouch
        }
    }

    /** The replaced weapon goes back to the container we took from; anything
     *  that doesn't fit goes to the pouch, then the ground. */
    private void stash(ItemStack s, @Nullable IItemHandler preferred) {
        if (s.m_41619_()) return;
        // Order is container, then pouch, then ground; each step works on what the previous one
        // left over.
        if (preferred != null)
            s = ItemHandlerHelper.insertItemStacked(preferred, s, false);
        if (!s.m_41619_()) s = pawn.inventory.m_19173_(s);
        if (!s.m_41619_()) pawn.m_19983_(s);
    }
}
