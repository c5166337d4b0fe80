/*
 * Runs a colonist's eating job: it reserves an optional chair and the food source, then builds a
 * toil list that takes one food item into the main hand, optionally walks to the chair and sits,
 * and then eats. The food comes either from a container at job.targetPos after walking there, or
 * from the pouch slot in job.slot. Each eaten item goes through finishEating, which applies
 * nutrition, memories and barks; while the colonist is still hungry, takeAnother refills the hand
 * and the eat toil keeps going. The fields eaten, eatTicks and seated carry state across toils,
 * and onEnd puts any held item away and stands the colonist up.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SeatEntity;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.mind.needs.NeedFood;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.perception.FoodSearch;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * Eat. Get food (from our pouch, or by walking to the food source), then eat
 * it: each item restores food need; if we are still hungry and have more food
 * we repeat; when full (or empty) we're done. Eating without a seat leaves a
 * bad memory.
 */
public class EatDriver extends JobDriver {

    /**
     * Length of one bite cycle. The eat toil counts it in eatTicks instead of its own tick
     * argument, so each further item in a multi-item meal gets a fresh 100 ticks.
     */
    private static final int EAT_TICKS = 100; // per item (~5s)
    /**
     * Set after the first item, so the ate_without_table memory is given at most once per job.
     */
    private boolean eaten;
    private int eatTicks;
    /**
     * Becomes true only when sitAtTable reaches the chair and SeatEntity.sit succeeds; it stays
     * false when no chair toil runs or the walk times out.
     */
    private boolean seated;

    public EatDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override public boolean tryReserve() {
        // Claim the chair; if someone else has it, eat without one.
        if (job.data instanceof BlockPos chair
                && !Reservations.reserve(pawn, chair)) {
            // Clearing data means the instanceof BlockPos check in makeToils no longer adds the
            // seat toil, if makeToils runs after this.
            job.data = null;
        }
        // The food source is reserved only when it is a container; pouch food or a missing target
        // needs no claim.
        return job.fromInventory || job.targetPos == null
                || Reservations.reserve(pawn, job.targetPos);
    }

    /** Walk up to the chair, then sit on it. */
    private Toil sitAtTable() {
        BlockPos chair = (BlockPos) job.data;
        // One-element array so the lambda can keep a mutable counter of path requests; it caps
        // them at five.
        int[] tries = {0};
        return new Toil("to_table")
                .onTick(t -> {
                    // Close enough to the chair: stop moving and try to sit. The toil finishes
                    // either way, so a failed sit only leaves seated false.
                    if (pawn.m_20182_().m_82557_(Vec3.m_82539_(chair)) <= 2.5) {
                        pawn.m_21573_().m_26573_();
                        seated = SeatEntity.sit(pawn, chair);
                        return Toil.Status.DONE;
                    }
                    if (t > 600) return Toil.Status.DONE; // couldn't path there — eat standing
                    // Re-issues the path request on ticks 1, 21, 41 and so on, only while the
                    // navigator check passes. It aims at the block centre (x + 0.5, z + 0.5).
                    if (t % 20 == 1 && pawn.m_21573_().m_26571_() && ++tries[0] <= 5) {
                        pawn.m_21573_().m_26519_(chair.m_123341_() + 0.5, chair.m_123342_(),
                                chair.m_123343_() + 0.5, 1.0);
                    }
                    return Toil.Status.CONTINUE;
                });
    }

