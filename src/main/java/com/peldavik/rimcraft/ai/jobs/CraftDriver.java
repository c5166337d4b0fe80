/*
 * Drives a colonist through a crafting plan as an ordered list of toils. It fetches from each
 * distinct source container once, optionally builds and places a table and furnace, then runs
 * craft and smelt stops in batches. Last, it places or announces the goal and can deliver it. The
 * hands list is shared by every toil: fetched inputs and made results collect there, and takeOne
 * and takeMatching draw from it before the pawn's inventory. The finished flag is set only by the
 * last toil; onEnd uses it to decide whether to pull this job's items back out of the oven and
 * whether to run the plan's completion callback, and it always stashes whatever is left in hands.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Cooking;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Dig;
import com.peldavik.rimcraft.work.Stockpile;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

/**
 * Runs a {@link Crafting.Plan}: fetch the inputs, build a missing table or furnace, craft and
 * smelt the steps, place the goal, and deliver it if asked.
 */
public class CraftDriver extends JobDriver {

    /**
     * Base action interval in ticks. Delivery uses it as the path-retry cadence; craftToil divides
     * it by the crafting skill factor to get the time per step.
     */
    private static final int STEP_TICKS = 20;
    /**
     * Compared against the asker's m_20270_ value when delivery starts; at or beyond it the goal
     * goes to storage instead of being handed over.
     */
    private static final double HAND_OVER_RANGE = 48.0;

    /**
     * Read from job.data once. placeTable and placeFurnace write table and furnace back into it,
     * so toils that read plan.table or plan.furnace through suppliers see the newly placed
     * positions.
     */
    private final Crafting.Plan plan;
    /**
     * Working stacks owned by this job: fetched inputs, crafted results and oven output are merged
     * in through Crafting.addTo, and anything still here when the job ends is stashed by onEnd.
     */
    private final List<ItemStack> hands = new ArrayList<>();
    /**
     * Set only by the final "finished" toil and used by onEnd as the success marker.
     */
    private boolean finished;
    /** Whether anything was loaded into the oven, so a failed job pulls it back out. */
    private boolean loadedAny;

