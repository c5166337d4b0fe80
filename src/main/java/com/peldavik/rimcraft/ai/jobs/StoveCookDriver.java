/*
 * Runs a stove plan taken from job.data: it reserves the stove and every source chest, collects
 * ingredients and fuel from the pawn's inventory and each chest, then loads the stove and stays
 * beside it. The hands list is shared by all steps. takeFrom fills it, the load toil empties it
 * into stove slots, and waitStove adds finished meals to it. onEnd returns what remains to the
 * inventory, to nearby storage or to the ground, and reports collected meals to the colony
 * request.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.work.Cooking;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

/** Runs one {@link Cooking.StovePlan}: fetch stock from the colony chests, carry it to
 *  the stove, load it, then stand by tending it and collecting finished meals
 *  as they appear. */
public class StoveCookDriver extends JobDriver {

    /**
     * A null plan makes tryReserve refuse the job.
     */
    private final Cooking.StovePlan plan;
    /**
     * Holds carried stacks that are in no inventory while the job runs; onEnd must empty it or the
     * items are lost.
     */
    private final List<ItemStack> hands = new ArrayList<>();
    private int collected;

    public StoveCookDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.plan = (Cooking.StovePlan) job.data;
    }

    @Override
    public boolean tryReserve() {
        if (plan == null || !Reservations.reserve(pawn, plan.stove())) return false;
        for (Cooking.Take t : plan.takes())
            if (t.from() != null && !Reservations.reserve(pawn, t.from())) return false;
        // Fuel needs a reservation only when it comes from a chest.
        return plan.fuel() == null || plan.fuel().from() == null
                || Reservations.reserve(pawn, plan.fuel().from());
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();

        // Takes without a source chest come out of the pawn's own inventory.
        toils.add(Toil.instant("start", () -> {
            Gear.holster(pawn);
            InvWrapper bag = new InvWrapper(pawn.inventory);
            // Takes with no source chest come from the pawn's own inventory before any walking
            // starts.
            for (Cooking.Take take : plan.takes()) if (take.from() == null) takeFrom(bag, take);
            if (plan.fuel() != null && plan.fuel().from() == null) takeFrom(bag, plan.fuel());
        }));

        // Walk every chest involved, take what the plan needs.
        Set<BlockPos> chests = new LinkedHashSet<>();
        for (Cooking.Take t : plan.takes()) if (t.from() != null) chests.add(t.from());
        if (plan.fuel() != null && plan.fuel().from() != null) chests.add(plan.fuel().from());
        for (BlockPos chest : chests) {
            toils.add(Toils.gotoUse(pawn, chest));
            toils.add(new Toil("take").onTick(ticks -> {
                pawn.m_21563_().m_24964_(Vec3.m_82512_(chest));
                // After six ticks at the chest, the toil takes everything this chest supplies in a
                // single tick.
                if (ticks < 6) return Toil.Status.CONTINUE;
                IItemHandler box = Storage.handler(pawn, chest);
                // A missing handler still ends the toil as DONE, so the stove is simply loaded
                // with less.
                if (box != null) {
                    for (Cooking.Take take : plan.takes())
                        if (chest.equals(take.from())) takeFrom(box, take);
                    if (plan.fuel() != null && chest.equals(plan.fuel().from()))
                        takeFrom(box, plan.fuel());
                }
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                pawn.m_5496_(SoundEvents.f_11749_, 0.4f, 1.1f);
                return Toil.Status.DONE;
            }));
        }

        // Carry + load.
        toils.add(Toils.gotoUse(pawn, plan.stove()));
        toils.add(new Toil("load").onTick(ticks -> {
            if (!(pawn.m_9236_().m_7702_(plan.stove()) instanceof StoveBlockEntity stove))
                return Toil.Status.FAIL;
            pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.stove()));
            if (ticks < 8) return Toil.Status.CONTINUE;
            // The mode and the meal target are set before loading, on the tick the toil finishes.
            stove.setMode(plan.tier());
            stove.cookAtLeast(plan.meals());
            for (ItemStack h : hands) {
                if (StoveBlockEntity.isIngredient(h)) {
                    // Repeats while slotFor returns a slot (not negative) and h is not empty; the
                    // progress check breaks out when a slot accepts nothing, which would otherwise
                    // loop forever.
                    for (int slot = stove.slotFor(h); slot >= 0 && !h.m_41619_(); slot = stove.slotFor(h)) {
                        int before = h.m_41613_();
                        put(stove, slot, h);
                        if (h.m_41613_() == before) break;
                    }
                } else if (StoveBlockEntity.isFuel(h)) {
                    // Fuel always goes to slot 10; if that slot holds a different item, the fuel
                    // stays in hands.
                    put(stove, 10, h);
                }
            }
            // Spent stacks are dropped, and leftovers stay for onEnd to return.
            hands.removeIf(ItemStack::m_41619_);
            stove.m_6596_();
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            Dialogue.bark(pawn, "stove_start", 1200,
                    new ItemStack(plan.tier().item()).m_41786_());
            return Toil.Status.DONE;
        }));

        // Stand by: tend, collect finished meals, until enough are collected.
        toils.add(new Toil("wait").onTick(this::waitStove));
        toils.add(Toil.instant("done", () -> Dialogue.bark(pawn, "cooked", 1200)));
        return toils;
    }

    /** Take one thing (or any fuel) off a handler into the carried pile. */
    private void takeFrom(IItemHandler box, Cooking.Take take) {
        // The item id "#fuel" matches anything Cooking.fuel accepts; any other id is compared with
        // the item's registry key as a string.
        Predicate<ItemStack> what = take.item().equals("#fuel")
                ? Cooking::fuel
                : s -> take.item().equals(
                        String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_())));
        int want = take.count();
        // Stops once want reaches zero; if the handler runs out first, fewer than count are taken
        // and no error is raised.
        for (int i = 0; i < box.getSlots() && want > 0; i++) {
            ItemStack s = box.getStackInSlot(i);
            if (!s.m_41619_() && what.test(s)) {
                // For example, with want 5 and 3 in the slot, it takes 3 and want becomes 2.
                ItemStack got = box.extractItem(i, Math.min(want, s.m_41613_()), false);
                want -= got.m_41613_();
                Crafting.addTo(hands, got);
            }
        }
    }

    private static void put(StoveBlockEntity s, int slot, ItemStack h) {
        ItemStack in = s.m_8020_(slot);
        // An empty slot takes the whole carried count in one move.
        if (in.m_41619_())
            s.m_6836_(slot, h.m_41620_(h.m_41613_()));
        else if (ItemStack.m_150942_(in, h)) {
            // A matching stack is topped up to its maximum; for example, a slot with 60 of 64 and
            // h with 10 moves 4 and leaves 6. A different item moves nothing.
            int n = Math.min(h.m_41613_(), in.m_41741_() - in.m_41613_());
            in.m_41769_(n);
            h.m_41774_(n);
        }
    }

    private Toil.Status waitStove(int t) {
        if (!(pawn.m_9236_().m_7702_(plan.stove()) instanceof StoveBlockEntity stove))
            return Toil.Status.FAIL;
        pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.stove()));
        // The stove is attended every tick with the pawn's cooking level, while the rest of the
        // checks run only every 20 ticks.
        stove.attend(pawn.skills.level(Skills.Skill.COOKING));
        if (t % 20 != 0) return Toil.Status.CONTINUE;
        pawn.skills.learn(pawn, Skills.Skill.COOKING, 8.0f);
        // Collect the finished meals from the output slots.
        for (int i = 11; i < 15; i++) {
            ItemStack out = stove.m_8020_(i);
            if (!out.m_41619_() && out.m_41720_() instanceof MealItem) {
                collected += out.m_41613_();
                pawn.skills.learn(pawn, Skills.Skill.COOKING, 80.0f * out.m_41613_());
                Crafting.addTo(hands, out.m_41777_());
                stove.m_6836_(i, ItemStack.f_41583_);
                pawn.m_6674_(InteractionHand.MAIN_HAND);
            }
        }
        // The job ends when the plan's meal count is reached, when the stove has nothing cooking
        // and no recipe for the tier, or when the time limit passes.
        if (collected >= plan.meals()) return Toil.Status.DONE;
        // Nothing waiting and no recipe can be made → stop.
        if (!stove.foodWaiting() && stove.recipe(plan.tier()) == null) return Toil.Status.DONE;
        // Time limit grows with the batch size.
        if (t > 1200 + plan.meals() * 500) return Toil.Status.DONE;
        // Every 200 ticks is also a multiple of 20, so this check is reached.
        if (t % 200 == 0) pawn.m_5496_(SoundEvents.f_12472_, 0.6f, 1.0f);
        return Toil.Status.CONTINUE;
    }

    @Override
    protected void onEnd(Result result) {
        for (ItemStack s : hands) {
            // Each stack goes to the pawn's inventory first, then to storage within 8, and the
            // remainder is dropped.
            ItemStack rest = pawn.inventory.m_19173_(s);
            if (!rest.m_41619_()) rest = Storage.putNearby(pawn, rest, 8);
            if (!rest.m_41619_()) pawn.m_19983_(rest);
        }
        hands.clear();
        pawn.inventory.m_6596_();
        // Reports on any result, including failure, but only on the server, with a nonnegative
        // request id and at least one meal collected.
        if (collected > 0 && plan.requestId() >= 0 && pawn.m_9236_() instanceof ServerLevel sl)
            Requests.get(sl).delivered(plan.requestId(), collected);
    }
}
