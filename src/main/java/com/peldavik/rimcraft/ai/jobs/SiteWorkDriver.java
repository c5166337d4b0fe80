package com.peldavik.rimcraft.ai.jobs;

import com.peldavik.rimcraft.ai.job.Job;
import com.peldavik.rimcraft.ai.job.JobDriver;
import com.peldavik.rimcraft.ai.job.Toil;
import com.peldavik.rimcraft.block.BigFurnitureBlock;
import com.peldavik.rimcraft.block.DoubleBedBlock;
import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.block.FurnitureLook;
import com.peldavik.rimcraft.block.StoveBlock;
import com.peldavik.rimcraft.colony.Constructions;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.dialogue.Dialogue;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.work.Access;
import com.peldavik.rimcraft.work.Dig;
import com.peldavik.rimcraft.work.Storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WallTorchBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * One driver for every kind of work at a {@link Constructions.Site}: digging
 * out claimed cells and filling claimed blueprint cells with carried blocks.
 * When a batch runs out, another nearby batch is claimed from the same site.
 */
public class SiteWorkDriver extends JobDriver {
    private static final double REACH = 4.5;
    private static final int BATCH = 24;
    private static final int MAX_REFILLS = 8;

    /** The site to work and the positions claimed for this job. */
    public record SiteWork(int siteId, List<BlockPos> positions) {}

    private final SiteWork work;
    /** Current batch; refilled from the site and extended by found ore veins. */
    private final List<BlockPos> positions;
    private int refills;

    private int index;
    @Nullable
    private BlockPos standTarget;
    private int walkTicks, digTicks, digTime, waitTicks, pathFailures;
    private boolean digging;
    private int done;
    private int lightTicks;
    /** Vertical reach allowance when climbing is allowed. */
    private static final double LADDER = 10;
    private static final double LADDER_SIDE = 3.5;
    /** Sticky per target: once climbing was needed, keep using it. */
    private boolean ladderOk;

    public SiteWorkDriver(ColonistEntity pawn, Job job) {
        super(pawn, job);
        this.work = (SiteWork) job.data;
        this.positions = work != null ? new ArrayList<>(work.positions()) : new ArrayList<>();
    }

    @Override
    public boolean tryReserve() {
        return work != null && !positions.isEmpty();
    }

    /** Claims up to {@link #BATCH} nearby workable targets, nearest first;
     *  build targets only when the pawn carries a fitting item. */
    public static List<BlockPos> batchFor(ColonistEntity pawn, Constructions.Site site, long now) {
        List<Constructions.Target> can = new ArrayList<>();
        for (var t : site.workableFor(pawn.m_9236_(), now, pawn.m_19879_())) {
            if (t.item() != null && !Storage.carries(pawn, t::accepts)) continue;
            can.add(t);
        }
        List<BlockPos> out = new ArrayList<>();
        BlockPos at = pawn.m_20183_();
        while (!can.isEmpty() && out.size() < BATCH) {
            // Nearest first; cells above cost extra, so lower cells come earlier.
            Constructions.Target best = null;
            double bestD = Double.MAX_VALUE;
            for (var t : can) {
                // Squared distance plus 4 per block of height difference. From the pawn at
                // (0,0,0), a cell at (3,0,0) scores 9, one at (0,2,0) scores 4+8=12, and one at
                // (0,-2,0) scores 4-8=-4, so cells below rank first.
                double d = t.pos.m_123331_(at) + (t.pos.m_123342_() - at.m_123342_()) * 4;
                if (d < bestD) {
                    bestD = d;
                    best = t;
                }
            }
            can.remove(best);
            // Claims are made when the batch is built, so other pawns pass these cells by.
            site.claim(best, pawn.m_19879_(), now);
            out.add(best.pos);
            // Each pick is measured from the previous pick rather than from the pawn, so the batch
            // forms a walking route.
            at = best.pos;
        }
        return out;
    }

    @Nullable
    private Constructions.Site site() {
        return pawn.m_9236_() instanceof ServerLevel sl ? Constructions.get(sl).byId(work.siteId()) : null;
    }

    @Nullable
    private Constructions.Target target(Constructions.Site s, BlockPos p) {
        // Prefer a target at this position that still needs work; otherwise
        // fall back to the first one found.
        Constructions.Target first = null;
        for (var t : s.targets) {
            // Second halves are never chosen, so multi-cell pieces are driven from their first
            // cell.
            if (!t.pos.equals(p) || t.isSecondHalf()) continue;
            if (first == null) first = t;
            if (!t.givenUp && !t.satisfied(pawn.m_9236_(), s.kind)) return t;
        }
        return first;
    }