    /**
     * The cast throws if job.data holds another type; a null data gives a null plan, which
     * tryReserve then rejects.
     */
    public CraftDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.plan = (Crafting.Plan) job.data;
    }

    /**
     * Oven recovery runs before stashing, so stacks pulled from the oven go through the same
     * inventory, storage and drop path as everything else in hands.
     */
    @Override
    protected void onEnd(Result result) {
        // Failed while walking to a table that wasn't placed by this job and is still far off:
        // remember it as unreachable.
        if (result == Result.FAILED && plan.table != null && !plan.placeTable
                && plan.table.m_123331_(pawn.m_20183_()) > 16
                && "goto".equals(endedAt())) Crafting.markTableUnreachable(pawn, plan.table);
        // An unfinished job pulls its own inputs and results back out of the oven so they
        // return to hands and get stashed below.
        if (!finished && loadedAny && plan.furnace != null
                && pawn.m_9236_().m_7702_(plan.furnace) instanceof AbstractFurnaceBlockEntity oven) {
            // Slots 0 and 2 are the input and result slots that smeltToil loads and collects; the
            // fuel slot is left as is.
            for (int slot : new int[]{0, 2}) {
                ItemStack s = oven.m_8020_(slot);
                if (s.m_41619_()) continue;
                // An input counts as this job's if it passes the first ingredient of any smelt
                // step's recipe; a result counts if it matches some smelt step's result.
                boolean ours = plan.steps.stream().anyMatch(st -> st.smelt()
                        && (slot == 0 ? st.recipe().m_7527_().get(0).test(s) : ItemStack.m_150942_(st.result(), s)));
                if (ours) {
                    // The copy goes into hands and the slot is emptied, so the item is not counted
                    // twice.
                    Crafting.addTo(hands, s.m_41777_());
                    oven.m_6836_(slot, ItemStack.f_41583_);
                }
            }
            oven.m_6596_();
        }
        // Stash whatever's left in hands, goal first: inventory, then nearby storage, else drop it.
        hands.sort((a, b) -> Boolean.compare(!a.m_150930_(plan.goal.m_41720_()), !b.m_150930_(plan.goal.m_41720_())));
        // Each stack falls through three targets: whatever the inventory cannot take goes to
        // storage within 8, and whatever is still left is passed to m_19983_.
        for (ItemStack s : hands) {
            ItemStack rest = pawn.inventory.m_19173_(s);
            if (!rest.m_41619_()) rest = Storage.putNearby(pawn, rest, 8);
            if (!rest.m_41619_()) pawn.m_19983_(rest);
        }
        hands.clear();
        pawn.inventory.m_6596_();
        // Runs only after a successful job, and after hands have been stashed.
        if (finished && plan.onDone != null) plan.onDone.accept(pawn);
    }

    /**
     * Consumes one unit, from hands first (removing any stack it empties), then from the first
     * inventory slot holding the item. It returns false when neither has one, and the placing
     * methods then skip placing.
     */
    private boolean takeOne(Item item) {
        for (ItemStack h : hands) {
            if (h.m_150930_(item)) { h.m_41774_(1); hands.removeIf(ItemStack::m_41619_); return true; }
        }
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            if (pawn.inventory.m_8020_(i).m_150930_(item)) {
                pawn.inventory.m_8020_(i).m_41774_(1);
                pawn.inventory.m_6596_();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean tryReserve() {
        // A job whose data was null can never be claimed.
        if (plan == null) return false;
        // A failed claim only blocks the job for containers in the tag that fetch breaks.
        for (Crafting.Take t : plan.takes)
            if (!Reservations.reserve(pawn, t.container())
                    && pawn.m_9236_().m_8055_(t.container()).m_204336_(net.minecraft.tags.BlockTags.f_13041_))
                return false;
        // The furnace claim is required whenever the plan names one; a container that cannot be
        // claimed only blocks the job if it carries the tag that fetch breaks.
        return plan.furnace == null || Reservations.reserve(pawn, plan.furnace);
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        // The opening toil only speaks; it has no effect on the plan.
        toils.add(Toil.instant("start",
                () -> Dialogue.bark(pawn, "craft_start", 600, plan.goal.m_41786_())));

        // 1) fetch materials, one stop per container
        Set<BlockPos> chests = new LinkedHashSet<>();
        // The LinkedHashSet drops duplicate containers but keeps first-seen order, so two takes
        // from one chest make a single stop; fetch then serves every take for that container.
        for (Crafting.Take t : plan.takes) chests.add(t.container());
        for (BlockPos chest : chests) {
            toils.add(Toils.gotoUse(pawn, chest));
            toils.add(new Toil("take").onTick(t -> {
                pawn.m_21563_().m_24964_(Vec3.m_82512_(chest));
                // The pawn faces the chest through ticks 0 to 5 and fetches on tick 6.
                if (t < 6) return Toil.Status.CONTINUE;
                fetch(chest);
                return Toil.Status.DONE;
            }));
        }

        // 1b) fabricate a crafting table + place it, if needed
        if (plan.placeTable) {
            // With no table steps, the table item is expected to be in hands or inventory already;
            // otherwise takeOne fails and nothing is placed.
            if (!plan.tableSteps.isEmpty()) toils.add(craftToil("make_table", plan.tableSteps));
            toils.add(Toil.instant("place_table", this::placeTable));
        }
        // 1c) fabricate a furnace + place it, if needed
        if (plan.placeFurnace) {
            if (!plan.furnaceSteps.isEmpty()) {
                // The supplier reads plan.table when the walk runs, so a table placed by the toil
                // added in 1b is the one walked to.
                if (plan.furnaceSteps.stream().anyMatch(Crafting.Step::needsTable))
                    toils.add(Toils.gotoUse(pawn, () -> plan.table, 1.0D));
                toils.add(craftToil("craft", plan.furnaceSteps));
            }
            // Placing comes after the furnace steps so the crafted furnace item is in hands for
            // takeOne.
            toils.add(Toil.instant("place_furnace", this::placeFurnace));
        }

        // 2) run the recipe steps, batching consecutive same-kind steps per stop
        // (craft at the table / carpentry, or smelt at the furnace)
        List<Crafting.Step> early = new ArrayList<>(), rest = new ArrayList<>();
        // A smelt step goes early unless some non-smelt step's result passes its recipe's first
        // ingredient. For example, steps [A craft, B smelt, C smelt using A's result] give
        // early=[B] and rest=[A, C], so the order becomes [B, A, C].
        for (Crafting.Step s : plan.steps)
            (s.smelt() && !plan.steps.stream().anyMatch(o -> !o.smelt()
                    && s.recipe().m_7527_().get(0).test(o.result())) ? early : rest).add(s);
        early.addAll(rest);                                 // smelts whose input isn't crafted here go first
        List<Crafting.Step> run = new ArrayList<>();
        // A run ends at the last step, on a smelt/craft switch, on a carpentry switch, or between
        // smelts with different recipe objects. Crafts with different recipes can share a run. For
        // example, [B1 smelt r1, B2 smelt r1, A craft, C smelt r2] makes three stops: [B1, B2],
        // [A] and [C].
        for (int i = 0; i < early.size(); i++) {
            Crafting.Step s = early.get(i);
            run.add(s);
            Crafting.Step next = i + 1 < early.size() ? early.get(i + 1) : null;
            boolean endsRun = next == null || next.smelt() != s.smelt()
                    || next.carpentry() != s.carpentry()
                    || (s.smelt() && next.recipe() != s.recipe());
            if (!endsRun) continue;
            // The copy is needed because run is cleared and reused, while each toil's lambda keeps
            // its own list.
            List<Crafting.Step> steps = new ArrayList<>(run);
            run.clear();
            if (s.smelt()) {
                // The furnace position is read when the walk starts, so a furnace placed earlier
                // in this job is found.
                toils.add(Toils.gotoUse(pawn, () -> plan.furnace, 1.0D));
                toils.add(smeltToil(steps));
            } else {
                // Carpentry runs always walk to plan.carpentry. Plain craft runs walk to the table
                // only if some step needs it, and otherwise craft where the pawn stands.
                if (s.carpentry())
                    toils.add(Toils.gotoUse(pawn, () -> plan.carpentry, 1.0D));
                else if (steps.stream().anyMatch(Crafting.Step::needsTable))
                    toils.add(Toils.gotoUse(pawn, () -> plan.table, 1.0D));
                // The name passed here decides which station craftToil faces and which sound it
                // plays.
                toils.add(craftToil(s.carpentry() ? "carpentry" : "craft", steps));
            }
        }

        // 3) place the goal, or announce it
        if (plan.placeGoal) {
            // Placing applies only to block items; any other goal stays in hands for delivery or
            // stashing.
            toils.add(Toil.instant("place", this::placeGoal));
        } else {
            toils.add(Toil.instant("done", () -> Dialogue.bark(pawn, "crafted", 200, plan.goal.m_41786_())));
        }

        // Delivery comes after placing, so it only has a goal to carry if placing did not use it
        // up.
        if (plan.deliver) toils.add(deliverToil());
        // Last toil; onEnd reads finished to tell success apart from a job that stopped early.
        toils.add(Toil.instant("finished", () -> finished = true));
        return toils;
    }

    /** Walk the crafted goal to the asker and hand it over, or stash it in storage. */
    private Toil deliverToil() {
        // Single-element arrays let the init and tick lambdas share mutable state; each call to
        // deliverToil gets fresh ones.
        ColonistEntity[] to = {null};
        BlockPos[] chest = {null};
        int[] tries = {0};
        return new Toil("deliver")
                .onInit(() -> {
                    // Hands over only if deliverTo resolves to a ColonistEntity other than the
                    // pawn that passes the m_6084_, isDowned and range checks. Otherwise it picks
                    // a storage target, or none if no goal is in hands.
                    if (plan.deliverTo != null && pawn.m_9236_() instanceof ServerLevel sl
                            && sl.m_8791_(plan.deliverTo) instanceof ColonistEntity c && c != pawn
                            && c.m_6084_() && !c.isDowned() && c.m_20270_(pawn) < HAND_OVER_RANGE)
                        to[0] = c;
                    else chest[0] = goalStack().m_41619_() ? null : Storage.bestContainer(pawn, goalStack());
                })
                .onTick(t -> {
                    // With nothing left to deliver, the toil ends at once.
                    if (goalStack().m_41619_()) return Toil.Status.DONE;
                    if (to[0] != null) {
                        ColonistEntity c = to[0];
                        // After 45s, or if the asker died, store it instead.
                        if (!c.m_6084_() || t > 900) { chest[0] = Storage.bestContainer(pawn, goalStack());
                            to[0] = null; return Toil.Status.CONTINUE; }
                        // The threshold is 6.25, which is 2.5 squared. A new walk is issued only
                        // on ticks 1, 21, 41 and so on.
                        if (pawn.m_20280_(c) > 2.5D * 2.5D) {
                            if (t % STEP_TICKS == 1) pawn.m_21573_().m_5624_(c, 1.0D);
                            return Toil.Status.CONTINUE;
                        }
                        pawn.m_21573_().m_26573_();
                        pawn.m_21563_().m_148051_(c);
                        handOver(c);
                        return Toil.Status.DONE;
                    }
                    // With no storage found, the goal stays in hands and onEnd stashes it.
                    if (chest[0] == null) return Toil.Status.DONE;
                    if (!Access.canUse(pawn, chest[0])) {
                        // Gives up after tick 1200 or after more than 5 path attempts; the goal is
                        // then left for onEnd.
                        if (t > 1200 || tries[0] > 5) return Toil.Status.DONE; // can't reach: carry on
                        // Attempts happen only on the STEP_TICKS cadence and only while m_26571_
                        // holds; each one counts toward the limit, even when pathToUse returns
                        // null.
                        if (t % STEP_TICKS == 1 && pawn.m_21573_().m_26571_()) {
                            tries[0]++;
                            var p = Access.pathToUse(pawn, chest[0]);
                            if (p != null) pawn.m_21573_().m_26536_(p, 1.0D);
                        }
                        return Toil.Status.CONTINUE;
                    }
                    pawn.m_21573_().m_26573_();
                    IItemHandler h = Storage.handler(pawn, chest[0]);
                    if (h != null) {
                        for (ItemStack s : hands) {
                            if (!s.m_150930_(plan.goal.m_41720_())) continue;
                            // Inserts a copy and shrinks the original to the count that did not
                            // fit; that remainder stays in hands for onEnd.
                            ItemStack rest = net.minecraftforge.items.ItemHandlerHelper
                                    .insertItemStacked(h, s.m_41777_(), false);
                            s.m_41764_(rest.m_41613_());
                        }
                        hands.removeIf(ItemStack::m_41619_);
                        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                        pawn.m_5496_(SoundEvents.f_11747_, 0.4F, 1.1F);
                        Dialogue.bark(pawn, "request_stored", 1200, plan.goal.m_41786_());
                    }
                    // If the container has no handler, the toil still ends and the goal stays in
                    // hands.
                    return Toil.Status.DONE;
                }).onFinish(() -> pawn.m_21573_().m_26573_());
    }

    /**
     * Returns the first goal stack in hands itself, or the empty constant; callers only read it.
     */
    private ItemStack goalStack() {
        for (ItemStack s : hands) if (s.m_150930_(plan.goal.m_41720_())) return s;
        return ItemStack.f_41583_;
    }

    /**
     * Moves every goal stack into the asker's inventory. The count that does not fit stays in
     * hands and is stashed by onEnd.
     */
    private void handOver(ColonistEntity c) {
        for (ItemStack s : hands) {
            if (!s.m_150930_(plan.goal.m_41720_())) continue;
            ItemStack rest = c.inventory.m_19173_(s.m_41777_());
            s.m_41764_(rest.m_41613_());
        }
        hands.removeIf(ItemStack::m_41619_);
        c.inventory.m_6596_();
        c.combat.nextGearCheck = 0;                     // recheck gear right away
        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        Dialogue.bark(pawn, "handed_over", 600, plan.goal.m_41786_(), c.m_7755_());
    }

    /**
     * Returns silently when the goal is not a block item, no spot is free, or no unit can be
     * taken. In those cases the goal stays where it was.
     */
    private void placeGoal() {
        if (!(plan.goal.m_41720_() instanceof BlockItem bi)) return;
        Level level = pawn.m_9236_();
        BlockPos spot = freeSpotNextTo(pawn);
        if (spot == null || !takeOne(bi)) return;
        BlockState st = bi.m_40614_().m_49966_();
        if (st.m_61138_(HorizontalDirectionalBlock.f_54117_)) {
            // Face the block toward the crafter.
            Direction face = Direction.m_122366_(pawn.m_20185_() - (spot.m_123341_() + 0.5D),
                    0, pawn.m_20189_() - (spot.m_123343_() + 0.5D));
            if (face.m_122434_().m_122479_()) st = st.m_61124_(HorizontalDirectionalBlock.f_54117_, face);
        }
        // The unit has already been taken by takeOne, so the block replaces one goal item.
        level.m_46597_(spot, st);
        level.m_5594_(null, spot, SoundEvents.f_12635_, pawn.m_5720_(), 1.0F, 0.9F);
        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        // Rescans the pawn's surroundings at once, as placeFurnace does, so later logic sees the
        // new block.
        pawn.surroundings.forceRescan();
        // A placed chest marks its spot as a stockpile field.
        if (plan.goal.m_150930_(net.minecraft.world.item.Items.f_42009_)
                && level instanceof ServerLevel sl) Stockpile.get(sl).markField(sl, spot);
        // The bark key depends on the same item check as the stockpile marking above.
        Dialogue.bark(pawn, plan.goal.m_150930_(net.minecraft.world.item.Items.f_42009_)
                    ? "chest_placed" : "crafted", 1200, plan.goal.m_41786_());
    }

    /**
     * For every take from this container, it scans the slots in order and extracts until the
     * wanted count is met. For example, if it wants 5 and slot 0 holds 3 matching items and slot 4
     * holds 10, it takes 3 and then 2. A shortfall is not treated as an error.
     */
    private void fetch(BlockPos chest) {
        // Blocks in this tag are broken to collect them instead of being opened.
        if (pawn.m_9236_().m_8055_(chest).m_204336_(net.minecraft.tags.BlockTags.f_13041_)) {
            // Tagged blocks are broken and the method returns; nothing is added to hands here.
            Dig.breakBlock(pawn, chest);
            pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            return;
        }
        IItemHandler h = Storage.handler(pawn, chest);
        // No handler means nothing is taken, and the take toil still reports DONE.
        if (h == null) return;
        for (Crafting.Take take : plan.takes) {
            if (!take.container().equals(chest)) continue;
            int want = take.stack().m_41613_();
            for (int i = 0; i < h.getSlots() && want > 0; i++) {
                if (ItemStack.m_150942_(h.getStackInSlot(i), take.stack())) {
                    ItemStack got = h.extractItem(i, want, false);
                    want -= got.m_41613_();
                    Crafting.addTo(hands, got);
                }
            }
        }
        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        pawn.m_5496_(SoundEvents.f_11749_, 0.4F, 1.1F);
    }

    /**
     * The step interval is max(8, round(20 / skill factor)): factor 1.0 gives 20, 2.0 gives 10,
     * 0.5 gives 40, and 4.0 gives 5, which is raised to 8.
     */
    private Toil craftToil(String name, List<Crafting.Step> steps) {
        int[] index = {0};
        int[] nextAt = {0};
        int every = Math.max(8, Math.round(STEP_TICKS / pawn.skills.factor(Skills.Skill.CRAFTING)));
        return new Toil(name).onTick(t -> {
            // Face the station while working.
            if (plan.table != null && name.equals("craft"))
                pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.table));
            if (plan.carpentry != null && name.equals("carpentry"))
                pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.carpentry));
            if (t % 5 == 0) pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            // Zero means "not yet set", so the first step fires at tick every.
            if (nextAt[0] == 0) nextAt[0] = every;
            if (t < nextAt[0]) return Toil.Status.CONTINUE;
            // With an empty step list, the toil ends after the first interval without crafting.
            if (index[0] >= steps.size()) return Toil.Status.DONE;
            Crafting.Step step = steps.get(index[0]++);
            // The same recipe again right after takes half the time.
            boolean repeat = index[0] < steps.size()
                    && steps.get(index[0]).recipe() == step.recipe();
            // A repeated recipe waits max(4, every/2): an interval of 20 becomes 10, and 8 becomes
            // 4.
            nextAt[0] = t + (repeat ? Math.max(4, every / 2) : every);
            // crafting practice per unit made; steps without an XP value teach nothing
            float xp = com.peldavik.rimcraft.entity.SkillEffects.craftXp(step.result());
            // Practice is granted before doStep runs and is multiplied by the result count, with a
            // minimum of 1.
            if (xp > 0) pawn.skills.learn(pawn, Skills.Skill.CRAFTING,
                    xp * Math.max(1, step.result().m_41613_()));
            // A failed step fails the whole toil, so onEnd runs with finished still false.
            if (!Crafting.doStep(pawn, step, hands)) {
                Dialogue.bark(pawn, "craft_failed", 600, plan.goal.m_41786_());
                return Toil.Status.FAIL;
            }
            // tagMade is called on every stack currently in hands, not only on the one just made.
            for (ItemStack made : hands)
                com.peldavik.rimcraft.work.QualityEvents.tagMade(pawn, made);
            pawn.m_5496_(name.equals("carpentry") ? SoundEvents.f_12569_ : SoundEvents.f_12574_,
                    0.5F, 1.0F + pawn.m_217043_().m_188501_() * 0.2F);
            return index[0] >= steps.size() ? Toil.Status.DONE : Toil.Status.CONTINUE;
        });
    }

    /** What's left of the plan's fuel budget, copied on the first refuel. */
    private List<ItemStack> fuelLeft;

    /** Feed the furnace, refuel it when it's out, and collect results until the batch is made.
     *  @param batch the consecutive smelt steps this stop works through (same recipe each) */
    private Toil smeltToil(List<Crafting.Step> batch) {
        int[] loaded = {0};         // ingredients fed into slot 0
        int[] collected = {0};      // results taken out of slot 2
        return new Toil("smelt").onTick(t -> {
            // Fails at once when there is no furnace position or no furnace block entity there.
            if (!(plan.furnace != null && pawn.m_9236_().m_7702_(plan.furnace)
                    instanceof AbstractFurnaceBlockEntity oven)) return Toil.Status.FAIL;
            pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.furnace));
            // Acts on tick 1 and on every multiple of 20 after it.
            if (t != 1 && t % 20 != 0) return Toil.Status.CONTINUE;   // one action per second
            // On the first tick, clear out anything else the oven holds.
            Ingredient in = batch.get(0).recipe().m_7527_().get(0);
            if (t == 1) {
                // Only the first action empties the oven, keeping the stacks that match this
                // batch's input; whatever it returns is added to hands.
                List<ItemStack> left = Cooking.emptyOven(pawn.m_9236_(), plan.furnace, in);
                if (!left.isEmpty()) {
                    for (ItemStack s : left) Crafting.addTo(hands, s);
                    pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                    Dialogue.bark(pawn, "furnace_emptied", 1200);
                }
            }
            // feed while there's room, more of the SAME recipe's input, and anything left to make
            while (loaded[0] < batch.size()) {
                ItemStack slot = oven.m_8020_(0);
                // Feeding stops when slot 0 is at its maximum stack size.
                if (!slot.m_41619_() && slot.m_41613_() >= slot.m_41741_()) break;
                // Takes only items that pass the ingredient and, if slot 0 is occupied, match what
                // is already there, so the slot holds one kind.
                ItemStack one = takeMatching(
                        s -> in.test(s) && (slot.m_41619_() || ItemStack.m_150942_(slot, s)));
                if (one.m_41619_()) break;
                if (slot.m_41619_()) oven.m_6836_(0, one); else slot.m_41769_(1);
                loadedAny = true;
                // Loading is capped at one input per step across the whole toil. For example, a
                // batch of 3 with only 2 ores on hand loads 2, and later actions try again.
                loaded[0]++;
            }
            // On the action at tick 40, which is the third one (after 1 and 20), a toil that has
            // never loaded or collected anything and has an empty input slot gives up.
            if (loaded[0] == 0 && collected[0] == 0 && oven.m_8020_(0).m_41619_() && t >= 40) {
                Dialogue.bark(pawn, "craft_failed", 600, plan.goal.m_41786_());
                return Toil.Status.FAIL;
            }
            // take any finished results
            ItemStack out = oven.m_8020_(2);
            if (!out.m_41619_()) {
                // Counts result items rather than steps, and is checked against the batch size
                // below.
                collected[0] += out.m_41613_();
                Crafting.addTo(hands, out.m_41777_());
                oven.m_6836_(2, ItemStack.f_41583_);
                pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            }
            boolean lit = oven.m_58900_().m_61138_(AbstractFurnaceBlock.f_48684_)
                    && oven.m_58900_().m_61143_(AbstractFurnaceBlock.f_48684_);
            // Refuels only when the oven is unlit, its fuel slot is empty and input is waiting.
            if (!lit && oven.m_8020_(1).m_41619_() && !oven.m_8020_(0).m_41619_()) refuel(oven);
            oven.m_6596_();
            if (t == 1) {
                pawn.m_5496_(SoundEvents.f_11907_, 1.0F, 1.0F);
                Dialogue.bark(pawn, "smelt_start", 1200, batch.get(0).result().m_41786_());
            }
            if (collected[0] >= batch.size()) return Toil.Status.DONE;
            // Time limit scaled by batch size; partial output still counts as done.
            if (t > batch.size() * 200 + 1200) return collected[0] > 0 ? Toil.Status.DONE : Toil.Status.FAIL;
            return Toil.Status.CONTINUE;
        });
    }

    /** Put the next still-budgeted fuel kind into the fuel slot, no more than its budget. */
    private void refuel(AbstractFurnaceBlockEntity oven) {
        if (fuelLeft == null) {             // copy the plan's fuel budget on first use
            fuelLeft = new ArrayList<>();
            for (ItemStack f : plan.fuel) fuelLeft.add(f.m_41777_());
        }
        // The first budget entry that still has budget and yields at least one item wins. For
        // example, with a budget of coal×4 and 3 coal on hand, the fuel slot gets 3 and the budget
        // drops to 1. If no entry yields anything, nothing is put in.
        for (ItemStack f : fuelLeft) {
            if (f.m_41619_()) continue;
            // Gather this kind up to its remaining budget.
            ItemStack got = ItemStack.f_41583_;
            while (got.m_41613_() < f.m_41613_()) {
                ItemStack one = takeMatching(s -> ItemStack.m_150942_(s, f));
                if (one.m_41619_()) break;
                if (got.m_41619_()) got = one; else got.m_41769_(1);
            }
            if (!got.m_41619_()) {
                f.m_41774_(got.m_41613_());             // budget down by what actually goes in
                // Overwrites slot 1; smeltToil only calls refuel when that slot is empty.
                oven.m_6836_(1, got);
                return;
            }
        }
    }

    /**
     * Splits a single unit from the first matching stack, searching hands (and removing any stack
     * it empties) before inventory. It returns the empty constant when nothing matches.
     */
    private ItemStack takeMatching(java.util.function.Predicate<ItemStack> what) {
        for (ItemStack h : hands) {
            if (!h.m_41619_() && what.test(h)) { ItemStack one = h.m_41620_(1);
                hands.removeIf(ItemStack::m_41619_); return one; }
        }
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!s.m_41619_() && what.test(s)) { ItemStack one = s.m_41620_(1);
                pawn.inventory.m_6596_(); return one; }
        }
        return ItemStack.f_41583_;
    }

    /**
     * On success it records the spot with Crafting.rememberTable and in plan.table, which later
     * table walks read. If there is no spot or no table item, plan.table is left unchanged.
     */
    private void placeTable() {
        Level level = pawn.m_9236_();
        BlockPos spot = freeSpotNextTo(pawn);
        if (spot == null || !takeOne(net.minecraft.world.item.Items.f_41960_)) return;
        level.m_46597_(spot, net.minecraft.world.level.block.Blocks.f_50091_.m_49966_());
        Crafting.rememberTable(level, spot);
        level.m_5594_(null, spot, SoundEvents.f_12635_, pawn.m_5720_(), 1.0F, 0.9F);
        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        plan.table = spot;
        Dialogue.bark(pawn, "table_placed", 1200);
    }

    /**
     * Mirrors placeTable. The plan.furnace it sets is what the smelt toils' suppliers and onEnd's
     * oven recovery read.
     */
    private void placeFurnace() {
        Level level = pawn.m_9236_();
        BlockPos spot = freeSpotNextTo(pawn);
        if (spot == null || !takeOne(net.minecraft.world.item.Items.f_41962_)) return;
        BlockState st = net.minecraft.world.level.block.Blocks.f_50094_.m_49966_();
        Direction face = Direction.m_122366_(pawn.m_20185_() - (spot.m_123341_() + 0.5D),
                0, pawn.m_20189_() - (spot.m_123343_() + 0.5D));
        if (face.m_122434_().m_122479_()) st = st.m_61124_(AbstractFurnaceBlock.f_48683_, face);
        level.m_46597_(spot, st);
        level.m_5594_(null, spot, SoundEvents.f_12447_, pawn.m_5720_(), 1.0F, 0.9F);
        pawn.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
        plan.furnace = spot;
        pawn.surroundings.forceRescan();          // so the new furnace is known right away
        Dialogue.bark(pawn, "furnace_placed", 1200);
    }

    /** A cell beside (or diagonally beside) the crafter to place a block in: empty or replaceable,
     *  a solid floor under it, nothing blocking above, no block entity below, nobody standing
     *  there, and some cell to stand on to use it. */
    @Nullable
    private static BlockPos freeSpotNextTo(ColonistEntity pawn) {
        // Tries the four horizontal directions; for each it checks the straight neighbour and then
        // the diagonal one, and returns the first cell that passes every check. It returns null
        // when none does.
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        for (Direction d : Direction.Plane.HORIZONTAL)
            for (BlockPos p : new BlockPos[]{at.m_121945_(d), at.m_121945_(d).m_121945_(d.m_122427_())}) {
                BlockState st = level.m_8055_(p);
                if ((st.m_60795_() || st.m_247087_()) && level.m_8055_(p.m_7495_()).m_60783_(level, p.m_7495_(),
                        Direction.UP) && !level.m_8055_(p.m_7494_()).m_60796_(level, p.m_7494_())
                        && level.m_7702_(p.m_7495_()) == null
                        && level.m_45976_(net.minecraft.world.entity.LivingEntity.class,
                                new net.minecraft.world.phys.AABB(p)).isEmpty()
                        && !Access.standCells(level, p).isEmpty()) return p;
            }
        return null;
    }
}
