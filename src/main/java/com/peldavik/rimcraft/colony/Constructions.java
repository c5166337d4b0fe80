package com.peldavik.rimcraft.colony;

import com.peldavik.rimcraft.block.BigFurnitureBlock;
import com.peldavik.rimcraft.block.CarpentryTableBlock;
import com.peldavik.rimcraft.block.DoubleBedBlock;
import com.peldavik.rimcraft.block.StoveBlock;
import com.peldavik.rimcraft.work.Materials;
import com.peldavik.rimcraft.work.Trees;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Build and mining sites of a level, kept as {@link SavedData} so they survive
 * restarts. Each {@link Site} holds the blocks still to be placed or dug.
 * <p>
 * Mutators call {@link #touch()} after changing state so the data gets saved.
 */
public class Constructions extends SavedData {
    private static final String NAME = "rimcraft_constructions";

    public enum Kind { BUILD, MINE }

    /** Ticks a target is skipped after a failure (2 minutes). */
    public static final int SKIP_TICKS = 2400;
    /** Horizontal margin around a build site where its trees are considered "in the way". */
    public static final int TREE_MARGIN = 3;
    /**
     * With no margin, only trees within the site's own columns count as in the way.
     */
    public static final int FURNITURE_TREE_MARGIN = 0;

    public static final class Target {
        public final BlockPos pos;
        public BlockState state;
        /** Swapped in for `state` when an optional target fails. */
        @Nullable public final BlockState fallback;
        /** Lower phases are worked first. */
        public final int phase;
        public final boolean optional;
        public long skipUntil;
        public int failures;
        public int reachFailures;
        /** The pawn that last claimed this target, and until when. */
        public int claimId;
        public long claimUntil;
        /** Forgotten for good: the pawns gave up on this block and it stays open. */
        public boolean givenUp;
        /** Material and wool colour of a furniture piece, if any. */
        @Nullable public CompoundTag tag;

        /**
         * skipUntil, failures, reachFailures and the claim start at zero. Save writes none of
         * them, so they also reset on load.
         */
        Target(BlockPos pos, BlockState state, @Nullable BlockState fallback, int phase, boolean optional) {
            this.pos = pos;
            this.state = state;
            this.fallback = fallback;
            this.phase = phase;
            this.optional = optional;
        }

        /** The item this target wants placed — the designated piece when the tag
         *  survived, otherwise the plain item. */
        public ItemStack stack() {
            net.minecraft.world.item.Item it = item();
            // Returns the empty stack when the state has no item, including air.
            if (it == null) return net.minecraft.world.item.ItemStack.f_41583_;
            if (tag != null && it instanceof com.peldavik.rimcraft.item.FurnitureItem fi) {
                ResourceLocation mat = ResourceLocation.m_135820_(tag.m_128461_("material"));
                DyeColor wool = tag.m_128441_("wool")
                        ? DyeColor.m_41057_(tag.m_128461_("wool"), null) : null;
                // A material name that cannot be parsed falls back to the plain item below.
                if (mat != null) return fi.of(mat, wool);
            }
            return new ItemStack(it);
        }

        public boolean isAir() {
            return state.m_60795_();
        }

        /** Blocks that come with placing another one and are not worked on their own. */
        public boolean isSecondHalf() {
            // the top half of a door is placed along with the bottom.
            return (state.m_61138_(DoorBlock.f_52730_) && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER)
                    // the bed's head comes with placing the foot.
                    || (state.m_60734_() instanceof BedBlock && state.m_61143_(BedBlock.f_49440_) == BedPart.HEAD)
                    // the prep half of the stove comes with the other half.
                    || (state.m_60734_() instanceof StoveBlock && state.m_61143_(StoveBlock.PART) == StoveBlock.Part.PREP)
                    // the stone half of the carpentry table comes with the rest.
                    || (state.m_60734_() instanceof CarpentryTableBlock && state.m_61143_(CarpentryTableBlock.PART) == CarpentryTableBlock.Part.STONE)
                    // the secondary blocks of big furniture come with the main one.
                    || BigFurnitureBlock.isSecondary(state);
        }

        @Nullable
        public net.minecraft.world.item.Item item() {
            if (state.m_60795_()) return null;
            var it = state.m_60734_().m_5456_();
            return it == Items.f_41852_ ? null : it; // blocks without an item map to air
        }

        public boolean anyBed() {
            // any bed fills the slot; double beds need their own piece.
            return state.m_60734_() instanceof BedBlock && !(state.m_60734_() instanceof DoubleBedBlock);
        }

        /** Whether this target accepts that item: bed slots take any bed,
         *  furniture targets the same piece, others swappable blocks of the
         *  same kind. */
        public boolean accepts(ItemStack s) {
            if (s.m_41619_()) return false;
            if (anyBed()) return s.m_204117_(net.minecraft.tags.ItemTags.f_13146_);
            net.minecraft.world.item.Item it = item();
            if (tag != null && it instanceof com.peldavik.rimcraft.item.FurnitureItem) {
                return com.peldavik.rimcraft.item.FurnitureItem.samePiece(stack(), s);
            }
            return it != null && Materials.swappable(it, s);
        }

        /** The state a pawn actually places with the given material: the base state
         *  if it is that item, the given bed or the swapped block otherwise. */
        public BlockState stateFor(ItemStack s) {
            // The bed in hand keeps the target's facing and part, so a head or foot slot gets that
            // same half of whatever bed is used.
            if (anyBed() && s.m_41720_() instanceof BlockItem bi && bi.m_40614_() instanceof BedBlock) {
                return bi.m_40614_().m_49966_()
                        .m_61124_(BedBlock.f_54117_, state.m_61143_(BedBlock.f_54117_))
                        .m_61124_(BedBlock.f_49440_, state.m_61143_(BedBlock.f_49440_));
            }
            // The exact item places the state as designed, keeping all its properties.
            if (s.m_41720_() == state.m_60734_().m_5456_()) return state;
            if (s.m_41720_() instanceof BlockItem bi && bi.m_40614_() != state.m_60734_()) {
                return Materials.swap(state, bi.m_40614_());
            }
            return state;
        }

        /** Whether this target's block is already in place: any bed for a bed
         *  slot, furnishing where air or a late phase is wanted, or the same
         *  material as the state or its fallback. */
        public boolean satisfied(Level level, Kind kind) {
            BlockState cur = level.m_8055_(pos);
            if (anyBed() && cur.m_60734_() instanceof BedBlock) return true;
            // air cells and late-phase blocks count as done when furnishing stands there.
            if (kind == Kind.BUILD && (state.m_60795_() || phase >= Blueprints.PHASE_BEDS)
                    && isFurnishing(level, pos, cur)) return true;
            if (state.m_60795_()) {
                if (cur.m_60795_()) return true;
                // A light emitter with no collision and no fluid, such as a placed torch, is left
                // in an air cell and not dug out.
                if (cur.getLightEmission(level, pos) > 0 && cur.m_60812_(level, pos).m_83281_()
                        && cur.m_60819_().m_76178_()) return true; // standing light filling the air
                // mining: anything without collision and fluid counts as dug.
                return kind == Kind.MINE && cur.m_60812_(level, pos).m_83281_() && cur.m_60819_().m_76178_();
            }
            if (Materials.sameMaterial(state.m_60734_(), cur.m_60734_())) return true;
            return fallback != null && Materials.sameMaterial(fallback.m_60734_(), cur.m_60734_());
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128356_("pos", pos.m_121878_());
            t.m_128365_("state", NbtUtils.m_129202_(state));
            if (fallback != null) t.m_128365_("fallback", NbtUtils.m_129202_(fallback));
            t.m_128405_("phase", phase);
            t.m_128379_("optional", optional);
            t.m_128379_("given_up", givenUp);
            if (tag != null) t.m_128365_("tag", tag);
            return t;
        }

        static Target load(HolderLookup<Block> blocks, CompoundTag t) {
            Target tg = new Target(BlockPos.m_122022_(t.m_128454_("pos")),
                    NbtUtils.m_247651_(blocks, t.m_128469_("state")),
                    t.m_128441_("fallback") ? NbtUtils.m_247651_(blocks, t.m_128469_("fallback")) : null,
                    t.m_128451_("phase"), t.m_128471_("optional"));
            tg.givenUp = t.m_128471_("given_up");
            if (t.m_128441_("tag")) tg.tag = t.m_128469_("tag");
            return tg;
        }
    }

    /** Whether a block counts as furnishing: beds, block entities, carpets,
     *  lanterns, tagged blocks and a few decorative blocks. */
    public static boolean isFurnishing(Level level, BlockPos p, BlockState st) {
        if (st.m_60795_()) return false;
        Block b = st.m_60734_();
        if (b instanceof BedBlock || level.m_7702_(p) != null
                || b instanceof net.minecraft.world.level.block.CarpetBlock
                || b instanceof net.minecraft.world.level.block.LanternBlock) return true;
        // A block entity at the position is enough on its own, whatever the block is.
        return st.m_204336_(net.minecraft.tags.BlockTags.f_13045_) || st.m_204336_(net.minecraft.tags.BlockTags.f_144265_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_13033_)
                || st.m_204336_(com.peldavik.rimcraft.registry.RimBlocks.FURNITURE_TAG)
                || b == Blocks.f_50091_ || b == Blocks.f_50256_
                || b == Blocks.f_50715_ || b == Blocks.f_50625_ || b == Blocks.f_50617_
                || b == Blocks.f_50679_ || b == Blocks.f_50623_ || b == Blocks.f_50621_
                || b == Blocks.f_50622_;
    }

    /** A designated site — build or mine — and the blocks still to handle. */
    public static final class Site {
        public final int id;
        public final Kind kind;
        public final String name;
        public final List<Target> targets = new ArrayList<>();
        /** Missing material key → count, refreshed as work progresses. */
        public final Map<String, Integer> missing = new LinkedHashMap<>();
        /** Material key → time it was last asked for. */
        public final Map<String, Long> askedAt = new HashMap<>();
        /** Trees in the way of this site that still await chopping. */
        public final List<BlockPos> trees = new ArrayList<>();
        public BlockPos min = BlockPos.f_121853_, max = BlockPos.f_121853_;
        /** This building is already registered with the colony base. */
        public boolean registered;
        /** Extra dug blocks of this mining designation (veins, see addVein). */
        public int veinAdded;
        /** Most blocks a vein may add to one designation. */
        public static final int MAX_VEIN = 96;

        Site(int id, Kind kind, String name) {
            this.id = id;
            this.kind = kind;
            this.name = name;
        }

        void bounds() {
            // With no targets, min ends at MAX_VALUE and max at MIN_VALUE, an inverted box. load
            // drops such sites, and addBuilding skips tree lookup for them.
            int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
            int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
            for (Target t : targets) {
                x0 = Math.min(x0, t.pos.m_123341_());
                y0 = Math.min(y0, t.pos.m_123342_());
                z0 = Math.min(z0, t.pos.m_123343_());
                x1 = Math.max(x1, t.pos.m_123341_());
                y1 = Math.max(y1, t.pos.m_123342_());
                z1 = Math.max(z1, t.pos.m_123343_());
            }
            min = new BlockPos(x0, y0, z0);
            max = new BlockPos(x1, y1, z1);
        }

        /** Where the work happens: the block positions' AABB. */
        public AABB box() {
            // Max is inclusive, hence the +1. For example, min x 0 and max x 4 give a box from 0
            // to 5, five blocks wide.
            return new AABB(min.m_123341_(), min.m_123342_(), min.m_123343_(),
                    max.m_123341_() + 1, max.m_123342_() + 1, max.m_123343_() + 1);
        }

        /** The site's horizontal center, for target selection. */
        public BlockPos center() {
            // Integer division truncates toward zero. For example, x from -3 to 0 gives (-3 + 0) /
            // 2 = -1. The y is the floor level, not the middle.
            return new BlockPos((min.m_123341_() + max.m_123341_()) / 2, min.m_123342_(),
                    (min.m_123343_() + max.m_123343_()) / 2);
        }

        /** Whether a position lies within this site's box, widened by half a block. */
        public boolean contains(BlockPos p) {
            return box().m_82400_(0.5).m_82393_(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
        }

        /** Whether a position is within the site's columns widened by a horizontal
         *  margin, and at most four blocks above or below it. */
        public boolean nearColumn(BlockPos p, int margin) {
            return p.m_123341_() >= min.m_123341_() - margin && p.m_123341_() <= max.m_123341_() + margin
                    && p.m_123343_() >= min.m_123343_() - margin && p.m_123343_() <= max.m_123343_() + margin
                    && p.m_123342_() >= min.m_123342_() - 4 && p.m_123342_() <= max.m_123342_() + 4;
        }

        /** A building that becomes part of the colony. Lights, bridges,
         *  furniture placements and the wild hut never register. */
        public boolean isColonyBuilding() {
            return kind == Kind.BUILD && !name.equals("lights") && !name.equals("bridge")
                    && !name.startsWith("furniture.") && !name.equals(WILD_HUT);
        }

        /** The shell is standing: every block up to phase 50 is built or given
         *  up; inside work of later phases does not hold it back. */
        public boolean shellDone(Level level) {
            for (Target t : targets) {
                if (t.phase > Blueprints.PHASE_DOOR || t.givenUp || t.isSecondHalf()) continue;
                if (!t.satisfied(level, kind)) return false;
            }
            return true;
        }

        /** A standable cell strictly inside the site's walls, nearest the middle:
         *  free at feet and head, solid below. */
        @Nullable
        public BlockPos insideCell(Level level) {
            BlockPos c = center();
            BlockPos best = null;
            double bestD = Double.MAX_VALUE;
            // Starting one past min and stopping before max skips the wall columns. A site less
            // than three blocks wide has no inner column and yields null.
            for (int x = min.m_123341_() + 1; x < max.m_123341_(); x++) {
                for (int z = min.m_123343_() + 1; z < max.m_123343_(); z++) {
                    // the lowest standable spot of the column, up to three blocks above the floor.
                    for (int y = min.m_123342_(); y <= Math.min(max.m_123342_(), min.m_123342_() + 3); y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        // Feet and head cells must have no collision and the cell below must have
                        // one.
                        if (!level.m_8055_(p).m_60812_(level, p).m_83281_()
                                || !level.m_8055_(p.m_7494_()).m_60812_(level, p.m_7494_()).m_83281_()
                                || level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()) continue;
                        double d = p.m_123331_(c);
                        if (d < bestD) { bestD = d; best = p; }
                        // Only the lowest standable spot of each column is compared with the
                        // others.
                        break;
                    }
                }
            }
            return best;
        }

        public boolean treesLeft(Level level) {
            // Chopped trees drop out; the count under TREES in missing follows the remaining list.
            trees.removeIf(b -> !Trees.isLog(level.m_8055_(b)));
            if (trees.isEmpty()) missing.remove(TREES);
            else missing.put(TREES, trees.size());
            return !trees.isEmpty();
        }

        /** Targets whose block is not yet present and not given up on. */
        public List<Target> pending(Level level) {
            List<Target> out = new ArrayList<>();
            for (Target t : targets) {
                if (!t.givenUp && !t.isSecondHalf() && !t.satisfied(level, kind)) out.add(t);
            }
            return out;
        }

        /** Pending targets that are not being skipped, lowest phase only. */
        public List<Target> workable(Level level, long now) {
            // Skipped targets do not set the lowest phase, so a later phase can be worked while
            // every lower target is paused. If all pending targets are skipped, phase stays at
            // MAX_VALUE and the result is empty.
            int phase = Integer.MAX_VALUE;
            List<Target> pending = pending(level);
            for (Target t : pending) {
                if (t.skipUntil <= now) phase = Math.min(phase, t.phase);
            }
            List<Target> out = new ArrayList<>();
            for (Target t : pending) {
                if (t.phase == phase && t.skipUntil <= now) out.add(t);
            }
            return out;
        }

        /** How long a claim keeps other pawns off a target. */
        private static final int CLAIM_TICKS = 400;

        /** Workable targets for one pawn: unclaimed ones, expired claims and
         *  its own. */
        public List<Target> workableFor(Level level, long now, int pawnId) {
            List<Target> out = workable(level, now);
            out.removeIf(t -> t.claimId != pawnId && t.claimUntil > now);
            return out;
        }

        /** Marks the target as worked by this pawn for a while. */
        public void claim(Target t, int pawnId, long now) {
            t.claimId = pawnId;
            t.claimUntil = now + CLAIM_TICKS;
        }

        /** A mined ore reveals its vein: neighbouring ores without liquid beside
         *  them are added as optional targets to dig, up to MAX_VEIN per site.
         *  Returns the added positions. */
        public List<BlockPos> addVein(Level level, BlockPos from, int phase) {
            List<BlockPos> added = new ArrayList<>();
            if (kind != Kind.MINE || veinAdded >= MAX_VEIN) return added;
            Set<BlockPos> known = new java.util.HashSet<>();
            for (Target t : targets) known.add(t.pos);
            vein:
            for (int dx = -1; dx <= 1; dx++) for (int dy = -1; dy <= 1; dy++)
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos p = from.m_7918_(dx, dy, dz);
                // Unloaded positions are skipped so a vein never forces chunks to load. The
                // offsets include the origin itself, which is normally already a target.
                if (known.contains(p) || !level.m_46749_(p)) continue;
                BlockState st = level.m_8055_(p);
                if (!st.m_204336_(net.minecraftforge.common.Tags.Blocks.ORES) || liquidNear(level, p)) continue;
                // The copy is immutable, so the stored position cannot change afterwards. Vein
                // blocks are optional with no fallback, so fail gives them up after three tries.
                targets.add(new Target(p.m_7949_(), Blocks.f_50016_.m_49966_(), null, phase, true));
                added.add(p.m_7949_());
                // The cap counts across calls, so one designation never gains more than MAX_VEIN
                // vein blocks in total.
                if (++veinAdded >= MAX_VEIN) break vein;
            }
            // The box grows so contains and removeAt cover the added vein blocks.
            if (!added.isEmpty()) bounds();
            return added;
        }

        /** No pawn could reach the target: a short pause, a long one after
         *  repeated failures; optional targets count as failed after six. */
        public void postpone(Target t, long now) {
            t.claimUntil = 0;
            // A worked example: failures one to three each pause the target for 300 ticks; the
            // fourth and every later one pause it for SKIP_TICKS. Claims are dropped so another
            // pawn may take it once the pause ends.
            t.skipUntil = now + (++t.reachFailures >= 4 ? SKIP_TICKS : 300);
            // The counter is reset before calling fail, so an optional target gets six more reach
            // failures before the next fail.
            if (t.optional && t.reachFailures >= 6) {
                t.reachFailures = 0;
                fail(t, now); // fallback block or written off.
            }
        }

        /** The target is blocked for now: pause briefly without counting a failure. */
        public void waitFor(Target t, long now) {
            t.claimUntil = 0;
            t.skipUntil = now + 100;
        }

        /** Targets built or given up. */
        public int done(Level level) {
            int n = 0;
            for (Target t : targets) if (t.givenUp || t.satisfied(level, kind)) n++;
            return n;
        }

        /** A failed attempt to find this target's supply. Optional targets switch
         *  to their fallback block, or are given up after three failures when
         *  there is none. Torches at mining sites only get skipped. */
        public void fail(Target t, long now) {
            t.claimUntil = 0;
            t.skipUntil = now + SKIP_TICKS;
            // Torches at mining sites get only the pause: no failure is counted and they are never
            // given up.
            if (kind == Kind.MINE && isTorch(t.state)) return;
            // with a fallback, switch at the first failure; without one, give up after three.
            boolean canSwitch = t.fallback != null && t.state != t.fallback;
            // The threshold is 1 while a switch is possible and 3 otherwise. Once switched, state
            // and fallback are the same object, so canSwitch turns false and the fallback gets
            // three tries before the target is given up. Non-optional targets are never given up
            // here; they retry every SKIP_TICKS.
            if (++t.failures >= (canSwitch ? 1 : 3) && t.optional) {
                if (canSwitch) {
                    t.state = t.fallback;
                    t.failures = 0;
                    // Clearing the skip lets the fallback be tried on the very next pass instead
                    // of waiting SKIP_TICKS.
                    t.skipUntil = 0; // try the fallback right away
                } else {
                    t.givenUp = true;
                }
            }
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128359_("kind", kind.name());
            t.m_128359_("name", name);
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (Target tg : targets) list.add(tg.save());
            t.m_128365_("targets", list);
            if (!trees.isEmpty()) {
                t.m_128388_("trees", trees.stream().mapToLong(BlockPos::m_121878_).toArray());
            }
            t.m_128379_("registered", registered);
            return t;
        }
    }

    public static final String TREES = "#trees";
    /** Site name of the wild hut, which never registers as a colony building. */
    public static final String WILD_HUT = "wild_hut";

    private final List<Site> sites = new ArrayList<>();
    private int nextId = 1;

    public static Constructions get(ServerLevel level) {
        // The data is loaded from the level's storage on first use, or created empty if nothing is
        // stored.
        return level.m_8895_().m_164861_(t -> load(level, t), Constructions::new, NAME);
    }

    public List<Site> all() { return sites; }

    @Nullable
    public Site byId(int id) {
        for (Site s : sites) if (s.id == id) return s;
        return null;
    }

    public Site add(Kind kind, String name, List<Blueprints.Placed> blocks) {
        Site s = new Site(nextId++, kind, name);
        for (Blueprints.Placed p : blocks) {
            Target t = new Target(p.pos(), p.state(), p.fallback(), p.phase(), p.optional());
            t.tag = p.tag();
            s.targets.add(t);
        }
        s.bounds();
        sites.add(s);
        touch();
        return s;
    }

    /** A building site: registers and lists the trees in the way. */
    public Site addBuilding(Level level, String name, List<Blueprints.Placed> blocks, int treeMargin) {
        Site s = add(Kind.BUILD, name, blocks);
        if (!s.targets.isEmpty()) {
            s.trees.addAll(Trees.inTheWay(level, s.min, s.max, treeMargin));
            s.treesLeft(level);
        }
        return s;
    }

    public boolean nearBuildSite(BlockPos p, int margin) {
        for (Site s : sites) {
            if (s.kind == Kind.BUILD && s.nearColumn(p, margin)) return true;
        }
        return false;
    }

    /** Removes any site containing this position. */
    public boolean removeAt(BlockPos p) {
        // Every site whose box covers the position is removed, not only the first.
        boolean any = sites.removeIf(s -> s.contains(p));
        if (any) touch();
        return any;
    }

    public List<Site> near(Kind kind, BlockPos at, double dist) {
        List<Site> out = new ArrayList<>();
        for (Site s : sites) {
            // Distances are compared squared, so dist is squared to match.
            if (s.kind == kind && s.center().m_123331_(at) <= dist * dist) out.add(s);
        }
        out.sort((a, b) -> Double.compare(a.center().m_123331_(at), b.center().m_123331_(at)));
        return out;
    }

    /** Called when a colony building is registered. */
    public static BiConsumer<ServerLevel, Site> onRegistered = (l, s) -> {};

    /** Registers a done shell with the colony base — one shot; furnishing comes afterwards. */
    public void checkShell(ServerLevel level, Site s) {
        // One shot: once registered is set, later calls return at once. Non-colony sites and
        // unfinished shells are ignored.
        if (s.registered || !s.isColonyBuilding() || !s.shellDone(level)) return;
        BlockPos in = s.insideCell(level);
        // Without a standable inside cell nothing is marked, so the check runs again on a later
        // call.
        if (in == null) return; // a shell without inside is no building
        // The flag is set and saved before the colony base and listeners are told.
        s.registered = true;
        touch();
        com.peldavik.rimcraft.colony.ColonyBase.get(level).add(level, in, s.name);
        onRegistered.accept(level, s);
    }

    /** Places all blocks at once, in phase order, and finishes the site. */
    public void buildNow(ServerLevel level, Site s) {
        List<Target> order = new ArrayList<>(s.targets);
        order.sort(java.util.Comparator.comparingInt(t -> t.phase));
        for (Target t : order) {
            BlockState st = t.state;
            // A state that cannot survive here is swapped for the fallback before placing.
            if (!st.m_60795_() && !st.m_60710_(level, t.pos) && t.fallback != null) st = t.fallback;
            // Optional blocks that still cannot survive are left out; required ones and air are
            // placed regardless.
            if (st.m_60795_() || !t.optional || st.m_60710_(level, t.pos)) {
                if (!level.m_8055_(t.pos).equals(st)) {
                    // Air is not placed over a container block, so its contents stay in the world.
                    if (!(st.m_60795_() && level.m_7702_(t.pos) instanceof net.minecraft.world.Container)) {
                        // Flags 18 send the change to clients but skip shape updates. The second
                        // pass below fixes shapes once every block of the site stands, so
                        // neighbours react to the finished layout, not a half-built one.
                        level.m_7731_(t.pos, st, 18);
                        if (t.tag != null && !st.m_60795_()) {
                            // the designated piece keeps material and wool.
                            net.minecraft.world.item.ItemStack piece = t.stack();
                            if (st.m_60734_() instanceof com.peldavik.rimcraft.block.DoubleBedBlock bed)
                                bed.placeRest(level, t.pos, st, piece);
                            else if (st.m_60734_() instanceof com.peldavik.rimcraft.block.BigFurnitureBlock big)
                                big.placeRest(level, t.pos, st, piece); // upper blocks of big furniture
                            else if (level.m_7702_(t.pos) instanceof com.peldavik.rimcraft.block.FurnitureLook look)
                                look.setFrom(piece);
                        }
                    }
                }
            }
        }
        // shapes are updated against the freshly placed neighbours.
        for (Target t : order) {
            BlockState now = level.m_8055_(t.pos);
            // The shape is recomputed from the neighbours. Flags 2 only send the result to
            // clients.
            BlockState joined = Block.m_49931_(now, level, t.pos);
            if (joined != now) level.m_7731_(t.pos, joined, 2);
            // notify the neighbours of the placed block.
            level.m_6289_(t.pos, now.m_60734_());
        }
        s.trees.clear();
        s.missing.clear();
        checkFinished(level, s);
    }

    /** Removes the site once nothing is pending, after checking its shell. */
    public void checkFinished(ServerLevel level, Site s) {
        // The shell is checked first, so a building registers even while furnishing targets are
        // still pending.
        checkShell(level, s); // the shell stands, even if furnishing waits
        if (!s.pending(level).isEmpty()) return;
        sites.remove(s);
        touch();
        onFinished.accept(level, s);
    }

    /** Called when a site is finished and removed. */
    public static BiConsumer<ServerLevel, Site> onFinished = (l, s) -> {};

    public void touch() { m_77762_(); }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (Site s : sites) list.add(s.save());
        tag.m_128365_("sites", list);
        tag.m_128405_("next", nextId);
        return tag;
    }

    private static Constructions load(ServerLevel level, CompoundTag tag) {
        Constructions c = new Constructions();
        HolderLookup<Block> blocks = level.m_246945_(Registries.f_256747_);
        // Type 10 selects compound entries only.
        for (net.minecraft.nbt.Tag t : tag.m_128437_("sites", 10)) {
            CompoundTag st = (CompoundTag) t;
            Kind kind;
            // An unknown kind name drops that site rather than failing the whole load.
            try { kind = Kind.valueOf(st.m_128461_("kind")); }
            catch (IllegalArgumentException e) { continue; }
            Site s = new Site(st.m_128451_("id"), kind, st.m_128461_("name"));
            for (net.minecraft.nbt.Tag tt : st.m_128437_("targets", 10))
                s.targets.add(Target.load(blocks, (CompoundTag) tt));
            // Sites without targets are not restored; the trees and registered flag are read only
            // for kept sites.
            if (s.targets.isEmpty()) continue;
            for (long p : st.m_128467_("trees")) s.trees.add(BlockPos.m_122022_(p));
            s.registered = st.m_128471_("registered");
            s.bounds();
            c.sites.add(s);
        }
        // Ids keep counting from the stored value, so new sites do not reuse old ids; the lowest
        // is 1.
        c.nextId = Math.max(1, tag.m_128451_("next"));
        return c;
    }

    /** Whether the state is a torch block. */
    public static boolean isTorch(net.minecraft.world.level.block.state.BlockState st) {
        return st.m_60713_(Blocks.f_50081_) || st.m_60713_(Blocks.f_50082_);
    }

    /** Whether lava or a water source is directly next to the position. */
    public static boolean liquidNear(Level level, BlockPos p) {
        for (Direction d : Direction.values()) {
            net.minecraft.world.level.material.FluidState f = level.m_6425_(p.m_121945_(d));
            // Any lava counts, but water only as a source block; flowing water does not.
            if (f.m_205070_(net.minecraft.tags.FluidTags.f_13132_)
                    || (f.m_205070_(net.minecraft.tags.FluidTags.f_13131_) && f.m_76170_())) return true;
        }
        return false;
    }

    /** What a site still needs, as item → count of its pending targets. */
    public static Map<Item, Integer> needs(Level level, Site s) {
        Map<Item, Integer> out = new HashMap<>();
        for (Target t : s.pending(level)) {
            Item it = t.item();
            // Bed slots count under the designed bed's item even though any bed is accepted.
            if (it != null) out.merge(it, 1, Integer::sum);
        }
        return out;
    }
}
