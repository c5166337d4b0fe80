package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.work.Crafting;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Drinking, alone or with a partner.
 *
 * <b>Alone</b>: sip for a while, gaining joy, then drink the drink.
 *
 * <b>Together</b>: walk over to the partner and invite them. If the pawn
 * carries a spare drink, one is handed over and the partner drinks along;
 * otherwise the partner is asked to chat. A partner who is drafted, in a
 * mental state or busy with a non-casual or forced job is left alone.
 */
public class DrinkDriver extends JobDriver {

    /** Twelve seconds of sipping before the drink is finished. */
    private static final int SIP_TICKS = 240;

    public DrinkDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
    }

    @Override
    public boolean tryReserve() {
        // Nothing is reserved; the job only needs a drink in the inventory.
        return drinkSlot(pawn) >= 0;
    }

    public static int drinkSlot(ColonistEntity c) {
        for (int i = 0; i < c.inventory.m_6643_(); i++)
            if (c.inventory.m_8020_(i).m_41720_() instanceof DrinkItem) return i;
        // -1 when no drink is carried.
        return -1;
    }

    public static int drinksCarried(ColonistEntity c) {
        int n = 0;
        for (int i = 0; i < c.inventory.m_6643_(); i++) {
            ItemStack s = c.inventory.m_8020_(i);
            if (s.m_41720_() instanceof DrinkItem) n += s.m_41613_();
        }
        return n;
    }

    /** The partner, if there is one and they are alive and awake. */
    @Nullable
    private ColonistEntity partner() {
        // Checked afresh on each call, so a partner who dies, falls asleep or cannot be found
        // leaves the pawn drinking alone.
        return job.targetEntity != null
                && pawn.m_9236_() instanceof ServerLevel sl
                && sl.m_8791_(job.targetEntity) instanceof ColonistEntity c
                && c.m_6084_() && !c.isAsleep() ? c : null;
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        // Slot 1 marks a reply set by invite, so the partner does not walk back and invite in
        // turn.
        if (job.targetEntity != null && job.slot != 1) {
            toils.add(Toils.gotoEntity(pawn, this::partner, 2.5));
            toils.add(Toil.instant("invite", this::invite));
        }
        toils.add(new Toil("sip").onTick(t -> {
            ColonistEntity other = partner();
            if (other != null) {
                pawn.m_21563_().m_24960_(other, 30f, 30f);
                // Beyond 16 the pawn re-paths once a second; at 6.25 or closer it stops; in
                // between it keeps moving as it was.
                if (pawn.m_20280_(other) > 16 && t % 20 == 1)
                    pawn.m_21573_().m_5624_(other, 1.0);
                else if (pawn.m_20280_(other) <= 6.25)
                    pawn.m_21573_().m_26573_();
                // now and then a word over the mug
                if (t % 80 == 40 && pawn.m_217043_().m_188501_() < 0.5f)
                    Dialogue.bark(pawn, "drink_chat", 200, pawn.addressName(other));
            }
            // A swing and a sip sound every 40 ticks, at a pitch between 0.9 and 1.1.
            if (t % 40 == 20) {
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                pawn.m_5496_(SoundEvents.f_11911_, 0.5f, 0.9f + pawn.m_217043_().m_188501_() * 0.2f);
            }
            // sipping in company brings more joy
            NeedJoy joy = pawn.needs.joy();
            if (joy != null) {
                // 1.5 times the base rate with a partner, 1.1 times alone.
                joy.gainJoy(NeedJoy.BASE_GAIN_PER_TICK * (other != null ? 1.5f : 1.1f), job.joyKind);
            }
            return t >= SIP_TICKS ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
        toils.add(Toil.instant("finish", this::finish));
        return toils;
    }

    private void invite() {
        ColonistEntity other = partner();
        if (other == null) return;
        Job cur = other.jobs.current();
        if (other.combat.isDrafted() || other.mental.active()
                || (cur != null && !(cur.def.casual() && !cur.forced))) {
            return;
        }
        Dialogue.bark(pawn, "drink_invite", 200, pawn.addressName(other));
        // Two or more are needed so the pawn still has one left for its own finish.
        if (drinksCarried(pawn) >= 2) {
            // carrying a spare: hand one over
            int slot = drinkSlot(pawn);
            ItemStack one = pawn.inventory.m_8020_(slot).m_41620_(1);
            pawn.inventory.m_6596_();
            Crafting.give(other, one);
            // slot 1 marks a reply: the partner skips walking over and inviting
            Job reply = new Job(JobDefs.DRINK);
            // The pawn's own id, so the reply's partner() resolves back to this pawn.
            reply.targetEntity = pawn.m_20148_();
            reply.joyKind = "social";
            reply.slot = 1;
            other.jobs.interrupt();
            // The drink has already been given even if the partner does not start the reply; the
            // thanks follow only an accepted job.
            if (other.jobs.startJob(reply))
                Dialogue.bark(other, "drink_thanks", 200, other.addressName(pawn));
        } else {
            Job chat = new Job(JobDefs.SOCIALIZE);
            chat.targetEntity = pawn.m_20148_();
            chat.joyKind = "social";
            other.jobs.interrupt();
            other.jobs.startJob(chat);
        }
        // Logged in both branches, whether or not the partner started the job.
        pawn.interactions.log("drank_with", other, "");
    }

    private void finish() {
        int slot = drinkSlot(pawn);
        // If the drink is gone by now, there is no effect and no empty bottle.
        if (slot < 0) return;
        ItemStack s = pawn.inventory.m_8020_(slot);
        DrinkItem drink = (DrinkItem) s.m_41720_();
        // The copy of one is taken before the stack shrinks, so applyTo and the bark see the drink
        // that was drunk.
        ItemStack one = s.m_255036_(1);
        s.m_41774_(1);
        pawn.inventory.m_6596_();
        drink.applyTo(pawn, one);

        // the empty bottle goes back to the pawn
        Crafting.give(pawn, new ItemStack(Items.f_42590_));
        Dialogue.bark(pawn, "drink_done", 600, one.m_41786_());
    }
}
