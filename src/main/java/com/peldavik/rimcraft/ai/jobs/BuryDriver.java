package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDefs;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.ai.job.Toils;
import com.peldavik.rimcraft.block.TombBlock;
import com.peldavik.rimcraft.block.TombBlockEntity;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.colony.DeadColonists;
import com.peldavik.rimcraft.colony.Requests;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.CorpseEntity;
import com.peldavik.rimcraft.item.TombItem;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Crafting;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bury: carry a dead colonist's corpse to a tomb block and inter it. If no free tomb exists, a
 * carried or stored "rimcraft:tomb" is erected at a free spot near the existing graves (or the
 * colony home) and the corpse is buried there. Without any tomb item, a tomb is requested and the
 * corpse is taken to a dispose zone instead.
 */
public class BuryDriver extends JobDriver {
    /**
     * Set only by tryReserve and the lift toil; cleared once the body is buried or laid down, so
     * onEnd drops only a body still being carried.
     */
    @Nullable private CorpseEntity body;

    public BuryDriver(ColonistEntity pawn, Job job) { super(pawn, job); }

    /** Spot for a brand-new tomb: its FACING is `facing`, its foot half goes at `foot`, and the
     *  tomb item comes from `fromChest` (null = already carried). */
    public record NewTomb(@Nullable BlockPos fromChest, BlockPos foot, Direction facing) {}

    /** "rimcraft:tomb" item not yet carrying a buried name. */
    public static boolean freeTombItem(ItemStack s) {
        return s.m_150930_(RimItems.TOMB.get()) && TombItem.buried(s).isEmpty();
    }

    @Nullable
    public static Job find(ColonistEntity pawn) {
        // Only the server side plans jobs; any other level yields no job.
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return null;
        DeadColonists d = DeadColonists.get(level);
        long now = level.m_46467_();
        CorpseEntity pick = null;
        double best = Double.MAX_VALUE;
        // Search box is 48 blocks out horizontally and 12 vertically. Held or reserved bodies are
        // excluded.
        for (CorpseEntity c : level.m_6443_(CorpseEntity.class, pawn.m_20191_().m_82377_(48.0, 12.0, 48.0),
                c -> c.m_6084_() && !c.m_20159_() && Reservations.canReserve(pawn, c.m_20183_()))) {
            // A corpse with no DeadColonists record can never be flagged unsafe, so it is
            // re-checked on every scan.
            DeadColonists.Dead who = c.who == null ? null : d.byWho(c.who);
            if (who != null && who.unsafeUntil > now) continue; // dangerous to fetch: don't rescan each tick
            double dist = c.m_20280_(pawn);
            if (dist < best) { best = dist; pick = c; }
        }
        if (pick == null) return null;
        // Only the nearest body is checked for danger; if it is dangerous, the whole search gives
        // up this time instead of trying the next body.
        String danger = danger(pawn, pick);
        if (danger != null) {
            DeadColonists.Dead who = pick.who == null ? null : d.byWho(pick.who);
            if (who != null) {
                // 12000 ticks is about 10 minutes at 20 ticks per second. Both find and seek skip
                // the body until then.
                who.unsafeUntil = now + 12000L;
                if (now - who.toldAt > 12000L) { // one chat line every ~10 minutes, not every rescan
                    who.toldAt = now;
                    BlockPos at = pick.m_20183_();
                    MutableComponent msg = Component.m_237113_("<").m_7220_(pawn.m_7755_()).m_130946_("> ")
                            .m_7220_(Component.m_237110_("rimcraft.chat.body_unsafe", new Object[]{pick.name,
                                    Component.m_237115_("rimcraft.danger." + danger),
                                    at.m_123341_(), at.m_123342_(), at.m_123343_()})
                                    .m_130940_(ChatFormatting.GOLD));
                    pawn.tellPlayers(msg, 0.0);
                }
            }
            Dialogue.bark(pawn, "body_unsafe", 2400, pick.name);
            pawn.thoughts.gainMemory("rimcraft:body_out_of_reach", 0, pick.who, pick.name);
            return null;
        }

        // An existing free tomb within 64 blocks of the body wins over building a new one.
        BlockPos tomb = freeTomb(level, pick.m_20183_(), 64);
        Job j;
        if (tomb != null) {
            j = new Job(JobDefs.BURY).at(tomb).expiry(3600);
        } else {
            // The tomb item is taken from the pawn's own inventory first; storage within 48 blocks
            // is searched only when the pawn carries none.
            boolean carried = Storage.carries(pawn, BuryDriver::freeTombItem);
            @Nullable BlockPos chest = carried ? null : FetchDriver.findIn(pawn, BuryDriver::freeTombItem, 48.0);
            if (!carried && chest == null) {
                askForTomb(pawn, level, pick.name); // nothing in storage -> don't silently skip; ask
                // Disposal: a body already lying in the dispose area needs no moving -- look for one
                // that isn't, and take it to the dispose area.
                CorpseEntity loose = pick;
                // The body chosen for disposal may differ from the nearest body, so the job
                // targets loose, not pick.
                if (inDisposeArea(level, loose.m_20183_()))
                    loose = nearestOutsideDispose(level, pawn, d, now);
                // A null loose makes spot null, so the job is dropped before loose is used.
                BlockPos spot = loose == null ? null : disposeSpot(level, pawn);
                if (spot == null) return null;
                j = new Job(JobDefs.BURY).at(spot).expiry(3600);
                j.data = new ToDispose(spot);
                j.targetEntity = loose.m_20148_();
                // Returns here so that the targetEntity set below does not replace loose with
                // pick.
                return j;
            }
            NewTomb spot = graveSpot(level, pawn, chest);
            if (spot == null) {
                Dialogue.bark(pawn, "no_grave_spot", 6000); // nowhere to put a grave -> say so
                return null;
            }
            // the job targets the head cell of the tomb to be built
            j = new Job(JobDefs.BURY).at(spot.foot().m_121945_(spot.facing())).expiry(4800);
            j.data = spot;
        }
        j.targetEntity = pick.m_20148_();
        return j;
    }

