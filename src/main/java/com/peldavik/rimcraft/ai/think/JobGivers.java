/*
 * Decides, for one colonist at a time, whether a job should be issued now, and builds that Job.
 * getPriority scores how urgent a leaf is from needs, the schedule slot and flags, and tryIssueJob
 * returns a configured Job or null. Most leaves throttle themselves by writing a next-try stamp
 * into the pawn's work, combat or mental state around an expensive search, so a null result
 * usually also pushes back the next attempt. The Work leaf runs a long fixed chain of private
 * helpers and returns the first non-null job, ending with store. Static helpers such as
 * GetRest.findBed, canHelp and patients are shared between leaves, and Work keeps a static
 * ASKED_AT map and a lazily built PICKAXES list that every pawn shares.
 */
package com.peldavik.rimcraft.ai.think;

import com.peldavik.rimcraft.ai.NightRules;
import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.Schedule;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.jobs.BandageDriver;
import com.peldavik.rimcraft.ai.jobs.BuryDriver;
import com.peldavik.rimcraft.ai.jobs.ExtinguishDriver;
import com.peldavik.rimcraft.ai.jobs.FarmDriver;
import com.peldavik.rimcraft.ai.jobs.FetchDriver;
import com.peldavik.rimcraft.ai.jobs.FishDriver;
import com.peldavik.rimcraft.ai.jobs.HaulDriver;
import com.peldavik.rimcraft.ai.jobs.PatrolDriver;
import com.peldavik.rimcraft.ai.jobs.PlantSaplingDriver;
import com.peldavik.rimcraft.ai.jobs.RescueDriver;
import com.peldavik.rimcraft.ai.jobs.SiteWorkDriver;
import com.peldavik.rimcraft.ai.jobs.SleepDriver;
import com.peldavik.rimcraft.ai.jobs.TendDriver;
import com.peldavik.rimcraft.colony.Blueprints;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.combat.GearSearch;
import com.peldavik.rimcraft.combat.Threats;
import com.peldavik.rimcraft.core.RimTime;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.health.Tending;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.mind.mental.MentalTracker;
import com.peldavik.rimcraft.mind.needs.NeedFood;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.mind.needs.NeedMood;
import com.peldavik.rimcraft.mind.needs.NeedRest;
import com.peldavik.rimcraft.perception.BedOwners;
import com.peldavik.rimcraft.perception.FoodSearch;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.rooms.RoomMemory;
import com.peldavik.rimcraft.social.WildSettlers;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.ChopProgress;
import com.peldavik.rimcraft.work.Cooking;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Farming;
import com.peldavik.rimcraft.work.Furniture;
import com.peldavik.rimcraft.work.Materials;
import com.peldavik.rimcraft.work.Stockpile;
import com.peldavik.rimcraft.work.Storage;
import com.peldavik.rimcraft.work.Trees;
import com.peldavik.rimcraft.work.WorkSettings;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The think-tree leaves that hand out colonist jobs. Each nested class backs one {@link ThinkNode}.
 */
public final class JobGivers {
    /**
     * Only nested leaves and static helpers live here, so the class is never instantiated.
     */
    private JobGivers() {}

