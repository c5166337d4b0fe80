package com.peldavik.rimcraft.social;

import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.registry.RimEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Wild colonists living alone in huts out in the world. Each settler is a
 * regular {@link ColonistEntity} flagged {@code wild}, with a hut, a bed and
 * a stocked chest.
 */
public class WildSettlers extends SavedData {

    /**
     * Key of this data in the level's storage; renaming it loses every saved hut.
     */
    private static final String NAME = "rimcraft_wild";

    /** No new hut is founded for a player with a home this close. */
    private static final int NEAR = 300;
    /** A hut never settles within this of another hut. */
    private static final int APART = 150;
    /** Nor this close to the colony's base point. */
    private static final int FROM_COLONY = 100;

    /**
     * One hut per wild colonist, keyed by the colonist's UUID.
     */
    public static final class Home {
        public final UUID pawn;
        public final BlockPos inside;
        public final BlockPos chest;
        /** Game day the hut was last foraged — once per day. */
        public long foragedDay;

        Home(UUID pawn, BlockPos inside, BlockPos chest, long foragedDay) {
            this.pawn = pawn;
            this.inside = inside;
            this.chest = chest;
            this.foragedDay = foragedDay;
        }
    }

    /**
     * Each change to this list is followed by m_77762_(), as in left, forage and build.
     */
    private final List<Home> homes = new ArrayList<>();

