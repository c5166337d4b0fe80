/*
 * Runs a colonist's music job at job.targetPos. If the job data is a chest position, it first
 * fetches a disc from there. The colonist then walks to the target, starts a silent jukebox, and
 * either plays TUNE on a note block or bobs along to a playing jukebox while gaining joy. The
 * toils run in list order, so the fetch must come before the record toil that inserts the disc.
 * The static helpers findMusic, discChest and needsRecord let callers choose a target and decide
 * whether a fetch is needed.
 */
package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.mind.needs.NeedJoy;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

public class MusicDriver extends JobDriver {

    // A little tune in semitones; 12 plays at base pitch.
    private static final int[] TUNE = {12, 14, 16, 12, 12, 14, 16, 12, 16, 17, 19, 16, 17, 19, 19, 21, 19, 17, 16, 12};

    public MusicDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    @Override
    public boolean tryReserve() {
        // Fails without a target position; otherwise it succeeds only if Reservations grants the
        // block.
        return job.targetPos != null && Reservations.reserve(pawn, job.targetPos);
    }

    private static boolean isDisc(ItemStack s) { return s.m_204117_(ItemTags.f_13158_); }

    /** A jukebox that isn't playing: empty, or holding a disc that has stopped. */
    private static boolean silentJukebox(Level level, BlockPos p) {
        BlockState st = level.m_8055_(p);
        if (!st.m_60713_(Blocks.f_50131_)) return false;
        // An unset property means the jukebox is empty, which counts as silent.
        if (!st.<Boolean>m_61143_(JukeboxBlock.f_54254_)) return true;
        // With the property set, the jukebox is silent only if its block entity fails the
        // m_272025_ check; a missing block entity gives false.
        return level.m_7702_(p) instanceof JukeboxBlockEntity jb && !jb.m_272025_();
    }