    private Skills.Skill skill(Constructions.Site s) {
        return s.kind == Constructions.Kind.MINE ? Skills.Skill.MINING : Skills.Skill.CONSTRUCTION;
    }

    // =========================================================================
    // Toils
    // =========================================================================
    @Override
    protected List<Toil> makeToils() {
        List<Toil> toils = new ArrayList<>();
        toils.add(new Toil("site_work")
                .onTick(t -> tickWork()));
        return toils;
    }

    private Toil.Status tickWork() {
        Constructions.Site s = site();
        if (s == null || !(pawn.m_9236_() instanceof ServerLevel sl)) return Toil.Status.DONE;
        long now = sl.m_46467_();
        // Light is only checked on mine sites, once every 40 ticks.
        if (s.kind == Constructions.Kind.MINE && ++lightTicks % 40 == 0) lightUp(sl, s);
        for (;;) {
            while (index < positions.size()) {
                BlockPos p = positions.get(index);
                Constructions.Target t = target(s, p);
                if (t == null || t.givenUp || t.satisfied(pawn.m_9236_(), s.kind)) {
                    next();
                    continue;
                }
                s.claim(t, pawn.m_19879_(), now);
                return workOn(s, t);
            }
            // Batch exhausted: claim another batch from the same site while
            // refills and free inventory slots allow.
            if (refills >= MAX_REFILLS || Storage.freeSlots(pawn) <= 1) break;
            List<BlockPos> more = batchFor(pawn, s, now);
            if (more.isEmpty()) break;
            refills++;
            positions.clear();
            positions.addAll(more);
            index = 0;
        }
        // Nothing left this pawn can do here.
        Constructions.get(sl).checkFinished(sl, s);
        return Toil.Status.DONE;
    }

    /** In a dark spot of a mine, places a carried torch on a sturdy wall
     *  next to the pawn, never on a wall that is queued for digging. */
    private void lightUp(ServerLevel level, Constructions.Site s) {
        BlockPos at = pawn.m_20183_();
        // A spot is dark when block light is below 6 and sky light below 8.
        if (level.m_45517_(LightLayer.BLOCK, at) >= 6 ||
            level.m_45517_(LightLayer.SKY, at) >= 8) return;
        int slot = -1;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (pawn.inventory.m_8020_(i).m_150930_(Items.f_42000_)) { slot = i; break; }
        if (slot < 0) return;
        // Head height first, then feet.
        Set<BlockPos> toDig = new HashSet<>();
        for (var t : s.pending(level))
            if (t.isAir()) toDig.add(t.pos);
        for (int up : new int[]{1, 0}) {
            BlockPos cell = at.m_6630_(up);
            if (!level.m_8055_(cell).m_60795_()) continue;
            for (var d : Direction.Plane.HORIZONTAL) {
                BlockPos wall = cell.m_121945_(d);
                if (toDig.contains(wall)) continue;
                // The wall must be sturdy on the face that points back toward the cell.
                if (!level.m_8055_(wall).m_60783_(level, wall, d.m_122424_())) continue;
                var ws = Blocks.f_50082_.m_49966_().m_61124_(WallTorchBlock.f_58119_, d.m_122424_());
                if (!ws.m_60710_(level, cell)) continue;
                level.m_7731_(cell, ws, 3);
                pawn.inventory.m_8020_(slot).m_41774_(1);
                pawn.inventory.m_6596_();
                pawn.m_6674_(InteractionHand.MAIN_HAND);
                level.m_5594_(null, cell, SoundEvents.f_12635_, SoundSource.BLOCKS, 0.8f, 1.2f);
                Dialogue.bark(pawn, "torch_dark", 2400);
                return;
            }
        }
    }

    private void next() {
        index++;
        standTarget = null;
        // Every per-target counter is reset so the next target starts fresh.
        pathFailures = walkTicks = waitTicks = digTicks = 0;
        digging = false;
        ladderOk = false;
        pawn.m_21573_().m_26573_();
    }

    /** Marks the target as failed and moves on. */
    private void skip(Constructions.Site s, Constructions.Target t) {
        if (pawn.m_9236_() instanceof ServerLevel sl) s.fail(t, sl.m_46467_());
        // This is the same breaker id (pawn id + 3) that workOn uses, so the dig progress shown
        // for this cell is cleared.
        if (digging) pawn.m_9236_().m_6801_(pawn.m_19879_() + 3, t.pos, -1);
        next();
    }

