/*
 * Builds a two-block snow figure. The pawn walks near the spot, then a build toil swings and plays
 * a sound every 10 ticks, places the lower block at tick 100 and the upper one once BUILD_TICKS is
 * reached, and may top the figure with a pumpkin in crown. The free check is shared: findSpot uses
 * it to pick a location and the build toil repeats it each tick, so a spot that stops qualifying
 * fails the toil. Joy accrues on every build tick.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.perception.Nature;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Build a tiny 2-high snow figure; if they carry a carved pumpkin, maybe top it as a snow golem. */
public class SnowFigureDriver extends JobDriver {
    /**
     * Length of the build toil; the base goes down halfway, at tick 100.
     */
    private static final int BUILD_TICKS = 200;

    public SnowFigureDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    protected List<Toil> makeToils() {
        BlockPos spot = job.targetPos;
        return List.of(
                Toils.gotoPos(pawn, spot, 2.2, 0.6),
                new Toil("build")
                        .onInit(() -> Dialogue.bark(pawn, "snow_figure", 2400))
                        .onTick(t -> {
                    // Checked each tick, so a block placed or removed by anything else aborts the
                    // build.
                    if (!free(pawn.m_9236_(), spot)) return Toil.Status.FAIL;
                    pawn.m_21563_().m_24946_(spot.m_123341_() + 0.5, spot.m_123342_() + 0.8, spot.m_123343_() + 0.5);
                    if (t % 10 == 0) {
                        pawn.m_6674_(InteractionHand.MAIN_HAND);
                        pawn.m_5496_(SoundEvents.f_12483_, 0.6f, 0.9f + pawn.m_217043_().m_188501_() * 0.2f);
                    }
                    NeedJoy joy = pawn.needs.joy();
                    if (joy != null) joy.gainJoy(0.00039600002f, job.joyKind);
                    // After this placement free still accepts the spot, because it allows that
                    // block at the feet level.
                    if (t == 100) place(spot, Blocks.f_50127_.m_49966_());
                    if (t < BUILD_TICKS) return Toil.Status.CONTINUE;
                    // Reached once t hits BUILD_TICKS: the upper block goes on the base, and crown
                    // then looks two above the feet.
                    place(spot.m_7494_(), Blocks.f_50127_.m_49966_());
                    crown(spot.m_6630_(2));
                    return Toil.Status.DONE;
                }));
    }

    /** Snow-figure footprint: two clear blocks (air, snow layer, or a started snow base) on a sturdy top face. */
    public static boolean free(Level level, BlockPos feet) {
        for (int i = 0; i < 2; i++) {
            BlockState s = level.m_8055_(feet.m_6630_(i));
            // At i == 0 a block of the placed base type is also accepted, which keeps the spot
            // valid after the tick-100 placement; the head level must still be air or a snow
            // layer.
            if (!(s.m_60795_() || Nature.isSnowLayer(s) || (i == 0 && s.m_60713_(Blocks.f_50127_)))) return false;
        }
        // The block below the feet must also have a sturdy upward face.
        return level.m_8055_(feet.m_7495_()).m_60783_(level, feet.m_7495_(),
                Direction.UP);
    }

    @Nullable
    public static BlockPos findSpot(ColonistEntity pawn) {
        // Up to 12 random tries; each shifts x and z by m_188503_(9) - 4 and tests heights one
        // below, level with and one above the pawn's feet, so at most 36 candidates.
        for (int i = 0; i < 12; i++) {
            BlockPos base = pawn.m_20183_().m_7918_(pawn.m_217043_().m_188503_(9) - 4, 0, pawn.m_217043_().m_188503_(9) - 4);
            for (int dy = -1; dy <= 1; dy++) {
                BlockPos f = base.m_6630_(dy);
                // Candidates whose m_123331_ value against the pawn's position is under 4 are
                // skipped.
                if (f.m_123331_(pawn.m_20183_()) >= 4 && free(pawn.m_9236_(), f)) return f;
            }
        }
        // Null when every candidate fails; callers must handle it.
        return null;
    }

    private void place(BlockPos pos, BlockState state) {
        pawn.m_9236_().m_46597_(pos, state);
        pawn.m_5496_(SoundEvents.f_12482_, 0.8f, 1.0f);
    }

    /** Snow golem: a carved pumpkin topping the head. */
    private void crown(BlockPos head) {
        // Only an air head block is crowned, and a random draw above 0.5 skips it even then.
        if (!pawn.m_9236_().m_8055_(head).m_60795_() || pawn.m_217043_().m_188501_() > 0.5f) return;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack st = pawn.inventory.m_8020_(i);
            // The first matching stack loses one item and the inventory is marked changed before
            // the head block is set, facing the direction derived from m_6350_; returning stops
            // after one pumpkin.
            if (st.m_150930_(Items.f_42047_)) {
                st.m_41774_(1);
                pawn.inventory.m_6596_();
                pawn.m_9236_().m_46597_(head, Blocks.f_50143_.m_49966_()
                        .m_61124_(CarvedPumpkinBlock.f_51367_, pawn.m_6350_().m_122424_()));
                Dialogue.say(pawn, "snow_golem");
                return;
            }
        }
    }
}