    /** Why it's unsafe to fetch this body, or null: lava or fire around it, water over it, or no
     *  path to it (below the pawn: a pit; close by: a wall). */
    @Nullable
    public static String danger(ColonistEntity pawn, CorpseEntity body) {
        Level level = pawn.m_9236_();
        BlockPos at = body.m_20183_();
        for (BlockPos b : BlockPos.m_121940_(at.m_7918_(-1, -1, -1), at.m_7918_(1, 1, 1))) {
            BlockState st = level.m_8055_(b);
            // Checks the 3x3x3 cube around the body; one bad block anywhere in it is enough.
            if (level.m_6425_(b).m_205070_(FluidTags.f_13132_) || st.m_204336_(BlockTags.f_13076_)) return "lava";
        }
        // Only the single block directly above the body counts as water over it.
        if (level.m_6425_(at.m_7494_()).m_205070_(FluidTags.f_13131_)) return "water";
        Path path = pawn.m_21573_().m_7864_(at, 1);
        // A path counts as reaching the body if it ends within 2 blocks of it (squared distance
        // 4).
        boolean reaches = path != null && (path.m_77403_()
                || (path.m_77395_() != null && path.m_77395_().m_77288_().m_123331_(at) <= 4.0));
        // "pit" means no path and the body is more than 4 blocks below the pawn's feet.
        if (!reaches && at.m_123342_() < pawn.m_20186_() - 4.0) return "pit";
        // 576 is 24 squared. An unreachable body farther than 24 blocks is not reported and yields
        // null.
        if (!reaches && body.m_20280_(pawn) < 576.0) return "no_way"; // close but no path: a wall
        return null;
    }