    /** Hands the target back to the site for a later retry instead of
     *  failing it the way {@link #skip} does. */
    private void postpone(Constructions.Site s, Constructions.Target t) {
        if (pawn.m_9236_() instanceof ServerLevel sl) s.postpone(t, sl.m_46467_());
        if (digging) pawn.m_9236_().m_6801_(pawn.m_19879_() + 3, t.pos, -1);
        next();
    }

    private Toil.Status workOn(Constructions.Site s, Constructions.Target t) {
        Level level = pawn.m_9236_();
        if (!inReach(t.pos)) {
            walkTicks++;
            // After 500 ticks of walking without reaching the target, it goes back to the site.
            if (walkTicks > 500) {
                postpone(s, t);
                return Toil.Status.CONTINUE;
            }
            // Re-plan every 10 ticks (once a stand cell is set, only when the
            // navigation is idle); four failed plans postpone the target.
            boolean replan = standTarget == null
                ? walkTicks % 10 == 1
                : pawn.m_21573_().m_26571_() && walkTicks % 10 == 1;
            // Failures are counted only on replan ticks and are never reset by a successful plan.
            // The fourth failure postpones the target.
            if (replan && !pathToStand(t.pos) && ++pathFailures >= 4) {
                postpone(s, t);
            }
            return Toil.Status.CONTINUE;
        }
        pawn.m_21573_().m_26573_();
        pawn.m_21563_().m_24964_(Vec3.m_82512_(t.pos));
        BlockState cur = level.m_8055_(t.pos);
        // A solid block in the cell, or anything at all where air is wanted: dig it out.
        if ((!cur.m_60795_() && !cur.m_247087_()) ||
            (!cur.m_60795_() && t.isAir())) {
            // Containers and unbreakable blocks are never dug.
            if (level.m_7702_(t.pos) instanceof Container || cur.m_60800_(level, t.pos) < 0) {
                Dialogue.bark(pawn, "site_blocked", 1200);
                skip(s, t);
                return Toil.Status.CONTINUE;
            }
            if (s.kind == Constructions.Kind.MINE && Constructions.liquidNear(level, t.pos)) {
                Dialogue.bark(pawn, "mine_liquid", 1200);
                skip(s, t);
                return Toil.Status.CONTINUE;
            }
            if (!digging) {
                Dig.takeTool(pawn, cur);
                // DONE ends the whole job instead of moving on. Resetting the pickaxe retry time
                // to 0 lets the pawn look for a tool right away.
                if (cur.m_204336_(Tags.Blocks.ORES) && cur.m_60834_() && !pawn.m_21205_().m_41735_(cur)) {
                    pawn.work.needPickFor = cur;
                    pawn.work.nextToolTry[Gear.ToolKind.PICKAXE.ordinal()] = 0;
                    Dialogue.bark(pawn, "ore_needs_pickaxe", 2400, cur.m_60734_().m_49954_());
                    postpone(s, t);
                    return Toil.Status.DONE;
                }
                if (cur.m_60834_() && !pawn.m_21205_().m_41735_(cur)) {
                    Dialogue.bark(pawn, "need_tool_dig", 2400);
                    pawn.work.nextToolTry[Gear.ToolKind.PICKAXE.ordinal()] = 0;
                    postpone(s, t);
                    return Toil.Status.DONE;
                }
                digTime = Dig.breakTicks(pawn, t.pos, pawn.skills.factor(skill(s)));
                // Anything taking over 1200 ticks is failed rather than postponed.
                if (digTime > 1200) {
                    skip(s, t);
                    return Toil.Status.CONTINUE;
                }
                digging = true;
                digTicks = 0;
            }
            if (++digTicks % 5 == 0) pawn.m_6674_(InteractionHand.MAIN_HAND);
            // Crack stage 0 to 9. With digTime 40 and digTicks 20, this gives 20*10/40 = 5.
            // Math.max guards against a digTime of 0.
            level.m_6801_(pawn.m_19879_() + 3, t.pos, Math.min(9, digTicks * 10 / Math.max(1, digTime)));
            if (digTicks < digTime) return Toil.Status.CONTINUE;
            level.m_6801_(pawn.m_19879_() + 3, t.pos, -1);
            // Hardness is read before the break changes the cell. The 0.3 floor gives at least
            // 8*0.3+6 = 8.4 experience. Hardness 1.5 gives 18.
            float hardness = Math.max(0.3f, cur.m_60800_(level, t.pos));
            Dig.breakBlock(pawn, t.pos);
            pawn.skills.learn(pawn, skill(s), 8f * hardness + 6f);
            digging = false;
            if (s.kind == Constructions.Kind.MINE) {
                // Found ore joins the batch right after this cell.
                List<BlockPos> vein = s.addVein(level, t.pos, t.phase);
                if (!vein.isEmpty()) {
                    long now = level.m_46467_();
                    for (BlockPos v : vein) {
                        Constructions.Target vt = target(s, v);
                        if (vt != null) s.claim(vt, pawn.m_19879_(), now);
                    }
                    // Vein cells go right after the current index, so they are worked before the
                    // rest of the batch. They are claimed first so other pawns pass them by.
                    positions.addAll(Math.min(positions.size(), index + 1), vein);
                    if (pawn.m_9236_() instanceof ServerLevel sl) Constructions.get(sl).touch();
                    Dialogue.bark(pawn, "found_ore", 2400, level.m_8055_(vein.get(0)).m_60734_().m_49954_());
                }
            }
            // A build target stays current so the cleared cell gets filled next.
            if (t.isAir()) {
                done++;
                next();
            }
            return Toil.Status.CONTINUE;
        }
        // Air is wanted and only a replaceable block is there: it is removed at once, with no dig
        // time.
        if (t.isAir()) {
            if (!cur.m_60795_()) Dig.breakBlock(pawn, t.pos);
            next();
            return Toil.Status.CONTINUE;
        }
        // The delay is 10 divided by the skill factor, rounded, and never under 3 ticks. Factor 2
        // gives 5 ticks. Factor 5 would give 2, so it becomes 3.
        int delay = Math.max(3, Math.round(10 / pawn.skills.factor(skill(s))));
        // waitTicks keeps counting while blocked, so the 200-tick limit includes this delay.
        if (++waitTicks < delay) return Toil.Status.CONTINUE;
        if (blockedByEntity(t)) {
            // Ask a player in the way to move; after 200 ticks leave the
            // target waiting and go on.
            if (waitTicks == delay + 20 && blocker(t) instanceof Player p) {
                pawn.m_21563_().m_148051_(p);
                Dialogue.bark(pawn, "excuse_me", 400, p.m_7755_());
            }
            if (waitTicks > 200) {
                // waitFor is used instead of skip or postpone.
                if (pawn.m_9236_() instanceof ServerLevel sl) s.waitFor(t, sl.m_46467_());
                next();
            } else if (pawn.m_20191_().m_82381_(new AABB(t.pos)) ||
                       pawn.m_20191_().m_82381_(new AABB(t.pos.m_7494_()))) {
                // Standing in the target ourselves: walk out of it.
                standTarget = null;
                pathToStand(t.pos);
                // standTarget is still null when no path was set, and equals then returns false.
                if (pawn.m_20183_().equals(standTarget)) // already "there" but off-centre: step to the middle
                    pawn.m_21566_().m_6849_(standTarget.m_123341_() + 0.5, standTarget.m_123342_(), standTarget.m_123343_() + 0.5, 1.0);
            }
            return Toil.Status.CONTINUE;
        }
        if (!place(t)) {
            skip(s, t);
            return Toil.Status.CONTINUE;
        }
        pawn.skills.learn(pawn, skill(s), 25f);
        done++;
        if (done % 20 == 0) Dialogue.bark(pawn, "building", 2400);
        next();
        return Toil.Status.CONTINUE;
    }