    @Override protected List<Toil> makeToils() {
        List<Toil> l = new ArrayList<>();
        if (!job.fromInventory) {
            l.add(Toils.gotoUse(pawn, job.targetPos));
            // Arrived: take one item from the source into the hand.
            l.add(new Toil("take").onTick(t ->
                    takeFromContainer(job.item) ? Toil.Status.DONE : Toil.Status.FAIL));
        } else {
            l.add(new Toil("take").onTick(t ->
                    takeFromInventory() ? Toil.Status.DONE : Toil.Status.FAIL));
        }
        // At a chair: walk to it and sit. No reachable seat → eat standing.
        if (job.data instanceof BlockPos) l.add(sitAtTable());
        l.add(new Toil("eat")
                .onInit(() -> Dialogue.bark(pawn, "eat_start", 600))
                .onTick(t -> {
                    ItemStack held = pawn.m_21205_();
                    // The held food vanished, so the meal cannot continue and the toil fails.
                    if (held.m_41619_()) return Toil.Status.FAIL;
                    // Look down at the food while eating.
                    pawn.m_21563_().m_24946_(pawn.m_20185_() + pawn.m_20154_().f_82479_,
                            pawn.m_20188_() - 1.0, pawn.m_20189_() + pawn.m_20154_().f_82481_);
                    // Crumb particles come every 4th tick and chewing sounds every 8th, so over
                    // one 100-tick item that is 25 particle bursts and about 12 sounds.
                    if (t % 4 == 0 && pawn.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, held),
                                pawn.m_20185_(), pawn.m_20188_() - 0.15, pawn.m_20189_(), 3, 0.1, 0.05, 0.1, 0.05);
                    }
                    if (t % 8 == 0) pawn.m_5496_(SoundEvents.f_11912_, 0.5f,
                            0.9f + pawn.m_217043_().m_188501_() * 0.2f);
                    if (++eatTicks >= EAT_TICKS) {
                        finishEating(held); eatTicks = 0;
                        // Short-circuit evaluation calls takeAnother only when wantsMore is true.
                        // If no next item is found, the toil ends DONE rather than FAIL.
                        return wantsMore() && takeAnother() ? Toil.Status.CONTINUE : Toil.Status.DONE;
                    }
                    return Toil.Status.CONTINUE;
                }));
        return l;
    }

    /** Still hungry and worth continuing a multi-item meal for. */
    private boolean wantsMore() {
        NeedFood food = pawn.needs.food();
        // With no food need, this returns false and the meal stops after the current item.
        return food != null && food.percent() < NeedFood.EAT_UNTIL;
    }

    /** Grab the next food item — from the same container (if near it) or any
     *  edible stack in the pouch. False when there's nothing left to eat. */
    private boolean takeAnother() {
        // Refills from the source container only while still near it, meaning the distance value
        // here is under 9. Otherwise it falls through to the pouch.
        if (!job.fromInventory && job.targetPos != null
                && pawn.m_20182_().m_82557_(Vec3.m_82512_(job.targetPos)) < 9) {
            ItemStack next = nextFoodIn(handler());
            if (!next.m_41619_() && takeFromContainer(next)) return true;
        }
        NeedFood food = pawn.needs.food();
        // Malnourishment lets FoodSearch.edible accept food it would otherwise reject.
        boolean desperate = food != null && food.isMalnourished();
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack st = pawn.inventory.m_8020_(i);
            if (FoodSearch.edible(st, desperate)) {
                // Splits one unit off the pouch stack straight into the hand; the hand is already
                // empty because finishEating cleared it.
                pawn.m_21008_(InteractionHand.MAIN_HAND, st.m_41620_(1));
                pawn.inventory.m_6596_();
                return true;
            }
        }
        return false;
    }

    /** The next item in a container worth one more bite: the meal we started,
     *  else any edible food (when hungry enough). */
    private ItemStack nextFoodIn(@Nullable IItemHandler h) {
        // Returning an empty stack makes takeAnother skip the container and fall through to the
        // pouch.
        if (h == null) return ItemStack.f_41583_;
        NeedFood food = pawn.needs.food();
        boolean desperate = food != null && food.isMalnourished();
        ItemStack any = ItemStack.f_41583_;
        for (int i = 0; i < h.getSlots(); i++) {
            ItemStack st = h.getStackInSlot(i);
            // An exact match with job.item wins at once; otherwise the first edible stack is kept.
            // For example, with slots [bread, stew] and job.item stew, stew is returned.
            if (ItemStack.m_150942_(st, job.item)) return st;
            if (any.m_41619_() && FoodSearch.edible(st, desperate)) any = st;
        }
        return any;
    }

    private @Nullable IItemHandler handler() {
        if (job.targetPos == null) return null;
        BlockEntity be = pawn.m_9236_().m_7702_(job.targetPos);
        return be == null ? null : be
                .getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElse(null);
    }

    private boolean takeFromContainer(ItemStack wanted) {
        var h = handler();
        if (h == null) return false;
        // job.slot is only a hint. If it is out of range or now holds something else, the first
        // matching slot is used instead.
        int slot = job.slot;
        if (slot < 0 || slot >= h.getSlots()
                || !ItemStack.m_150942_(h.getStackInSlot(slot), wanted)) {
            slot = -1;
            for (int i = 0; i < h.getSlots(); i++)
                if (ItemStack.m_150942_(h.getStackInSlot(i), wanted)) { slot = i; break; }
            if (slot < 0) return false;
        }
        ItemStack taken = h.extractItem(slot, 1, false);
        if (taken.m_41619_()) return false;
        pawn.m_5496_(SoundEvents.f_11725_, 0.4f, 1.1f);
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        // Whatever was held goes to the pouch first, so setting the hand does not overwrite it.
        stashHeldItem();
        pawn.m_21008_(InteractionHand.MAIN_HAND, taken);
        return true;
    }

    private boolean takeFromInventory() {
        ItemStack st = pawn.inventory.m_8020_(job.slot);
        // The pouch slot must still hold the planned item, or the take toil fails.
        if (st.m_41619_() || !ItemStack.m_150942_(st, job.item)) return false;
        stashHeldItem();
        pawn.m_21008_(InteractionHand.MAIN_HAND, st.m_41620_(1));
        pawn.inventory.m_6596_();
        return true;
    }

    /** Put whatever is held back into the pouch (or drop it). */
    private void stashHeldItem() {
        ItemStack held = pawn.m_21205_();
        if (!held.m_41619_()) {
            // Leftover that does not fit in the pouch is dropped, then the hand is cleared.
            ItemStack rest = pawn.inventory.m_19173_(held);
            if (!rest.m_41619_()) pawn.m_19983_(rest);
            pawn.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
    }

    private void finishEating(ItemStack held) {
        NeedFood food = pawn.needs.food();
        if (food != null) food.setLevel(food.level() + FoodPrefs.nutrition(held));
        // Food quality → memories + personality flavor.
        var tier = FoodPrefs.tierOf(held);
        boolean favorite = pawn.personality.isFavoriteFood(held);
        var meal = held.getFoodProperties(pawn);
        boolean filling = tier == FoodPrefs.Tier.MEAL_SIMPLE && meal != null && meal.m_38744_() >= 8;
        // The name is captured before consumption, because consuming can empty the stack.
        var foodName = held.m_41786_(); // capture before consuming empties the stack
        boolean wasCandy = held.m_150930_(RimItems.CANDY.get())
                || held.m_150930_(RimItems.JAM.get());
        boolean wasFried = MealItem.isFried(held);
        // Quality defaults to 2 unless the item is a MealItem carrying a Quality tag, and only a
        // non-2 value gives a meal_quality memory.
        int quality = held.m_41720_() instanceof MealItem && held.m_41782_()
                && held.m_41783_().m_128441_("Quality")
                ? MealItem.quality(held) : 2; // 2 = normal
        if (quality != 2) pawn.thoughts.gainMemory("rimcraft:meal_quality", quality, null, null);
        // Consume one unit (handles bowls → empty bowl, etc.), then put the rest back.
        ItemStack remainder = held.m_41671_(pawn.m_9236_(), pawn);
        // When consumption returns the same instance, a non-empty stack is copied and an emptied
        // one becomes EMPTY, so clearing the hand cannot lose it.
        if (remainder == held) remainder = held.m_41619_() ? ItemStack.f_41583_ : held.m_41777_();
        pawn.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // Leftovers such as the rest of a stack return to the pouch, where takeAnother may pick
        // them up for the next bite.
        if (!remainder.m_41619_()) {
            ItemStack rest = pawn.inventory.m_19173_(remainder);
            if (!rest.m_41619_()) pawn.m_19983_(rest);
        }
        pawn.m_5496_(SoundEvents.f_12321_, 0.4f, 1.0f);
        // The no-table memory is skipped when seated, after the first item, or during a mental
        // state.
        if (!eaten && !seated && !pawn.isInMentalState())
            pawn.thoughts.gainMemory("rimcraft:ate_without_table");
        eaten = true;
        if (tier != null && tier.thought != null)
            pawn.thoughts.gainMemory(tier.thought, tier.thoughtStage, null, null);
        if (filling) pawn.thoughts.gainMemory("rimcraft:ate_filling_meal");
        if (wasCandy) pawn.thoughts.gainMemory("rimcraft:sweet_treat");
        if (wasFried) pawn.thoughts.gainMemory("rimcraft:crunchy");
        // An off-quality meal gets a reaction of its own; otherwise flavor.
        if (quality != 2 && !favorite) {
            Dialogue.bark(pawn, "meal_q" + quality, 200, foodName);
        } else if (favorite) {
            pawn.thoughts.gainMemory("rimcraft:ate_favorite");
            Dialogue.bark(pawn, "ate_favorite", 200, foodName);
        } else {
            // A simple meal that counts as filling (food value 8 or more) earns ate_great, as do
            // fine and lavish meals.
            String bark = tier == null ? "ate_ok" : switch (tier) {
                case DESPERATE_ONLY, RAW_BAD, MEAL_AWFUL -> "ate_bad";
                case MEAL_FINE, MEAL_LAVISH -> "ate_great";
                default -> filling ? "ate_great" : "ate_ok";
            };
            Dialogue.bark(pawn, bark, 200);
        }
    }

    @Override protected void onEnd(Result result) {
        // Runs for every result, so food still in hand goes back to the pouch and a seated
        // colonist stands up.
        stashHeldItem();
        SeatEntity.stand(pawn);
    }
}