    public static WildSettlers get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                WildSettlers::load, WildSettlers::new, NAME);
    }

    /**
     * Returns the live list, not a copy, so changes made through it also need m_77762_().
     */
    public List<Home> homes() {
        return homes;
    }

    /** A hand-built home for tests — no world check, nothing is placed. */
    public static Home testHome(UUID pawn, BlockPos inside, BlockPos chest) {
        return new Home(pawn, inside, chest, 0);
    }

    /** Is this a hut chest, or anything within 8 blocks of a hut's inside? */
    public static boolean isWildChest(ServerLevel level, BlockPos p) {
        for (Home h : get(level).homes) {
            // A squared distance of 64 is a radius of 8 blocks, so blocks around the hut count,
            // not only the chest.
            if (h.chest.equals(p) || h.inside.m_123331_(p) <= 64) return true;
        }
        return false;
    }

    /** Forgets the home of the given wild colonist. */
    public void left(UUID pawn) {
        // Marks the data only when a home was actually removed; an unknown UUID changes nothing.
        if (homes.removeIf(h -> h.pawn.equals(pawn))) m_77762_();
    }

    /**
     * Once a minute in the overworld: restocks and repairs the huts, and
     * may found a new one near each player with no home nearby.
     */
    public static void tick(ServerLevel level) {
        // Overworld only, and only on ticks that are multiples of 1200: once a minute at 20 ticks
        // per second.
        if (level.m_46472_() != Level.f_46428_) return;
        if (level.m_46467_() % 1200 != 0) return;
        WildSettlers ws = get(level);
        ws.forage(level);
        ws.checkHuts(level);
        for (ServerPlayer p : level.m_6907_()) {
            // Compared squared: NEAR * NEAR is 90,000, that is 300 blocks.
            boolean someone = ws.homes.stream()
                    .anyMatch(h -> h.inside.m_123331_(p.m_20183_()) < NEAR * NEAR);
            if (someone) continue;
            // A 1 in 30 chance per minute for each such player. The range 100..160 is over 40, so
            // settle keeps its distance checks.
            if (level.m_213780_().m_188503_(30) == 0) {
                ws.settle(level, p, FROM_COLONY, FROM_COLONY + 60);
            }
        }
    }

    /**
     * True if {@code p} is at least {@link #APART} from every hut, at least
     * {@link #FROM_COLONY} from the colony and outside its home zone.
     */
    private boolean roomFor(ServerLevel level, BlockPos p) {
        for (Home h : homes) {
            // Squared distances: APART gives 22,500, that is 150 blocks.
            if (h.inside.m_123331_(p) < (double) APART * APART) return false;
        }
        // With no colony base point, only the hut and home-zone checks apply.
        BlockPos colony = ColonyBase.point(level);
        if (colony != null && colony.m_123331_(p) < (double) FROM_COLONY * FROM_COLONY) {
            return false;
        }
        return !com.peldavik.rimcraft.colony.ColonyZones.get(level).isHome(p);
    }

    /** Once a day, tops up each hut chest holding fewer than 10 food items. */
    private void forage(ServerLevel level) {
        // 24,000 ticks to a day, so day 0 covers ticks 0..23,999.
        long day = level.m_46468_() / 24000L;
        for (Home h : homes) {
            // A hut skipped by either check is tried again on the next minute's pass.
            if (h.foragedDay >= day || !level.m_46749_(h.chest)) continue;
            // The day is recorded before the chest is examined, so a chest that is not a Container
            // still uses up the day.
            h.foragedDay = day;
            m_77762_();
            if (!(level.m_7702_(h.chest) instanceof Container box)) continue;
            int food = 0;
            // Sums stack sizes, not stacks, over every slot that passes m_41614_().
            for (int i = 0; i < box.m_6643_(); i++) {
                if (box.m_8020_(i).m_41614_()) food += box.m_8020_(i).m_41613_();
            }
            // At ten or more counted items nothing is added. Below that, all three finds go in
            // even if the total passes ten.
            if (food >= 10) continue;
            RandomSource r = level.m_213780_();
            // 1..2, 1..3 and exactly 1 item, so 3 to 6 items per top-up.
            ItemStack[] finds = {
                    new ItemStack(Items.f_42406_, 1 + r.m_188503_(2)),
                    new ItemStack(Items.f_42410_, 1 + r.m_188503_(3)),
                    new ItemStack(r.m_188499_() ? Items.f_42530_ : Items.f_42698_, 1)};
            for (ItemStack f : finds) {
                // The returned stack is ignored, so finds that do not fit are not kept anywhere.
                net.minecraft.world.level.block.entity.HopperBlockEntity
                        .m_59326_(null, box, f, null);
            }
        }
    }

    /**
     * Queues a repair job for each hut with gaps in its shell, one open job
     * per hut at a time, and has its colonist remark on it.
     */
    private void checkHuts(ServerLevel level) {
        com.peldavik.rimcraft.colony.Constructions cons =
                com.peldavik.rimcraft.colony.Constructions.get(level);
        for (Home h : homes) {
            if (!level.m_46749_(h.inside)) continue;
            // A hut whose colonist is not found, fails m_6084_() or is no longer wild keeps its
            // entry but gets no repairs.
            if (!(level.m_8791_(h.pawn) instanceof ColonistEntity c)
                    || !c.m_6084_() || !c.isWild()) continue;
            // Any wild_hut job containing the inside position counts as open, so one hut never has
            // two repair jobs queued.
            boolean open = cons.all().stream().anyMatch(s ->
                    s.name.equals("wild_hut") && s.contains(h.inside));
            if (open) continue;
            // The inverse of build, where inside is origin + (2, 1, 2).
            BlockPos origin = h.inside.m_7918_(-2, -1, -2);
            List<com.peldavik.rimcraft.colony.Blueprints.Placed> missing = new ArrayList<>();
            for (com.peldavik.rimcraft.colony.Blueprints.Placed p : hutShell(level, origin)) {
                // A block counts as missing only if it is a different block that is air or
                // replaceable; a solid foreign block in the shell is left alone.
                net.minecraft.world.level.block.state.BlockState cur = level.m_8055_(p.pos());
                // gone or replaced by something loose; any door still counts as the door
                if (cur.m_60734_() != p.state().m_60734_()
                        && (cur.m_60795_() || cur.m_247087_())
                        && !(p.state().m_60734_() instanceof net.minecraft.world.level.block.DoorBlock
                        && cur.m_60734_() instanceof net.minecraft.world.level.block.DoorBlock)) {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) continue;
            cons.add(com.peldavik.rimcraft.colony.Constructions.Kind.BUILD,
                    "wild_hut", missing);
            com.peldavik.rimcraft.dialogue.Dialogue.bark(c, "hut_broken", 2400);
        }
    }

    /**
     * The hut's shell (non-air blocks up to phase 50) in the material that
     * matches the most blocks still standing.
     */
    private static List<com.peldavik.rimcraft.colony.Blueprints.Placed> hutShell(
            ServerLevel level, BlockPos origin) {
        List<com.peldavik.rimcraft.colony.Blueprints.Placed> best = List.of();
        // Starting at -1 lets the first material win even with no hits. On ties the earlier
        // material is kept.
        int bestHits = -1;
        var mats = com.peldavik.rimcraft.colony.Blueprints.Material.values();
        // The same first six materials build draws from, so Material must keep at least six
        // values.
        for (int i = 0; i < 6; i++) {
            List<com.peldavik.rimcraft.colony.Blueprints.Placed> shell = new ArrayList<>();
            int hits = 0;
            for (var p : com.peldavik.rimcraft.colony.Blueprints.generate(
                    com.peldavik.rimcraft.colony.Blueprints.Kind.HUT,
                    origin, 0, 5, 5, 3, mats[i])) {
                if (p.phase() > com.peldavik.rimcraft.colony.Blueprints.PHASE_DOOR || p.state().m_60795_()) continue;
                shell.add(p);
                if (level.m_8055_(p.pos()).m_60734_() == p.state().m_60734_()) hits++;
            }
            if (hits > bestHits) {
                bestHits = hits;
                best = shell;
            }
        }
        return best;
    }

    /**
     * Try to found a camp roughly {@code min}..{@code max} blocks from
     * {@code near}; a {@code max} of 40 or less skips the distance checks.
     */
    @Nullable
    public ColonistEntity settle(ServerLevel level, ServerPlayer near, int min, int max) {
        // A max of 40 or less skips roomFor only; the home-zone check below still runs.
        boolean forced = max <= 40;
        RandomSource r = level.m_213780_();
        List<int[]> rough = new ArrayList<>();
        for (int tries = 0; tries < 24; tries++) {
            double a = r.m_188500_() * Math.PI * 2;
            // The distance is drawn in min..max inclusive, so max must be at least min.
            int d = min + r.m_188503_(max - min + 1);
            // The (int) cast truncates toward zero, so a spot can fall up to a block short of d.
            int x = near.m_146903_() + (int) (Math.cos(a) * d);
            int z = near.m_146907_() + (int) (Math.sin(a) * d);
            if (!forced && !roomFor(level, new BlockPos(x, near.m_146904_(), z))) continue;
            if (com.peldavik.rimcraft.colony.ColonyZones.get(level)
                    .isHome(new BlockPos(x, near.m_146904_(), z))) continue;
            BlockPos origin = flatSpot(level, x, z);
            if (origin != null) return build(level, origin);
            // Candidates that passed the checks but were not flat are kept, in draw order, for
            // levelling.
            rough.add(new int[]{x, z});
        }
        // no flat spot found: level one of the rough spots instead
        for (int[] xz : rough) {
            BlockPos origin = levelSpot(level, xz[0], xz[1]);
            if (origin != null) return build(level, origin);
        }
        // null when no spot worked, and also when build returns null.
        return null;
    }

    /**
     * Level a slope for the camp: the median surface under the 9×9 footprint
     * is the floor; everything up to eight blocks above it is cleared and
     * gaps up to six below are filled with dirt. Wet ground, block entities,
     * man-made blocks above the floor or a height spread over eight refuse
     * the attempt.
     */
    @Nullable
    private static BlockPos levelSpot(ServerLevel level, int x, int z) {
        // The 9×9 footprint spans -2..6 on each axis from (x, z), the same as flatSpot.
        int[] heights = new int[9 * 9];
        int i = 0;
        for (int dx = -2; dx <= 6; dx++) {
            for (int dz = -2; dz <= 6; dz++) {
                if (!level.m_46805_(new BlockPos(x + dx, 64, z + dz))) return null;
                // The -1 takes the surface block itself rather than the first free block above it.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        x + dx, z + dz) - 1;
                BlockPos g = new BlockPos(x + dx, y, z + dz);
                if (!level.m_6425_(g).m_76178_() || !level.m_6425_(g.m_7494_()).m_76178_()) {
                    return null;
                }
                heights[i++] = y;
            }
        }
        int[] sorted = heights.clone();
        java.util.Arrays.sort(sorted);
        // Index 40 of the 81 sorted heights is the median.
        int ground = sorted[40];
        if (sorted[80] - sorted[0] > 8) return null; // a cliff, not a hill
        for (int dx = -2; dx <= 6; dx++) {
            for (int dz = -2; dz <= 6; dz++) {
                // Every block from six below to eight above the floor is checked before anything
                // is changed, so a refusal leaves the world untouched.
                for (int y = ground - 6; y <= ground + 8; y++) {
                    BlockPos p = new BlockPos(x + dx, y, z + dz);
                    net.minecraft.world.level.block.state.BlockState st = level.m_8055_(p);
                    // A block entity anywhere in that range, even below the floor, refuses the
                    // site.
                    if (level.m_7702_(p) != null) return null;
                    // above the floor, only air, replaceable and natural
                    // blocks may be cleared
                    if (y > ground && !st.m_60795_() && !st.m_247087_()
                            && !natural(st)) {
                        return null;
                    }
                }
            }
        }
        net.minecraft.world.level.block.state.BlockState dirt =
                net.minecraft.world.level.block.Blocks.f_50493_.m_49966_();
        net.minecraft.world.level.block.state.BlockState grass =
                net.minecraft.world.level.block.Blocks.f_50440_.m_49966_();
        for (int dx = -2; dx <= 6; dx++) {
            for (int dz = -2; dz <= 6; dz++) {
                int cx = x + dx, cz = z + dz;
                for (int y = ground + 8; y > ground; y--) {
                    level.m_7731_(new BlockPos(cx, y, cz),
                            net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 2);
                }
                for (int y = ground - 6; y < ground; y++) {
                    BlockPos p = new BlockPos(cx, y, cz);
                    net.minecraft.world.level.block.state.BlockState st = level.m_8055_(p);
                    // Below the floor only air or replaceable blocks are filled; existing solid
                    // ground stays.
                    if (st.m_60795_() || st.m_247087_()) level.m_7731_(p, dirt, 2);
                }
                // The floor block itself is always replaced, whatever it was.
                level.m_7731_(new BlockPos(cx, ground, cz), grass, 2);
            }
        }
        return new BlockPos(x, ground, z);
    }

    /** Natural blocks a camp may clear when levelling its site. */
    private static boolean natural(net.minecraft.world.level.block.state.BlockState st) {
        return st.m_204336_(net.minecraft.tags.BlockTags.f_144274_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_13029_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_13061_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_13035_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_13106_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_144279_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_49994_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50129_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50127_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50126_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_50062_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_198156_)
                || st.m_60713_(net.minecraft.world.level.block.Blocks.f_152544_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_13041_)
                || st.m_204336_(net.minecraft.tags.BlockTags.f_278394_);
    }

    /**
     * The site is good if its 9×9 ground is dry, sturdy on top, free of block
     * entities, open for four blocks above and varies by at most one block
     * in height.
     */
    @Nullable
    private static BlockPos flatSpot(ServerLevel level, int x, int z) {
        int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE;
        for (int dx = -2; dx <= 6; dx++) {
            for (int dz = -2; dz <= 6; dz++) {
                BlockPos col = new BlockPos(x + dx, 64, z + dz);
                if (!level.m_46805_(col)) return null;
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        x + dx, z + dz) - 1;
                BlockPos g = new BlockPos(x + dx, y, z + dz);
                if (!level.m_6425_(g).m_76178_() || !level.m_6425_(g.m_7494_()).m_76178_()) {
                    return null;
                }
                if (!level.m_8055_(g).m_60783_(level, g, net.minecraft.core.Direction.UP)) {
                    return null;
                }
                if (level.m_7702_(g) != null) return null;
                // four blocks of open air above the ground
                for (int up = 1; up <= 4; up++) {
                    net.minecraft.world.level.block.state.BlockState above =
                            level.m_8055_(g.m_6630_(up));
                    if (!above.m_60795_() && !above.m_247087_()) return null;
                }
                lo = Math.min(lo, y);
                hi = Math.max(hi, y);
            }
        }
        // A one-block spread is allowed; the origin takes the lowest surface height.
        if (hi - lo > 1) return null; // not flat enough
        return new BlockPos(x, lo, z);
    }

    /** Lay out the hut, furnish it, and move one wild colonist in. */
    @Nullable
    public ColonistEntity build(ServerLevel level, BlockPos origin) {
        // a random material from the first six
        var mats = com.peldavik.rimcraft.colony.Blueprints.Material.values();
        // hutShell later searches these same six materials to tell which one the standing hut
        // used.
        com.peldavik.rimcraft.colony.Blueprints.Material m = mats[level.m_213780_().m_188503_(6)];
        List<com.peldavik.rimcraft.colony.Blueprints.Placed> blocks = new ArrayList<>(
                com.peldavik.rimcraft.colony.Blueprints.generate(
                        com.peldavik.rimcraft.colony.Blueprints.Kind.HUT,
                        origin, 0, 5, 5, 3, m));
        // List.sort is stable, so blocks of one phase keep their generated order and lower phases
        // go in first.
        blocks.sort((a, b) -> Integer.compare(a.phase(), b.phase()));
        for (com.peldavik.rimcraft.colony.Blueprints.Placed p : blocks) {
            net.minecraft.world.level.block.state.BlockState st = p.state();
            // this block goes in with its default state
            if (st.m_60713_(net.minecraft.world.level.block.Blocks.f_50185_)) {
                st = net.minecraft.world.level.block.Blocks.f_50185_.m_49966_();
            }
            level.m_7731_(p.pos(), st, 2);
        }
        // furnish: bed, bench and a stocked chest
        BlockPos foot = origin.m_7918_(1, 1, 2);
        BlockPos head = origin.m_7918_(1, 1, 3);
        net.minecraft.world.level.block.state.BlockState bed =
                Blocks.f_50028_.m_49966_().m_61124_(net.minecraft.world.level.block.BedBlock.f_54117_,
                        net.minecraft.core.Direction.SOUTH);
        level.m_7731_(foot, bed.m_61124_(net.minecraft.world.level.block.BedBlock.f_49440_,
                net.minecraft.world.level.block.state.properties.BedPart.FOOT), 2);
        level.m_7731_(head, bed.m_61124_(net.minecraft.world.level.block.BedBlock.f_49440_,
                net.minecraft.world.level.block.state.properties.BedPart.HEAD), 2);
        level.m_7731_(origin.m_7918_(2, 1, 3),
                Blocks.f_50091_.m_49966_(), 2); // crafting bench
        // The same position is stored in the Home for foraging and isWildChest.
        BlockPos chest = origin.m_7918_(3, 1, 3);
        level.m_7731_(chest, Blocks.f_50087_.m_49966_().m_61124_(
                net.minecraft.world.level.block.ChestBlock.f_51478_,
                net.minecraft.core.Direction.NORTH), 2);
        // Slots 0..3 are set outright, replacing anything already there.
        if (level.m_7702_(chest) instanceof net.minecraft.world.Container box) {
            box.m_6836_(0, new ItemStack(Items.f_42406_, 6));
            box.m_6836_(1, new ItemStack(Items.f_42410_, 4));
            box.m_6836_(2, new ItemStack(Items.f_42530_, 3));
            box.m_6836_(3, new ItemStack(Items.f_42799_, 2));
        }
        // campfire outside the hut, if the spot is free
        int fx = origin.m_123341_() + 4, fz = origin.m_123343_() - 2;
        // No -1 here: the fire goes in the first free block above the surface.
        int fy = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, fx, fz);
        BlockPos fire = new BlockPos(fx, fy, fz);
        // Placed only into a replaceable, dry block; otherwise the hut has no fire.
        if (level.m_8055_(fire).m_247087_() && level.m_6425_(fire).m_76178_()) {
            level.m_7731_(fire, Blocks.f_50683_.m_49966_(), 2);
        }
        // the settler
        ColonistEntity c = RimEntities.COLONIST.get().m_20615_(level);
        // If the entity cannot be created, the hut stays built but no Home is recorded.
        if (c == null) return null;
        BlockPos inside = origin.m_7918_(2, 1, 2);
        c.m_7678_(inside.m_123341_() + 0.5, inside.m_123342_(), inside.m_123343_() + 0.5,
                level.m_213780_().m_188501_() * 360f, 0f);
        c.m_6518_(level, level.m_6436_(inside), net.minecraft.world.entity.MobSpawnType.EVENT,
                null, null);
        c.homePos = inside;
        c.setWild(true);
        c.m_20331_(false);
        level.m_7967_(c);
        c.claimBed(head);
        // foragedDay starts at today, so the freshly stocked chest is not topped up before the
        // next day.
        homes.add(new Home(c.m_20148_(), inside, chest, level.m_46468_() / 24000L));
        m_77762_();
        com.peldavik.rimcraft.RimCraft.LOGGER.info("RimCraft: {} settled in the wild at {}",
                c.m_7755_().getString(), inside.m_123344_());
        return c;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Home h : homes) {
            CompoundTag t = new CompoundTag();
            // inside and chest are written with m_121878_() and read back with BlockPos.m_122022_
            // in load; the two must stay paired.
            t.m_128362_("pawn", h.pawn);
            t.m_128356_("inside", h.inside.m_121878_());
            t.m_128356_("chest", h.chest.m_121878_());
            t.m_128356_("foraged", h.foragedDay);
            list.add(t);
        }
        tag.m_128365_("homes", list);
        return tag;
    }

    private static WildSettlers load(CompoundTag tag) {
        WildSettlers ws = new WildSettlers();
        // Reads the list as compound tags, type 10.
        for (net.minecraft.nbt.Tag x : tag.m_128437_("homes", 10)) {
            CompoundTag t = (CompoundTag) x;
            // Entries that fail the m_128403_("pawn") check are skipped.
            if (!t.m_128403_("pawn")) continue;
            ws.homes.add(new Home(t.m_128342_("pawn"),
                    BlockPos.m_122022_(t.m_128454_("inside")),
                    BlockPos.m_122022_(t.m_128454_("chest")),
                    t.m_128454_("foraged")));
        }
        return ws;
    }
}
