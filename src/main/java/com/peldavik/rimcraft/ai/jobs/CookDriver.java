/*
 * Runs one cooking job whose Cooking.Plan comes from the job data, as a list of toils. The pawn
 * holsters its gear, may fetch raw food (and, for ovens, fuel) from a source, and walks to the
 * station. At a campfire it places food, waits and gathers the drops; at an oven it loads the
 * input, then waits and collects the output. The placed counter is shared state that caps how much
 * is put in, and giveExtra can add bonus portions after each collection.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.work.Cooking;
import com.peldavik.rimcraft.work.Pickup;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Cooking at one of two kinds of station. At a CAMPFIRE the raw food is put
 * on the fire, the pawn waits until the fire is empty and then gathers the
 * cooked food dropped nearby. At an oven (furnace, smoker, blast furnace) it
 * loads the input and fuel and takes the output as it comes.
 */
public class CookDriver extends JobDriver {

    /**
     * Plan cast from job.data; it may be null, which makes tryReserve fail before any toil runs,
     * but data of another type throws ClassCastException here.
     */
    private final Cooking.Plan plan;
    /** How many raw items have been put on the fire or in the oven. */
    private int placed;

    public CookDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.plan = (Cooking.Plan) job.data;
    }

    /**
     * Reserves the station first and then the raw source only if the plan has one; a failed
     * station reservation stops before the source is tried.
     */
    @Override
    public boolean tryReserve() {
        return plan != null
                && Reservations.reserve(pawn, plan.at())
                && (plan.rawFrom() == null || Reservations.reserve(pawn, plan.rawFrom()));
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        // The raw-food predicate depends on the station kind, so the same stack can count as raw
        // for a campfire and not for an oven.
        Level level = pawn.m_9236_();
        Predicate<ItemStack> raw = Cooking.raw(level, plan.station());

        toils.add(Toil.instant("start", () -> Gear.holster(pawn)));

        if (plan.rawFrom() != null) {
            toils.add(Toils.gotoUse(pawn, plan.rawFrom()));
            toils.add(new Toil("take_raw").onTick(t -> {
                // Waits six ticks at the source before taking anything.
                if (t < 6) return Toil.Status.CONTINUE;
                int got = FetchDriver.take(pawn, plan.rawFrom(), raw, plan.count());
                // ovens eat fuel too: riding in with the load saves a trip
                if (plan.station() != Cooking.Station.CAMPFIRE && !hasFuel()) {
                    FetchDriver.take(pawn, plan.rawFrom(), b -> Cooking.fuel(b), 8);
                }
                // The job fails if no raw food was taken, even when fuel was.
                return got > 0 ? Toil.Status.DONE : Toil.Status.FAIL;
            }));
        }

        toils.add(Toils.gotoUse(pawn, plan.at()));
        if (plan.station() == Cooking.Station.CAMPFIRE) {
            toils.add(new Toil("put_on_fire").onTick(t -> putOnFire(raw)));
            toils.add(new Toil("wait_fire").onTick(this::waitFire));
            toils.add(new Toil("gather").onTick(this::gather));
        } else {
            toils.add(new Toil("load_oven").onTick(t -> loadOven(raw)));
            toils.add(new Toil("wait_oven").onTick(this::waitOven));
        }
        toils.add(Toil.instant("done", () -> Dialogue.bark(pawn, "cooked", 20 * 60)));
        return toils;
    }

    /**
     * Scans every inventory slot and stops at the first stack Cooking.fuel accepts.
     */
    private boolean hasFuel() {
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (Cooking.fuel(pawn.inventory.m_8020_(i))) return true;
        return false;
    }

    /** Cook time scaled by the cooking skill, never below 100 ticks. */
    private int cookTime(int base) {
        // The base time is divided by the skill factor: base 600 with factor 1.5 gives 400, factor
        // 0.5 gives 1200, and base 100 with factor 2 gives 50, which is raised to 100.
        return Math.max(100, Math.round(base / pawn.skills.factor(Skills.Skill.COOKING)));
    }

    /**
     * 2400 ticks, or two minutes, the longest either wait toil runs before moving on.
     */
    private static final int MAX_WAIT = 20 * 120;

    private Toil.Status putOnFire(Predicate<ItemStack> raw) {
        if (!(pawn.m_9236_().m_7702_(plan.at()) instanceof CampfireBlockEntity fire))
            return Toil.Status.FAIL;
        pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.at()));
        // At most four items go on the fire per job, whatever plan.count says.
        for (int i = 0; i < pawn.inventory.m_6643_() && placed < 4; i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            while (!s.m_41619_() && raw.test(s) && placed < 4) {
                Optional<CampfireCookingRecipe> recipe = fire.m_59051_(s);
                // A stack with no campfire recipe ends the inner loop, and the outer loop moves on
                // to the next slot.
                if (recipe.isEmpty()) break;
                ItemStack one = s.m_255036_(1);
                // the fire itself tells you whether there is a free spit; if
                // not, this toil is finished
                if (!fire.m_238284_(pawn, one, cookTime(recipe.get().m_43753_()))) {
                    return placed > 0 ? Toil.Status.DONE : Toil.Status.FAIL;
                }
                // The inventory stack is reduced only after the fire accepted the copy, so a
                // refused item stays with the pawn.
                s.m_41774_(1);
                placed++;
            }
        }
        pawn.inventory.m_6596_();
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        pawn.m_5496_(SoundEvents.f_11784_, 1f, 1f);
        Dialogue.bark(pawn, "cook_start", 20 * 60);
        return placed > 0 ? Toil.Status.DONE : Toil.Status.FAIL;
    }

    private Toil.Status waitFire(int t) {
        pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.at()));
        if (t % 20 == 0) pawn.skills.learn(pawn, Skills.Skill.COOKING, 8f);
        // On timeout the toil still ends with DONE, so gather runs and collects whatever has
        // already dropped.
        if (t > MAX_WAIT) return Toil.Status.DONE;   // gather what is ready
        if (!(pawn.m_9236_().m_7702_(plan.at()) instanceof CampfireBlockEntity fire))
            return Toil.Status.DONE;
        boolean cooking = false;
        for (ItemStack s : fire.m_59065_()) if (!s.m_41619_()) { cooking = true; break; }
        // An empty fire counts as finished only after 20 ticks.
        return cooking ? Toil.Status.CONTINUE
                : (t > 20 ? Toil.Status.DONE : Toil.Status.CONTINUE);
    }

    /**
     * A box around the station widened 2.5 blocks each way horizontally and 1 vertically, built on
     * the first gather tick.
     */
    private AABB dropArea;
    @Nullable
    private Pickup pickup;

    private Toil.Status gather(int t) {
        if (dropArea == null) dropArea = new AABB(plan.at()).m_82377_(2.5, 1, 2.5);
        if (pickup == null) pickup = new Pickup(pawn, 1.0);
        // Gathering stops after 400 ticks even if cooked items remain.
        if (t > 20 * 20) return Toil.Status.DONE;
        Pickup.Result r = pickup.tick(() -> {
            ItemEntity best = null;
            double bd = Double.MAX_VALUE;
            for (ItemEntity e : pawn.m_9236_()
                    .m_6443_(ItemEntity.class, dropArea,
                            e -> e.m_6084_() && !pickup.isSkipped(e)
                                    && cooked(e.m_32055_()) && pawn.inventory.m_19183_(e.m_32055_()))) {
                double d = pawn.m_20280_(e);
                if (d < bd) { bd = d; best = e; }
            }
            // The target stack is copied here so that its count is still known after the pickup
            // takes the entity.
            if (best != null) picking = best.m_32055_().m_41777_();
            return best;
        });
        if (r == Pickup.Result.PICKED) {
            pawn.skills.learn(pawn, Skills.Skill.COOKING, 60f);
            if (!picking.m_41619_()) giveExtra(picking);
        }
        // Only a tick with no target left ends the gather; a pickup that is still walking or has
        // just picked keeps it going.
        return r == Pickup.Result.NO_TARGET ? Toil.Status.DONE : Toil.Status.CONTINUE;
    }

    /**
     * Copy of the last chosen pickup target, read by gather once the pickup reports PICKED.
     */
    private ItemStack picking = ItemStack.f_41583_;

    /**
     * A skilled cook may turn out extra portions: one roll per item made,
     * and anything that does not fit in the inventory is dropped.
     */
    private void giveExtra(ItemStack made) {
        int level = pawn.skills.level(Skills.Skill.COOKING);
        int more = 0;
        // One roll per item: a stack of 3 rolls three times, and rolls adding up to 2 give two
        // more copies of the item.
        for (int i = 0; i < made.m_41613_(); i++)
            more += SkillEffects.extra(pawn.m_217043_(), level);
        if (more <= 0) return;
        ItemStack rest = pawn.inventory.m_19173_(made.m_255036_(more));
        if (!rest.m_41619_()) pawn.m_19983_(rest);
        pawn.inventory.m_6596_();
    }

    /** Only food of meal tier or better is gathered. */
    private static boolean cooked(ItemStack s) {
        FoodPrefs.Tier t = FoodPrefs.tierOf(s);
        // Depends on the order of the Tier constants: every tier declared at or after MEAL_AWFUL
        // counts as cooked.
        return t != null && t.ordinal() >= FoodPrefs.Tier.MEAL_AWFUL.ordinal();
    }

    private Toil.Status loadOven(Predicate<ItemStack> raw) {
        if (!(pawn.m_9236_().m_7702_(plan.at()) instanceof AbstractFurnaceBlockEntity oven))
            return Toil.Status.FAIL;
        pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.at()));
        // Slot 0 is the oven input. The local copy is kept current so later matching stacks merge
        // into it.
        ItemStack input = oven.m_8020_(0);
        // Stops once plan.count items are in. Stacks that do not match the current input are
        // skipped.
        for (int i = 0; i < pawn.inventory.m_6643_() && placed < plan.count(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!raw.test(s)) continue;
            if (input.m_41619_() || ItemStack.m_150942_(input, s)) {
                // never pour past the input slot's stack limit
                int n = Math.min(s.m_41613_(), plan.count() - placed);
                if (input.m_41619_()) {
                    input = s.m_41620_(n);
                    oven.m_6836_(0, input);
                } else {
                    // Example: count 8, input holding 60 of a max of 64, a stack of 10. First n =
                    // min(10, 8) = 8, then min(8, 4) = 4, so placed goes up by 4.
                    n = Math.min(n, input.m_41741_() - input.m_41613_());
                    input.m_41769_(n);
                    s.m_41774_(n);
                }
                placed += n;
            }
        }
        // Fails only when nothing at all went in; partial loads still count as success.
        if (placed == 0) return Toil.Status.FAIL;
        refuel(oven);
        // mark the oven changed so the new contents are saved
        oven.m_6596_();
        pawn.inventory.m_6596_();
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        pawn.m_5496_(SoundEvents.f_11907_, 1f, 1f);
        Dialogue.bark(pawn, "cook_start", 20 * 60);
        return Toil.Status.DONE;
    }

    private void refuel(AbstractFurnaceBlockEntity oven) {
        // Refuels only when fuel slot 1 is empty. It moves up to 8 items from the first fuel stack
        // found.
        if (!oven.m_8020_(1).m_41619_()) return;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (Cooking.fuel(s)) {
                oven.m_6836_(1, s.m_41620_(Math.min(s.m_41613_(), 8)));
                pawn.inventory.m_6596_();
                return;
            }
        }
        // nothing to burn: complain
        Dialogue.bark(pawn, "no_fuel", 20 * 60);
    }

    private Toil.Status waitOven(int t) {
        if (!(pawn.m_9236_().m_7702_(plan.at()) instanceof AbstractFurnaceBlockEntity oven))
            return Toil.Status.FAIL;
        pawn.m_21563_().m_24964_(Vec3.m_82512_(plan.at()));
        // The rest of the work happens once every 20 ticks; the pawn keeps facing the oven on
        // every tick.
        if (t % 20 != 0) return Toil.Status.CONTINUE;

        pawn.skills.learn(pawn, Skills.Skill.COOKING, 6f);
        ItemStack out = oven.m_8020_(2);
        if (!out.m_41619_()) {
            // take the output; whatever does not fit stays in the oven
            ItemStack rest = pawn.inventory.m_19173_(out.m_41777_());
            oven.m_6836_(2, rest);
            oven.m_6596_();
            pawn.inventory.m_6596_();
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            // Skill is 40 per item actually taken: 5 in the slot with 1 left over gives 160, and
            // giveExtra rolls for those 4.
            pawn.skills.learn(pawn, Skills.Skill.COOKING, 40f * (out.m_41613_() - rest.m_41613_()));
            if (out.m_41613_() > rest.m_41613_())
                giveExtra(out.m_255036_(out.m_41613_() - rest.m_41613_()));
        }
        // The job counts as done once both input and output are empty, even if fuel is left.
        if (oven.m_8020_(0).m_41619_() && oven.m_8020_(2).m_41619_())
            return Toil.Status.DONE;
        // top up the fuel now and then so the oven does not stall
        if (t % 200 == 0) refuel(oven);
        return t > MAX_WAIT ? Toil.Status.DONE : Toil.Status.CONTINUE;
    }
}