    /**
     * Does nothing unless the target has a JukeboxBlockEntity. If an empty jukebox finds no disc
     * in the inventory, nothing is inserted, but the swing and game event still happen.
     */
    private void startRecord() {
        Level level = pawn.m_9236_();
        if (!(level.m_7702_(job.targetPos) instanceof JukeboxBlockEntity jb)) return;
        BlockState st = level.m_8055_(job.targetPos);
        // An empty jukebox gets a disc from the inventory; a stopped one restarts its own disc.
        if (!st.<Boolean>m_61143_(JukeboxBlock.f_54254_)) {
            for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
                ItemStack s = pawn.inventory.m_8020_(i);
                if (isDisc(s)) { jb.m_272287_(s.m_41620_(1)); pawn.inventory.m_6596_(); break; }
            }
        } else if (!jb.m_272025_()) {
            jb.m_272287_(jb.m_272036_().m_41777_());
        }
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        level.m_220407_(GameEvent.f_157792_, job.targetPos, GameEvent.Context.m_223719_(pawn, level.m_8055_(job.targetPos)));
    }

    @Override
    protected List<Toil> makeToils() {
        // Play time is 400 ticks plus a random amount drawn with bound 400.
        int duration = 400 + pawn.m_217043_().m_188503_(400);
        List<Toil> toils = new ArrayList<>();

        if (job.data instanceof BlockPos discChest) {
            toils.add(Toils.gotoUse(pawn, discChest));
            toils.add(new Toil("take_record").onTick(t -> {
                // Waits 6 ticks at the chest, then fails the whole job if FetchDriver.take removes
                // no disc.
                if (t < 6) return Toil.Status.CONTINUE;
                return FetchDriver.take(pawn, discChest, MusicDriver::isDisc, 1) > 0
                        ? Toil.Status.DONE : Toil.Status.FAIL;
            }));
        }
        toils.add(Toils.gotoUse(pawn, job.targetPos, 0.6D));
        toils.add(Toil.instant("record", () -> {
            // Only silent jukeboxes are started, so one that is already playing is left alone;
            // note blocks fail silentJukebox and skip this step.
            if (silentJukebox(pawn.m_9236_(), job.targetPos)) startRecord();
        }));
        toils.add(new Toil("music").onInit(() -> Dialogue.bark(pawn, "music", 1200)).onTick(t -> {
            Level level = pawn.m_9236_();
            BlockState st = level.m_8055_(job.targetPos);
            pawn.m_21563_().m_24964_(Vec3.m_82512_(job.targetPos));

            // One note every 8 ticks, with step t / 8: tick 0 plays TUNE[0] and tick 8 plays
            // TUNE[1].
            if (st.m_60734_() instanceof NoteBlock) {
                if (t % 8 == 0) play(st, t / 8);
            } else if (st.m_60713_(Blocks.f_50131_) && st.<Boolean>m_61143_(JukeboxBlock.f_54254_)) {
                if (t % 30 == 0) pawn.m_20260_(!pawn.m_6144_());   // bob along to the music
            } else {
                // If the block changed or the jukebox emptied, the job fails instead of idling.
                return Toil.Status.FAIL;
            }

            NeedJoy joy = pawn.needs.joy();
            if (joy != null) joy.gainJoy(0.000396F, job.joyKind);
            if (t % 100 == 0) shareTheJoy();

            // Ends at the rolled duration, or earlier once joy reaches 0.99.
            return t < duration && (joy == null || joy.level() < 0.99F)
                    ? Toil.Status.CONTINUE : Toil.Status.DONE;
        }).onFinish(() -> pawn.m_20260_(false)));

        return toils;
    }

    private void play(BlockState st, int step) {
        int note = TUNE[step % TUNE.length];
        // Note 12 gives pitch 2^0 = 1.0, and note 19 gives 2^(7/12), about 1.5.
        float pitch = (float) Math.pow(2.0D, (note - 12) / 12.0D);
        NoteBlockInstrument instrument = st.<NoteBlockInstrument>m_61143_(NoteBlock.f_55011_);
        pawn.m_9236_().m_5594_(null, job.targetPos,
                instrument.m_263188_().<SoundEvent>m_203334_(),
                SoundSource.RECORDS, 1.5F, pitch);

        pawn.m_6674_(InteractionHand.MAIN_HAND);
        if (pawn.m_9236_() instanceof ServerLevel sl) {
            // A count of 0 is passed, and note / 24 maps TUNE's range of 12 to 21 onto 0.5 to
            // 0.875 as the first offset value.
            sl.m_8767_(ParticleTypes.f_123758_, job.targetPos.m_123341_() + 0.5D,
                    job.targetPos.m_123342_() + 1.2D, job.targetPos.m_123343_() + 0.5D,
                    0, note / 24.0D, 0.0D, 0.0D, 1.0D);
        }
    }

    /** A good tune spreads around: idle colonists within earshot get a little joy too. */
    private void shareTheJoy() {
        // Runs every 100 ticks and covers colonists within an 8-block inflation of this pawn's
        // box, excluding itself and sleepers.
        for (ColonistEntity c : pawn.m_9236_().m_6443_(ColonistEntity.class,
                pawn.m_20191_().m_82400_(8.0D), c -> c != pawn && !c.isAsleep())) {
            Job cur = c.jobs.current();
            // Colonists on a non-casual job are skipped; idle ones or those on a casual job each
            // gain 0.0072.
            if (cur != null && !cur.def.casual()) continue;
            NeedJoy joy = c.needs.joy();
            if (joy != null) joy.gainJoy(0.0072F, "music");
        }
    }

    /** The nearest free noteblock with air above it, or usable jukebox, in range. */
    @Nullable
    public static BlockPos findMusic(ColonistEntity pawn, int radius) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos best = null;
        double bd = Double.MAX_VALUE;
        // A jukebox without a record only counts if there's a disc we could play.
        // Resolved lazily, the first time such a jukebox turns up.
        Boolean discAround = null;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // Scans (2r+1)² columns by 6 heights; r = 8 gives 17 × 17 × 6 = 1734 blocks.
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -2; dy <= 3; dy++) {
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    BlockState st = level.m_8055_(m);
                    boolean ok = (st.m_60734_() instanceof NoteBlock && level.m_8055_(m.m_7494_()).m_60795_())
                            || (st.m_60713_(Blocks.f_50131_) && st.<Boolean>m_61143_(JukeboxBlock.f_54254_));
                    // A jukebox rejected by the first test, meaning an empty one, still counts if
                    // a disc is carried or can be fetched.
                    if (!ok && st.m_60713_(Blocks.f_50131_)) {
                        // Computed once per scan and reused for every later jukebox.
                        if (discAround == null)
                            discAround = Storage.carries(pawn, MusicDriver::isDisc) || discChest(pawn) != null;
                        ok = discAround;
                    }
                    if (ok) {
                        double d = m.m_123331_(at);
                        // Keeps the strictly nearest candidate, so ties keep the first one
                        // scanned; it must also be reservable and not marked unreachable.
                        if (d < bd && Reservations.canReserve(pawn, m.m_7949_())
                                && !pawn.surroundings.isUnreachable(m.m_7949_())) {
                            bd = d;
                            best = m.m_7949_();
                        }
                    }
                }
        return best;
    }

    /** Where to fetch a record from, or null if we carry one / none exist. */
    @Nullable
    public static BlockPos discChest(ColonistEntity pawn) {
        // Returns null both when the pawn already carries a disc and when none exists within 32,
        // so callers cannot tell these cases apart.
        if (Storage.carries(pawn, MusicDriver::isDisc)) return null;
        return FetchDriver.findIn(pawn, MusicDriver::isDisc, 32.0D);
    }

    /** An empty jukebox waiting for a record. */
    public static boolean needsRecord(Level level, BlockPos p) {
        BlockState st = level.m_8055_(p);
        // A jukebox that holds a stopped disc does not count here, unlike in silentJukebox.
        return st.m_60713_(Blocks.f_50131_) && !st.<Boolean>m_61143_(JukeboxBlock.f_54254_);
    }
}
