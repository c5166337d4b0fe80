/*
 * Runs a colonist's fishing job and provides static helpers that other code can call to find a
 * spot and check for a rod. The toils walk the pawn to a reserved water cell, put a rod in its
 * hand, and then keep casting and reeling in until it has made CATCHES hauls or its inventory is
 * nearly full. The caught, biteAt and t counters work together: biteAt holds the tick of the next
 * bite, measured in the toil's own tick count t. Each haul rolls the loot with fishing skill as
 * luck, may reroll, and adds fishingBonus extras before the items go into the inventory.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/** Fishing from a bank: cast, wait for a bite, reel the catch into the inventory. */
public class FishDriver extends JobDriver {

    private static final int CATCHES = 4;   // how many hauls per visit
    private int caught;
    /**
     * Both fields are only changed inside the fish toil's callbacks and cast, so one driver
     * instance tracks one fishing session.
     */
    private int biteAt;                     // the tick the current cast bites (0 = not cast yet)

    public FishDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /**
     * Returns false when the job has no target, so makeToils can treat targetPos as non-null once
     * the job is reserved.
     */
    @Override public boolean tryReserve() {
        return job.targetPos != null && Reservations.reserve(pawn, job.targetPos);
    }

    @Override protected List<Toil> makeToils() {
        BlockPos water = job.targetPos;
        List<Toil> toils = new ArrayList<>();

        // The squared distance is compared against 32 squared, so any target more than 32 blocks
        // away gets a long-distance travel toil before the final approach.
        if (water.m_123331_(pawn.m_20183_()) > 32.0 * 32.0) {
            toils.add(Toils.travel(pawn, water, 6.0, 1.0));
        }
        toils.add(Toils.gotoUse(pawn, water, 1.0));
        // put a rod from the inventory in hand, if there is one
        toils.add(Toil.instant("take_rod", () -> holdRod(pawn)));

        toils.add(new Toil("fish")
            .onInit(() -> {
                Dialogue.bark(pawn, "fish_start", 1200);
                cast(water);
            })
            .onTick(t -> {
                // The toil fails when the main hand holds no rod, either because take_rod found
                // none or because the rod broke while reeling in.
                if (!(pawn.m_21205_().m_41720_() instanceof FishingRodItem))   return Toil.Status.FAIL;
                // The toil also fails if the target cell no longer holds water, for example after
                // it has been filled in.
                if (!pawn.m_9236_().m_6425_(water).m_205070_(FluidTags.f_13131_))  return Toil.Status.FAIL;
                pawn.m_21563_().m_24964_(Vec3.m_82512_(water));

                // a little experience while waiting
                if (t % 20 == 0) pawn.skills.learn(pawn, Skills.Skill.FISHING, 4f);

                // The bite has not come yet; cast set biteAt as a tick offset, so this compares it
                // with t directly.
                if (t < biteAt) {
                    // bobber on the water
                    if (t % 40 == 0 && pawn.m_9236_() instanceof ServerLevel sl) {
                        sl.m_8767_(ParticleTypes.f_123816_,
                            water.m_123341_() + .5, water.m_123342_() + .95,
                            water.m_123343_() + .5, 2, .1, 0, .1, 0);
                    }
                    return Toil.Status.CONTINUE;
                }

                // The bite has come: the pawn lands a haul, and the haul counts toward CATCHES
                // even when reelIn does nothing off the server.
                reelIn(water);
                caught++;
                // Recasting needs at least two free slots. With CATCHES at 4, the fourth haul
                // makes caught 4 and the toil ends with DONE.
                if (caught < CATCHES && Storage.freeSlots(pawn) > 1) {
                    cast(water);
                    // cast only sets biteAt while it is 0, so this assignment is what schedules
                    // every bite after the first.
                    biteAt = t + biteTime();
                    return Toil.Status.CONTINUE;
                }
                return Toil.Status.DONE;
            }));

        return toils;
    }

    private void cast(BlockPos water) {
        // The first cast has no base tick, so biteAt becomes a delay counted from tick 0.
        if (biteAt == 0) biteAt = biteTime();
        pawn.m_6674_(InteractionHand.MAIN_HAND);             // swing the line out
        // nextFloat is in [0, 1), so the pitch lies between .4/1.2 (about 0.33) and .4/.8 (0.5).
        pawn.m_5496_(SoundEvents.f_11941_, .5f, .4f / (pawn.m_217043_().m_188501_() * .4f + .8f));
    }