    /** Disposal outcome: drop the corpse at this ground spot. */
    public record ToDispose(BlockPos spot) {}

    /** Whether a position lies in any colony dispose zone. */
    public static boolean inDisposeArea(ServerLevel level, BlockPos p) {
        return ColonyZones.get(level).at(ColonyZones.Type.DISPOSE, p) != null;
    }

    /** Nearest safe corpse not lying in a dispose area and not flagged unsafe, or null. */
    @Nullable
    private static CorpseEntity nearestOutsideDispose(ServerLevel level, ColonistEntity pawn,
                                                        DeadColonists d, long now) {
        CorpseEntity pick = null;
        double best = Double.MAX_VALUE;
        for (CorpseEntity c : level.m_6443_(CorpseEntity.class,
                pawn.m_20191_().m_82377_(48.0, 12.0, 48.0),
                c -> c.m_6084_() && !c.m_20159_() && Reservations.canReserve(pawn, c.m_20183_())
                        && !inDisposeArea(level, c.m_20183_()))) {
            DeadColonists.Dead who = c.who == null ? null : d.byWho(c.who);
            if (who != null && who.unsafeUntil > now) continue;
            if (danger(pawn, c) != null) continue;
            double dist = c.m_20280_(pawn);
            if (dist < best) { best = dist; pick = c; }
        }
        return pick;
    }

    /** A free standable spot in a dispose zone -- bodies don't stack (another corpse on the spot
     *  disqualifies it, and the pawn simply tries the next spot/zone). */
    @Nullable
    private static BlockPos disposeSpot(ServerLevel level, ColonistEntity pawn) {
        for (ColonyZones.Zone z : ColonyZones.get(level).near(ColonyZones.Type.DISPOSE,
                pawn.m_20183_(), 128.0)) {
            for (int t = 0; t < 30; t++) {
                // Bound is width + 1 so max is reachable. A one-block-wide zone always gives min.
                int x = z.min.m_123341_() + pawn.m_217043_().m_188503_(z.max.m_123341_() - z.min.m_123341_() + 1);
                int zz = z.min.m_123343_() + pawn.m_217043_().m_188503_(z.max.m_123343_() - z.min.m_123343_() + 1);
                if (!z.has(x, zz)) continue; // respect the zone's real shape, not just its bounds
                // from the zone top down: the column's first standable floor
                for (int y = z.max.m_123342_() + 2; y >= z.min.m_123342_() - 2; y--) {
                    BlockPos p = new BlockPos(x, y, zz);
                    if (!Access.canStand(level, p)) continue;
                    if (level.m_45976_(CorpseEntity.class, new AABB(p)).isEmpty()) return p;
                    // Stops at the first standable floor even when a corpse occupies it, so a body
                    // is never stacked on a lower floor of the same column.
                    break; // occupied: try the next column
                }
            }
        }
        return null;
    }

    private static void askForTomb(ColonistEntity pawn, ServerLevel level, String deadName) {
        Requests r = Requests.get(level);
        // A single outstanding tomb request covers every body, so repeated calls don't pile up
        // duplicates.
        boolean asked = r.all().stream().anyMatch(q -> q.item.equals("rimcraft:tomb") && q.left() > 0);
        if (!asked) r.add("rimcraft:tomb", 1, pawn.m_7755_().getString(), Requests.FOR_THE_DEAD);
        Dialogue.bark(pawn, "need_tomb", 6000, deadName);
        // and say in chat what's missing to craft one -- throttled to once per
        // (dimension, body) pair every 5 minutes
        long now = level.m_46467_();
        // The key holds the dimension and the body name, so each body in each dimension has its
        // own throttle.
        String key = String.valueOf(level.m_46472_().m_135782_()) + "|" + deadName;
        Long last = TOMB_ASKED.get(key);
        // 6000 ticks is 5 minutes. If the stored time is later than now, the game clock went back
        // and the throttle is skipped.
        if (last != null && now - last < 6000L && now >= last) return; // recent: throttled
        TOMB_ASKED.put(key, now);
        Map<Item, Integer> lack = Crafting.missing(pawn, RimItems.TOMB.get());
        MutableComponent text = lack.isEmpty() ? Component.m_237110_("rimcraft.chat.need_tomb", new Object[]{deadName})
                : Component.m_237110_("rimcraft.chat.need_tomb_lack", new Object[]{deadName, Crafting.listOf(lack)});
        pawn.tellPlayers(Component.m_237113_("<").m_7220_(pawn.m_7755_()).m_130946_("> ")
                .m_7220_(text.m_130940_(ChatFormatting.GOLD)), 128.0);
    }

