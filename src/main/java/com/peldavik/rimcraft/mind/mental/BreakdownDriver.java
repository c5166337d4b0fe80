/*
 * Builds the toils a colonist runs while a mental break is active. makeToils reads the current
 * break from the mental tracker, holsters gear and hands a shared list to one builder per break,
 * and each builder appends its toils to that list. When a builder finds no food, victim, room,
 * chest or animal, it falls back to wander, and the list is never returned empty. The target and
 * spot fields carry choices from build time into toil lambdas that run later; those lambdas
 * re-read target on every tick. onEnd stops navigation and stands the pawn back up unless the
 * break is still catatonic.
 */
package com.peldavik.rimcraft.mind.mental;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.ai.jobs.WanderDriver;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedFood;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.perception.FoodSearch;
import com.peldavik.rimcraft.rooms.RoomMemory;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.items.IItemHandler;

/**
 * The behaviour of a colonist having a breakdown. The colonist's current
 * {@link MentalBreak} expands to its own toil list, which this driver runs in place
 * of normal work for as long as the break lasts.
 */
public class BreakdownDriver extends JobDriver {
    /**
     * Set by the insult, kill-animal and fistfight builders. Toil lambdas read this field when
     * they run, not a captured local, so the goto and the insult see the same entity.
     */
    @Nullable private Entity target;
    /**
     * Destination picked by hide or wander for its goto toil. It is null after wander when no
     * random spot was found.
     */
    @Nullable private BlockPos spot;

