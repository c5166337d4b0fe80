package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.ChopProgress;
import com.peldavik.rimcraft.work.Pickup;
import com.peldavik.rimcraft.work.Trees;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Chop a tree, clearing leaves in the way if the trunk can't be reached.
 *  Gather up everything the tree dropped, then replant. */
public class ChopDriver extends JobDriver {
    private static final int MAX_GATHER_TICKS = 900;  // upper bound on time spent gathering drops
    /** Ticks without new best distance before the path counts as dead. */
    private static final int GIVE_UP_TICKS = 240;

    private List<BlockPos> logs = List.of();
    private int chopTicks;
    private float done;            // accumulated progress toward felling
    private boolean felled;        // reached full progress (distinct from abandoned), gates the save
    private AABB dropArea;
    @Nullable private Pickup pickup;
    /** Leaf currently being cleared to reach the trunk, plus the timer's state. */
    @Nullable private BlockPos clearing;
    private int clearTicks;
    private int clearTime;
    /** Progress is judged by getting closer to the trunk rather than by arriving. */
    private double bestDist = Double.MAX_VALUE;
    private int lastProgress;

    public ChopDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
    }

    @Override public boolean tryReserve() {
        return job.targetPos != null && Reservations.reserve(pawn, job.targetPos);
    }

    @Override protected List<Toil> makeToils() {
        BlockPos base = job.targetPos;
        List<Toil> toils = new ArrayList<>();

        toils.add(Toil.instant("take_axe", () -> Gear.equipTool(pawn, Gear.ToolKind.AXE)));

        // Approach the trunk block itself, clearing any leaf in the way.
        toils.add(new Toil("goto").onTick(t -> approachTick(base, t)).onFinish(this::stopClearing));

        toils.add(new Toil("chop")
            .onInit(() -> {
                logs = new ArrayList<>(Trees.connectedLogs(pawn.m_9236_(), base));
                chopTicks = chopTime(logs);
                // Resume from progress an earlier chopper left on this tree.
                done = progress() == null ? 0 : progress().of(base);
                Dialogue.bark(pawn, done > 0.05f ? "chop_resume" : "chop", 1200);
            })
            .onTick(t -> {
            Level level = pawn.m_9236_();
            // Fails if the trunk is gone in the middle of chopping.
            if (!Trees.isLog(level.m_8055_(base))) return Toil.Status.FAIL;
            pawn.m_21563_().m_24964_(Vec3.m_82512_(base));
            if (t % 6 == 0) {
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                pawn.m_5496_(SoundEvents.f_12634_, 0.8f,
                    0.8f + pawn.m_217043_().m_188501_() * 0.3f);
            }
            // Each tick adds 1/chopTicks, so with chopTicks 200 a fresh tree falls after 200 ticks
            // and a resumed one at 0.5 after 100; the max(1) keeps the divisor positive.
            done += 1f / Math.max(1, chopTicks);
            if (t % 20 == 0) {  // log the cut every second so the next chopper inherits it
                // Saved every 20 ticks; onEnd also saves when the job stops early, so little
                // progress is lost.
                if (progress() != null) progress().set(base, done);
                pawn.skills.learn(pawn, Skills.Skill.CHOPPING, 10);
            }
            // Show crack stages on the trunk as the cut progresses.
            level.m_6801_(pawn.m_19879_(), base, Math.min(9, (int) (done * 10)));
            if (done < 1f) return Toil.Status.CONTINUE;

            fell(base);
            felled = true;
            // Cleared once felled so a later job on this position starts from zero.
            if (progress() != null) progress().clear(base);
            return Toil.Status.DONE;
        }));
        toils.add(Toils.wait("let_fall", 15));
        toils.add(new Toil("gather").onTick(this::gatherTick));
        toils.add(Toil.instant("replant", () -> replant(base)));
        return toils;
    }

    private static Set<BlockPos> standCells(Level level, BlockPos base) {
        Set<BlockPos> cells = new LinkedHashSet<>(Access.standCells(level, base));
        // Falls back to a neighbour of the trunk so the pathfinder still has a goal and can return
        // a partial path.
        if (cells.isEmpty()) cells.add(base.m_122012_());  // fully boxed in: still path as a goal
        return cells;
    }

    private Toil.Status approachTick(BlockPos base, int t) {
        Level level = pawn.m_9236_();
        if (!Trees.isLog(level.m_8055_(base))) return Toil.Status.FAIL;
        // Chop as soon as the trunk can be worked, even before arriving.
        if (Access.canUse(pawn, base)) {
            pawn.m_21573_().m_26573_();
            return Toil.Status.DONE;
        }
        // Finish clearing the current leaf first.
        if (clearing != null) return clearTick();
        double dist = pawn.m_20182_().m_82554_(Vec3.m_82539_(base));
        // Only an improvement of more than half a block resets the stall timer, so small
        // back-and-forth moves do not keep the attempt alive.
        if (dist < bestDist - 0.5) { bestDist = dist; lastProgress = t; }
        // The attempt fails after 1200 ticks in all, or after GIVE_UP_TICKS without progress,
        // whichever comes first.
        if (t > 1200 || t - lastProgress > GIVE_UP_TICKS) return giveUp(base);
        // Paths on the first tick, then re-plans at most once every 20 ticks, and only when the
        // navigator check passes.
        if (t == 1 || (t % 20 == 0 && pawn.m_21573_().m_26571_())) {
            Path path = pawn.m_21573_().m_26548_(standCells(level, base), 0);
            if (path != null && path.m_77403_()) {
                pawn.m_21573_().m_26536_(path, 1.0);
            } else {
                // No full path: clear a leaf in the way, else follow the partial path.
                BlockPos leaf = blockingLeaves(base);
                if (leaf != null) startClearing(leaf);
                else if (path != null) pawn.m_21573_().m_26536_(path, 1.0);
            }
        }
        return Toil.Status.CONTINUE;
    }

    /** A nearby leaf lying closer to the trunk than the colonist, scored by closeness to both; null if none. */
    @Nullable private BlockPos blockingLeaves(BlockPos base) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        Vec3 target = Vec3.m_82512_(base); double toBase = pawn.m_20182_().m_82554_(target);
        BlockPos best = null; double bestScore = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) for (int dy = -1; dy <= 2; dy++) {
            cursor.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
            if (!Trees.isLeaves(level.m_8055_(cursor))) continue;
            Vec3 c = Vec3.m_82512_(cursor);
            double distToBase = c.m_82554_(target);
            // Skips leaves that are as far from the trunk as the colonist or farther, because
            // breaking them opens no way forward.
            if (distToBase >= toBase) continue;  // only leaves that still stand between us and the trunk
            // Distance from the colonist weighs 1.5 times as much, so nearer leaves win over ones
            // only slightly closer to the trunk.
            double score = distToBase + c.m_82554_(pawn.m_20182_()) * 1.5;
            if (score < bestScore) { bestScore = score; best = cursor.m_7949_(); }
        }
        return best;
    }

    private void startClearing(BlockPos leaf) {
        clearing = leaf;
        clearTicks = 0;
        BlockState st = pawn.m_9236_().m_8055_(leaf);
        float hardness = Math.max(0.2f, st.m_60800_(pawn.m_9236_(), leaf));
        float speed = Math.max(1f, pawn.m_21205_().m_41691_(st));
        // With hardness floored at 0.2, speed 1 and work speed 1 the formula gives round(6) = 6,
        // which the floor raises to 8 ticks.
        clearTime = Math.max(8, Math.round(hardness * 30f / speed / pawn.workSpeed()));
        pawn.m_21573_().m_26573_();
    }

    private Toil.Status clearTick() {
        Level level = pawn.m_9236_();
        // If the leaf is gone (cleared by something else), this drops the clearing state, and
        // approach resumes on the next tick.
        if (clearing == null || !Trees.isLeaves(level.m_8055_(clearing))) { stopClearing(); return Toil.Status.CONTINUE; }
        pawn.m_21563_().m_24964_(Vec3.m_82512_(clearing));
        if (clearTicks % 5 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);
        // The leaf's crack display uses the entity id plus one, so it never replaces the trunk's
        // crack stage under the plain id. clearTime is at least 8, so the division is safe; with
        // clearTime 20 at tick 13 the stage is 6.
        level.m_6801_(pawn.m_19879_() + 1, clearing, Math.min(9, clearTicks * 10 / clearTime));
        if (++clearTicks >= clearTime) {
            breakBlock(clearing, true);   // tearing leaves while making a way
            includeInDrops(clearing);
            stopClearing();
            // Pushes the stall deadline 40 ticks later, since breaking a leaf can leave the
            // distance unchanged.
            lastProgress += 40;           // an opened way is progress even while the bar resets
        }
        return Toil.Status.CONTINUE;
    }

    private void stopClearing() {
        if (clearing != null) pawn.m_9236_().m_6801_(pawn.m_19879_() + 1, clearing, -1);
        clearing = null;
    }

    private Toil.Status giveUp(BlockPos base) {
        pawn.work.markBadTree(base, pawn.f_19797_);
        Dialogue.bark(pawn, "tree_unreachable", 1200);
        return Toil.Status.FAIL;
    }

    private @Nullable ChopProgress progress() {
        // Progress exists only on a server level; elsewhere this is null and every progress call
        // is skipped.
        return pawn.m_9236_() instanceof ServerLevel sl ? ChopProgress.get(sl) : null;
    }

    private int chopTime(List<BlockPos> logs) {
        ItemStack tool = pawn.m_21205_();
        float total = 0;
        for (BlockPos p : logs) {
            BlockState st = pawn.m_9236_().m_8055_(p);
            float hardness = Math.max(0.5f, st.m_60800_(pawn.m_9236_(), p));
            float speed = tool.m_41691_(st);
            int enchantLevel = EnchantmentHelper.m_44843_(Enchantments.f_44984_, tool);
            // Efficiency is vanilla's formula (level²+1).
            if (speed > 1f && enchantLevel > 0)
                speed += enchantLevel * enchantLevel + 1;
            // A log with hardness 2 and tool speed 1 adds 60 ticks of work, before skill and work
            // speed are applied.
            total += hardness * 30f / speed;
        }
        float skill = pawn.skills.factor(Skills.Skill.CHOPPING); // chopping skill scales the speed
        // With a summed total of 150, work speed 1 and a skill factor of 1.5, this gives 100
        // ticks; it never drops below 20.
        return Math.max(20, Math.round(total / (pawn.workSpeed() * skill)));
    }

    /** Break every connected log and the leaves left hanging; drops land around the trunk. */
    private void fell(BlockPos base) {
        Level level = pawn.m_9236_();
        level.m_6801_(pawn.m_19879_(), base, -1);
        ItemStack tool = pawn.m_21205_();
        // Widen the area swept for drops around the trunk.
        AABB around = new AABB(base).m_82377_(2.5, 1.0, 2.5);
        // Merged with any boxes from cleared leaves, so gathering sweeps both the trunk and the
        // path that was opened.
        dropArea = dropArea == null ? around : dropArea.m_82367_(around);
        List<BlockPos> felled = new ArrayList<>();
        logs.sort(Comparator.<BlockPos>comparingInt(p -> p.m_123342_()).reversed());  // highest logs first
        int chopping = pawn.skills.level(Skills.Skill.CHOPPING);
        for (BlockPos p : logs) {
            BlockState st = level.m_8055_(p);
            // Logs that are no longer logs since the list was built are skipped and left out of
            // the orphan-leaf search.
            if (!Trees.isLog(st)) continue;
            felled.add(p);
            breakBlock(p, true);
            // Skill can yield a bonus log.
            if (level instanceof ServerLevel sl && SkillEffects.roll(pawn.m_217043_(), chopping, 0.6f)) {
                Vec3 at = landingSpot(job.targetPos != null ? job.targetPos : p);
                level.m_7967_(new ItemEntity(sl, at.f_82479_, at.f_82480_, at.f_82481_,
                    new ItemStack(st.m_60734_().m_5456_())));
            }
            // The axe wears per log; skill can spare it.
            if (!tool.m_41619_() && tool.m_41763_() && !SkillEffects.roll(pawn.m_217043_(), chopping, 0.6f))
                tool.m_41622_(1, pawn, e -> e.m_21166_(EquipmentSlot.MAINHAND));
        }
        // The counter advances for every leaf, so leaves 0, 4, 8, and so on are broken with
        // effects and the rest are set silently.
        int i = 0;  // the canopy comes down with it; only every fourth leaf shows break effects
        for (BlockPos leaf : Trees.orphanLeaves(level, felled)) breakBlock(leaf, (i++ % 4) == 0);
        level.m_5594_(null, base, SoundEvents.f_12630_, pawn.m_5720_(), 1f, 0.7f);
        level.m_5594_(null, base, SoundEvents.f_144073_, pawn.m_5720_(), 1f, 0.8f);
        Dialogue.bark(pawn, "timber", 600);
    }

    private void breakBlock(BlockPos p, boolean effects) {
        Level level = pawn.m_9236_();
        // Blocks are broken and drops spawned only on the server.
        if (!(level instanceof ServerLevel sl)) return;
        BlockState st = level.m_8055_(p);
        List<ItemStack> drops = Block.m_49874_(st, sl, p, level.m_7702_(p), pawn, pawn.m_21205_());
        if (effects) level.m_46953_(p, false, pawn);
        else level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
        // Canopy drops are placed around the target trunk at its height rather than where the leaf
        // was.
        BlockPos base = job.targetPos != null ? job.targetPos : p;  // drops land around the work, not the canopy
        for (ItemStack s : drops) {
            if (s.m_41619_()) continue;
            Vec3 at = landingSpot(base);
            ItemEntity e = new ItemEntity(level, at.f_82479_, at.f_82480_, at.f_82481_, s);
            e.m_20334_((pawn.m_217043_().m_188500_() - 0.5) * 0.1, 0.15, (pawn.m_217043_().m_188500_() - 0.5) * 0.1);
            e.m_32060_();
            level.m_7967_(e);
        }
    }

    /** A random spot near base whose cell and the one above have no collision;
     *  falls back to the base itself after six tries. */
    private Vec3 landingSpot(BlockPos base) {
        Level level = pawn.m_9236_();
        for (int tries = 0; tries < 6; tries++) {
            // Offsets fall within two blocks of the cell centre on each axis.
            double x = base.m_123341_() + 0.5 + (pawn.m_217043_().m_188500_() - 0.5) * 4;
            double z = base.m_123343_() + 0.5 + (pawn.m_217043_().m_188500_() - 0.5) * 4;
            BlockPos cell = BlockPos.m_274561_(x, base.m_123342_() + 0.3, z);
            if (level.m_8055_(cell).m_60812_(level, cell).m_83281_()
                    && level.m_8055_(cell.m_7494_()).m_60812_(level, cell.m_7494_()).m_83281_())
                return new Vec3(x, base.m_123342_() + 0.3, z);
        }
        return Vec3.m_82539_(base).m_82520_(0, 0.3, 0);
    }

    /** A clearing is part of the tree: its debris is swept with the felling. */
    private void includeInDrops(BlockPos p) {
        AABB box = new AABB(p).m_82377_(2, 2, 2);
        dropArea = dropArea == null ? box : dropArea.m_82367_(box);
    }

    /** Plants a fitting sapling from the inventory where the tree stood, unless near a
     *  build site, or near a building outside a chop zone. */
    private void replant(BlockPos base) {
        Level level = pawn.m_9236_();
        if (!level.m_8055_(base).m_60795_()) return;
        // Don't replant next to a build site.
        if (level instanceof ServerLevel sl
                && Constructions.get(sl).nearBuildSite(base, 3)) {
            Dialogue.bark(pawn, "no_replant", 2400);
            return;
        }
        // Inside a chop zone, replanting is allowed even near buildings.
        ColonyZones.Zone zone = level instanceof ServerLevel sl2
            ? ColonyZones.get(sl2).at(ColonyZones.Type.CHOP, base) : null;
        boolean inZone = zone != null;
        if (!inZone && Trees.nearBuilding(level, base, 8)) {
            Dialogue.bark(pawn, "no_replant", 2400);
            return;
        }
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            // Plant only what the zone allows.
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!PlantSaplingDriver.fits(zone, s)) continue;
            if (!(s.m_41720_() instanceof BlockItem bi)) continue;
            BlockState sapling = bi.m_40614_().m_49966_();
            if (sapling.m_60710_(level, base)) {
                level.m_46597_(base, sapling);
                level.m_5594_(null, base, SoundEvents.f_11991_, pawn.m_5720_(), 0.8f, 1f);
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                // Uses up one sapling, and the return means at most one is planted.
                s.m_41774_(1); pawn.inventory.m_6596_();
                return;
            }
        }
    }

    private Toil.Status gatherTick(int t) {
        // Ends at once if nothing was felled or cleared, and otherwise after MAX_GATHER_TICKS.
        if (dropArea == null || t > MAX_GATHER_TICKS) return Toil.Status.DONE;
        if (pickup == null) pickup = new Pickup(pawn, 1.0);
        Pickup.Result r = pickup.tick(this::nextDrop);
        return r == Pickup.Result.NO_TARGET ? Toil.Status.DONE : Toil.Status.CONTINUE;
    }

    private @Nullable ItemEntity nextDrop() {
        ItemEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (ItemEntity e : pawn.m_9236_().m_6443_(
                ItemEntity.class, dropArea.m_82377_(1, 1, 1),
                d -> d.m_6084_() && !pickup.isSkipped(d) && pawn.inventory.m_19183_(d.m_32055_()) && Reservations.canReserve(pawn, d))) {
            double d = pawn.m_20280_(e);
            if (d < bestD) { bestD = d; best = e; }
        }
        return best;
    }

    @Override protected void onEnd(Result result) {
        if (job.targetPos != null) {
            pawn.m_9236_().m_6801_(pawn.m_19879_(), job.targetPos, -1);
            // Only a chop abandoned mid-way saves its progress, and only while the log still stands.
            if (!felled && done > 0 && progress() != null
                    && Trees.isLog(pawn.m_9236_().m_8055_(job.targetPos)))
                progress().set(job.targetPos, done);
        }
        stopClearing();
        pawn.m_21573_().m_26573_();
        // Whatever is left in the widened drop area is handed to the colonist's work for later
        // gathering.
        if (dropArea != null) pawn.work.gatherAround(dropArea.m_82377_(2, 1, 2), pawn.f_19797_);
    }
}