    /** Last "I need a tomb" chat ask per dimension + body name (see askForTomb). */
    private static final Map<String, Long> TOMB_ASKED = new HashMap<>();

    /** A free grave spot on the surface: 2..8 blocks from the nearest existing tomb or, with none,
     *  8..20 blocks from the colony home (or the pawn); the closest cell where both halves fit. */
    @Nullable
    private static NewTomb graveSpot(ServerLevel level, ColonistEntity pawn, @Nullable BlockPos chest) {
        // graveyard cluster = where the existing tombs are; no graves yet -> around the colony
        // home; no home either -> around the pawn
        BlockPos near = freeOrUsedTomb(level, pawn.m_20183_(), 64);
        // Squared ring bounds: near a tomb, 4 to 64 (2..8 blocks); otherwise 64 to 400 (8..20
        // blocks).
        int min, max;
        if (near != null) { min = 2; max = 8; }
        else {
            near = ColonyBase.home(pawn);
            if (near == null) near = pawn.m_20183_();
            min = 8; max = 20;
        }
        Direction facing = Direction.NORTH; // deterministic: reservation and placement must agree
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Ties keep the first cell in scan order, because the comparison is strict.
        for (int dx = -max; dx <= max; dx++) for (int dz = -max; dz <= max; dz++) {
            int r2 = dx * dx + dz * dz;
            if (r2 < min * min || r2 > max * max) continue;
            int x = near.m_123341_() + dx, z = near.m_123343_() + dz;
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos foot = new BlockPos(x, y, z);
            // The head half lies one step along facing. With NORTH, a foot at z=10 puts the head
            // at z=9.
            if (!fits(level, foot) || !fits(level, foot.m_121945_(facing))) continue;
            if (r2 < bestD) { bestD = r2; best = foot; }
        }
        return best == null ? null : new NewTomb(chest, best, facing);
    }

    /** Fit for one tomb half: air or replaceable, air above, open sky, a sturdy block under that
     *  isn't another tomb, and dry. */
    private static boolean fits(ServerLevel level, BlockPos p) {
        BlockState st = level.m_8055_(p), below = level.m_8055_(p.m_7495_());
        return (st.m_60795_() || st.m_247087_()) && level.m_8055_(p.m_7494_()).m_60795_()
                && level.m_45527_(p) && below.m_60783_(level, p.m_7495_(), Direction.UP)
                && level.m_6425_(p).m_76178_() && !(below.m_60734_() instanceof TombBlock);
    }