    /**
     * Hungry → eat. Asks {@link FoodSearch} for the best food in reach (carried
     * stacks and containers count) and queues EAT; with nothing to eat it barks.
     */
    public static class GetFood extends ThinkNode {
        /**
         * Scores 9.5 only while the food percent is below the pawn's own wantEatThreshold, and a
         * pawn without a food need never scores; tryIssueJob repeats the same test, so the two
         * must stay in step.
         */
        @Override public float getPriority(ColonistEntity pawn) {
            NeedFood f = pawn.needs.food(); if (f == null) return 0;
            return f.percent() < f.wantEatThreshold() ? 9.5F : 0;
        }
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            NeedFood f = pawn.needs.food(); if (f == null || f.percent() >= f.wantEatThreshold()) return null;
            // Malnourished → any food in reach.
            boolean desperate = f.isMalnourished();
            // desperate is handed to FoodSearch so a malnourished pawn accepts any food; a null
            // choice means nothing edible in reach, which gives the "no_food" bark with 2400 as
            // its interval argument and no job.
            FoodSearch.Choice c = FoodSearch.findBest(pawn, desperate);
            if (c == null) { Dialogue.bark(pawn, "no_food", 2400); return null; }
            // The container, slot, fromInventory flag and stack all come from the same Choice, so
            // the eating step gets one consistent description of which stack to consume and where
            // it lies.
            Job j = new Job(JobDefs.EAT).at(c.container());
            j.slot = c.slot();
            j.fromInventory = c.fromInventory();
            j.item = c.stack();
            // Eat sitting at a free chair within 16 blocks, unless desperate.
            if (!desperate) j.data = Furniture.freeChair(pawn, 16, true);
            return j;
        }
    }

    /** Sleep when the schedule or tiredness calls for it: a usable bed if one is
     *  known, else a floor spot, else (exhausted) right where they stand. */
    public static class GetRest extends ThinkNode {
        /**
         * Scores 8.0 whenever wantsSleep holds, except during the noSleepSpotUntil back-off that
         * tryIssueJob sets after a failed search; once rest falls below THRESH_VERY_TIRED the
         * back-off is ignored and the 8.0 returns.
         */
        @Override public float getPriority(ColonistEntity pawn) {
            if (!wantsSleep(pawn)) return 0;
            NeedRest r = pawn.needs.rest();
            // Couldn't find a spot a moment ago and the body isn't in trouble yet.
            if (pawn.f_19797_ < pawn.noSleepSpotUntil && r != null && r.level() >= NeedRest.THRESH_VERY_TIRED) return 0;
            return 8.0F;
        }

        /**
         * Alarmed pawns and pawns without a rest need never want sleep. By schedule slot: SLEEP
         * wants rest until 0.99, ANYTHING and JOY only below 0.75 while RimTime.isDark holds and
         * below 0.3 otherwise, WORK never; a rest level of 0.5 on an ANYTHING slot gives sleep at
         * night but not by day.
         */
        private static boolean wantsSleep(ColonistEntity pawn) {
            NeedRest r = pawn.needs.rest();
            if (r == null || pawn.combat.isAlarmed()) return false;
            float lvl = r.level();
            return switch (pawn.schedule.current(pawn.m_9236_())) {
                case SLEEP -> lvl < 0.99F;
                case ANYTHING, JOY -> lvl < (RimTime.isDark(pawn.m_9236_()) ? 0.75F : 0.3F); // higher threshold after dark
                case WORK -> false;
            };
        }

        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            if (!wantsSleep(pawn)) return null;
            // A bed from findBed always wins; only without one does the code look at floor spots
            // or exhaustion.
            BlockPos bed = findBed(pawn);
            if (bed != null) return new Job(JobDefs.SLEEP).at(bed);

            // needs.rest() cannot be null here, because wantsSleep returned true and that requires
            // a rest need.
            float lvl = pawn.needs.rest().level();
            boolean bedtime = pawn.schedule.current(pawn.m_9236_()) == Schedule.Assignment.SLEEP;
            // Bedtime, or running low: a spot on the floor rather than no sleep.
            if (bedtime || lvl < NeedRest.THRESH_TIRED) {
                BlockPos spot = sleepSpot(pawn);
                if (spot != null) return new Job(JobDefs.SLEEP).at(spot);
            }
            // A SLEEP job without at() has no target position, which is what lets the pawn sleep
            // in place.
            if (lvl < NeedRest.THRESH_VERY_TIRED) return new Job(JobDefs.SLEEP); // exhaustion: they drop where they stand
            // Reached only when rest is at or above THRESH_VERY_TIRED; with noSleepSpotUntil 400
            // past f_19797_, getPriority returns 0 for that span unless rest drops further, so the
            // bed and floor searches don't rerun on every call.
            pawn.noSleepSpotUntil = pawn.f_19797_ + 400; // ~20s before trying again
            if (bedtime) Dialogue.bark(pawn, "no_bed", 4800);
            return null;
        }

        /** A random reachable floor cell in the nearest common area (or the first
         *  sleepable room), else a lit spot nearby. */
        @Nullable public static BlockPos sleepSpot(ColonistEntity pawn) {
            // Room choice is nearestCommonArea, else the first entry of sleepableRooms; three
            // random floor cells are tried so a single unreachable cell doesn't rule out the room,
            // and litSpot with radius 16 is the last resort when the room gives nothing.
            RoomMemory.Room room = pawn.roomMemory.nearestCommonArea();
            if (room == null) {
                List<RoomMemory.Room> rooms = pawn.roomMemory.sleepableRooms();
                if (!rooms.isEmpty()) room = rooms.get(0);
            }
            if (room != null) {
                // a few tries in the same room
                for (int i = 0; i < 3; i++) {
                    BlockPos cell = pawn.roomMemory.randomFloorCell(room);
                    if (reachable(pawn, cell)) return cell;
                }
            }
            return litSpot(pawn, 16);
        }

        /** Close enough, or a real path. */
        public static boolean reachable(ColonistEntity pawn, BlockPos cell) {
            // A cell whose m_123331_ from the pawn is at most 2 counts as reached without any
            // pathing; otherwise a path is built with m_7864_(cell, 0) and accepted only when it
            // is non-null and m_77403_ holds.
            if (cell.m_123331_(pawn.m_20183_()) <= 2) return true;
            Path path = pawn.m_21573_().m_7864_(cell, 0);
            return path != null && path.m_77403_();
        }

        /** A standable spot with block light of at least 10 within the radius.
         *  Nearer is better and open sky counts against a spot; only the best few
         *  candidates are path-checked. */
        @Nullable public static BlockPos litSpot(ColonistEntity pawn, int radius) {
            // The scan covers a box of (2r+1) by (2r+1) columns and 7 layers from dy -3 to 3; with
            // radius 16 that is 33·33·7 = 7623 cells, each checked for block light of 10 or more
            // and for Access.canStand before scoring.
            Level level = pawn.m_9236_();
            BlockPos at = pawn.m_20183_();
            List<BlockPos> spots = new ArrayList<>();
            Map<BlockPos, Double> score = new HashMap<>();
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++)
                    for (int dy = -3; dy <= 3; dy++) {
                        m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                        if (level.m_45517_(LightLayer.BLOCK, m) < 10) continue;
                        if (!Access.canStand(level, m)) continue;
                        BlockPos p = m.m_7949_();
                        // covered floor preferred
                        double s = Math.sqrt(p.m_123331_(at)) + (level.m_45527_(p.m_7494_()) ? 12 : 0);
                        spots.add(p); score.put(p, s);
                    }
            // Sorted by ascending score and only the first four are path-checked through
            // reachable, so a reachable spot ranked fifth or later is never returned and the
            // method gives null instead.
            spots.sort(Comparator.comparingDouble(score::get));
            for (int i = 0; i < spots.size() && i < 4; i++)
                if (reachable(pawn, spots.get(i))) return spots.get(i);
            return null;
        }

        /** Their own bed if usable and reachable; otherwise among the beds nobody
         *  else owns, one in the colonist's favourite colour that isn't much farther
         *  than the nearest, else the nearest. */
        @Nullable public static BlockPos findBed(ColonistEntity pawn) {
            // The owned bed is returned only when usable and not marked unreachable; if it fails,
            // it can still come back from the loop below, since the owner check there accepts the
            // pawn's own UUID.
            if (pawn.ownedBed != null && usable(pawn, pawn.ownedBed)
                    && !pawn.surroundings.isUnreachable(pawn.ownedBed)) return pawn.ownedBed;
            BlockPos nearest = null; // nearest free bed (the fallback)
            // nearest becomes the first usable bed in beds() order that is unowned or owned by
            // this pawn. Each usable bed whose BedBlock m_49554_ equals favoriteColor is returned
            // at once if its distance is at most that fallback's distance plus 16: fallback at 5
            // blocks and a matching bed at 20 gives 20 ≤ 21, so the matching bed wins.
            for (BlockPos p : pawn.surroundings.beds()) {
                UUID owner = BedOwners.ownerOf(pawn.m_9236_(), p);
                if (owner != null && !owner.equals(pawn.m_20148_())) continue; // someone else's
                if (!usable(pawn, p)) continue;
                if (nearest == null) nearest = p;
                // a favourite-colour bed over the nearest, as long as it isn't much farther
                if (pawn.m_9236_().m_8055_(p).m_60734_() instanceof BedBlock bed
                        && bed.m_49554_() == pawn.personality.favoriteColor
                        && Math.sqrt(p.m_123331_(pawn.m_20183_()))
                            <= Math.sqrt(nearest.m_123331_(pawn.m_20183_())) + 16) return p;
            }
            return nearest;
        }

        /** A bed head the pawn can reserve. An occupied one only counts if the pawn
         *  itself sleeps in it or {@link BedOwners#freeOrFix} clears it. */
        public static boolean usable(ColonistEntity pawn, BlockPos p) {
            // Only the HEAD part of a BedBlock qualifies, so callers always get head positions.
            // For an occupied head, the pawn passes if m_5803_ holds and m_21257_ points at this
            // bed, otherwise BedOwners.freeOrFix decides; the reservation check runs last, so a
            // free head held by another pawn is still refused.
            BlockState st = pawn.m_9236_().m_8055_(p);
            if (!(st.m_60734_() instanceof BedBlock) || st.m_61143_(BedBlock.f_49440_) != BedPart.HEAD) return false;
            if (st.m_61143_(BedBlock.f_49441_)) { // occupied
                boolean sleepingHere = pawn.m_5803_()
                        && p.equals(pawn.m_21257_().orElse(null));
                if (!sleepingHere && !BedOwners.freeOrFix(pawn.m_9236_(), p)) return false;
            }
            return Reservations.canReserve(pawn, p);
        }
    }

    /** Bored → pick something enjoyable via {@link JoyGivers}, weighted by the schedule slot. */
    public static class GetJoy extends ThinkNode {
        /**
         * Nothing scores before f_19797_ reaches 200. On break outside a SLEEP slot the score is
         * 6.5 below 0.95 joy. By slot, ANYTHING gives 6.0 below 0.6 joy, or below 0.95 when
         * Work.upForWork is false: joy 0.7 with mood under 0.4 gives 6.0, with good mood 0. WORK
         * slots give 0 even at zero joy.
         */
        @Override public float getPriority(ColonistEntity pawn) {
            NeedJoy j = pawn.needs.joy();
            if (j == null || pawn.f_19797_ < 200) return 0;
            float lvl = j.level();
            if (pawn.work.onBreak && pawn.schedule.current(pawn.m_9236_()) != Schedule.Assignment.SLEEP)
                return lvl < 0.95F ? 6.5F : 0;
            return switch (pawn.schedule.current(pawn.m_9236_())) {
                case SLEEP -> lvl < 0.95F ? 2.0F : 0;
                case ANYTHING -> lvl < 0.6F ? 6.0F : !Work.upForWork(pawn) && lvl < 0.95F ? 6.0F : 0;
                case JOY -> lvl < 0.95F ? 7.0F : 0;
                case WORK -> 0;
            };
        }

        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            NeedJoy j = pawn.needs.joy();
            // The gate here is 0.99 while getPriority only rises below 0.95, so a pawn between the
            // two can still be given a joy job when this leaf is asked directly.
            if (j == null || j.level() >= 0.99F) return null;
            return JoyGivers.pick(pawn);
        }
    }

    /** Any idle colonist: a bit of fun when joy isn't full. */
    public static class IdleJoy extends ThinkNode {
        @Override @Nullable
        public Job tryIssueJob(ColonistEntity pawn) {
            // There is no getPriority override, so the score comes from ThinkNode. Joy at 0.90 or
            // above gives nothing, and a draw of m_188501_ below 0.5 skips the call.
            NeedJoy j = pawn.needs.joy();
            if (j == null || j.level() >= 0.90F) return null;
            if (pawn.m_217043_().m_188501_() < 0.5F) return null; // only half of the time
            return JoyGivers.pick(pawn);
        }
    }

    /** Equip better gear found by {@link GearSearch}, polled on a throttle. */
    public static class EquipGear extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            // The next check is stamped before searching, at 300 plus m_188503_(100) past
            // f_19797_, so a failed search also waits; minerTool and makeWeapon set
            // combat.nextGearCheck to 0 after spotting a stored tool or weapon, which makes the
            // next call here search at once.
            if (pawn.f_19797_ < pawn.combat.nextGearCheck) return null;
            pawn.combat.nextGearCheck = pawn.f_19797_ + 300 + pawn.m_217043_().m_188503_(100); // 15-20s
            GearSearch.Choice c = GearSearch.findUpgrade(pawn);
            if (c == null) return null;
            // Both the container position and the ground item id come from the choice, and
            // gearKind stores the choice's kind by name; expiry 1200 bounds the attempt.
            Job j = new Job(JobDefs.EQUIP).at(c.container()).expiry(1200);
            j.slot = c.slot();
            j.targetEntity = c.groundItem();
            j.item = c.stack();
            j.gearKind = c.kind().name();
            return j;
        }
    }

    /** Can this pawn tend/drag others: doctor duty on, adult, not downed, not drafted. */
    public static boolean canHelp(ColonistEntity pawn) {
        // Shared gate for Rescue and Tend, and also applied before they look for patients.
        return pawn.work.doctor && !pawn.identity.isChild() && !pawn.isDowned() && !pawn.combat.isDrafted();
    }

    /** Downed colonists nearby, reservable by this pawn and passing the filter, nearest first. */
    private static List<ColonistEntity> patients(ColonistEntity pawn,
                                                 Predicate<ColonistEntity> filter) {
        // Searches a box inflated by 32 horizontally and 8 vertically, drops the pawn itself, dead
        // entities, non-downed ones and those for which m_20159_ holds, checks the reservation,
        // and only then runs the caller's filter; sorting by m_20280_ puts the nearest first, so
        // callers take the first acceptable patient.
        List<ColonistEntity> list = pawn.m_9236_().m_6443_(ColonistEntity.class,
                pawn.m_20191_().m_82377_(32, 8, 32), c -> c != pawn && c.m_6084_() && c.isDowned()
                        && !c.m_20159_()
                        && Reservations.canReserve(pawn, c) && filter.test(c));
        list.sort(Comparator.comparingDouble(pawn::m_20280_));
        return list;
    }

    /** Downed colonist → carry them to a rescue destination, unless threats lurk nearby. */
    public static class Rescue extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            if (!canHelp(pawn)) return null;
            for (ColonistEntity c : patients(pawn,
                    c -> !c.m_5803_() && c.f_19797_ >= c.noRescueUntil)) {
                // Patients with threats within 6 are skipped without a cooldown, so they are
                // looked at again on the very next call.
                if (Threats.lurking(c, 6)) continue;
                BlockPos dest = RescueDriver.destinationFor(c);
                if (dest != null && dest.m_123331_(c.m_20183_()) <= 2) dest = null; // already there
                if (dest == null) {
                    // nowhere to take them: don't re-check this patient every tick
                    c.noRescueUntil = c.f_19797_ + 200;
                    continue;
                }
                // RESCUE targets the destination block and carries the patient's UUID; the first
                // patient in nearest-first order that has a destination is taken, and the bark
                // names the patient via addressName.
                Job j = new Job(JobDefs.RESCUE).at(dest).expiry(2400);
                j.targetEntity = c.m_20148_();
                Dialogue.bark(pawn, "rescue_go", 200, pawn.addressName(c));
                return j;
            }
            return null;
        }
    }

    /** Haul loose items worth keeping, items lying around for a while first. */
    public static class SaveItems extends ThinkNode {
        /**
         * Items whose m_32059_ exceeds this count as old; SaveOldItems filters on the same bound.
         */
        static final int OLD = 3600; // 3 min

        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            // Children, the downed, the drafted, pawns in a mental state and sleepers never save
            // items.
            if (pawn.isDowned() || pawn.combat.isDrafted() || pawn.mental.active() || pawn.isAsleep()
                    || pawn.identity.isChild()) return null;
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextSaveSearch) return null;
            // The search stamp is written before the inventory and night checks, so a pawn with
            // one free slot or under night rules still waits 100 to 139 before the next scan.
            w.nextSaveSearch = pawn.f_19797_ + 100 + pawn.m_217043_().m_188503_(40);
            if (Storage.freeSlots(pawn) <= 1 || NightRules.mustStaySafe(pawn)) return null;
            // The entity query uses a box r wide and 6 high; the d > r*r test then drops items
            // beyond sight range in the box corners.
            double r = pawn.stats.sightRange();
            ItemEntity best = null;
            double bestScore = Double.MAX_VALUE;
            for (ItemEntity e : pawn.m_9236_().m_6443_(ItemEntity.class,
                    pawn.m_20191_().m_82377_(r, 6, r), e -> HaulDriver.worthHauling(pawn, e))) {
                double d = pawn.m_20280_(e); // squared distance
                if (d > r * r) continue;
                // Old items get 10000 subtracted from their squared distance, so an old item 50
                // blocks off scores 2500 - 10000 = -7500 and beats a fresh one 1 block away at 1;
                // any old item closer than 100 blocks outranks every fresh one.
                double score = d - (e.m_32059_() > OLD ? 10000 : 0); // old items first
                if (score < bestScore) { bestScore = score; best = e; }
            }
            if (best == null) return null;
            Job j = new Job(JobDefs.HAUL).expiry(1200);
            j.targetEntity = best.m_20148_();
            // Only old items produce the "save_item" bark, naming the stack via m_41786_.
            if (best.m_32059_() > OLD) Dialogue.bark(pawn, "save_item", 1200, best.m_32055_().m_41786_());
            return j;
        }
    }

    /**
     * Variant of {@link SaveItems} that only runs while old items lie within sight,
     * checked at most every 200 ticks.
     */
    public static class SaveOldItems extends SaveItems {
        /**
         * Runs its own 200 throttle on nextOldSaveCheck, then clears nextSaveSearch so the
         * inherited search runs now; all the inherited guards (downed, drafted, free slots, night
         * rules) still apply, so a null can come back even when old items exist.
         */
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            if (pawn.f_19797_ < pawn.work.nextOldSaveCheck) return null;
            pawn.work.nextOldSaveCheck = pawn.f_19797_ + 200;
            double r = pawn.stats.sightRange();
            boolean old = !pawn.m_9236_().m_6443_(ItemEntity.class,
                    pawn.m_20191_().m_82377_(r, 6, r),
                    e -> e.m_32059_() > OLD && HaulDriver.worthHauling(pawn, e)).isEmpty();
            if (!old) return null;
            pawn.work.nextSaveSearch = 0; // search now
            return super.tryIssueJob(pawn);
        }
    }

    /** Walk to a colonist in a mental break and try to calm them, with a cooldown per target. */
    public static class Calm extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            // Pawns that are downed, drafted, asleep or in their own mental state never try to
            // calm others.
            if (pawn.isDowned() || pawn.combat.isDrafted() || pawn.mental.active()
                    || pawn.isAsleep()) return null;
            if (pawn.f_19797_ % 40 != 0) return null; // entity scan: only every 40 ticks
            // Candidates are live colonists within 32 horizontally and 8 vertically that are in a
            // mental state and not downed.
            for (ColonistEntity c : pawn.m_9236_().m_6443_(ColonistEntity.class,
                    pawn.m_20191_().m_82377_(32, 8, 32), c -> c != pawn && c.m_6084_()
                            && c.mental.active() && !c.isDowned() && c.isColonist())) {
                if (c.f_19797_ - c.mental.calmTriedAt < MentalTracker.CALM_EVERY) continue; // 1.5-min cooldown between attempts
                if (pawn.m_20148_().equals(c.mental.target)) continue; // not when we are the target
                // A pawn whose opinion of the target is below -20 never tries to calm that target.
                if (pawn.thoughts.opinionOf(c.m_20148_()) < -20) continue;
                if (!Reservations.canReserve(pawn, c)) continue;
                // Under night rules the target's position must pass NightRules.isSafe before the
                // pawn will walk to it.
                if (NightRules.mustStaySafe(pawn)
                        && !NightRules.isSafe(pawn, c.m_20183_())) continue;
                // calmTriedAt is written on the target before the job is returned, so every other
                // colonist respects the cooldown even if this attempt never reaches the target.
                c.mental.calmTriedAt = c.f_19797_;
                Job j = new Job(JobDefs.CALM).expiry(900);
                j.targetEntity = c.m_20148_();
                return j;
            }
            return null;
        }
    }

    /** Doctors keep at least 3 bandages, made from saplings and wool. */
    public static class MakeBandages extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (!w.doctor || pawn.identity.isChild() || pawn.isDowned() || pawn.combat.isDrafted()
                    || pawn.mental.active() || pawn.isAsleep()) return null;
            // Both gates must pass: nextBandageCheck must have elapsed and f_19797_ must be a
            // multiple of 40.
            if (pawn.f_19797_ < w.nextBandageCheck || pawn.f_19797_ % 40 != 0) return null;
            int have = Tending.bandages(pawn.inventory);
            // Three or more carried bandages put off the next check by 1200.
            if (have >= 3) { w.nextBandageCheck = pawn.f_19797_ + 1200; return null; }
            // Crafted in pairs, topping up toward 6.
            int pairs = (6 - have + 1) / 2;
            Predicate<ItemStack> sapling = s -> s.m_204117_(ItemTags.f_13180_);
            Predicate<ItemStack> wool = s -> s.m_204117_(ItemTags.f_13167_);
            // Carried saplings count only as a stack of at least 4, wool in any amount; an
            // uncarried material must be found within 48 by FetchDriver.findIn, and if either
            // cannot be found the check waits 12000.
            boolean bagSaplings = Storage.carries(pawn, s -> sapling.test(s) && s.m_41613_() >= 4);
            boolean bagWool = Storage.carries(pawn, wool);
            BlockPos fromS = bagSaplings ? null : FetchDriver.findIn(pawn, sapling, 48);
            BlockPos fromW = bagWool ? null : FetchDriver.findIn(pawn, wool, 48);
            if ((!bagSaplings && fromS == null) || (!bagWool && fromW == null)) {
                w.nextBandageCheck = pawn.f_19797_ + 12000; // no materials: wait longer
                return null;
            }
            w.nextBandageCheck = pawn.f_19797_ + 600; // ~30s
            Job j = new Job(JobDefs.MAKE_BANDAGES).expiry(1200);
            // A null position in the Plan marks a material the pawn already carries; pairs is the
            // batch computed above.
            j.data = new BandageDriver.Plan(fromS, fromW, pairs);
            return j;
        }
    }

    /** Tend downed colonists who are untended, or feed them when food is available. */
    public static class Tend extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            if (!canHelp(pawn)) return null;
            // hasFood is computed once for the pawn; a patient qualifies when untended, or when
            // the pawn has food and the patient needsFeeding.
            boolean food = TendDriver.hasFood(pawn);
            for (ColonistEntity c : patients(pawn,
                    c -> !c.isTended() || (food && TendDriver.needsFeeding(c)))) {
                // Unlike Rescue, a patient for which m_5803_ holds is tended even with threats
                // within 6.
                if (!c.m_5803_() && Threats.lurking(c, 6)) continue;
                Job j = new Job(JobDefs.TEND).expiry(1200);
                j.targetEntity = c.m_20148_();
                return j;
            }
            return null;
        }
    }

    /** Colonists needing bed rest go lie down in a bed (after eating if hungry). */
    public static class BedRest extends ThinkNode {
        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (!w.bedRest || pawn.f_19797_ < w.nextBedRestTry
                    || !WorkSettings.needsBedRest(pawn, false)) return null;
            NeedFood f = pawn.needs.food();
            // A hungry pawn returns before nextBedRestTry is written, so bed rest is tried again
            // right after eating instead of after a 600 wait.
            if (f != null && f.percent() < f.wantEatThreshold()) return null; // eat first
            w.nextBedRestTry = pawn.f_19797_ + 600; // ~30s
            // The 600 stamp is already set, so a pawn with no bed also waits; GetRest.findBed is
            // reused so ownership and reservation follow the same rules as normal sleep.
            BlockPos bed = GetRest.findBed(pawn);
            if (bed == null) return null;
            Job j = new Job(JobDefs.SLEEP).at(bed);
            // BED_REST in data marks this SLEEP job apart from ordinary sleep.
            j.data = SleepDriver.BED_REST;
            Dialogue.bark(pawn, "bed_rest", 2400);
            return j;
        }
    }

    /** When night rules demand safety and the pawn isn't safe: go to a safe spot,
     *  else head toward home or the colony. */
    public static class StaySafe extends ThinkNode {
        @Override public float getPriority(ColonistEntity pawn) {
            // 9.2 is higher than any value Work.getPriority returns and lower than GetFood's 9.5.
            return needsShelter(pawn) ? 9.2F : 0.0F;
        }

        private static boolean needsShelter(ColonistEntity pawn) {
            // The noSafeSpotUntil back-off is checked first, so after a failed search both the
            // priority and the job stay off for 600.
            return pawn.f_19797_ >= pawn.noSafeSpotUntil && NightRules.mustStaySafe(pawn)
                    && !NightRules.isSafeHere(pawn);
        }

        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            if (!needsShelter(pawn)) return null;
            // A safe spot gets a GO_SAFE job with expiry 1200, the colony fallback one with 6600.
            BlockPos spot = NightRules.safeSpot(pawn);
            if (spot == null) {
                // Nowhere safe nearby: head toward home/colony instead.
                BlockPos home = towardColony(pawn);
                if (home != null) {
                    Dialogue.bark(pawn, "go_colony", 2400);
                    return new Job(JobDefs.GO_SAFE).at(home).expiry(6600);
                }
                // Nowhere to go: back off ~30 s so the search doesn't run every tick.
                pawn.noSafeSpotUntil = pawn.f_19797_ + 600;
                Dialogue.bark(pawn, "no_shelter", 2400);
                return null;
            }
            Dialogue.bark(pawn, "go_home", 2400);
            return new Job(JobDefs.GO_SAFE).at(spot).expiry(1200);
        }

        /** Wild → its home position; colonist → inside the nearest colony building,
         *  else the colony point. Null when already within 6 blocks (or at home). */
        @Nullable static BlockPos towardColony(ColonistEntity pawn) {
            // Squared distances are compared with 36.0, which is 6 blocks. Wild pawns only use
            // homePos. Colonists aim at the nearest building's inside(), or ColonyBase.point
            // without any building; in that last case null comes back whenever atHome holds,
            // whatever the distance to the point.
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            if (pawn.isWild())
                return pawn.homePos != null && pawn.homePos.m_123331_(pawn.m_20183_()) >= 36.0D
                        ? pawn.homePos : null;
            ColonyBase base = ColonyBase.get(sl);
            ColonyBase.Building b = base.nearest(pawn.m_20183_());
            BlockPos target = b != null ? b.inside() : ColonyBase.point(sl);
            if (b == null && target != null && ColonyBase.atHome(pawn)) return null; // already in the home area
            return target != null && target.m_123331_(pawn.m_20183_()) >= 36.0D ? target : null;
        }
    }

    /**
     * Idle colonists take open craft requests. Raised while a non-meal request is open;
     * when no order can be taken, the pawn waits a while before checking again.
     */
    public static class RequestDuty extends ThinkNode {
        /**
         * Base delay before RequestDuty scores again after craftOrder found nothing; a random 0 to
         * 1199 is added on top.
         */
        private static final int EVERY = 12000;

        @Override public float getPriority(ColonistEntity pawn) {
            // Cheap gates run first: children, non-colonists, pawns on break and those under night
            // rules never score.
            if (pawn.identity.isChild() || !pawn.isColonist() || pawn.work.onBreak
                    || NightRules.mustStaySafe(pawn)) return 0;
            if (pawn.schedule.current(pawn.m_9236_()) == Schedule.Assignment.SLEEP) return 0;
            // This delay is measured against the level's m_46467_() rather than the pawn's
            // f_19797_, matching the stamp written in tryIssueJob.
            if (!(pawn.m_9236_() instanceof ServerLevel sl) || sl.m_46467_() < pawn.work.nextRequestDuty) return 0;
            // openRequest loops over every request, so it runs last; it answers true on the first
            // match without planning a craft, which is why tryIssueJob may still come back empty.
            return openRequest(sl, pawn) ? 8.8F : 0;
        }

        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            pawn.work.nextOrderTry = 0; // skip craftOrder's own throttle
            Job j = Work.craftOrder(pawn);
            // Only a null result sets nextRequestDuty; a taken order leaves the priority free to
            // rise again on the next check.
            if (j == null)
                pawn.work.nextRequestDuty = sl.m_46467_() + EVERY + pawn.m_217043_().m_188503_(1200);
            return j;
        }

        /** An open, unclaimed (or our own) non-meal request this pawn may take. */
        private static boolean openRequest(ServerLevel sl, ColonistEntity pawn) {
            long now = sl.m_46467_();
            for (Requests.Request r : Requests.get(sl).all()) {
                // Same skip test as craftOrder: nothing left, failUntil still ahead of now, or
                // claimed until claimUntil by an entity whose m_19879_ differs from this pawn's.
                if (r.left() <= 0 || r.failUntil > now || (r.claimUntil > now && r.claimedBy != pawn.m_19879_())) continue;
                if (r.notFor(pawn)) continue;
                Item item = r.item(); if (item == null) continue;
                // Meal requests are left to cook(); stale requests are skipped here but only
                // removed in craftOrder.
                if (MealItem.isMeal(item)) continue; // meals are the cooks' business
                return true;
            }
            return false;
        }
    }

    /** The idle fallback: wander for a while. */
    public static class Wander extends ThinkNode {
        @Override public Job tryIssueJob(ColonistEntity pawn) {
            // Expiry is 400 plus m_188503_(400), so between 400 and 799.
            return new Job(JobDefs.WANDER).expiry(400 + pawn.m_217043_().m_188503_(400));
        }
    }

    /** The work chain: every enabled work type tried in a fixed order. */
    public static class Work extends ThinkNode {
        /**
         * A patrol is overdue once 12000 have passed since lastPatrol; patrol(pawn, true) only
         * fires then.
         */
        private static final int PATROL_OVERDUE = 12000;
        /**
         * Upper bound on torches fetched or requested for a mine site in one go.
         */
        private static final int MINE_TORCHES = 16;

        @Override public float getPriority(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (pawn.identity.isChild()) return 0;
            // Children and pawns under night safety rules never work.
            if (NightRules.mustStaySafe(pawn)) return 0;
            // On break: only storing what was handed over.
            if (w.onBreak) return w.storeFirst ? 9.0F : 0;
            return switch (pawn.schedule.current(pawn.m_9236_())) {
                case SLEEP -> 3.0F;
                case WORK -> 9.0F;
                // ANYTHING scores 8.5 or 5.5 by upForWork: when the pawn isn't up for work,
                // GetJoy's 6.0 below 0.95 joy beats 5.5; when it is, joy is at least 0.6 and
                // GetJoy scores 0 for that slot.
                case ANYTHING -> upForWork(pawn) ? 8.5F : 5.5F;
                case JOY -> 2.0F;
            };
        }

        /** Not on break, not worn out, joy and mood high enough. */
        public static boolean upForWork(ColonistEntity pawn) {
            NeedJoy joy = pawn.needs.joy(); NeedMood mood = pawn.needs.mood();
            // Missing joy or mood needs count as satisfied; the limits are weariness below 1.0,
            // joy at least 0.6 and mood at least 0.4.
            return !pawn.work.onBreak && pawn.work.weariness < 1.0F
                    && (joy == null || joy.level() >= 0.6F) && (mood == null || mood.level() >= 0.4F);
        }

        @Override @Nullable public Job tryIssueJob(ColonistEntity pawn) {
            WorkSettings w = pawn.work;

            // On break only storing runs; once store finds nothing, storeFirst is cleared and
            // getPriority drops to 0 for the rest of the break.
            if (w.onBreak) {
                Job s = w.storeFirst ? store(pawn) : null;
                if (s == null) w.storeFirst = false; // nothing left to store
                return s;
            }

            // The bark runs on every call after dark without shelter; 6000 is passed as its
            // interval argument.
            if (RimTime.isDark(pawn.m_9236_()) && !NightRules.hasShelter(pawn))
                Dialogue.bark(pawn, "night_no_house", 6000);

            // Firefighting comes before everything else in the chain, including storing a full
            // inventory.
            if (w.firefight && !pawn.identity.isChild()) {
                Job f = firefight(pawn);
                if (f != null) return f;
            }

            // full needs both one free slot or fewer and something storable. Loose wood of 24 or
            // more or an overloaded pawn also tries store, but a null from store lets the chain
            // continue; helpers guarded by !full are then skipped.
            boolean full = Storage.freeSlots(pawn) <= 1 && Storage.hasStoreables(pawn);
            if (full || Storage.looseWood(pawn) >= 24 || Storage.overloaded(pawn)) {
                Job s = store(pawn);
                if (s != null) return s;
            }
            if (!full) {
                // Own drops come before packed lunch, and neither runs while full.
                Job g = gatherOwnDrops(pawn);
                if (g != null) return g;
                Job lunch = packLunch(pawn);
                if (lunch != null) return lunch;
            }

            // For soldiers, makeWeapon and then an overdue patrol run before any other work; the
            // regular patrol comes only after mining.
            boolean soldier = w.soldier && !pawn.identity.isChild();

            if (soldier) { Job wm = makeWeapon(pawn); if (wm != null) return wm; }
            // an overdue patrol comes before other work
            if (soldier) { Job p = patrol(pawn, true); if (p != null) return p; }
            // wild settlers work on their own hut
            if (pawn.isWild() && !full) {
                Job hut = siteWork(pawn, Constructions.Kind.BUILD, false);
                if (hut != null) return hut;
            }
            if (!full) {
                // jobTools returns the first tool fetch or craft among the enabled work types
                // before any of those work types run.
                Job tool = jobTools(pawn); // the job implies its gear: axe/pickaxe/hoe/rod
                if (tool != null) return tool;
            }
            // open craft requests
            if (!full && !pawn.identity.isChild() && pawn.isColonist()) {
                // craftOrder throttles itself through nextOrderTry, so most calls return at once.
                Job o = craftOrder(pawn);
                if (o != null) return o;
            }
            if (w.cook && !full) { Job c = cook(pawn); if (c != null) return c; }
            // When the stockpile no longer wants "#wood", only trees on build sites are chopped;
            // otherwise an axe is made, sparse chop zones are replanted, and then a tree is picked
            // by chop().
            if (w.chop && enoughWood(pawn)) {
                // enough wood stocked: only trees blocking a build site
                BlockPos st = pawn.m_9236_() instanceof ServerLevel sl ? siteTree(pawn, sl) : null;
                if (st != null) return new Job(JobDefs.CHOP).at(st).expiry(12000);
                // After this bark the chain reaches the replant step below, so a pawn with enough
                // wood still tends sparse chop zones.
                Dialogue.bark(pawn, "enough_wood", 6000);
            } else if (w.chop) {
                Job tool = makeTool(pawn, Gear.ToolKind.AXE);
                if (tool != null) return tool;
                Job plant = plantZone(pawn);
                if (plant != null) return plant;
                Job c = chop(pawn);
                if (c != null) return c;
            }
            // enoughWood is evaluated again here, so this replant only runs on the branch that
            // skipped the one inside the chop path.
            if (w.chop && enoughWood(pawn)) { Job plant = plantZone(pawn); if (plant != null) return plant; }
            if (w.fish && !full) { Job f = fish(pawn); if (f != null) return f; }
            if (w.farm && !full) { Job f = farm(pawn); if (f != null) return f; }
            if (w.build && !full) { Job b = siteWork(pawn, Constructions.Kind.BUILD, false); if (b != null) return b; }
            // plan torches for dark rooms; non-builders still place those
            if (!full && pawn.isColonist()) {
                // planLights runs for any colonist that isn't full; pawns without build duty then
                // only work the "lights" site through the onlyLights flag.
                planLights(pawn);
                if (!w.build) { Job l = siteWork(pawn, Constructions.Kind.BUILD, true); if (l != null) return l; }
            }
            if (w.mine && !full) {
                // minerTool may return a pickaxe craft first; mining work is handed out only once
                // bestPickaxe finds a stack with a positive pickScore.
                Job tool = minerTool(pawn); if (tool != null) return tool;
                if (!bestPickaxe(pawn).m_41619_()) {
                    Job m = siteWork(pawn, Constructions.Kind.MINE, false);
                    if (m != null) return m;
                }
            }
            if (soldier) { Job p = patrol(pawn, false); if (p != null) return p; }
            if (w.haul && !full) {
                // nextBuryTry is stamped 400 ahead before BuryDriver.find, so find and the
                // daylight-only seek run at most once per stamp, while haul and bringHome run on
                // every call.
                if (pawn.f_19797_ >= w.nextBuryTry && !pawn.identity.isChild()) {
                    w.nextBuryTry = pawn.f_19797_ + 400;
                    Job b = BuryDriver.find(pawn);
                    if (b != null) return b;
                    // searching for unburied colonists only by daylight
                    if (!RimTime.isDark(pawn.m_9236_())) {
                        Job s = BuryDriver.seek(pawn);
                        if (s != null) return s;
                    }
                }
                Job h = haul(pawn); if (h != null) return h;
                Job home = bringHome(pawn);
                if (home != null) return home;
            }
            // The last step in the chain; store itself falls back to makeStorage when nothing fits
            // anywhere.
            return store(pawn);
        }

        /** Tools implied by the enabled work types. */
        @Nullable private static Job jobTools(ColonistEntity pawn) {
            // Tool needs are checked in the order axe, pickaxe, hoe, fishing rod; the hoe is only
            // considered when a SOW zone lies within 96 of the pawn.
            WorkSettings w = pawn.work;
            if (w.chop) { Job t = makeTool(pawn, Gear.ToolKind.AXE); if (t != null) return t; }
            if (w.mine) { Job t = minerTool(pawn); if (t != null) return t; }
            if (w.farm && pawn.m_9236_() instanceof ServerLevel sl
                    && !ColonyZones.get(sl).near(ColonyZones.Type.SOW, pawn.m_20183_(), 96.0).isEmpty()) {
                Job t = makeTool(pawn, Gear.ToolKind.HOE);
                if (t != null) return t;
            }
            // fish() is reused to obtain the rod, and its result is dropped when it is an actual
            // FISH job.
            if (w.fish && !FishDriver.hasRod(pawn)) {
                Job t = fish(pawn);
                if (t != null && t.def != JobDefs.FISH) return t; // only the rod fetch/craft
            }
            return null;
        }

        @Nullable private static Job patrol(ColonistEntity pawn, boolean overdueOnly) {
            WorkSettings w = pawn.work;
            int now = pawn.f_19797_;
            // overdueOnly compares f_19797_ with lastPatrol plus PATROL_OVERDUE; the normal call
            // compares it with nextPatrol.
            if (overdueOnly ? now - w.lastPatrol < PATROL_OVERDUE : now < w.nextPatrol) return null;
            // Without a route the next try is 1200 away and lastPatrol is not touched.
            if (PatrolDriver.route(pawn) == null) { w.nextPatrol = now + 1200; return null; }
            // A started patrol schedules the next one 3600 to 5999 ahead and records lastPatrol;
            // callMate runs before the job is returned.
            w.nextPatrol = now + 3600 + pawn.m_217043_().m_188503_(2400);
            w.lastPatrol = now;
            PatrolDriver.callMate(pawn);
            return new Job(JobDefs.PATROL).expiry(3600);
        }

        /** Fires within 16 blocks in the home zone or near a colony building. */
        @Nullable private static Job firefight(ColonistEntity pawn) {
            // Runs at most every 60, for colonists on a server level only.
            if (!(pawn.m_9236_() instanceof ServerLevel sl) || !pawn.isColonist()) return null;
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextFireCheck) return null;
            w.nextFireCheck = pawn.f_19797_ + 60;
            ColonyZones zones = ColonyZones.get(sl);
            ColonyBase base = ColonyBase.get(sl);
            // A fire counts when reservable and reachable, and either inside a home zone or with
            // the nearest building's inside() closer than squared 256, i.e. 16 blocks.
            BlockPos fire = ExtinguishDriver.find(sl, pawn.m_20183_(), 16, p -> {
                if (!Reservations.canReserve(pawn, p) || pawn.surroundings.isUnreachable(p)) return false;
                if (zones.isHome(p)) return true;
                ColonyBase.Building b = base.nearest(p);
                return b != null && b.inside().m_123331_(p) < 256.0;
            });
            if (fire == null) return null;
            return new Job(JobDefs.EXTINGUISH).at(fire).expiry(1200);
        }

        /** Take an open craft request: plan the craft (trying alternatives), claim it
         *  and deliver the result to whoever asked. Stale requests are dropped. */
        @Nullable static Job craftOrder(ColonistEntity pawn) {
            // Besides its own nextOrderTry stamp of 200, the same skip test as openRequest is
            // applied, with r.notFor(pawn) folded in.
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextOrderTry) return null;
            w.nextOrderTry = pawn.f_19797_ + 200;
            Requests requests = Requests.get(sl);
            long now = sl.m_46467_();
            // Iterates over a copy of requests.all() because stale requests are removed inside the
            // loop.
            for (Requests.Request r : new ArrayList<>(requests.all())) {
                if (r.left() <= 0 || r.failUntil > now || (r.claimUntil > now && r.claimedBy != pawn.m_19879_())
                        || r.notFor(pawn)) continue;
                Item item = r.item();
                // Requests for a missing item or Items.f_41852_ are deleted, not merely skipped.
                if (item == null || item == Items.f_41852_) { requests.remove(r.id); continue; }
                int siteNeed = Integer.MAX_VALUE;
                // For site requests siteNeed counts pending targets that accept one of the item: a
                // site with 10 pending targets of which 7 accept it caps the batch at
                // min(r.left(), 7). A missing site or zero need deletes the request.
                if (r.site > 0) {
                    // a site request is capped by what the site still needs
                    Constructions.Site site = Constructions.get(sl).byId(r.site);
                    if (site == null) { requests.remove(r.id); continue; }
                    ItemStack probe = new ItemStack(item);
                    siteNeed = 0;
                    for (Constructions.Target t : site.pending(sl)) if (t.accepts(probe)) siteNeed++;
                    if (siteNeed == 0) { requests.remove(r.id); continue; }
                }
                // The request is deleted when no dead colonist is still unburied and it is either
                // for FOR_THE_DEAD, or a site-0 request for "rimcraft:tomb" whose r.by lookup
                // through m_11255_ gives null; while any dead colonist is unburied, nothing is
                // deleted here.
                if (!(r.site != Requests.FOR_THE_DEAD && (r.site != 0 || !r.item.equals("rimcraft:tomb")
                        || sl.m_7654_().m_6846_().m_11255_(r.by) != null)
                        || DeadColonists.get(sl).all().stream().anyMatch(d -> !d.buried))) {
                    requests.remove(r.id);
                    continue;
                }
                if (MealItem.isMeal(item)) continue;
                // Options are the item, then Materials.alternatives(item, 16), then for items in
                // ItemTags.f_13146_ every other member of that tag; the first option Crafting.plan
                // accepts is used, with the batch sized from min(r.left(), siteNeed).
                List<Item> options = new ArrayList<>();
                options.add(item);
                options.addAll(Materials.alternatives(item, 16));
                if (new ItemStack(item).m_204117_(ItemTags.f_13146_))
                    for (Item b : ForgeRegistries.ITEMS.tags().getTag(ItemTags.f_13146_))
                        if (!options.contains(b)) options.add(b);
                Crafting.Plan plan = null;
                for (Item option : options) {
                    plan = Crafting.plan(pawn, option,
                            Crafting.batchSize(pawn, option, Math.min(r.left(), siteNeed)));
                    if (plan != null) break;
                }
                // A failed plan blocks the request for every pawn for 1200 via failUntil. Players
                // within 128 are told at most once per 6000 per request and only when the request
                // has no site, with the missing ingredients listed when Crafting.missing names
                // any.
                if (plan == null) {
                    r.failUntil = now + 1200L;
                    if (r.site <= 0 && now - r.toldAt > 6000L) {
                        r.toldAt = now;
                        Map<Item, Integer> lack = Crafting.missing(pawn, item);
                        Component what = new ItemStack(item).m_41786_();
                        MutableComponent line = lack.isEmpty()
                                ? Component.m_237110_("rimcraft.chat.request_cant", what)
                                : Component.m_237110_("rimcraft.chat.request_cant_missing", what, Crafting.listOf(lack));
                        MutableComponent msg = Component.m_237113_("<").m_7220_(pawn.m_7755_())
                                .m_130946_("> ").m_7220_(line.m_130940_(ChatFormatting.GOLD));
                        pawn.tellPlayers(msg, 128.0);
                    }
                    continue;
                }
                // The claim stores this entity's m_19879_ and holds it for 4800, so openRequest
                // and other pawns skip the request meanwhile; made is taken from the plan's goal
                // stack before the lambda, so delivered() reports the planned count.
                r.claimedBy = pawn.m_19879_();
                r.claimUntil = now + 4800L;
                int id = r.id;
                int made = plan.goal.m_41613_();
                plan.onDone = p -> requests.delivered(id, made);
                plan.deliver = true;
                // When r.by differs from this pawn's name, the first live colonist with that name
                // becomes deliverTo; if none is found, deliver stays true and deliverTo is not
                // assigned.
                if (!r.by.equals(pawn.m_7755_().getString())) {
                    for (ColonistEntity c : sl.m_143280_(RimEntities.COLONIST.get(),
                            c1 -> c1.m_6084_() && c1.m_7755_().getString().equals(r.by))) {
                        plan.deliverTo = c.m_20148_();
                        break;
                    }
                } else {
                    plan.deliver = false; // ordered for themselves
                }
                Dialogue.bark(pawn, "order_take", 1200, new ItemStack(item).m_41786_());
                Job j = new Job(JobDefs.CRAFT).expiry(6000);
                j.data = plan;
                return j;
            }
            return null;
        }

        private static boolean enoughWood(ColonistEntity pawn) {
            return enough(pawn, "#wood");
        }

        private static boolean enough(ColonistEntity pawn, String key) {
            // Off a server level this reports false, so a client-side call never counts stock as
            // enough.
            if (pawn.m_9236_() instanceof ServerLevel sl) return !Stockpile.get(sl).wants(sl, key);
            return false;
        }

        /** Work on nearby construction sites: clear trees, get dig tools and torches,
         *  place blocks, or fetch/craft/request missing materials. */
        @Nullable private static Job siteWork(ColonistEntity pawn, Constructions.Kind kind, boolean onlyLights) {
            // Three separate stamps gate it: nextLightWork for onlyLights, nextBuildTry for BUILD
            // and nextMineTry for MINE; the 200 back-off is written only when the loop ends
            // without a job.
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            WorkSettings w = pawn.work;
            boolean build = kind == Constructions.Kind.BUILD;
            if (pawn.f_19797_ < (onlyLights ? w.nextLightWork : build ? w.nextBuildTry : w.nextMineTry)) return null;
            long now = sl.m_46467_();
            Constructions cons = Constructions.get(sl);
            for (Constructions.Site site : new ArrayList<>(cons.near(kind, pawn.m_20183_(), 96.0))) {
                if (onlyLights && !site.name.equals("lights")) continue;
                boolean hut = site.name.equals("wild_hut");
                // wild settlers only build their own hut; colonists never a hut
                if (hut != pawn.isWild()
                        || (hut && (pawn.homePos == null || !site.nearColumn(pawn.homePos, 4)))) continue;
                // siteSkip holds a per-site cutoff against f_19797_; sites with a later cutoff are
                // passed over.
                Integer skipUntil = w.siteSkip.get(site.id);
                if (skipUntil != null && skipUntil > pawn.f_19797_) continue;
                // Trees on a build site come first; when clearTree gives nothing and trees remain
                // (all reserved or bad), the site is skipped rather than built around.
                if (build && !onlyLights && site.treesLeft(sl)) {
                    Job clear = clearTree(pawn, site);
                    if (clear != null) return clear;
                    if (site.treesLeft(sl)) continue;
                }
                if (build && !site.registered) cons.checkShell(sl, site);
                // workableFor takes now and the pawn's m_19879_, so targets held by other pawns
                // are left out.
                List<Constructions.Target> work = site.workableFor(sl, now, pawn.m_19879_());
                if (work.isEmpty()) {
                    // When no target is workable for anyone, checkFinished gets a chance to close
                    // the site.
                    if (site.workable(sl, now).isEmpty()) cons.checkFinished(sl, site);
                    continue;
                }
                // Dig tools come before torches and before any block placement, so a site waits
                // until the pawn has the needed pickaxe or shovel.
                Job tool = digTools(pawn, sl, work);
                if (tool != null) return tool;
                if (!build) {
                    Job torches = torchesForMine(pawn, sl, site);
                    if (torches != null) return torches;
                }
                // The keep lists are refreshed before any material is fetched or placed for this
                // site.
                rememberMaterials(pawn, sl, site);
                List<BlockPos> batch = SiteWorkDriver.batchFor(pawn, site, now);
                if (!batch.isEmpty()) {
                    Job j = new Job(JobDefs.BUILD).expiry(6000);
                    j.data = new SiteWorkDriver.SiteWork(site.id, batch);
                    return j;
                }
                // nothing placeable: get the missing materials, a few kinds per pass
                Set<Object> tried = new HashSet<>();
                for (Constructions.Target neededFor : work) {
                    Item needed = neededFor.item();
                    if (needed == null) continue;
                    TagKey<Item> group = Materials.groupOf(needed);
                    if (!tried.add(group != null ? group : neededFor.anyBed() ? "bed" : needed)) continue;
                    if (tried.size() > 6) break;
                    // same matches targets needing the same item, the same material group, or any
                    // bed when this target takes any bed.
                    Predicate<Constructions.Target> same = t1 -> t1.item() != null && (t1.item() == needed
                            || group != null && Materials.groupOf(t1.item()) == group
                            || neededFor.anyBed() && t1.anyBed());
                    int neededCount = 0;
                    for (Constructions.Target t : site.pending(sl)) if (same.test(t)) neededCount++;
                    // Mine sites never fetch more than MINE_TORCHES torches at once, e.g. 30
                    // pending torch targets still give 16.
                    if (!build && needed == Items.f_42000_) neededCount = Math.min(neededCount, MINE_TORCHES);
                    Job get = obtain(pawn, neededFor, neededCount);
                    // A job the pawn's loop guard blocks counts as a failure: every matching
                    // target is failed at now, then non-wild pawns file a request for makeable
                    // untagged items, record site.missing and tell players.
                    if (get != null && !pawn.jobs.loops.isBlocked(get)) return get;
                    for (Constructions.Target t : work) if (same.test(t)) site.fail(t, now);
                    if (pawn.isWild()) continue;
                    if (Crafting.makeable(sl, needed) && neededFor.tag == null) {
                        ResourceLocation rid = ForgeRegistries.ITEMS.getKey(needed);
                        if (rid != null)
                            Requests.get(sl).add(rid.toString(), neededCount, pawn.m_7755_().getString(), site.id);
                    }
                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(needed);
                    site.missing.put(neededFor.anyBed() ? "#bed" : id == null ? "?" : id.toString(), neededCount);
                    Component name = materialName(neededFor);
                    Dialogue.bark(pawn, "need_material", 2400, name);
                    askForMaterial(pawn, sl, site, needed, name, neededCount,
                            neededFor.tag != null ? neededFor.stack() : null);
                }
            }
            // Only the stamp matching this call's mode is pushed back by 200.
            if (onlyLights) w.nextLightWork = pawn.f_19797_ + 200;
            else if (build) w.nextBuildTry = pawn.f_19797_ + 200;
            else w.nextMineTry = pawn.f_19797_ + 200;
            return null;
        }

        /** CHORES: farm the nearby sow zones — hoe, seeds, then the field tasks. */
        @Nullable private static Job farm(ColonistEntity pawn) {
            // With no SOW zone within 96 the next try is 600 away; after checking every zone
            // without a job it is 300.
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextFarmTry) return null;
            List<ColonyZones.Zone> zones = ColonyZones.get(sl).near(ColonyZones.Type.SOW, pawn.m_20183_(), 96);
            if (zones.isEmpty()) { w.nextFarmTry = pawn.f_19797_ + 600; return null; }
            // hasHoe holds when bestToolTier for a hoe is above 0.
            boolean hasHoe = Gear.bestToolTier(pawn, Gear.ToolKind.HOE) > 0;
            for (ColonyZones.Zone z : zones) {
                Item seed = z.crop.seed;
                boolean hasSeeds = Storage.carries(pawn, s -> s.m_150930_(seed)); // carried only
                // This first call asks for every task possible with hoe and seeds, up to 64, to
                // learn what the zone needs; the later call uses the pawn's actual hasHoe and
                // hasSeeds with a limit of 16.
                List<Farming.Task> possible = Farming.tasks(pawn, z, true, true, 64);
                if (possible.isEmpty()) continue;
                boolean wantsTill = possible.stream().anyMatch(t -> t.action() == Farming.Action.TILL);
                long toPlant = possible.stream().filter(t -> t.action() == Farming.Action.PLANT
                        || t.action() == Farming.Action.TILL).count();
                boolean harvestDue = possible.stream().anyMatch(t -> t.action() == Farming.Action.HARVEST);
                int seedCount = 0;
                for (int i = 0; i < pawn.inventory.m_6643_(); i++)
                    if (pawn.inventory.m_8020_(i).m_150930_(seed)) seedCount += pawn.inventory.m_8020_(i).m_41613_();
                // fetch seeds only with nothing to harvest and too few carried
                boolean wantsPlant = toPlant > 0 && !harvestDue
                        && seedCount < Math.min(toPlant, 8);
                // Without a hoe and with tilling pending, makeTool is tried; when it gives nothing
                // and no container holds a hoe the pawn barks "no_hoe", and the zone still goes on
                // to seeds and the limited task list.
                if (!hasHoe && wantsTill) {
                    Job tool = makeTool(pawn, Gear.ToolKind.HOE);
                    if (tool != null) return tool;
                    if (!Storage.containerHas(pawn,
                            s -> Gear.toolKind(s) == Gear.ToolKind.HOE)) Dialogue.bark(pawn, "no_hoe", 4800);
                }
                if (wantsPlant) {
                    Predicate<ItemStack> isSeed = s -> s.m_150930_(seed);
                    BlockPos from = FetchDriver.findIn(pawn, isSeed, 48);
                    if (from != null) {
                        // Up to 32 seeds are fetched from storage within 48.
                        Job j = new Job(JobDefs.FETCH).at(from).expiry(1200);
                        j.data = new FetchDriver.Fetch(isSeed, 32, "got_seeds");
                        return j;
                    }
                    // none stored: seeds from grass, where the crop allows it
                    if (z.crop.fromGrass()) {
                        // Grass work, bounded by the two 24 arguments, stands in for stored seeds
                        // only for crops whose fromGrass() holds.
                        List<Farming.Task> grass = Farming.grass(pawn, 24, 24);
                        if (!grass.isEmpty()) {
                            Dialogue.bark(pawn, "seed_hunt", 4800);
                            Job j = new Job(JobDefs.FARM).expiry(3600);
                            j.data = new FarmDriver.FarmWork(z.crop, grass);
                            return j;
                        }
                    }
                    Dialogue.bark(pawn, "no_seeds", 4800, new ItemStack(seed).m_41786_());
                }
                // A zone whose remaining tasks are empty with the pawn's real tools and seeds is
                // skipped, and the next zone is tried.
                List<Farming.Task> tasks = Farming.tasks(pawn, z, hasHoe, hasSeeds, 16);
                if (tasks.isEmpty()) continue;
                Job j = new Job(JobDefs.FARM).expiry(2400);
                j.data = new FarmDriver.FarmWork(z.crop, tasks);
                return j;
            }
            w.nextFarmTry = pawn.f_19797_ + 300; // ~15s
            return null;
        }

        /** Keep at least 2 lunch foods carried; fetch up to 3. */
        @Nullable private static Job packLunch(ColonistEntity pawn) {
            // Stamped before counting, so both success and failure wait 1200; 1 lunch food carried
            // fetches up to 2, none fetches up to 3, and two or more need nothing.
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextLunchTry) return null;
            w.nextLunchTry = pawn.f_19797_ + 1200; // ~60s
            int carried = 0;
            for (int i = 0; i < pawn.inventory.m_6643_(); i++)
                if (Storage.lunchFood(pawn.inventory.m_8020_(i)))
                    carried += pawn.inventory.m_8020_(i).m_41613_();
            if (carried >= 2) return null;
            BlockPos from = FetchDriver.findIn(pawn, Storage::lunchFood, 24);
            if (from == null) return null;
            Job j = new Job(JobDefs.FETCH).at(from).expiry(1200);
            j.data = new FetchDriver.Fetch(Storage::lunchFood, 3 - carried, "packed_lunch");
            return j;
        }

        /** Fish: get a rod first (fetch or craft), then find water in a fish zone,
         *  or around home when no zone exists. */
        @Nullable private static Job fish(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextFishTry) return null;
            // Enough "#fish" in the stockpile puts fishing off by 600.
            if (enough(pawn, "#fish")) {
                Dialogue.bark(pawn, "enough_fish", 6000); w.nextFishTry = pawn.f_19797_ + 600; return null;
            }
            if (!FishDriver.hasRod(pawn)) {
                Predicate<ItemStack> rod = s -> s.m_41720_() instanceof FishingRodItem;
                // A stored rod within 48 is fetched first; only without one is a rod crafted.
                BlockPos from = FetchDriver.findIn(pawn, rod, 48);
                if (from != null) {
                    Job j = new Job(JobDefs.FETCH).at(from).expiry(1200);
                    j.data = new FetchDriver.Fetch(rod, 1, "got_rod");
                    return j;
                }
                Crafting.Plan plan = Crafting.plan(pawn, Items.f_42523_);
                // No rod and no way to craft one: the pawn waits 600, barks, and askForMaterials
                // asks for the ingredients of Items.f_42523_.
                if (plan == null) {
                    w.nextFishTry = pawn.f_19797_ + 600;
                    Dialogue.bark(pawn, "no_rod", 4800);
                    if (pawn.m_9236_() instanceof ServerLevel srv)
                        askForMaterials(pawn, srv, List.of(Items.f_42523_));
                    return null;
                }
                Job j = new Job(JobDefs.CRAFT).expiry(3000);
                j.data = plan;
                return j;
            }
            // The search center is fishCenter, else homePos, else the pawn's own position.
            BlockPos center = w.fishCenter != null ? w.fishCenter
                    : pawn.homePos != null ? pawn.homePos : pawn.m_20183_();
            BlockPos water = null;
            List<ColonyZones.Zone> fishZones =
                    pawn.m_9236_() instanceof ServerLevel sl
                    ? ColonyZones.get(sl).near(ColonyZones.Type.FISH, pawn.m_20183_(), 160)
                    : List.<ColonyZones.Zone>of();
            for (ColonyZones.Zone z : fishZones) {
                // Search radius is half the larger zone side plus 2: a 20 by 10 zone gives 20/2+2
                // = 12, and containsColumn keeps spots inside the zone.
                int r = Math.max(z.max.m_123341_() - z.min.m_123341_(),
                        z.max.m_123343_() - z.min.m_123343_()) / 2 + 2;
                BlockPos spot = FishDriver.findSpot(pawn, z.center(), r, z::containsColumn);
                if (spot != null) { water = spot; break; }
            }
            // The free search runs only when no fish zone exists within 160; with zones drawn but
            // no water found in them, the pawn waits 1200. Order: center within 24, the pawn's own
            // spot within 24, then center within 56.
            if (water == null && fishZones.isEmpty()) { // no zone drawn: search around
                water = FishDriver.findSpot(pawn, center, 24);
                if (water == null) water = FishDriver.findSpot(pawn, pawn.m_20183_(), 24);
                if (water == null) water = FishDriver.findSpot(pawn, center, 56);
            }
            if (water == null) {
                w.nextFishTry = pawn.f_19797_ + 1200;
                Dialogue.bark(pawn, "no_water", 4800);
                return null;
            }
            return new Job(JobDefs.FISH).at(water).expiry(4800);
        }

        /** Cook: meal requests at a stove first, then stove or regular cooking
         *  while meals are wanted, fetching fuel when needed. */
        @Nullable private static Job cook(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextCookTry) return null;
            // Stove work only starts when the pawn's surroundings list a stove.
            if (pawn.m_9236_() instanceof ServerLevel sl && !pawn.surroundings.stoves().isEmpty()) {
                long now = sl.m_46467_();
                for (Requests.Request r : Requests.get(sl).all()) {
                    // Open meal requests the pawn may take are planned first; a success claims the
                    // request for 6000, a failure sets failUntil 1200 ahead for every pawn.
                    if (!(r.item() instanceof MealItem meal) || r.left() <= 0 || r.failUntil > now
                            || (r.claimUntil > now && r.claimedBy != pawn.m_19879_()) || r.notFor(pawn)) continue;
                    Cooking.StovePlan sp = Cooking.planStove(pawn, meal.tier, r.id);
                    if (sp == null) { r.failUntil = now + 1200L; continue; }
                    r.claimedBy = pawn.m_19879_();
                    r.claimUntil = now + 6000L;
                    Job j = new Job(JobDefs.STOVE_COOK).expiry(6000);
                    j.data = sp;
                    return j;
                }
                // A free stove batch with planStove(pawn, null, -1) follows while the stockpile
                // still wants "#meals".
                if (!enough(pawn, "#meals")) {
                    Cooking.StovePlan sp = Cooking.planStove(pawn, null, -1);
                    if (sp != null) {
                        Job j = new Job(JobDefs.STOVE_COOK).expiry(6000);
                        j.data = sp;
                        return j;
                    }
                }
            }
            // Regular cooking stops with a 600 wait once "#meals" is no longer wanted or no plan
            // exists.
            if (enough(pawn, "#meals")) { w.nextCookTry = pawn.f_19797_ + 600; return null; }
            Cooking.Plan plan = Cooking.plan(pawn);
            if (plan == null) { w.nextCookTry = pawn.f_19797_ + 600; return null; }
            // A station other than CAMPFIRE with no fuel in it and none carried needs fuel first:
            // up to 8 fetched from within 24, else a 1200 wait and a "no_fuel" bark.
            if (plan.station() != Cooking.Station.CAMPFIRE && Cooking.fuelIn(pawn.m_9236_(), plan.at()) == 0
                    && !Storage.carries(pawn, Cooking::fuel)) {
                BlockPos fuel = FetchDriver.findIn(pawn, Cooking::fuel, 24);
                if (fuel == null) {
                    w.nextCookTry = pawn.f_19797_ + 1200;
                    Dialogue.bark(pawn, "no_fuel", 4800);
                    return null;
                }
                Job j = new Job(JobDefs.FETCH).at(fuel).expiry(1200);
                j.data = new FetchDriver.Fetch(Cooking::fuel, 8, null);
                return j;
            }
            Job j = new Job(JobDefs.COOK).expiry(4000);
            j.data = plan;
            return j;
        }

        /**
         * Static, so every pawn in the process shares it; keys are built in askForMaterial
         * (dimension and material) and in askForMaterials (pawn UUID, or "need|" with the item
         * id).
         */
        private static final Map<String, Long> ASKED_AT = new HashMap<>(); // ask key → last ask game time
        private static final int DARK = 7; // block light below this gets a torch
        /**
         * Built once by pickaxes() from the item registry and kept for later calls.
         */
        private static List<ItemStack> PICKAXES;

        /** Torches for a mine site: fetch or craft them, else chop wood for them,
         *  else request them and tell nearby players. */
        @Nullable private static Job torchesForMine(ColonistEntity pawn, ServerLevel sl,
                Constructions.Site site) {
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextTorchTry) return null;
            int carried = 0;
            for (int i = 0; i < pawn.inventory.m_6643_(); i++)
                if (pawn.inventory.m_8020_(i).m_150930_(Items.f_42000_))
                    carried += pawn.inventory.m_8020_(i).m_41613_();
            // Nothing happens while 4 or more torches are carried.
            if (carried >= 4) return null;
            Constructions.Target torch = null;
            int left = 0;
            // The first pending torch target serves as the template for obtain, and left counts
            // all of them; want is min(16, left), e.g. 25 left gives 16.
            for (var t : site.pending(sl)) {
                if (!Constructions.isTorch(t.state)) continue;
                if (torch == null) torch = t;
                left++;
            }
            if (torch == null) return null; // no torches left to place
            // The 1200 stamp is written only once torches are known to be needed.
            w.nextTorchTry = pawn.f_19797_ + 1200; // ~60s
            int want = Math.min(MINE_TORCHES, left);
            Job get = obtain(pawn, torch, want);
            if (get != null && !pawn.jobs.loops.isBlocked(get)) {
                Dialogue.bark(pawn, "get_torches", 2400); return get;
            }
            // no wood carried or stored: fell a tree within 24 blocks
            boolean wood = Storage.carries(pawn, s -> s.m_204117_(ItemTags.f_13182_))
                    || Storage.containerHas(pawn, s -> s.m_204117_(ItemTags.f_13182_));
            if (!wood && pawn.f_19797_ >= w.nextTorchChop) {
                w.nextTorchChop = pawn.f_19797_ + 6000;
                BlockPos tree = Trees.findTree(pawn, pawn.m_20183_(), 24);
                if (tree != null) {
                    Job axe = makeTool(pawn, Gear.ToolKind.AXE);
                    if (axe != null) return axe; // the axe first
                    Dialogue.bark(pawn, "wood_for_torches", 2400);
                    return new Job(JobDefs.CHOP).at(tree).expiry(6000);
                }
            }
            // nothing worked: put in a request and ask for them
            ResourceLocation rid = ForgeRegistries.ITEMS.getKey(Items.f_42000_);
            if (rid != null) Requests.get(sl).add(rid.toString(), want, pawn.m_7755_().getString(), site.id);
            site.missing.put(rid == null ? "minecraft:torch" : rid.toString(), want);
            askForMaterial(pawn, sl, site, Items.f_42000_, materialName(torch), want, null);
            return null;
        }

        /** Chop the nearest reservable tree standing on a build site. */
        @Nullable private static Job clearTree(ColonistEntity pawn, Constructions.Site site) {
            // Trees are tried nearest first; bad trees are removed from site.trees for good and
            // reserved ones skipped, and a job from makeTool is returned in place of the chop when
            // one is issued.
            BlockPos at = pawn.m_20183_();
            ArrayList<BlockPos> trees = new ArrayList<>(site.trees);
            trees.sort(Comparator.comparingDouble(p -> p.m_123331_(at)));
            for (BlockPos base : trees) {
                if (pawn.work.isBadTree(base, pawn.f_19797_)) {
                    site.trees.remove(base);
                    continue;
                }
                if (!Reservations.canReserve(pawn, base)) continue;
                Job tool = makeTool(pawn, Gear.ToolKind.AXE);
                if (tool != null) return tool;
                Dialogue.bark(pawn, "clear_site", 2400);
                return new Job(JobDefs.CHOP).at(base).expiry(12000);
            }
            return null;
        }

        /**
         * Unlike clearTree, bad trees are only skipped, and the nearest reservable tree across all
         * BUILD sites within 96 that still have trees is chosen.
         */
        @Nullable private static BlockPos siteTree(ColonistEntity pawn, ServerLevel sl) {
            Constructions cons = Constructions.get(sl);
            BlockPos at = pawn.m_20183_();
            BlockPos best = null;
            for (Constructions.Site site : cons.near(Constructions.Kind.BUILD, at, 96)) {
                if (!site.treesLeft(sl)) continue;
                for (BlockPos base : site.trees) {
                    if (pawn.work.isBadTree(base, pawn.f_19797_)) continue;
                    if (!Reservations.canReserve(pawn, base)) continue;
                    if (best == null || base.m_123331_(at) < best.m_123331_(at)) best = base;
                }
            }
            return best;
        }

        /** Display name of a target's material, marked "or similar" for grouped materials. */
        private static Component materialName(Constructions.Target t) {
            // Targets that take any bed get a fixed name; otherwise the stack's name, wrapped in
            // the "or_similar" text when the item belongs to a Materials group.
            if (t.anyBed()) return Component.m_237115_("rimcraft.item.any_bed");
            Item it = t.item();
            Component name = t.stack().m_41786_();
            return it != null && Materials.groupOf(it) != null
                    ? Component.m_237110_("rimcraft.item.or_similar", name) : name;
        }

        /** Tell nearby players (within 128 blocks) that a site lacks a material, at most
         *  once per interval per dimension and material; for crafted pieces, also
         *  request their missing ingredients. */
        private static void askForMaterial(ColonistEntity pawn, ServerLevel sl, Constructions.Site site, Item item,
                                           Component name, int count, @Nullable ItemStack piece) {
            // Lights sites never cause chat.
            if (site.name.equals("lights")) return;
            TagKey<Item> group = Materials.groupOf(item);
            // The key is "#bed" for the bed tag, "#" followed by the group's f_203868_() for
            // grouped materials, or the registry id otherwise.
            String key = new ItemStack(item).m_204117_(ItemTags.f_13146_) ? "#bed"
                    : group != null ? "#" + group.f_203868_()
                    : String.valueOf(ForgeRegistries.ITEMS.getKey(item));
            long now = sl.m_46467_();
            String colonyKey = sl.m_46472_().m_135782_() + "|" + key;
            Long last = ASKED_AT.get(colonyKey);
            int every = item == Items.f_42000_ ? 12000 : 6000;
            // Torches wait 12000 between messages, other materials 6000; a stored stamp later than
            // now is treated as expired, so the message goes out.
            if (last != null && now - last < every && now >= last) return;
            ASKED_AT.put(colonyKey, now);
            // The stamp is kept both in the shared ASKED_AT and in site.askedAt under the plain
            // key.
            site.askedAt.put(key, now);
            Component siteName = Blueprints.siteName(site.kind == Constructions.Kind.MINE, site.name);
            Component text = Component.m_237110_("rimcraft.chat.need_material", count, name, siteName);
            // For tagged targets, ingredients missing for the piece replace the message text, and
            // each makeable one that no open request with some left already covers is filed as a
            // site request.
            if (piece != null) {
                Map<Item, Integer> lack = Crafting.missing(pawn, piece);
                if (!lack.isEmpty()) {
                    text = Component.m_237110_("rimcraft.chat.need_piece", Crafting.listOf(lack), count, name, siteName);
                    Requests requests = Requests.get(sl);
                    for (Map.Entry<Item, Integer> e : lack.entrySet()) {
                        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(e.getKey()));
                        if (!Crafting.makeable(sl, e.getKey())
                                || requests.all().stream().anyMatch(r -> r.item.equals(id) && r.left() > 0)) continue;
                        requests.add(id, e.getValue(), pawn.m_7755_().getString(), site.id);
                    }
                }
            }
            MutableComponent msg = Component.m_237113_("<").m_7220_(pawn.m_7755_()).m_130946_("> ")
                    .m_7220_(text.m_6881_().m_130940_(ChatFormatting.GOLD));
            // Players with squared distance under 16384, i.e. within 128 blocks, get the message.
            for (ServerPlayer p : sl.m_6907_())
                if (p.m_20183_().m_123331_(pawn.m_20183_()) < 16384.0) p.m_213846_(msg);
        }

        /** Mark the site's pending materials (up to 24 kinds) as kept for work for 2400 ticks. */
        private static void rememberMaterials(ColonistEntity pawn, ServerLevel sl, Constructions.Site site) {
            // The keep sets are cleared and refilled on each call, so only the latest site's
            // materials are held; repeated items don't count toward the limit because a false
            // add() skips them.
            WorkSettings w = pawn.work;
            w.keepForWork.clear();
            w.keepGroupsForWork.clear();
            int n = 0;
            for (Constructions.Target t : site.pending(sl)) {
                Item it = t.item();
                if (it == null || !w.keepForWork.add(it)) continue;
                TagKey<Item> g = Materials.groupOf(it);
                if (g != null) w.keepGroupsForWork.add(g);
                if (t.anyBed()) w.keepGroupsForWork.add(ItemTags.f_13146_);
                if (++n >= 24) break;
            }
            // keepForWorkUntil is set even when the site lists no pending items.
            w.keepForWorkUntil = pawn.f_19797_ + 2400;
        }

        /** Pickaxe/shovel the site's blocks need: fetch one if stored, else craft one. */
        @Nullable private static Job digTools(ColonistEntity pawn, ServerLevel sl, List<Constructions.Target> work) {
            // Looks at up to 64 targets and stops early once both tools are needed; blocks that
            // are air or for which m_247087_ holds are skipped.
            boolean pick = false;
            boolean shovel = false;
            int n = 0;
            for (Constructions.Target t : work) {
                if (++n > 64 || pick && shovel) break;
                BlockState cur = sl.m_8055_(t.pos);
                if (cur.m_60795_() || cur.m_247087_()) continue;
                // A block in BlockTags.f_144282_ asks for the pickaxe, one in f_144283_ for the
                // shovel.
                if (cur.m_204336_(BlockTags.f_144282_)) { pick = true; continue; }
                if (cur.m_204336_(BlockTags.f_144283_)) shovel = true;
            }
            // For each needed kind the pawn lacks, a stored tool is equipped if nextToolFetch for
            // that kind has passed and a slot is free; otherwise makeTool is tried for the same
            // kind.
            for (Gear.ToolKind kind : new Gear.ToolKind[]{pick ? Gear.ToolKind.PICKAXE : null,
                    shovel ? Gear.ToolKind.SHOVEL : null}) {
                if (kind == null || Gear.bestToolTier(pawn, kind) > 0.0F) continue;
                GearSearch.Choice c = pawn.f_19797_ < pawn.work.nextToolFetch[kind.ordinal()] ? null
                        : GearSearch.findTool(pawn, kind);
                if (c != null && Gear.hasFreeSlot(pawn)) {
                    // The fetch stamp is indexed by the kind's ordinal, so pickaxe and shovel
                    // fetches wait separately.
                    pawn.work.nextToolFetch[kind.ordinal()] = pawn.f_19797_ + 600;
                    Job j = new Job(JobDefs.EQUIP).at(c.container()).expiry(1200);
                    j.slot = c.slot();
                    j.item = c.stack();
                    j.gearKind = c.kind().name();
                    Dialogue.bark(pawn, "get_tool", 1200, c.stack().m_41786_());
                    return j;
                }
                Job make = makeTool(pawn, kind);
                if (make != null) return make;
            }
            return null;
        }

        /** A plain full face to put a torch on: no block entity, container, bed,
         *  listed blocks, chair or table. */
        private static boolean plainSurface(ServerLevel sl, BlockPos p) {
            BlockState st = sl.m_8055_(p);
            // Blocks with a block entity or a non-null m_60750_ result are excluded before the
            // block list.
            if (sl.m_7702_(p) != null || st.m_60750_(sl, p) != null) return false;
            if (st.m_60713_(Blocks.f_50091_) || st.m_60713_(Blocks.f_50621_) || st.m_60713_(Blocks.f_50622_)
                    || st.m_60713_(Blocks.f_50625_) || st.m_60713_(Blocks.f_50065_)
                    || st.m_60713_(Blocks.f_50078_)) return false;
            if (Furniture.isChair(st) || Furniture.isTable(sl, p)) return false;
            // Last, the face must pass m_60838_.
            return st.m_60838_(sl, p);
        }

        /** Plan a "lights" site of torches for dark cells in known rooms: up to 2
         *  per room and 6 in total, wall torches preferred, spaced at least 5 apart. */
        private static void planLights(ColonistEntity pawn) {
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return;
            WorkSettings w = pawn.work;
            // Runs at most every 2400, and not while any lights site has its center within 64
            // blocks (squared 4096).
            if (pawn.f_19797_ < w.nextLightTry) return;
            w.nextLightTry = pawn.f_19797_ + 2400;
            Constructions cons = Constructions.get(sl);
            for (Constructions.Site s : cons.all())
                if (s.name.equals("lights") && s.center().m_123331_(pawn.m_20183_()) < 4096.0) return;
            List<Blueprints.Placed> torches = new ArrayList<>();
            BlockState floorTorch = Blocks.f_50081_.m_49966_();
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            for (RoomMemory.Room room : pawn.roomMemory.rooms()) {
                LongOpenHashSet cells = room.cells();
                // Rooms are skipped once six torches are planned or when a colony building site
                // contains the room's hide position.
                if (cells == null || torches.size() >= 6
                        || cons.all().stream().anyMatch(s1 -> s1.isColonyBuilding() && s1.contains(room.hide))) continue;
                List<Blueprints.Placed> spots = new ArrayList<>();
                Map<BlockPos, Integer> lightAt = new HashMap<>();
                int dark = 0;
                LongIterator cellIt = cells.iterator();
                while (cellIt.hasNext()) {
                    m.m_122188_(cellIt.nextLong());
                    // A cell qualifies when loaded, air, and above a block whose m_60812_ shape
                    // isn't empty; cells with block light of DARK or more are ignored.
                    if (!sl.m_46749_(m) || !sl.m_8055_(m).m_60795_()
                            || sl.m_8055_(m.m_7495_()).m_60812_(sl, m.m_7495_()).m_83281_()) continue;
                    int light = sl.m_45517_(LightLayer.BLOCK, m);
                    if (light >= DARK) continue;
                    dark++;
                    BlockPos f = m.m_7949_();
                    // The pawn's owned bed cell and cells above a chair never get a torch.
                    if (f.equals(pawn.ownedBed) || Furniture.isChair(sl.m_8055_(f.m_7495_()))) continue;
                    boolean onWall = false;
                    // The cell one up is tried first, then the cell itself; a wall torch needs a
                    // horizontal neighbour outside the room whose facing side passes m_60783_ and
                    // plainSurface.
                    for (int up = 1; up >= 0 && !onWall; up--) {
                        BlockPos p = f.m_6630_(up);
                        if (!cells.contains(p.m_121878_()) || !sl.m_8055_(p).m_60795_()) continue;
                        for (Direction d : Direction.Plane.HORIZONTAL) {
                            BlockPos wall = p.m_121945_(d);
                            if (cells.contains(wall.m_121878_())
                                    || !sl.m_8055_(wall).m_60783_(sl, wall, d.m_122424_())
                                    || !plainSurface(sl, wall)) continue;
                            BlockState st = Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, d.m_122424_());
                            if (!st.m_60710_(sl, p)) continue;
                            spots.add(new Blueprints.Placed(p, st, 0, true, null));
                            lightAt.put(p, light);
                            onWall = true;
                            break;
                        }
                    }
                    // Floor torches are only the fallback and need air above and a plain block
                    // below.
                    if (!onWall && floorTorch.m_60710_(sl, f) && sl.m_8055_(f.m_7494_()).m_60795_()
                            && plainSurface(sl, f.m_7495_())) {
                        spots.add(new Blueprints.Placed(f, floorTorch, 0, true, null));
                        // Floor spots are ranked as if 3 brighter, so in two equally dark cells at
                        // light 2 the wall spot sorts at 2 and the floor spot at 5.
                        lightAt.put(f, light + 3);
                    }
                }
                if (dark == 0) continue;
                // Darkest spots first; a spot missing from lightAt would sort as 15.
                spots.sort(Comparator.comparingInt(p1 -> lightAt.getOrDefault(p1.pos(), 15)));
                int added = 0;
                for (Blueprints.Placed s : spots) {
                    if (added >= 2 || torches.size() >= 6) break;
                    // Squared distance under 25 means closer than 5 blocks to a torch already
                    // planned, in any room.
                    if (torches.stream().anyMatch(t -> t.pos().m_123331_(s.pos()) < 25.0)) continue;
                    torches.add(s);
                    added++;
                }
            }
            if (torches.isEmpty()) return;
            // All planned torches go into one new BUILD site named "lights".
            cons.add(Constructions.Kind.BUILD, "lights", torches);
            Dialogue.bark(pawn, "too_dark", 2400);
        }

        /** Fetch a target's material from storage, else craft it or an alternative. */
        @Nullable private static Job obtain(ColonistEntity pawn, Constructions.Target t, int count) {
            Item item = t.item();
            if (item == null) return null;
            // accepts() decides what counts, so grouped materials and bed tags are fetched too.
            Predicate<ItemStack> is = t::accepts;
            BlockPos from = FetchDriver.findIn(pawn, is, 48);
            int free = Storage.freeSlots(pawn);
            if (from != null && free > 0) {
                // Fetch size is item.m_41459_() times free-1 clamped to 1..3: with 5 free slots
                // that is three times, with 1 free slot once; count caps it again, with a floor of
                // 1.
                int max = item.m_41459_() * Math.max(1, Math.min(3, free - 1));
                Job j = new Job(JobDefs.FETCH).at(from).expiry(1200);
                j.data = new FetchDriver.Fetch(is, Math.min(max, Math.max(1, count)), null);
                return j;
            }
            // Crafting options mirror craftOrder: the item, up to 16 alternatives, and every bed
            // for anyBed targets; tagged furniture targets allow only the exact item.
            List<Item> options = new ArrayList<>();
            options.add(item);
            options.addAll(Materials.alternatives(item, 16));
            if (t.anyBed())
                for (Item h : ForgeRegistries.ITEMS.tags().getTag(ItemTags.f_13146_))
                    if (!options.contains(h)) options.add(h);
            if (t.tag != null && item instanceof FurnitureItem) options = List.of(item);
            for (Item option : options) {
                // The exact item with a tag is planned from t.stack() so the tag data is kept;
                // other options are planned by item.
                Crafting.Plan plan = option == item && t.tag != null
                        ? Crafting.plan(pawn, t.stack(), Crafting.batchSize(pawn, option, count))
                        : Crafting.plan(pawn, option, Crafting.batchSize(pawn, option, count));
                if (plan == null) continue;
                // With no free slot, keepForWorkUntil is cleared and a store job comes back before
                // the craft.
                if (Storage.freeSlots(pawn) == 0) {
                    pawn.work.keepForWorkUntil = 0;
                    Job s = store(pawn);
                    if (s != null) return s;
                }
                Job j = new Job(JobDefs.CRAFT).expiry(4800);
                j.data = plan;
                return j;
            }
            return null;
        }

        @Nullable private static Job makeTool(ColonistEntity pawn, Gear.ToolKind kind) {
            WorkSettings w = pawn.work;
            // Skipped when a tool of that kind with positive tier is already held, or before
            // nextToolTry for that kind.
            if (Gear.bestToolTier(pawn, kind) > 0.0F || pawn.f_19797_ < w.nextToolTry[kind.ordinal()]) return null;
            w.nextToolTry[kind.ordinal()] = pawn.f_19797_ + 1200;
            // The per-kind stamp is set before this check, so a stored tool also delays crafting
            // by 1200.
            if (Storage.containerHas(pawn, s -> Gear.toolKind(s) == kind)) return null; // one is stored
            Crafting.Plan plan = Crafting.planTool(pawn, kind);
            if (plan == null) {
                // Only a failing pickaxe plan asks for materials; other kinds just return null.
                if (kind == Gear.ToolKind.PICKAXE && pawn.m_9236_() instanceof ServerLevel sl)
                    askForMaterials(pawn, sl, Crafting.toolOptions(kind));
                return null;
            }
            Job j = new Job(JobDefs.CRAFT).expiry(3000);
            j.data = plan;
            return j;
        }

        /** Craft a better pickaxe (one that can mine the block noted in needPickFor, if any). */
        @Nullable private static Job minerTool(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            int slot = Gear.ToolKind.PICKAXE.ordinal();
            // Shares the PICKAXE slot of nextToolTry with makeTool, so the two throttle each
            // other.
            if (pawn.f_19797_ < w.nextToolTry[slot]) return null;
            ItemStack best = bestPickaxe(pawn);
            float bestScore = pickScore(best);
            BlockState need = w.needPickFor;
            // needPickFor is cleared once the best pickaxe passes m_41735_ for it.
            if (need != null && !best.m_41619_() && best.m_41735_(need)) {
                w.needPickFor = null;
                need = null;
            }
            List<Item> options = new ArrayList<>();
            // Without any pickaxe the two fixed items Items.f_42427_ and Items.f_42422_ are the
            // candidates, in that order.
            if (best.m_41619_()) {
                options.add(Items.f_42427_);
                options.add(Items.f_42422_);
            } else {
                List<ItemStack> all = pickaxes();
                // Walking the sorted list from the end offers the best pickaxes first; only those
                // beating the current score by more than 0.05 and, when need is set, passing
                // m_41735_ for it are kept.
                for (int i = all.size() - 1; i >= 0; i--) {
                    ItemStack s = all.get(i);
                    if (pickScore(s) > bestScore + 0.05F && (need == null || s.m_41735_(need)))
                        options.add(s.m_41720_());
                }
            }
            if (options.isEmpty()) return null;
            // The 1200 stamp is written only when some upgrade exists.
            w.nextToolTry[slot] = pawn.f_19797_ + 1200;
            // A stored candidate resets nextGearCheck so EquipGear looks at once instead of
            // crafting.
            if (Storage.containerHas(pawn, s1 -> options.contains(s1.m_41720_()))) {
                pawn.combat.nextGearCheck = 0; // one is stored: go equip it
                return null;
            }
            for (Item it : options) {
                Crafting.Plan plan = Crafting.plan(pawn, it);
                if (plan == null) continue;
                Dialogue.bark(pawn, "make_pickaxe", 1200, new ItemStack(it).m_41786_());
                Job j = new Job(JobDefs.CRAFT).expiry(4000);
                j.data = plan;
                return j;
            }
            // Materials are asked for only when a block needs a better pickaxe or none is carried;
            // with a pickaxe held, the last option is asked for, which is the lowest-scoring
            // upgrade, and the stamp moves to 2400.
            if ((need != null || best.m_41619_()) && pawn.m_9236_() instanceof ServerLevel sl) {
                askForMaterials(pawn, sl,
                        best.m_41619_() ? List.of(Items.f_42427_, Items.f_42422_)
                        : options.subList(options.size() - 1, options.size()));
                w.nextToolTry[slot] = pawn.f_19797_ + 2400;
            }
            return null;
        }

        /** All damageable registered pickaxes, worst first (built once). */
        private static List<ItemStack> pickaxes() {
            // Only items whose default stack is a pickaxe for Gear.toolKind and passes m_41763_
            // are kept, sorted by ascending pickScore.
            if (PICKAXES == null) {
                PICKAXES = new ArrayList<>();
                for (Item it : ForgeRegistries.ITEMS) {
                    ItemStack s = new ItemStack(it);
                    if (Gear.toolKind(s) == Gear.ToolKind.PICKAXE && s.m_41763_()) PICKAXES.add(s);
                }
                PICKAXES.sort((a, b) -> Float.compare(pickScore(a), pickScore(b)));
            }
            return PICKAXES;
        }

        /** For the option missing the fewest ingredients: request the makeable ones,
         *  bark, and tell nearby players (throttled per pawn and per item). */
        private static void askForMaterials(ColonistEntity pawn, ServerLevel sl, List<Item> options) {
            // The option with the fewest missing ingredients in total wins and ties go to the
            // later option: sums of 5 then 3 pick the second, 4 then 4 also the second; options
            // lacking nothing are ignored, and if all lack nothing the method returns.
            Map<Item, Integer> lack = null;
            Item forItem = null;
            for (Item it : options) {
                Map<Item, Integer> m = Crafting.missing(pawn, it);
                if (m.isEmpty()) continue;
                int n = m.values().stream().mapToInt(Integer::intValue).sum();
                if (lack != null && n > lack.values().stream().mapToInt(Integer::intValue).sum()) continue;
                lack = m;
                forItem = it;
            }
            if (lack == null) return;
            Requests requests = Requests.get(sl);
            String by = pawn.m_7755_().getString();
            for (Map.Entry<Item, Integer> e : lack.entrySet()) {
                // Only makeable ingredients are requested, and not when an open request with some
                // left already names the same id.
                if (!Crafting.makeable(sl, e.getKey())) continue;
                String id = String.valueOf(ForgeRegistries.ITEMS.getKey(e.getKey()));
                boolean asked = requests.all().stream().anyMatch(r -> r.item.equals(id) && r.left() > 0);
                if (!asked) requests.add(id, e.getValue(), by, 0);
            }
            ItemStack forStack = new ItemStack(forItem);
            Component what = forStack.m_41786_();
            // The bark runs on each call; only the chat below is throttled.
            Dialogue.bark(pawn, Gear.toolKind(forStack) == Gear.ToolKind.PICKAXE ? "need_pickaxe" : "need_tool", 6000,
                    what);
            long now = sl.m_46467_();
            String key = "need|" + ForgeRegistries.ITEMS.getKey(forItem);
            String pawnKey = pawn.m_20148_() + "|tool";
            Long last = ASKED_AT.get(pawnKey);
            Long lastAny = ASKED_AT.get(key);
            // Two throttles of 6000: per pawn for any tool, and per item across all pawns; a stamp
            // later than now counts as expired.
            if (last != null && now - last < 6000L && now >= last) return;
            if (lastAny != null && now - lastAny < 6000L && now >= lastAny) return;
            ASKED_AT.put(pawnKey, now);
            ASKED_AT.put(key, now);
            MutableComponent msg = Component.m_237113_("<").m_7220_(pawn.m_7755_()).m_130946_("> ")
                    .m_7220_(Component.m_237110_("rimcraft.chat.need_for", Crafting.listOf(lack), what)
                            .m_130940_(ChatFormatting.GOLD));
            pawn.tellPlayers(msg, 128.0);
        }

        /** Pickaxe score: the hardest vanilla ore it can mine sets the bracket,
         *  speed (capped by durability) orders within it. */
        private static float pickScore(ItemStack s) {
            // Empty stacks and non-pickaxes score 0.
            if (s.m_41619_() || Gear.toolKind(s) != Gear.ToolKind.PICKAXE) return 0;
            // The bracket is 40, 30, 20, 10 or 0 by the first of the four listed blocks the stack
            // passes m_41735_ for, checked from 40 down.
            float t = s.m_41735_(Blocks.f_50080_.m_49966_()) ? 40
                    : s.m_41735_(Blocks.f_50089_.m_49966_()) ? 30
                    : s.m_41735_(Blocks.f_49996_.m_49966_()) ? 20
                    : s.m_41735_(Blocks.f_50069_.m_49966_()) ? 10 : 0;
            // Speed is capped at m_41776_()/25 for stacks passing m_41763_: tier 6 with 131 gives
            // min(6, 5.24) = 5.24, and a bracket of 10 then scores 10.524.
            float speed = Gear.toolTier(s, Gear.ToolKind.PICKAXE);
            if (s.m_41763_()) speed = Math.min(speed, s.m_41776_() / 25f);
            return t + speed / 10f;
        }

        private static ItemStack bestPickaxe(ColonistEntity pawn) {
            // Considers m_21205_ and every inventory slot; only a strictly higher score replaces
            // the best, so the first of equal scores is kept and an empty stack comes back when
            // nothing scores above 0.
            ItemStack best = ItemStack.f_41583_;
            float tier = 0;
            List<ItemStack> all = new ArrayList<>();
            all.add(pawn.m_21205_());
            for (int i = 0; i < pawn.inventory.m_6643_(); i++) all.add(pawn.inventory.m_8020_(i));
            for (ItemStack s : all) {
                float t = pickScore(s);
                if (t > tier) { tier = t; best = s; }
            }
            return best;
        }

        /** Unarmed soldier: equip a stored weapon, else craft the best craftable one. */
        @Nullable private static Job makeWeapon(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            // Stamped 1200 ahead whenever a weapon search runs, whether or not it succeeds.
            if (Gear.carriesWeapon(pawn) || pawn.f_19797_ < w.nextWeaponTry) return null;
            w.nextWeaponTry = pawn.f_19797_ + 1200;
            // A stored item with combatScore of 5 or more resets nextGearCheck so EquipGear goes
            // for it, instead of crafting.
            if (Storage.containerHas(pawn, s -> Gear.combatScore(pawn, s) >= 5f)) { // one is stored: go equip it
                pawn.combat.nextGearCheck = 0;
                return null;
            }
            List<Item> options = new ArrayList<>();
            // Every item in ItemTags.f_271388_, sorted by combatScore best first, with
            // Items.f_42411_ appended as the last option.
            for (Item it : ForgeRegistries.ITEMS.tags()
                    .getTag(ItemTags.f_271388_)) options.add(it);
            options.sort((a, b) -> Float.compare( // best scoring first
                    Gear.combatScore(pawn, new ItemStack(b)), Gear.combatScore(pawn, new ItemStack(a))));
            options.add(Items.f_42411_);
            for (Item it : options) {
                Crafting.Plan plan = Crafting.plan(pawn, it);
                if (plan == null) continue;
                Dialogue.bark(pawn, "make_weapon", 1200, new ItemStack(it).m_41786_());
                Job j = new Job(JobDefs.CRAFT).expiry(3000);
                j.data = plan;
                return j;
            }
            Dialogue.bark(pawn, "no_weapon", 6000);
            return null;
        }

        /** Haul this colonist's own dropped items (their gatherArea) before any storage run. */
        @Nullable private static Job gatherOwnDrops(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            // The gather area lasts until gatherUntil passes or no matching item remains, and is
            // cleared in both cases.
            if (w.gatherArea == null) return null;
            if (pawn.f_19797_ > w.gatherUntil) { w.gatherArea = null; return null; } // time is up
            ItemEntity best = null; double bestD = Double.MAX_VALUE;
            // Items in water (m_20069_), ignored ones, reserved ones and ones the inventory
            // rejects via m_19183_ are left out; the nearest remaining item is hauled.
            for (ItemEntity e : pawn.m_9236_().m_6443_(ItemEntity.class, w.gatherArea,
                    e -> e.m_6084_() && !e.m_20069_() && pawn.inventory.m_19183_(e.m_32055_())
                            && Reservations.canReserve(pawn, e) && !w.isIgnored(e, pawn.f_19797_))) {
                double d = pawn.m_20280_(e);
                if (d < bestD) { bestD = d; best = e; }
            }
            if (best == null) { w.gatherArea = null; return null; } // area clean: done
            Job j = new Job(JobDefs.HAUL).expiry(1200);
            j.targetEntity = best.m_20148_();
            return j;
        }

        /** Mark nearby non-colony chests holding only wood-type goods as field chests,
         *  then, with room in colony storage, empty the nearest field chest. */
        @Nullable private static Job bringHome(ColonistEntity pawn) {
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            WorkSettings w = pawn.work;
            // Needs 2 free slots and runs at most every 400.
            if (pawn.f_19797_ < w.nextBringHome || Storage.freeSlots(pawn) < 2) return null;
            w.nextBringHome = pawn.f_19797_ + 400;
            Stockpile stock = Stockpile.get(sl);
            long now = sl.m_46467_();
            for (BlockPos p : pawn.surroundings.containers()) {
                // Containers already marked as field chests, colony containers and wild settlers'
                // chests are not examined again.
                if (stock.fieldChests().containsKey(p.m_121878_()) || stock.isColonyContainer(sl, p)
                        || WildSettlers.isWildChest(sl, p)) continue;
                IItemHandler h = Storage.handler(pawn, p);
                if (h == null) continue;
                boolean any = false;
                boolean onlyWood = true;
                for (int i = 0; i < h.getSlots() && onlyWood; i++) {
                    ItemStack s = h.getStackInSlot(i);
                    if (s.m_41619_()) continue;
                    any = true;
                    // A chest counts only when every non-empty slot is in one of three item tags
                    // or is one of two listed items; the inner loop stops at the first slot that
                    // isn't.
                    onlyWood = s.m_204117_(ItemTags.f_13182_) || s.m_204117_(ItemTags.f_13168_)
                            || s.m_204117_(ItemTags.f_13180_) || s.m_150930_(Items.f_42398_)
                            || s.m_150930_(Items.f_42410_);
                }
                if (any && onlyWood) {
                    stock.markField(sl, p);
                    // The new stamp is set 1200 in the past, so the chest passes the 1200 wait
                    // below at once: now minus the stamp is exactly 1200, which is not below 1200.
                    stock.fieldChests().put(p.m_121878_(), now - 1200L);
                }
            }
            // Nothing is fetched unless some colony box within 96 has an empty slot.
            if (stock.fieldChests().isEmpty() || !colonyRoom(pawn, sl, stock)) return null;
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            // Iterates over a copy because stale entries are unmarked inside the loop: chests
            // whose handler is gone or that became colony or wild chests.
            for (Map.Entry<Long, Long> e : new ArrayList<>(stock.fieldChests().entrySet())) {
                BlockPos p = BlockPos.m_122022_(e.getKey());
                if (!sl.m_46749_(p)) continue;
                IItemHandler h = Storage.handler(pawn, p);
                if (h == null || stock.isColonyContainer(sl, p) || WildSettlers.isWildChest(sl, p)) {
                    stock.unmarkField(p);
                    continue;
                }
                // Stamps younger than 1200 and chests reserved by others are skipped, as are empty
                // chests; the nearest one within 64 blocks (squared 4096) wins.
                if (now - e.getValue() < 1200L || !Reservations.canReserve(pawn, p)) continue;
                boolean any = false;
                for (int i = 0; i < h.getSlots() && !any; i++) any = !h.getStackInSlot(i).m_41619_();
                if (!any) continue;
                double d = p.m_123331_(pawn.m_20183_());
                if (d < bestD && d < 4096.0) { bestD = d; best = p; }
            }
            if (best == null) return null;
            Job j = new Job(JobDefs.FETCH).at(best).expiry(1600);
            // Takes any non-empty stack, up to 64 per free slot but one: 3 free slots allow 128
            // items.
            j.data = new FetchDriver.Fetch(s1 -> !s1.m_41619_(), 64 * (Storage.freeSlots(pawn) - 1), "bring_home");
            return j;
        }

        /** A colony storage box within 96 blocks with an empty slot. */
        private static boolean colonyRoom(ColonistEntity pawn, ServerLevel sl, Stockpile stock) {
            for (BlockPos p : stock.colonyContainers(sl)) {
                // Squared 9216 is 96 blocks; only block entities passing Storage.isBox count.
                if (p.m_123331_(pawn.m_20183_()) > 9216.0) continue;
                BlockEntity be = sl.m_7702_(p);
                if (!Storage.isBox(be)) continue;
                IItemHandler h = Storage.handler(pawn, p);
                if (h == null) continue;
                for (int i = 0; i < h.getSlots(); i++)
                    if (h.getStackInSlot(i).m_41619_()) return true;
            }
            return false;
        }

        /** Store carried items in the next fitting container; with none, build storage. */
        @Nullable private static Job store(ColonistEntity pawn) {
            Storage.StoreTarget st = Storage.nextToStore(pawn);
            if (st == null) return makeStorage(pawn);
            // The chosen container is passed to markField before the STORE job is built.
            if (pawn.m_9236_() instanceof ServerLevel sl) Stockpile.get(sl).markField(sl, st.container());
            Job j = new Job(JobDefs.STORE).at(st.container()).expiry(1200);
            j.item = st.stack();
            return j;
        }

        /** No room anywhere around for what the pawn carries: craft and place a storage block. */
        @Nullable private static Job makeStorage(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextStorageTry) return null;
            // The 1200 stamp is written only when something storable is carried, and no storage is
            // made while Storage.anyRoomAround finds room.
            if (!Storage.hasStoreables(pawn)) return null;
            w.nextStorageTry = pawn.f_19797_ + 1200;
            if (Storage.anyRoomAround(pawn)) return null;
            Crafting.Plan plan = Crafting.plan(pawn, Items.f_42009_);
            if (plan == null) { Dialogue.bark(pawn, "no_storage", 4800); return null; }
            // placeGoal makes the crafting plan place Items.f_42009_ after crafting it.
            plan.placeGoal = true; // place it once crafted
            Job j = new Job(JobDefs.CRAFT).expiry(3000);
            j.data = plan;
            return j;
        }

        /** Replant sparse chop zones: fetch fitting saplings if none carried, then plant. */
        @Nullable private static Job plantZone(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            if (pawn.f_19797_ < w.nextPlantTry) return null;
            if (!(pawn.m_9236_() instanceof ServerLevel sl)) return null;
            // Every call that passes the throttle waits 600 at least, and a sapling fetch shortens
            // it to 40 so planting follows soon after.
            w.nextPlantTry = pawn.f_19797_ + 600;
            for (ColonyZones.Zone z : ColonyZones.get(sl).near(ColonyZones.Type.CHOP, pawn.m_20183_(), 96)) {
                // Only zones within 96 that PlantSaplingDriver.sparse reports are replanted; a
                // zone with no fitting saplings in reach is skipped.
                if (!PlantSaplingDriver.sparse(sl, z)) continue;
                Predicate<ItemStack> fits = s -> PlantSaplingDriver.fits(z, s);
                if (!PlantSaplingDriver.hasSapling(pawn, fits)) {
                    BlockPos from = FetchDriver.findIn(pawn, fits, 64);
                    if (from == null) continue; // no saplings for this zone
                    Job j = new Job(JobDefs.FETCH).at(from).expiry(1200);
                    j.data = new FetchDriver.Fetch(fits, 16, null);
                    w.nextPlantTry = pawn.f_19797_ + 40;
                    return j;
                }
                // A null spot lets the loop move on to the next zone.
                BlockPos spot = PlantSaplingDriver.spotIn(sl, z, pawn);
                if (spot != null) return new Job(JobDefs.PLANT_SAPLING).at(spot).expiry(2400);
            }
            return null;
        }

        /** Pick a tree: build-site trees first, then a felling already started,
         *  then chop zones, then any tree near the chop center. */
        @Nullable private static Job chop(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            // nextChopSearch is set only on failure, so a successful search leaves the next one
            // free.
            if (pawn.f_19797_ < w.nextChopSearch) return null;
            BlockPos center = w.chopCenter != null ? w.chopCenter
                    : pawn.homePos != null ? pawn.homePos : pawn.m_20183_();
            BlockPos tree = pawn.m_9236_() instanceof ServerLevel s0 ? siteTree(pawn, s0) : null;
            if (tree == null && pawn.m_9236_() instanceof ServerLevel sl) {
                BlockPos started = ChopProgress.get(sl).nearestStarted(sl, center, 24);
                // A felling already started within 24 of the center is resumed only when
                // reservable and not marked bad.
                if (started != null && Reservations.canReserve(pawn, started) && !w.isBadTree(started, pawn.f_19797_))
                    tree = started;
            }
            if (tree == null && pawn.m_9236_() instanceof ServerLevel sl)
                for (ColonyZones.Zone z : ColonyZones.get(sl).near(ColonyZones.Type.CHOP, pawn.m_20183_(), 96)) {
                    int r = Math.max(z.max.m_123341_() - z.min.m_123341_(),
                            z.max.m_123343_() - z.min.m_123343_()) / 2 + 2; // half the zone's size plus a margin
                    BlockPos t = Trees.findTree(pawn, z.center(), r);
                    if (t != null && z.containsColumn(t)) { tree = t; break; } // the search radius reaches past the zone's edges
                }
            // The last fallback searches within 24 of chopCenter, homePos or the pawn's position.
            if (tree == null) tree = Trees.findTree(pawn, center, 24);
            if (tree == null) {
                w.nextChopSearch = pawn.f_19797_ + 400; // 20s between searches
                Dialogue.bark(pawn, "no_trees", 6000);
                return null;
            }
            return new Job(JobDefs.CHOP).at(tree).expiry(12000);
        }

        /** Haul the nearest loose item worth hauling within sight range. */
        @Nullable private static Job haul(ColonistEntity pawn) {
            WorkSettings w = pawn.work;
            // The search waits 100 only after finding nothing.
            if (pawn.f_19797_ < w.nextHaulSearch) return null;
            double r = pawn.stats.sightRange();
            // bestD starts at r*r, so items in the box corners farther than sight range are never
            // taken.
            ItemEntity best = null; double bestD = r * r;
            for (ItemEntity e : pawn.m_9236_().m_6443_(ItemEntity.class,
                    pawn.m_20191_().m_82377_(r, 6, r), e -> HaulDriver.worthHauling(pawn, e))) {
                double d = pawn.m_20280_(e);
                if (d < bestD) { bestD = d; best = e; }
            }
            if (best == null) {
                w.nextHaulSearch = pawn.f_19797_ + 100; // 5s between searches
                return null;
            }
            Job j = new Job(JobDefs.HAUL).expiry(1200);
            j.targetEntity = best.m_20148_();
            return j;
        }
    }
}