    public BreakdownDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    private MentalTracker mental() { return pawn.mental; }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        MentalBreak b = mental().state();
        // With no active break there is still one toil to run, a single short wait.
        if (b == null) { toils.add(Toils.wait("none", 1)); return toils; }
        // Gear is holstered before every break; killAnimal re-arms through a toil of its own.
        Gear.holster(pawn);
        switch (b) {
            case EATING_SPREE   -> eatingSpree(toils);
            // Both insult breaks share one builder. The flag picks the tracker's target colonist
            // instead of a random nearby victim.
            case INSULT_SPREE, TARGETED_INSULTS -> insultSpree(toils, b == MentalBreak.TARGETED_INSULTS);
            case HIDE_IN_ROOM   -> hide(toils);
            case SAD_WANDER     -> wander(toils, 8, 0.45, 200, "break_sad");
            case DAZE           -> wander(toils, 16, 0.5, 300, "break_daze");
            case TANTRUM        -> chestRage(toils, true);
            case HOARDING       -> chestRage(toils, false);
            case KILL_ANIMAL    -> killAnimal(toils);
            case FISTFIGHT      -> fistfight(toils);
            case RUN_AWAY       -> runAway(toils);
            case CATATONIC      -> catatonic(toils);
        }
        if (toils.isEmpty()) toils.add(Toils.wait("pause", 100));
        return toils;
    }

    // ---- eating spree: gorge on whatever's in reach ------------------------------

    private void eatingSpree(List<Toil> toils) {
        // A null choice means nothing edible was found, so the colonist barks and wanders instead.
        FoodSearch.Choice choice = FoodSearch.findBest(pawn, true);
        if (choice == null) {
            Dialogue.bark(pawn, "no_food", 1200);
            wander(toils, 8, 0.6, 100, "break_eating_spree");
            return;
        }
        // The walk is added only for food in a container, not for food already carried.
        if (!choice.fromInventory() && choice.container() != null)
            toils.add(Toils.gotoUse(pawn, choice.container(), 1.0));
        toils.add(new Toil("binge").onTick(t -> {
            if (choice.container() != null)
                pawn.m_21563_().m_24964_(Vec3.m_82512_(choice.container()));
            // Ticks that are not a multiple of 30 only keep facing the container. The spree ends
            // when takeOne returns empty, or after the bite on the first multiple of 30 past 600.
            if (t % 30 != 0) return Toil.Status.CONTINUE;        // one gulp every 1.5s
            ItemStack bite = takeOne(choice);
            if (bite.m_41619_()) return Toil.Status.DONE;        // pantry is bare — spree ends
            NeedFood food = pawn.needs.food();
            // Nutrition is clamped at 1. Without a food need the item is still consumed.
            if (food != null) food.setLevel(Math.min(1f, food.level() + FoodPrefs.nutrition(bite)));
            pawn.m_5496_(SoundEvents.f_11912_, 0.7f, 0.9f + pawn.m_217043_().m_188501_() * 0.3f);
            pawn.m_6674_(InteractionHand.MAIN_HAND);
            if (pawn.m_9236_() instanceof ServerLevel sl)
                sl.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_, bite),
                        pawn.m_20185_(), pawn.m_20188_() - 0.2, pawn.m_20189_(), 5, 0.15, 0.1, 0.15, 0.03);
            return t > 600 ? Toil.Status.DONE : Toil.Status.CONTINUE;  // 20 gulps is enough
        }));
    }

    /** Pull one item out of wherever the {@link FoodSearch.Choice} points (inventory or box). */
    private ItemStack takeOne(FoodSearch.Choice choice) {
        if (choice.fromInventory()) {
            ItemStack cur = pawn.inventory.m_8020_(choice.slot());
            // Edibility is checked again because the slot may have changed since the search. An
            // empty return ends the spree.
            if (!FoodSearch.edible(cur, true)) return ItemStack.f_41583_;
            ItemStack one = cur.m_41620_(1);
            pawn.inventory.m_6596_();
            return one;
        }
        // The handler is fetched again on every bite. The slot bound check covers a handler that
        // now has fewer slots than when the choice was made.
        var handler = choice.container() == null ? null : Storage.handler(pawn, choice.container());
        if (handler == null || choice.slot() >= handler.getSlots()) return ItemStack.f_41583_;
        ItemStack cur = handler.getStackInSlot(choice.slot());
        if (!FoodSearch.edible(cur, true)) return ItemStack.f_41583_;
        return handler.extractItem(choice.slot(), 1, false);
    }

    // ---- insult spree: lash out, loudly -------------------------------------------

    private void insultSpree(List<Toil> toils, boolean targeted) {
        LivingEntity victim = targeted ? targetColonist() : randomVictim();
        if (victim == null) { wander(toils, 10, 0.8, 100, "break_insult_spree"); return; }
        target = victim;
        toils.add(Toils.gotoEntity(pawn, () -> target, 3.0, 1.0));
        toils.add(Toil.instant("insult", () -> {
            // The victim must still be alive when the insult lands, since it may have died during
            // the approach.
            if (target instanceof LivingEntity lt && lt.m_6084_()) pawn.interactions.insultNow(lt);
        }));
        toils.add(Toils.wait("glare", 140));      // dwell on it
    }

    private @Nullable LivingEntity randomVictim() {
        List<LivingEntity> within = new ArrayList<>();
        // Candidates lie in a box 32 wide and 8 high around the pawn. They are awake, non-downed
        // colonists, or players that fail the m_5833_ test and are within 16 of the pawn. One is
        // picked at random.
        for (LivingEntity e : pawn.m_9236_().m_45976_(LivingEntity.class, pawn.m_20191_().m_82377_(32, 8, 32)))
            if (e != pawn && e.m_6084_()
                    && (e instanceof ColonistEntity c ? !c.isAsleep() && !c.isDowned()
                        : e instanceof Player p && !p.m_5833_() && p.m_20270_(pawn) < 16))
                within.add(e);
        return within.isEmpty() ? null : within.get(pawn.m_217043_().m_188503_(within.size()));
    }

    private @Nullable ColonistEntity targetColonist() {
        // Returns null on a non-server level, for an id that resolves to no colonist, and for a
        // dead or downed colonist.
        if (mental().target == null || !(pawn.m_9236_() instanceof ServerLevel sl)) return null;
        ColonistEntity c = sl.m_8791_(mental().target) instanceof ColonistEntity ce ? ce : null;
        return c != null && c.m_6084_() && !c.isDowned() ? c : null;
    }

    // ---- hide in room --------------------------------------------------------------

    private void hide(List<Toil> toils) {
        RoomMemory rm = pawn.roomMemory;
        // The room holding the owned bed comes first, then the first sleepable room. With neither,
        // the break becomes a sad wander.
        RoomMemory.Room room = pawn.ownedBed != null ? rm.roomAt(pawn.ownedBed) : null;
        if (room == null) { var sr = rm.sleepableRooms(); room = sr.isEmpty() ? null : sr.get(0); }
        if (room == null) { wander(toils, 6, 0.45, 200, "break_sad"); return; }
        RoomMemory.Room r = room;
        // From outside, the pawn heads to the room's hide cell. From inside, it shuffles to a
        // random floor cell at the slower speed.
        if (!r.contains(pawn.m_20183_())) {
            spot = r.hide;
            toils.add(Toils.gotoPos(pawn, spot, 1.0, 1.0));
        } else {
            spot = rm.randomFloorCell(r);
            toils.add(Toils.gotoPos(pawn, spot, 1.0, 0.45));   // already inside: shuffle to another floor cell
        }
        toils.add(new Toil("hide").onTick(t -> {
            // Glances happen at t = 1, 61, 121 and so on. The toil ends at tick 300.
            if (t % 60 == 1) pawn.m_21563_().m_24946_(pawn.m_20185_() + pawn.m_217043_().m_188583_() * 3, pawn.m_20188_() - 0.5,
                    pawn.m_20189_() + pawn.m_217043_().m_188583_() * 3);   // wary glances
            if (t % 400 == 0) Dialogue.bark(pawn, "break_hide_in_room", 1200);
            return t >= 300 ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
    }

    // ---- wander / daze -------------------------------------------------------------

    private void wander(List<Toil> toils, int radius, double speed, int ticks, String bark) {
        // A null spot skips the goto, so only the brood toil is added.
        spot = WanderDriver.randomSpot(pawn, radius);
        if (spot != null) toils.add(Toils.gotoPos(pawn, spot, 1.5, speed));
        toils.add(new Toil("brood").onTick(t -> {
            // The bark fires on the first tick, one time in four on average.
            if (t == 1 && pawn.m_217043_().m_188503_(4) == 0) Dialogue.bark(pawn, bark, 900);
            if (t % 50 == 1) pawn.m_21563_().m_24946_(pawn.m_20185_() + pawn.m_217043_().m_188583_() * 4,
                    pawn.m_20188_() - 1.0, pawn.m_20189_() + pawn.m_217043_().m_188583_() * 4);
            // The brood lasts the caller's tick count, for example 300 for DAZE and 200 for
            // SAD_WANDER.
            return t >= ticks ? Toil.Status.DONE : Toil.Status.CONTINUE;
        }));
    }

    // ---- tantrum / hoarding: attack the furniture -----------------------------------

    private void chestRage(List<Toil> toils, boolean tantrum) {
        BlockPos box = null;
        // Takes the first container in the surroundings list that is within 24 blocks (squared
        // distance 576), reachable and non-empty. The list order decides between several.
        for (BlockPos c : pawn.surroundings.containers())
            if (c.m_123331_(pawn.m_20183_()) <= 24.0 * 24.0 && !pawn.surroundings.isUnreachable(c)) {
                var h = Storage.handler(pawn, c);
                if (h != null && !isEmpty(h)) { box = c; break; }
            }
        if (box == null) { wander(toils, 10, 0.9, 120, tantrum ? "break_tantrum" : "break_hoarding"); return; }
        BlockPos chest = box;
        toils.add(Toils.gotoUse(pawn, chest, 1.0));
        // The pawn swings every 6 ticks and acts on the chest once, at tick 30 or later.
        toils.add(new Toil(tantrum ? "kick" : "grab").onTick(t -> {
            pawn.m_21563_().m_24964_(Vec3.m_82512_(chest));
            if (t % 6 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);
            if (t < 30) return Toil.Status.CONTINUE;
            if (tantrum) throwOut(chest); else grab(chest);
            return Toil.Status.DONE;
        }));
        // A tantrum fumes for 120 ticks, hoarding for 60.
        toils.add(Toils.wait("fume", tantrum ? 120 : 60));
    }

    /**
     * A handler with zero slots counts as empty.
     */
    private static boolean isEmpty(IItemHandler h) {
        for (int i = 0; i < h.getSlots(); i++) if (!h.getStackInSlot(i).m_41619_()) return false;
        return true;
    }

    private void throwOut(BlockPos chest) {
        var handler = Storage.handler(pawn, chest);
        if (handler == null) return;
        Dialogue.say(pawn, "break_tantrum");
        pawn.m_5496_(SoundEvents.f_11747_, 1.0f, 0.6f);
        int thrown = 0;
        // At most 12 random slot tries, stopping after 3 non-empty pulls. Each pull takes a random
        // count and drops it as an item entity above the chest.
        for (int tries = 0; tries < 12 && thrown < 3; tries++) {
            int slot = pawn.m_217043_().m_188503_(handler.getSlots());
            ItemStack got = handler.extractItem(slot, 1 + pawn.m_217043_().m_188503_(16), false);
            if (got.m_41619_()) continue;
            Vec3 spot = Vec3.m_82512_(chest).m_82520_(0, 0.6, 0);
            ItemEntity drop = new ItemEntity(pawn.m_9236_(), spot.f_82479_, spot.f_82480_, spot.f_82481_, got);
            drop.m_20334_((pawn.m_217043_().m_188500_() - 0.5) * 0.5, 0.3, (pawn.m_217043_().m_188500_() - 0.5) * 0.5);
            drop.m_32060_();
            pawn.m_9236_().m_7967_(drop);
            thrown++;
        }
    }

    private void grab(BlockPos chest) {
        var handler = Storage.handler(pawn, chest);
        if (handler == null) return;
        int taken = 0;
        // At most 12 tries, stopping after 2 takes, and only for stacks the inventory reports room
        // for. The whole stack is extracted and any leftover goes back into the same slot.
        for (int tries = 0; tries < 12 && taken < 2; tries++) {
            int slot = pawn.m_217043_().m_188503_(handler.getSlots());
            ItemStack cur = handler.getStackInSlot(slot);
            if (cur.m_41619_() || !pawn.inventory.m_19183_(cur)) continue;
            ItemStack got = handler.extractItem(slot, cur.m_41613_(), false);
            ItemStack rest = pawn.inventory.m_19173_(got);
            if (!rest.m_41619_()) handler.insertItem(slot, rest, false);
            // A take counts even when part of the stack was returned.
            taken++;
        }
        if (taken > 0) { pawn.m_5496_(SoundEvents.f_12019_, 0.6f, 0.8f); Dialogue.bark(pawn, "break_hoarding", 400); }
    }

    // ---- kill animal: arm up and hunt one --------------------------------------------

    /** Fair game: a living adult animal that has no custom name and isn't tamed. */
    public static boolean fairGame(Animal a) {
        return a.m_6084_() && !a.m_6162_() && !a.m_8077_()
                && !(a instanceof TamableAnimal t && t.m_21824_());
    }

    private void killAnimal(List<Toil> toils) {
        // Squared distances are compared; that is enough to find the nearest fair-game animal in
        // the 24 by 6 by 24 box.
        Animal prey = null; double best = Double.MAX_VALUE;
        for (Animal a : pawn.m_9236_().m_6443_(Animal.class, pawn.m_20191_().m_82377_(24, 6, 24),
                BreakdownDriver::fairGame)) {
            double d = pawn.m_20280_(a);
            if (d < best) { best = d; prey = a; }
        }
        if (prey == null) { wander(toils, 10, 0.9, 120, "break_tantrum"); return; }
        target = prey;
        // The weapon is equipped in a toil because makeToils holstered gear first.
        toils.add(Toil.instant("arm", () -> Gear.equipBestWeapon(pawn)));   // a breakdown hunter is a hunter
        // The hunt ends once the target field no longer holds a living entity.
        toils.add(attackToil(600, () -> !(target instanceof LivingEntity lt) || !lt.m_6084_()));
    }

    // ---- fistfight: hit the target until they're down or at half health (or the timer) ---

    private void fistfight(List<Toil> toils) {
        ColonistEntity c = targetColonist();
        if (c == null) { wander(toils, 10, 0.9, 120, "break_tantrum"); return; }
        target = c;
        // The fight stops when the colonist is downed or at half its maximum health or below, or
        // after 800 ticks.
        toils.add(attackToil(800, () -> c.isDowned() || c.m_21223_() <= c.m_21233_() * 0.5f));
        // Runs after the attack toil ends for any reason, timeout included. It logs the fight for
        // both sides and calls endSoon on the tracker.
        toils.add(Toil.instant("enough", () -> {
            c.thoughts.gainMemory("rimcraft:insulted", 0, pawn.m_20148_(), pawn.m_7755_().getString());
            c.interactions.log("fight_got", pawn, "");
            pawn.interactions.log("fight_given", c, "");
            Dialogue.sayTo(pawn, c, "break_fistfight_end", pawn.addressName(c));
            mental().endSoon();
        }));
        toils.add(Toils.wait("panting", 60));
    }

    /** Shared melee loop: close in, swing every 20t, stop when {@code done} or on a timer. */
    private Toil attackToil(int maxTicks, BooleanSupplier done) {
        // The one-element array keeps the next-hit tick mutable across lambda calls.
        int[] nextHit = {0};
        return new Toil("attack").onTick(t -> {
            if (done.getAsBoolean()) return Toil.Status.DONE;
            if (!(target instanceof LivingEntity lt) || t > maxTicks) return Toil.Status.DONE;
            pawn.m_21563_().m_24960_(lt, 30, 30);
            double d = pawn.m_20280_(lt);
            // The squared distance is compared against 2.4 squared.
            if (d > 5.76) {                                   // > 2.4 blocks: close in
                // The path is renewed every 10 ticks rather than on every tick.
                if (t % 10 == 1) pawn.m_21573_().m_5624_(lt, 1.1);
                return Toil.Status.CONTINUE;
            }
            // Once in range, navigation stops so the pawn holds its ground. nextHit starts at 0,
            // so the first swing is immediate; in range at t = 40 gives swings at 40, 60, 80.
            pawn.m_21573_().m_26573_();
            if (t >= nextHit[0]) {
                nextHit[0] = t + 20;
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                pawn.m_7327_(lt);
            }
            return Toil.Status.CONTINUE;
        });
    }

    // ---- run away -----------------------------------------------------------------------

    private void runAway(List<Toil> toils) {
        BlockPos away = mental().runTo;
        // runTo is used only when it is more than 6 blocks away (squared 36); otherwise the pawn
        // wanders instead.
        if (away != null && pawn.m_20183_().m_123331_(away) > 6 * 6)
            toils.add(Toils.gotoPos(pawn, away, 3.0, 1.0));
        else wander(toils, 8, 0.6, 200, "break_run_away");
    }

    // ---- catatonic ------------------------------------------------------------------------

    private void catatonic(List<Toil> toils) {
        // The toil never finishes on its own and lasts until the driver is ended from outside.
        toils.add(new Toil("catatonic").onInit(() -> {
            pawn.m_21573_().m_26573_();
            pawn.setGroundSleeping(true);                // down onto the floor
            pawn.m_20124_(Pose.SLEEPING);
        }).onTick(t -> Toil.Status.CONTINUE));
    }

    // ----------------------------------------------------------------------------------------

    @Override
    protected void onEnd(Result result) {
        // Runs for every result, stopping any path first. Ground sleeping is kept while the break
        // is still catatonic.
        pawn.m_21573_().m_26573_();
        // stand back up unless the break is still catatonia
        if (pawn.isGroundSleeping() && mental().state() != MentalBreak.CATATONIC) {
            pawn.setGroundSleeping(false);
            pawn.m_20124_(Pose.STANDING);
        }
    }
}