    /** Nearest tomb block entity within radius, free or occupied. */
    @Nullable
    private static BlockPos freeOrUsedTomb(ServerLevel level, BlockPos at, int radius) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // Radius 64 gives 5 chunks either side, an 11x11 chunk scan. The squared distance check
        // below cuts it back to a circle of 64 blocks.
        int cr = (radius >> 4) + 1;
        for (int cx = (at.m_123341_() >> 4) - cr; cx <= (at.m_123341_() >> 4) + cr; cx++) {
            for (int cz = (at.m_123343_() >> 4) - cr; cz <= (at.m_123343_() >> 4) + cr; cz++) {
                // Unloaded chunks are skipped, so the scan never loads one.
                if (!level.m_7232_(cx, cz)) continue;
                for (BlockEntity be : level.m_6325_(cx, cz).m_62954_().values()) {
                    if (!(be instanceof TombBlockEntity)) continue;
                    double d = be.m_58899_().m_123331_(at);
                    if (d < bestD && d < radius * radius) { bestD = d; best = be.m_58899_(); }
                }
            }
        }
        return best;
    }

    /**
     * Go looking for the nearest unburied dead colonist not flagged unsafe whose recorded position
     * is 40..256 blocks away.
     */
    @Nullable
    public static Job seek(ColonistEntity pawn) {
        if (!(pawn.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos at = pawn.m_20183_();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        long now = level.m_46467_();
        for (DeadColonists.Dead d : DeadColonists.get(level).all()) {
            // Skips buried bodies and bodies flagged unsafe.
            if (d.buried || d.unsafeUntil > now) continue;
            double dist = d.pos.m_123331_(at);
            // 40..256 blocks away
            if (dist < 1600.0 || dist > 65536.0 || dist >= bestD) continue;
            bestD = dist;
            best = d.pos;
        }
        if (best == null) return null;
        return new Job(JobDefs.SEEK_BODY).at(best).expiry(6000); // ~5 minutes of looking
    }

    /** Nearest unoccupied tomb within radius, in loaded chunks only. */
    @Nullable
    private static BlockPos freeTomb(ServerLevel level, BlockPos at, int radius) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        int cr = (radius >> 4) + 1;
        for (int cx = (at.m_123341_() >> 4) - cr; cx <= (at.m_123341_() >> 4) + cr; cx++) {
            for (int cz = (at.m_123343_() >> 4) - cr; cz <= (at.m_123343_() >> 4) + cr; cz++) {
                if (!level.m_7232_(cx, cz)) continue;
                for (BlockEntity be : level.m_6325_(cx, cz).m_62954_().values()) {
                    if (!(be instanceof TombBlockEntity t) || t.occupied()) continue;
                    double d = be.m_58899_().m_123331_(at);
                    if (d < bestD && d < radius * radius) { bestD = d; best = be.m_58899_(); }
                }
            }
        }
        return best;
    }

    @Override
    public boolean tryReserve() {
        if (!(pawn.m_9236_() instanceof ServerLevel level) || job.targetEntity == null || job.targetPos == null) return false;
        // The body must still be loaded and not held by anything.
        if (!(level.m_8791_(job.targetEntity) instanceof CorpseEntity c) || c.m_20159_()) return false;
        body = c;
        // Both the body's cell and the target cell must be reserved; either failing fails the job.
        return Reservations.reserve(pawn, c.m_20183_()) && Reservations.reserve(pawn, job.targetPos);
    }

    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        NewTomb newTomb = job.data instanceof NewTomb np ? np : null;
        if (newTomb != null && newTomb.fromChest() != null) {
            toils.add(Toils.gotoUse(pawn, newTomb.fromChest())); // new tomb: to storage,
            toils.add(new Toil("take_tomb").onTick(t -> {        // one "rimcraft:tomb" from it,
                // Waits 6 ticks at the storage before taking the item. Taking none fails the job.
                if (t < 6) return Toil.Status.CONTINUE;
                return FetchDriver.take(pawn, newTomb.fromChest(), BuryDriver::freeTombItem, 1) > 0
                        ? Toil.Status.DONE : Toil.Status.FAIL;  // and thence to the body
            }));
        }
        // The body is null only if reservation didn't find it, so an empty name is passed.
        toils.add(Toil.instant("start", () -> Dialogue.bark(pawn, "bury_start", 1200, body == null ? "" : body.name)));
        toils.add(Toils.gotoPos(pawn, () -> body == null ? null : body.m_20183_(), 1.6, 1.0)); // arm's reach
        toils.add(Toil.instant("lift", () -> {
            // The lift is forced; a body already held, dead or gone, or a failed lift, fails the
            // job through failIf.
            if (body == null || !body.m_6084_() || body.m_20159_() || !body.m_7998_(pawn, true))
                body = null; // couldn't lift it: the job fails
            else pawn.m_5496_(SoundEvents.f_11678_, 0.8F, 0.7F); // sound as it's lifted
        }).failIf(() -> body == null));
        toils.add(Toils.gotoPos(pawn, () -> job.targetPos, 2.0, 1.0)); // to the grave (or the spot)
        if (job.data instanceof ToDispose td) {
            // disposal: lay the body down HERE -- no grave toils, no tomb
            toils.add(Toil.instant("lay_down", () -> {
                // Put down only if the pawn still holds the body. It is then cleared, so onEnd
                // does not drop it a second time.
                if (body != null && body.m_20202_() == pawn) body.putDown(Vec3.m_82539_(td.spot()));
                body = null;
                Dialogue.bark(pawn, "body_disposed", 1200);
            }));
            return toils;
        }
        // Placement must come before the lay toil, which needs the tomb block entity at targetPos.
        // A failed placement makes lay fail.
        if (newTomb != null) toils.add(Toil.instant("place_tomb", () -> placeTomb(newTomb)));
        toils.add(new Toil("lay").onTick(t -> {
            pawn.m_21563_().m_24964_(Vec3.m_82512_(job.targetPos));
            // Waits 20 ticks facing the grave before burying.
            if (t < 20) return Toil.Status.CONTINUE;        // brief respectful pause
            if (body == null) return Toil.Status.FAIL;
            BlockEntity b = pawn.m_9236_().m_7702_(job.targetPos);
            // The tomb must still be a TombBlock and unoccupied. Another pawn may have filled it
            // meanwhile.
            if (b instanceof TombBlockEntity tomb && !tomb.occupied()
                    && pawn.m_9236_().m_8055_(job.targetPos).m_60734_() instanceof TombBlock) {
                tomb.bury(body, pawn.m_7755_().getString());
                body = null;
                Dialogue.bark(pawn, "buried", 1200);
                return Toil.Status.DONE;
            }
            return Toil.Status.FAIL;
        }));
        return toils;
    }

    /** Erect the carried "rimcraft:tomb" at the planned foot spot. */
    private void placeTomb(NewTomb spot) {
        Level level = pawn.m_9236_();
        BlockPos head = spot.foot().m_121945_(spot.facing());
        // The terrain is re-checked because it may have changed since graveSpot planned the spot.
        // Returning without placing leaves the lay toil to fail.
        if (!fits((ServerLevel) level, spot.foot()) || !fits((ServerLevel) level, head)) return; // terrain changed
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!freeTombItem(s)) continue;
            BlockState st = RimBlocks.TOMB.get().m_49966_().m_61124_(TombBlock.FACING, spot.facing());
            // Flag 3 updates the neighbours and sends the change to clients. Both halves share one
            // facing.
            level.m_7731_(spot.foot(), st.m_61124_(TombBlock.PART, BedPart.FOOT), 3);
            level.m_7731_(head, st.m_61124_(TombBlock.PART, BedPart.HEAD), 3);
            // The item is used up only after both halves are placed, and only from the first free
            // tomb stack.
            s.m_41774_(1);
            pawn.inventory.m_6596_();
            pawn.m_6674_(InteractionHand.MAIN_HAND); // swing the arm
            level.m_5594_(null, head, SoundEvents.f_12447_, SoundSource.BLOCKS, 1.0F, 0.8F);
            return;
        }
    }

    /**
     * Runs for every result. A body still held is dropped at the pawn's feet, so a failed job
     * never leaves it carried.
     */
    @Override
    protected void onEnd(Result result) {
        // still carrying the body: put it down where the pawn stands
        if (body != null && body.m_20202_() == pawn) body.putDown(pawn.m_20182_());
    }
}
