/*
 * Builds its toils from a Plan held in the job's data. There is an optional walk-and-take step for
 * saplings, then one for wool, and finally a make step. Each take asks only for the shortfall
 * between what the plan needs and what the pawn already carries. make then turns carried items
 * into bandages, capped by what is actually held, and fails if not even one pair can be made.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Fetches saplings and wool, saplings first, and makes bandages from them: four
 * saplings and one wool give two bandages.
 */
public class BandageDriver extends JobDriver {

    /**
     * pairs is the number of two-bandage batches. A null position skips fetching that material.
     */
    public record Plan(@Nullable BlockPos saplings, @Nullable BlockPos wool, int pairs) {}

    private final Plan plan;

    public BandageDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        // The job's data must be a Plan, or this cast throws. Null data leaves plan null, which
        // tryReserve rejects.
        this.plan = (Plan) job.data;
    }

    @Override public boolean tryReserve() { return plan != null && plan.pairs() > 0; }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        if (plan.saplings() != null) {
            toils.add(Toils.gotoUse(pawn, plan.saplings()));
            // The shortfall is computed when the toils are built, before any fetching. For
            // example, 3 pairs with 5 saplings carried requests 12 - 5 = 7.
            toils.add(take("take_saplings", plan.saplings(), s -> s.m_204117_(ItemTags.f_13180_),
                    4 * plan.pairs() - count(s -> s.m_204117_(ItemTags.f_13180_))));
        }
        if (plan.wool() != null) {
            toils.add(Toils.gotoUse(pawn, plan.wool()));
            toils.add(take("take_wool", plan.wool(), s -> s.m_204117_(ItemTags.f_13167_),
                    plan.pairs() - count(s -> s.m_204117_(ItemTags.f_13167_))));
        }
        // Swings and plays a sound every 10 ticks, then attempts the craft at tick 60.
        toils.add(new Toil("make").onTick(t -> {
            if (t % 10 == 0) {
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                pawn.m_5496_(SoundEvents.f_12642_, 0.5f, 1.3f);
            }
            if (t < 60) return Toil.Status.CONTINUE;
            return make() ? Toil.Status.DONE : Toil.Status.FAIL;
        }));
        return toils;
    }

    private Toil take(String name, BlockPos pos,
                      Predicate<ItemStack> what, int count) {
        return new Toil(name).onTick(t -> {
            pawn.m_21563_().m_24964_(Vec3.m_82512_(pos));
            // Faces the container for 8 ticks before taking. A shortfall of zero or less takes
            // nothing.
            if (t < 8) return Toil.Status.CONTINUE;
            if (count > 0) FetchDriver.take(pawn, pos, what, count);
            return Toil.Status.DONE;
        });
    }

    /**
     * Sums stack sizes across every inventory slot that matches.
     */
    private int count(Predicate<ItemStack> what) {
        int n = 0;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            if (what.test(pawn.inventory.m_8020_(i))) n += pawn.inventory.m_8020_(i).m_41613_();
        }
        return n;
    }

    private boolean make() {
        // Only what is actually carried is used, however much was planned.
        int pairs = Math.min(plan.pairs(), Math.min(
                count(s -> s.m_204117_(ItemTags.f_13180_)) / 4,
                count(s -> s.m_204117_(ItemTags.f_13167_))));
        if (pairs <= 0) return false;
        use(s -> s.m_204117_(ItemTags.f_13180_), pairs * 4);
        use(s -> s.m_204117_(ItemTags.f_13167_), pairs);
        var rest = pawn.inventory.m_19173_(new ItemStack(RimItems.BANDAGE.get(), pairs * 2));
        // Any part of the bandage stack the inventory returns as not inserted is passed on to the
        // pawn instead of being discarded.
        if (!rest.m_41619_()) pawn.m_19983_(rest);
        pawn.inventory.m_6596_();
        // Medicine experience is 30 per pair made.
        pawn.skills.learn(pawn, Skills.Skill.MEDICINE, 30f * pairs);
        Dialogue.bark(pawn, "bandages_made", 2400);
        return true;
    }

    /**
     * Shrinks matching stacks in slot order until n items are removed. make checked the counts
     * beforehand, so enough are present.
     */
    private void use(Predicate<ItemStack> what, int n) {
        for (int i = 0; i < pawn.inventory.m_6643_() && n > 0; i++) {
            var s = pawn.inventory.m_8020_(i);
            if (!what.test(s)) continue;
            int k = Math.min(n, s.m_41613_());
            s.m_41774_(k);
            n -= k;
        }
    }
}