    private boolean inReach(BlockPos p) {
        if (!pawn.m_20096_()) return false; // never work midair
        return reachable(pawn.m_146892_(), p, 0, ladderOk);
    }

    /** Block reach from an eye point, optionally with a climbing allowance
     *  straight up within a narrow column. {@code margin} tightens every
     *  limit. */
    private static boolean reachable(Vec3 eye, BlockPos p, double margin, boolean ladder) {
        var c = Vec3.m_82512_(p);
        // Plain reach is 4.5 from the eye to the block centre.
        if (eye.m_82554_(c) <= REACH - margin) return true;
        if (!ladder) return false;
        double dx = c.f_82479_ - eye.f_82479_, dz = c.f_82481_ - eye.f_82481_;
        // Climbing covers only cells above the eye, at most 3.5 sideways and 10 up. With margin
        // 0.5 these become 3.0 and 9.5.
        return c.f_82480_ > eye.f_82480_ && dx * dx + dz * dz <= (LADDER_SIDE - margin) * (LADDER_SIDE - margin)
            && c.f_82480_ - eye.f_82480_ <= LADDER - margin;
    }

    /** Paths to a standing cell from which {@code target} is within reach:
     *  level reach first, and only when that fails with the climbing
     *  allowance. */
    private boolean pathToStand(BlockPos target) {
        // ladderOk is only reset by next(). Once set, later replans for this target skip the level
        // tier.
        if (!ladderOk) {
            if (pathToStand(target, false)) return true;
            ladderOk = true;
        }
        return pathToStand(target, true);
    }