    /** Ticks until something strikes, shortened by fishing skill. */
    private int biteTime() {
        // The base delay is 100 to 599 ticks, and it is then divided by the skill factor. For
        // example, a base of 300 with a factor of 1.5 gives 200, and a base of 100 with a factor
        // of 3 gives 33, which is raised to the floor of 40.
        int base = 100 + pawn.m_217043_().m_188503_(500);
        return Math.max(40, Math.round(base / pawn.skills.factor(Skills.Skill.FISHING)));
    }

    private void reelIn(BlockPos water) {
        // Loot tables and particles need the server level, so on the client side nothing is
        // caught, dropped or learned.
        if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;
        ItemStack rod = pawn.m_21205_();

        sl.m_8767_(ParticleTypes.f_123769_,
            water.m_123341_() + .5, water.m_123342_() + 1, water.m_123343_() + .5,
            12, .3, .1, .3, .1);
        pawn.m_5496_(SoundEvents.f_11939_, 1f, 1f);
        pawn.m_6674_(InteractionHand.MAIN_HAND);

        List<ItemStack> loot = roll(sl, water, rod);
        // no fish: a skilled fisher may get a second roll
        boolean fish = loot.stream().anyMatch(s -> s.m_204117_(ItemTags.f_13156_));
        int fishing = pawn.skills.level(Skills.Skill.FISHING);
        // The reroll chance is level/25: level 5 gives 20%, and level 25 or higher always rerolls.
        // The second roll replaces the first; it is not added to it.
        if (!fish && pawn.m_217043_().m_188501_() < fishing / 25f) {
            loot = roll(sl, water, rod);
        }
        // Copying into a fresh list lets the bonus be appended no matter what kind of list the
        // roll returned.
        loot = new ArrayList<>(loot);
        loot.addAll(fishingBonus(sl, pawn.m_217043_(), fishing, loot, Vec3.m_82512_(water), rod));
        for (ItemStack s : loot) {
            // Whatever does not fit in the inventory is dropped at the pawn instead of being lost.
            ItemStack rest = pawn.inventory.m_19173_(s);
            if (!rest.m_41619_()) pawn.m_19983_(rest);
            Dialogue.bark(pawn, s.m_204117_(ItemTags.f_13156_) ? "fish_caught" : "fish_junk",
                300, s.m_41786_());
        }
        pawn.inventory.m_6596_();

        pawn.skills.learn(pawn, Skills.Skill.FISHING, 120f);
        // The damage goes to the stack captured before the loot roll. If it breaks, the main hand
        // empties and the next tick fails the toil.
        if (!rod.m_41619_() && rod.m_41763_()) {
            rod.m_41622_(1, pawn, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        }
    }

    /** Skill bonus: extra copies of each fish caught, and sometimes an extra loot roll. */
    public static List<ItemStack> fishingBonus(ServerLevel sl, RandomSource r, int level,
                                               List<ItemStack> catchNow, Vec3 at, ItemStack rod) {
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack s : catchNow) {
            if (!s.m_204117_(ItemTags.f_13156_)) continue;
            // SkillEffects.extra decides how many copies each fish stack gets, and each copy is a
            // separate stack.
            int more = SkillEffects.extra(r, level);
            for (int i = 0; i < more; i++) out.add(s.m_41777_());
        }
        if (SkillEffects.roll(r, level, .2f)) {
            // This roll uses a different built-in table from roll(), with luck of level/10, so
            // level 10 gives luck 1.
            LootParams params = new LootParams.Builder(sl)
                .m_287286_(LootContextParams.f_81460_, at)
                .m_287286_(LootContextParams.f_81463_, rod)
                .m_287239_(level / 10f)
                .m_287235_(LootContextParamSets.f_81414_);
            out.addAll(sl.m_7654_().m_278653_()
                .m_278676_(BuiltInLootTables.f_78722_).m_287195_(params));
        }
        return out;
    }

