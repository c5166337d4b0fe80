package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.health.Tending;
import com.peldavik.rimcraft.mind.mental.MentalTracker;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.perception.FoodSearch;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;

/**
 * Tending a downed colonist. The carer walks to the patient, tends them
 * (medicine skill speeds the work), and then - if they're hungry - feeds
 * them from the carer's own inventory. Both sides remember it.
 */
public class TendDriver extends JobDriver {
    public TendDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    public static final int TEND_TICKS = 100;
    public static final int TENDED_FOR = 6000;

    @Nullable private ColonistEntity patient;

    @Override
    public boolean tryReserve() {
        if (job.targetEntity == null || !(pawn.m_9236_() instanceof ServerLevel level)) return false;
        if (!(level.m_8791_(job.targetEntity) instanceof ColonistEntity c) || !c.isDowned()) return false;
        patient = c;
        // patient is set even when the reservation fails, but the job then is not reserved.
        return Reservations.reserve(pawn, c); // one carer per patient
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        // put the weapon away before tending
        toils.add(Toil.instant("holster", () -> Gear.holster(pawn)));
        // The supplier reads patient each time it is asked, not once.
        toils.add(Toils.gotoEntity(pawn, () -> patient, 2.0));
        toils.add(new Toil("tend").onInit(() -> {
            pawn.m_20260_(true); // crouch over the patient
            // The opening line is skipped when the patient is already tended.
            if (patient != null && !patient.isTended()) Dialogue.sayTo(pawn, patient, "tend_start", pawn.addressName(patient));
        }).onTick(t -> {
            if (patient == null || !patient.m_6084_() || !patient.isDowned() || patient.m_20159_())
                return Toil.Status.FAIL; // they got up, died or were carried off - nothing to tend
            pawn.m_21563_().m_24946_(patient.m_20185_(), patient.m_20186_() + 0.2, patient.m_20189_());
            if (t % 15 == 0) {
                pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                pawn.m_5496_(net.minecraft.sounds.SoundEvents.f_12642_, 0.6f, 1.2f);
            }
            if (patient.isTended()) {
                // already tended: a short beat of checking on them, feed, done
                if (t < 30) return Toil.Status.CONTINUE;
                feedIfHungry(patient);
                return Toil.Status.DONE;
            }
            // Time scales inversely with the medicine factor. A factor of 2 gives 50 ticks; 0.5
            // gives 200.
            if (t < Math.round(TEND_TICKS / pawn.skills.factor(Skills.Skill.MEDICINE)))
                return Toil.Status.CONTINUE;
            finishTending(patient);
            return Toil.Status.DONE;
        }).onFinish(() -> pawn.m_20260_(false)));
        return toils;
    }

    private void finishTending(ColonistEntity p) {
        int medicine = pawn.skills.level(Skills.Skill.MEDICINE);
        // This uses up the inspiration whether or not anything else here succeeds.
        boolean inspired = pawn.mental.use(MentalTracker.Inspiration.INSPIRED_TENDING);
        // The bandage is taken before tending, and only its presence is passed on.
        boolean bandage = Tending.useBandage(pawn.inventory);
        Tending.tend(p, medicine, Tending.placeQuality(p.m_9236_(), p.m_20183_()), bandage, inspired);
        if (inspired) Dialogue.sayTo(pawn, p, "inspired_tend", pawn.addressName(p));
        pawn.skills.learn(pawn, Skills.Skill.MEDICINE, 200f);
        Dialogue.sayTo(pawn, p, "tend_done", pawn.addressName(p));
        p.thoughts.gainMemory("rimcraft:was_tended", 0, pawn.m_20148_(), pawn.m_7755_().getString());
        p.interactions.queueReply("tend_thanks", pawn, 40);
        p.interactions.log("tended_by", pawn, "");
        pawn.interactions.log("tended", p, "");
        // Feeding comes last, so the patient is tended even when the carer has no food.
        feedIfHungry(p);
    }

    /** Food level below which a patient gets fed by the carer. */
    public static final float FEED_BELOW = 0.35f;

    /** Does this pawn need feeding? Food below FEED_BELOW. */
    public static boolean needsFeeding(ColonistEntity p) {
        com.peldavik.rimcraft.mind.needs.NeedFood food = p.needs.food();
        return food != null && food.percent() < FEED_BELOW;
    }

    /** Does this carer carry any edible food? */
    public static boolean hasFood(ColonistEntity carer) {
        for (int i = 0; i < carer.inventory.m_6643_(); i++)
            if (FoodSearch.edible(carer.inventory.m_8020_(i), true)) return true;
        return false;
    }

    /** Feed the patient from the carer's own inventory: up to 3 bites, until 60% fed. */
    private void feedIfHungry(ColonistEntity p) {
        com.peldavik.rimcraft.mind.needs.NeedFood food = p.needs.food();
        // Feeding happens only below 35%. It then continues until 60% or 3 bites. At 0.30 with
        // 0.15 per bite, two bites reach 0.60 and it stops.
        if (food == null || food.percent() >= FEED_BELOW) return;
        int bites = 0;
        for (int i = 0; i < pawn.inventory.m_6643_() && bites < 3 && food.percent() < 0.60f; i++) {
            net.minecraft.world.item.ItemStack st = pawn.inventory.m_8020_(i);
            // The inner loop keeps biting from one stack before moving to the next slot.
            while (bites < 3 && food.percent() < 0.60f && FoodSearch.edible(st, true)) {
                net.minecraft.world.item.ItemStack one = st.m_41620_(1);
                pawn.inventory.m_6596_();
                food.setLevel(food.level() + FoodPrefs.nutrition(one));
                FoodPrefs.Tier tier = FoodPrefs.tierOf(one);
                if (tier != null && tier.thought != null) p.thoughts.gainMemory(tier.thought, tier.thoughtStage, null, null);
                // Only the first bite gets a line of dialogue.
                if (bites++ == 0) Dialogue.sayTo(pawn, p, "feed_patient", pawn.addressName(p), one.m_41786_());
            }
        }
        if (bites > 0) p.m_5496_(net.minecraft.sounds.SoundEvents.f_11912_, 0.5f, 1f);
    }

    @Override
    protected void onEnd(Result result) {
        pawn.m_20260_(false); // stop crouching, whether done or interrupted
    }
}