    private boolean pathToStand(BlockPos target, boolean ladder) {
        Level level = pawn.m_9236_();
        Set<BlockPos> cells = new LinkedHashSet<>();
        var m = new BlockPos.MutableBlockPos();
        // The search box is 9 by 9 around the target, from 5 below (11 with climbing) to 1 above.
        int below = ladder ? 11 : 5;
        for (int dy = -below; dy <= 1; dy++) for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
            m.m_122178_(target.m_123341_() + dx, target.m_123342_() + dy, target.m_123343_() + dz);
            // A cell whose head space would be the target is excluded too.
            if (m.equals(target) || m.m_7494_().equals(target)) continue; // never stand in the target
            // Margin 0.5 leaves slack so the pawn, once standing there, still passes inReach,
            // which uses margin 0.
            if (!reachable(Vec3.m_82539_(m).m_82520_(0, pawn.m_20192_(), 0), target, 0.5, ladder)) continue;
            if (Access.canStand(level, m)) cells.add(m.m_7949_());
        }
        if (cells.isEmpty()) return false;
        Path path = pawn.m_21573_().m_26548_(cells, 0);
        if (path == null) return false;
        // Without climbing, an incomplete path that stops near the target
        // counts as a failure so the climbing tier gets its turn.
        if (!ladder && !path.m_77403_() && (path.m_77395_() == null ||
            path.m_77395_().m_77288_().m_123331_(target) < 64)) return false;
        standTarget = path.m_77406_();
        pawn.m_21573_().m_26536_(path, 1.0);
        if (path.m_77403_()) return true;
        Node end = path.m_77395_();
        // An incomplete path counts as success only if it ends more than a squared distance of 2
        // from the pawn. A path that leads nowhere fails and adds to pathFailures.
        return end != null && end.m_77288_().m_123331_(pawn.m_20183_()) > 2;
    }

    private boolean blockedByEntity(Constructions.Target t) {
        return blocker(t) != null;
    }

    /** A living entity inside the target cell (and the cell above for a
     *  door), or null; a block without collision is never blocked. */
    @Nullable
    private LivingEntity blocker(Constructions.Target t) {
        BlockState st = t.state;
        // A target state with an empty collision shape can never be blocked.
        if (st.m_60812_(pawn.m_9236_(), t.pos).m_83281_()) return null;
        AABB box = new AABB(t.pos);
        // For a door, the box grows one block up to cover the upper half.
        if (st.m_60734_() instanceof DoorBlock) box = box.m_82363_(0, 1, 0);
        List<LivingEntity> in = pawn.m_9236_().m_6443_(LivingEntity.class, box, LivingEntity::m_6084_);
        return in.isEmpty() ? null : in.get(0);
    }

    /** World positions of every cell of a big furniture piece. */
    private static BlockPos[] bigCells(BigFurnitureBlock b, BlockPos origin, BlockState st) {
        BlockPos[] out = new BlockPos[b.cells()];
        for (int c = 0; c < out.length; c++)
            out[c] = b.cellPos(origin, st.m_61143_(BigFurnitureBlock.FACING), c);
        return out;
    }

    private boolean place(Constructions.Target t) {
        Level level = pawn.m_9236_();
        int slot = -1;
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (t.accepts(pawn.inventory.m_8020_(i))) { slot = i; break; }
        if (slot < 0) return false;
        BlockState st = t.stateFor(pawn.inventory.m_8020_(slot));
        // A state that cannot survive at the target fails the placement, and the caller skips the
        // target.
        if (!st.m_60710_(level, t.pos)) return false;
        if (st.m_60734_() instanceof DoorBlock && st.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER) {
            // The upper door cell is cleared only when it holds a non-replaceable block. The lower
            // half is set before the upper.
            if (!level.m_8055_(t.pos.m_7494_()).m_247087_())
                Dig.breakBlock(pawn, t.pos.m_7494_());
            level.m_7731_(t.pos, st, 2);
            level.m_7731_(t.pos.m_7494_(), st.m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 3);
        } else if (st.m_60734_() instanceof DoubleBedBlock || st.m_60734_() instanceof BigFurnitureBlock) {
            BlockPos[] cells = st.m_60734_() instanceof DoubleBedBlock
                ? DoubleBedBlock.cells(t.pos, st) : bigCells((BigFurnitureBlock) st.m_60734_(), t.pos, st);
            for (BlockPos c : cells) {
                // The origin cell is set below. The other cells are cleared unless they are
                // replaceable.
                if (c.equals(t.pos)) continue;
                BlockState cs = level.m_8055_(c);
                if (cs.m_247087_()) continue;
                // Furnishing already in the way: the target counts as done.
                if (Constructions.isFurnishing(level, c, cs)) { t.givenUp = true; return true; }
                Dig.breakBlock(pawn, c);
            }
            level.m_7731_(t.pos, st, 3);
            ItemStack piece = pawn.inventory.m_8020_(slot);
            if (st.m_60734_() instanceof DoubleBedBlock bed)
                bed.placeRest(level, t.pos, st, piece);
            else ((BigFurnitureBlock) st.m_60734_()).placeRest(level, t.pos, st, piece);
        } else if (st.m_60734_() instanceof BedBlock && st.m_61143_(BedBlock.f_49440_) == BedPart.FOOT) {
            // Furnishing already at the head cell: the target counts as done.
            Direction f = st.m_61143_(BedBlock.f_54117_);
            BlockPos head = t.pos.m_121945_(f);
            if (Constructions.isFurnishing(level, head, level.m_8055_(head))) {
                t.givenUp = true;
                return true;
            }
            if (!level.m_8055_(head).m_247087_()) Dig.breakBlock(pawn, head);
            level.m_7731_(t.pos, st, 2);
            level.m_7731_(head, st.m_61124_(BedBlock.f_49440_, BedPart.HEAD), 3);
        } else if (st.m_60734_() instanceof StoveBlock && st.m_61143_(StoveBlock.PART) == StoveBlock.Part.STOVE) {
            // The prep half is placed only where its cell ends up free.
            BlockPos prep = StoveBlock.partner(t.pos, st);
            if (!level.m_8055_(prep).m_247087_() &&
                !Constructions.isFurnishing(level, prep, level.m_8055_(prep)))
                Dig.breakBlock(pawn, prep);
            level.m_7731_(t.pos, st, 3);
            // The prep half is placed only if its cell is replaceable after clearing. Otherwise
            // the stove stands alone.
            if (level.m_8055_(prep).m_247087_())
                level.m_7731_(prep, st.m_61124_(StoveBlock.PART, StoveBlock.Part.PREP), 3);
        } else {
            // Furniture adapts its shape to its neighbours.
            if (st.m_60734_() instanceof FurnitureBlock) st = Block.m_49931_(st, level, t.pos);
            level.m_7731_(t.pos, st, 3);
        }
        // Placed furniture takes its look from the item used.
        var stack = pawn.inventory.m_8020_(slot);
        // The look is copied before the stack shrinks, while it still holds the item.
        if (stack.m_41720_() instanceof FurnitureItem &&
            level.m_7702_(t.pos) instanceof FurnitureLook fbe)
            fbe.setFrom(stack);
        stack.m_41774_(1);
        pawn.inventory.m_6596_();
        pawn.m_6674_(InteractionHand.MAIN_HAND);
        // Play the block's place sound.
        SoundType sound = st.getSoundType(level, t.pos, pawn);
        level.m_5594_(null, t.pos, sound.m_56777_(), SoundSource.BLOCKS,
            (sound.m_56773_() + 1f) / 2f, sound.m_56774_() * 0.8f);
        return true;
    }

    @Override
    protected void onEnd(Result result) {
        pawn.m_21573_().m_26573_();
        // Clears dig progress on the current cell, using the same breaker id as workOn.
        if (index < positions.size())
            pawn.m_9236_().m_6801_(pawn.m_19879_() + 3, positions.get(index), -1);
        // Release our claims so the work stays available to others.
        if (pawn.m_9236_() instanceof ServerLevel sl) {
            Constructions.Site s = Constructions.get(sl).byId(work.siteId());
            if (s != null)
                for (var t : s.targets)
                    if (t.claimId == pawn.m_19879_()) t.claimUntil = 0;
        }
    }
}
