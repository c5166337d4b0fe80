package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Dig;
import com.peldavik.rimcraft.work.Farming;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Works through a list of farm tasks one block at a time: walk within reach,
 * swing for a skill-scaled number of ticks, then till, plant, harvest, pick or clear.
 */
public class FarmDriver extends JobDriver {

    /** The crop being farmed and the block tasks to work through in order. */
    public record FarmWork(ColonyZones.Crop crop, List<Farming.Task> tasks) {}

    private final FarmWork work;
    private int index;
    private int ticks;       // ticks spent on the current task
    private int pathTicks;   // ticks spent getting there (stuck guard)

    public FarmDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.work = (FarmWork) job.data;
    }

    /**
     * This only checks that there is work to do; no block is reserved.
     */
    @Override
    public boolean tryReserve() { return work != null && !work.tasks().isEmpty(); }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        toils.add(Toil.instant("start", () -> Dialogue.bark(pawn, "farm_start", 2400)));
        toils.add(new Toil("farm").onTick(t -> farmTick()));
        return toils;
    }

    private Toil.Status farmTick() {
        if (index >= work.tasks().size()) return Toil.Status.DONE;
        Farming.Task task = work.tasks().get(index);
        BlockPos p = task.pos();

        // close in on the block first
        if (pawn.m_146892_().m_82554_(Vec3.m_82512_(p)) > Access.REACH) {
            // pathTicks is reset only in advance, so every out-of-reach tick of this task counts
            // toward the 400.
            if (++pathTicks > 400) { return advance(); }    // unreachable — skip the block
            // The remainder of 1 sends the first walk order on the very first out-of-reach tick
            // instead of 20 ticks later.
            if (pathTicks % 20 == 1) pawn.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5, 1.0);
            return Toil.Status.CONTINUE;                    // re-issue the walk once a second
        }
        pawn.m_21573_().m_26573_();           // arrived — stop marching
        pawn.m_21563_().m_24964_(Vec3.m_82512_(p));
        // ticks is 0 only on the first tick in reach, so the hoe is equipped once per task.
        if (ticks == 0 && task.action() == Farming.Action.TILL) Gear.equipTool(pawn, Gear.ToolKind.HOE);
        // Swing time shrinks with Farming skill but never drops below 4 ticks: factor 1 gives 16,
        // factor 2 gives 8, factor 8 gives round(2) = 2, which is raised to 4.
        int time = Math.max(4, Math.round(16f / pawn.skills.factor(Skills.Skill.FARMING)));
        // With a 16-tick time this swings at ticks 6 and 12.
        if (++ticks % 6 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);   // hoe/plant swing
        if (ticks < time) return Toil.Status.CONTINUE;

        perform(task);
        // harvesting teaches more than the other tasks
        pawn.skills.learn(pawn, Skills.Skill.FARMING, task.action() == Farming.Action.HARVEST ? 60f : 25f);
        return advance();
    }

    // --- skill effects ---------------------------------------------------------------

    /**
     * Bonus copies of the crop's primary product earned by the pawn's Farming level.
     * Only the main drop is copied; a seed drop is skipped in favour of a later non-seed one.
     */
    public static List<ItemStack> harvestBonus(RandomSource r, int level,
            BlockState st, ServerLevel sl, BlockPos p, @Nullable Item seed) {
        int more = SkillEffects.extra(r, level);
        if (more == 0) return List.of();
        ItemStack main = ItemStack.f_41583_;
        for (ItemStack d : Block.m_49869_(st, sl, p, null)) {
            if (d.m_41619_()) continue;
            // Each pass overwrites main, so if every drop is the seed, the seed itself is copied.
            // Drops [seed, wheat] give wheat.
            main = d.m_255036_(1);
            if (seed == null || !d.m_150930_(seed)) break;   // first non-seed drop names the crop
        }
        if (main.m_41619_()) return List.of();
        List<ItemStack> out = new ArrayList<>();
        // Each bonus is its own one-item stack, so a roll of 3 adds three stacks of 1.
        for (int i = 0; i < more; i++) out.add(main.m_41777_());
        return out;
    }

    /**
     * On a skill roll, gives one instant bonemeal tick to a random un-ripe crop
     * within {@code radius} of {@code at}.
     */
    public static boolean fertilizeNear(ServerLevel sl, BlockPos at, RandomSource r, int level, int radius) {
        if (!SkillEffects.roll(r, level, 0.3f)) return false;
        List<BlockPos> crops = new ArrayList<>();
        // The box reaches radius blocks sideways and one block up and down. Radius 3 scans 7 × 3 ×
        // 7 = 147 positions.
        for (BlockPos q : BlockPos.m_121940_(at.m_7918_(-radius, -1, -radius), at.m_7918_(radius, 1, radius))) {
            BlockState s = sl.m_8055_(q);
            if (s.m_60734_() instanceof CropBlock crop && !crop.m_52307_(s))
                crops.add(q.m_7949_());
        }
        if (crops.isEmpty()) return false;
        BlockPos q = crops.get(r.m_188503_(crops.size()));
        BlockState s = sl.m_8055_(q);
        // Passing the not-ripe test is not enough; the block must also accept bonemeal at this
        // spot.
        if (s.m_60734_() instanceof BonemealableBlock b
                && b.m_7370_(sl, q, s, false)) {
            b.m_214148_(sl, r, q, s);
            sl.m_46796_(1505, q, 0);     // bonemeal particles
            return true;
        }
        return false;
    }

    private Toil.Status advance() {
        // Both counters restart, so the next block gets its own swing time and its own 400-tick
        // walk allowance.
        index++; ticks = 0; pathTicks = 0;
        return index >= work.tasks().size() ? Toil.Status.DONE : Toil.Status.CONTINUE;
    }

    /** Carries out {@code task} at its block. */
    private void perform(Farming.Task task) {
        Level level = pawn.m_9236_();
        BlockPos p = task.pos();
        BlockState st = level.m_8055_(p);
        switch (task.action()) {
            case TILL -> {
                ItemStack hoe = pawn.m_21205_();
                // Tilling needs a hoe in hand and an empty block above. Otherwise the task ends
                // with the block unchanged.
                if (Gear.toolKind(hoe) != Gear.ToolKind.HOE || !level.m_8055_(p.m_7494_()).m_60795_()) return;
                level.m_7731_(p, Blocks.f_50093_.m_49966_(), 3);   // farmland
                level.m_5594_(null, p, SoundEvents.f_11955_, SoundSource.BLOCKS, 1f, 1f);
                if (hoe.m_41763_()) hoe.m_41622_(1, pawn, e -> e.m_21166_(EquipmentSlot.MAINHAND));
            }
            case PLANT -> plant(p);
            case HARVEST -> {
                if (!ColonyZones.Crop.isRipe(st)) return;       // ripeness changed mid-job
                int farming = pawn.skills.level(Skills.Skill.FARMING);
                // bonus copies — extracted from the loot list, so modded crops scale too
                List<ItemStack> extra = level instanceof ServerLevel sl
                        ? harvestBonus(pawn.m_217043_(), farming, st, sl, p, work.crop().seed) : List.of();
                Dig.breakBlock(pawn, p);                         // normal loot
                for (ItemStack e : extra) {
                    ItemStack rest = pawn.inventory.m_19173_(e);
                    if (!rest.m_41619_()) pawn.m_19983_(rest);   // pack full: it's on the ground, not lost
                }
                // Replants the spot at once. This does nothing if the pack holds no seed.
                plant(p);
                if (level instanceof ServerLevel sl)
                    fertilizeNear(sl, p, pawn.m_217043_(), farming, 3);
                Dialogue.bark(pawn, "harvest", 1200);
            }
            case PICK -> { if (st.m_60713_(Blocks.f_50133_) || st.m_60713_(Blocks.f_50186_)) Dig.breakBlock(pawn, p); }
            case CLEAR, GRASS -> { if (!st.m_60795_() && st.m_247087_()) Dig.breakBlock(pawn, p); }
        }
    }

    /** Puts the crop in the air above a farmland block. Silent no-op if it can't go there. */
    private void plant(BlockPos p) {
        Level level = pawn.m_9236_();
        // Planting needs air at p and farmland directly below.
        if (!level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7495_()).m_60713_(Blocks.f_50093_)) return;
        ColonyZones.Crop crop = work.crop();
        // find the seed in the pack
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!s.m_150930_(crop.seed)) continue;
            BlockState plant = crop.block.m_49966_();
            // Only the first seed stack is looked at. If the crop can't stay at p, nothing is
            // placed and no seed is spent.
            if (!plant.m_60710_(level, p)) return;
            level.m_7731_(p, plant, 3);
            level.m_5594_(null, p, SoundEvents.f_11839_, SoundSource.BLOCKS, 1f, 1f);
            // One seed is used up only after the crop is in place.
            s.m_41774_(1);
            pawn.inventory.m_6596_();
            return;
        }
    }

    @Override
    protected void onEnd(Result result) {
        pawn.m_21573_().m_26573_();
        // The holster call runs only on the server side.
        if (pawn.m_9236_() instanceof ServerLevel) Gear.holster(pawn);
    }
}