    private List<ItemStack> roll(ServerLevel sl, BlockPos water, ItemStack rod) {
        // Luck is the fishing level divided by 10, so level 15 gives luck 1.5.
        LootParams params = new LootParams.Builder(sl)
            .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(water))
            .m_287286_(LootContextParams.f_81463_, rod)
            .m_287239_(pawn.skills.level(Skills.Skill.FISHING) / 10f)
            .m_287235_(LootContextParamSets.f_81414_);
        LootTable table = sl.m_7654_().m_278653_()
            .m_278676_(BuiltInLootTables.f_78720_);
        return table.m_287195_(params);
    }

    /** Puts a rod from the inventory in the main hand; false if the pawn has none. */
    public static boolean holdRod(ColonistEntity pawn) {
        if (pawn.m_21205_().m_41720_() instanceof FishingRodItem) return true;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (s.m_41720_() instanceof FishingRodItem) {
                ItemStack held = pawn.m_21205_();
                // Swapping puts the previously held item into the rod's slot, so nothing is
                // dropped or overwritten.
                pawn.inventory.m_6836_(i, held);
                pawn.m_21008_(InteractionHand.MAIN_HAND, s);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the same checks as holdRod but moves nothing, so it can be used to test whether a job
     * is possible.
     */
    public static boolean hasRod(ColonistEntity pawn) {
        if (pawn.m_21205_().m_41720_() instanceof FishingRodItem) return true;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            if (pawn.inventory.m_8020_(i).m_41720_() instanceof FishingRodItem) return true;
        }
        return false;
    }

    /**
     * The nearest reachable water surface cell within the radius: open above, with water on
     * at least three sides and a place to stand beside it.
     */
    public static @Nullable BlockPos findSpot(ColonistEntity pawn, BlockPos center, int radius) {
        return findSpot(pawn, center, radius, null);
    }

    /** Same search, optionally limited to cells the predicate accepts. */
    public static @Nullable BlockPos findSpot(ColonistEntity pawn, BlockPos center,
                                              int radius, @Nullable Predicate<BlockPos> inside) {
        Level level = pawn.m_9236_();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // The vertical scan runs from 4 above the higher of center and pawn to 10 below the lower.
        // For example, center y 64 and pawn y 70 scan y 74 down to 54.
        int top = Math.max(center.m_123342_(), pawn.m_146904_()) + 4;
        int bottom = Math.min(center.m_123342_(), pawn.m_146904_()) - 10;

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++)
        for (int dz = -radius; dz <= radius; dz++) {
            // Limits the square to a disc of the given radius around center.
            if (dx * dx + dz * dz > radius * radius) continue;
            int x = center.m_123341_() + dx, z = center.m_123343_() + dz;
            // Columns in unloaded chunks are skipped without reading their blocks.
            if (!level.m_46805_(m.m_122178_(x, center.m_123342_(), z))) continue;

            // top of this column's water
            BlockPos surface = null;
            for (int y = top; y >= bottom; y--) {
                m.m_122178_(x, y, z);
                if (level.m_6425_(m).m_205070_(FluidTags.f_13131_)) {
                    BlockState above = level.m_8055_(m.m_7494_());
                    // The water counts as a surface only if the block above is air, or has no
                    // collision shape and no fluid of its own.
                    if (above.m_60795_() || (above.m_60812_(level, m.m_7494_()).m_83281_()
                                             && above.m_60819_().m_76178_())) {
                        // m is mutable and reused for every column, so the surface has to be
                        // stored as an immutable copy.
                        surface = m.m_7949_();
                    }
                    break;                      // only the topmost water cell counts
                }
            }
            if (surface == null) continue;
            if (inside != null && !inside.test(surface)) continue;

            double d = surface.m_123331_(pawn.m_20183_());
            // The cheap distance test comes first. Using >= keeps the first cell found when
            // distances tie.
            if (d >= bestD || pawn.surroundings.isUnreachable(surface)
                || !Reservations.canReserve(pawn, surface)) continue;

            // a body, not a puddle: enough water around that a cast can land
            int wet = 0;
            // The five neighbors are the four sides plus the cell below. Water on two sides and
            // below gives 3, which passes.
            for (BlockPos n : new BlockPos[]{ surface.m_122012_(), surface.m_122019_(),
                    surface.m_122029_(), surface.m_122024_(), surface.m_7495_() }) {
                if (level.m_6425_(n).m_205070_(FluidTags.f_13131_)) wet++;
            }
            if (wet < 3) continue;

            // somewhere to stand next to it
            if (Access.standCells(level, surface).isEmpty()) continue;

            bestD = d;
            best = surface;
        }
        // Returns null when no column inside the radius passes every test.
        return best;
    }
}
