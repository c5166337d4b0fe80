package com.peldavik.rimcraft.colony;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;

/**
 * Player-designated zones. Each zone has work bounds and, when it is not a plain
 * rectangle, the exact set of columns it claims; new zones only claim columns no
 * other zone holds. Home is stored separately as one mass of columns.
 */
public class ColonyZones extends SavedData {

    private static final String NAME = "rimcraft_zones";
    public static final int MAX_SIZE = 48;

    public enum Type {
        SOW, CHOP, FISH, HOME, DISPOSE;

        public String langKey() { return "rimcraft.zone." + name().toLowerCase(); }

        /** Opaque swatch color for this zone type. */
        public int color() {
            return switch (this) {
                case SOW -> 0xFF8BC34A;   case CHOP -> 0xFF8D6E63;
                case FISH -> 0xFF4FC3F7;  case HOME -> 0xFF40E0D0;
                case DISPOSE -> 0xFF9E7BB5;
            };
        }
        /** Home is one merged mass, so it allows a larger stroke. */
        public int maxSize() { return this == HOME ? 96 : MAX_SIZE; }
    }

    /**
     * x fills the high 32 bits and z the low 32; the mask keeps a negative z from sign-extending
     * over x. Decoding is (int)(k >> 32) for x and (int) k for z, e.g. col(-1, -2) gives
     * 0xFFFFFFFF_FFFFFFFE.
     */
    private static long col(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

    /**
     * Home is a single merged mass of columns (not separate footprints), each mapped
     * to its floor Y: overlaps and neighbours union into one figure, capped by area.
     */
    private final Long2IntOpenHashMap home = new Long2IntOpenHashMap();
    public static final int MAX_HOME_COLUMNS = 60000;

    public boolean hasHome() { return !home.isEmpty(); }

    public boolean isHome(BlockPos p) { return home.containsKey(col(p.m_123341_(), p.m_123343_())); }

    public int homeGround(BlockPos p) {
        long k = col(p.m_123341_(), p.m_123343_());
        // Integer.MIN_VALUE marks a column outside the home mass.
        return home.containsKey(k) ? home.get(k) : Integer.MIN_VALUE;
    }

    /** Every chunk the home mass touches. */
    public LongOpenHashSet homeChunks() {
        LongOpenHashSet out = new LongOpenHashSet();
        // The arithmetic shift by 4 floors toward negative infinity, so x = -1 falls in chunk -1,
        // not 0.
        for (long k : home.keySet()) out.add(ChunkPos.m_45589_((int) (k >> 32) >> 4, (int) k >> 4));
        return out;
    }

    /** Mass centroid, or null if there is no home. */
    @javax.annotation.Nullable
    public BlockPos homeCenter() {
        // The centroid is an average and need not lie in the mass, e.g. the hole of a ring-shaped
        // home.
        if (home.isEmpty()) return null;
        double x = 0, y = 0, z = 0;
        for (var e : home.long2IntEntrySet()) {
            long k = e.getLongKey();
            x += (int) (k >> 32); z += (int) k; y += e.getIntValue();
        }
        int n = home.size();
        return BlockPos.m_274561_(x / n, y / n, z / n);
    }

    public void addHome(BlockPos corner1, BlockPos corner2, int y) {
        int x0 = Math.min(corner1.m_123341_(), corner2.m_123341_()), z0 = Math.min(corner1.m_123343_(), corner2.m_123343_());
        // A stroke wider than the home maxSize is cut off at the far side, e.g. x 0..200 claims
        // only 0..95.
        int x1 = Math.min(Math.max(corner1.m_123341_(), corner2.m_123341_()), x0 + Type.HOME.maxSize() - 1);
        int z1 = Math.min(Math.max(corner1.m_123343_(), corner2.m_123343_()), z0 + Type.HOME.maxSize() - 1);
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
            // The cap is checked before each put, so the mass never exceeds MAX_HOME_COLUMNS. Once
            // it is full, every later inner loop exits at once.
            if (home.size() >= MAX_HOME_COLUMNS) break;
            long k = col(x, z);
            // A column already in the mass keeps its stored floor Y.
            if (!home.containsKey(k)) home.put(k, y); // growth: existing columns keep their floor
        }
        m_77762_();
    }

    /** Subtract a rectangle; returns whether anything was actually removed. */
    public boolean removeHome(BlockPos corner1, BlockPos corner2) {
        int x0 = Math.min(corner1.m_123341_(), corner2.m_123341_()), z0 = Math.min(corner1.m_123343_(), corner2.m_123343_());
        int x1 = Math.max(corner1.m_123341_(), corner2.m_123341_()), z1 = Math.max(corner1.m_123343_(), corner2.m_123343_());
        boolean any = false;
        // Each axis is capped at 128 columns from the low corner, so one call removes at most
        // 128x128 columns.
        for (int x = x0; x <= x1 && x - x0 < 128; x++) for (int z = z0; z <= z1 && z - z0 < 128; z++) {
            long k = col(x, z);
            if (home.containsKey(k)) { home.remove(k); any = true; }
        }
        if (any) m_77762_();
        return any;
    }

    public boolean clearHome() {
        if (home.isEmpty()) return false;
        home.clear();
        m_77762_();
        return true;
    }

    public void addHomeAround(BlockPos min, BlockPos max, int y) { addHome(min, max, y); }

    /**
     * Boundary edges of the home mass near an anchor column: one {x, z, side, floorY}
     * per open side, with side {0-3} = -z,+x,+z,-x, up to {@code max} entries.
     */
    public List<int[]> homeOutline(net.minecraft.core.BlockPos near, int radius, int max) {
        List<int[]> out = new ArrayList<>();
        int[][] dirs = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        for (var e : home.long2IntEntrySet()) {
            long k = e.getLongKey();
            int x = (int) (k >> 32), z = (int) k;
            // The radius is a square window around near, not a circle.
            if (Math.abs(x - near.m_123341_()) > radius || Math.abs(z - near.m_123343_()) > radius) continue;
            for (int s = 0; s < 4; s++) {
                // Each column can give up to four entries, one per side with no home column beside
                // it.
                if (!home.containsKey(col(x + dirs[s][0], z + dirs[s][1]))) {
                    out.add(new int[] {x, z, s, e.getIntValue()});
                    // Iteration order of the hash map is unordered, so when max cuts the list
                    // short, which edges remain is not tied to position.
                    if (out.size() >= max) return out;
                }
            }
        }
        return out;
    }

    public static final class Crop {
        public static final Crop WHEAT = new Crop(Items.f_42404_, Blocks.f_50092_); // wheat seeds/wheat
        public final net.minecraft.world.item.Item seed;
        public final net.minecraft.world.level.block.Block block;
        private Crop(net.minecraft.world.item.Item seed, net.minecraft.world.level.block.Block b) { this.seed = seed; this.block = b; }

        /** The crop a seed item grows, or null if none — so ANY seed of a crop is a crop. */
        @javax.annotation.Nullable
        public static Crop of(net.minecraft.world.item.Item seed) {
            if (seed instanceof net.minecraft.world.item.BlockItem bi && isCropBlock(bi.m_40614_()))
                return new Crop(seed, bi.m_40614_());
            return null;
        }

        public static boolean isCropBlock(net.minecraft.world.level.block.Block b) {
            if (b instanceof net.minecraft.world.level.block.CropBlock || b instanceof net.minecraft.world.level.block.StemBlock) return true;
            if (b instanceof net.minecraftforge.common.IPlantable p) {
                // Plant type is asked with an empty world at the origin; any exception, including
                // one from that empty world, counts as not a crop.
                try { return p.getPlantType(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, net.minecraft.core.BlockPos.f_121853_)
                    == net.minecraftforge.common.PlantType.CROP; } catch (Throwable ignored) { return false; }
            }
            return false;
        }

        /**
         * Harvestable? Vanilla ({@code CropBlock}) by its age method; stems
         * (pumpkin/melon) never. Any other crop block by scanning its properties
         * for a numeric {@code age}.
         */
        public static boolean isRipe(BlockState st) {
            net.minecraft.world.level.block.Block b = st.m_60734_();
            // AttachedStemBlock is checked here because the isCropBlock test further down would
            // not reject it.
            if (b instanceof net.minecraft.world.level.block.StemBlock
                    || b instanceof net.minecraft.world.level.block.AttachedStemBlock) return false;
            if (b instanceof net.minecraft.world.level.block.CropBlock c) return c.m_52307_(st);
            if (!isCropBlock(b)) return false;
            for (var p : st.m_61147_()) {
                if (p instanceof net.minecraft.world.level.block.state.properties.IntegerProperty ip
                        && ip.m_61708_().equals("age")) {
                    // Ripe means the first integer "age" property is at its highest allowed value.
                    int max = java.util.Collections.max(ip.m_6908_());
                    return st.m_61143_(ip) >= max;
                }
            }
            return false;
        }

        /** Every item whose block grows a crop, cached after the first call. */
        private static java.util.List<net.minecraft.world.item.Item> all;
        public static java.util.List<net.minecraft.world.item.Item> allSeeds() {
            // The list is built once from the registry contents at the first call; later registry
            // changes are not reflected.
            if (all == null) {
                java.util.List<net.minecraft.world.item.Item> out = new java.util.ArrayList<>();
                for (net.minecraft.world.item.Item it :
                        net.minecraftforge.registries.ForgeRegistries.ITEMS) if (of(it) != null) out.add(it);
                out.sort(java.util.Comparator
                        .comparing((net.minecraft.world.item.Item i) -> !idOf(i).m_135827_().equals("minecraft"))
                        .thenComparing(i -> idOf(i).toString())); // vanilla first, modded after
                all = out;
            }
            return all;
        }
        private static net.minecraft.resources.ResourceLocation idOf(net.minecraft.world.item.Item it) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(it);
            // An unregistered item falls back to minecraft:air, so sorting and saving never see a
            // null id.
            return id == null ? new net.minecraft.resources.ResourceLocation("minecraft", "air") : id;
        }

        /** Stable save key — the seed item id (legacy enum names still load). */
        public String id() { return idOf(seed).toString(); }

        public static Crop byId(String id) {
            String legacy = switch (id) {
                case "WHEAT" -> "minecraft:wheat_seeds"; case "CARROTS" -> "minecraft:carrot";
                case "POTATOES" -> "minecraft:potato"; case "BEETROOTS" -> "minecraft:beetroot_seeds";
                default -> id;
            };
            net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(legacy);
            net.minecraft.world.item.Item it = rl == null ? null :
                    net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(rl);
            Crop c = it == null ? null : of(it);
            // An unparseable id, an unknown item or a non-crop item all load as WHEAT, so byId
            // never returns null.
            return c == null ? WHEAT : c;
        }

        /** Whether this crop grows from wheat seeds. */
        public boolean fromGrass() { return seed == Items.f_42404_; }

        public net.minecraft.network.chat.Component displayName() {
            return new net.minecraft.world.item.ItemStack(seed).m_41786_();
        }

        @Override public boolean equals(Object o) { return o instanceof Crop c && c.seed == seed; }
        @Override public int hashCode() { return seed.hashCode(); }
    }

    /** One designated area. A zone that is not a plain rectangle keeps its exact claimed columns ({@code cells}). */
    public static final class Zone {
        public final int id;
        public final Type type;
        public BlockPos min, max;
        public Crop crop;        // meaningful for SOW
        public String sapling = ""; // sapling registry id, or "" (CHOP)
        /** Explicit columns (null = full rectangle). */
        @Nullable LongOpenHashSet cells;

        public Zone(int id, Type type, BlockPos corner1, BlockPos corner2, Crop crop) {
            this.id = id; this.type = type; this.crop = crop;
            setBounds(corner1, corner2);
        }

        void setBounds(BlockPos corner1, BlockPos corner2) {
            min = new BlockPos(Math.min(corner1.m_123341_(), corner2.m_123341_()), Math.min(corner1.m_123342_(), corner2.m_123342_()), Math.min(corner1.m_123343_(), corner2.m_123343_()));
            max = new BlockPos(Math.max(corner1.m_123341_(), corner2.m_123341_()), Math.max(corner1.m_123342_(), corner2.m_123342_()), Math.max(corner1.m_123343_(), corner2.m_123343_()));
        }

        /** Is this column part of the zone? (clipped areas have holes) */
        public boolean has(int x, int z) {
            if (x < min.m_123341_() || x > max.m_123341_() || z < min.m_123343_() || z > max.m_123343_()) return false;
            // Bounds are checked first, so cells outside min/max never count.
            return cells == null || cells.contains(col(x, z));
        }

        /** The explicit claimed columns, or null if the zone is a plain rectangle. */
        @Nullable
        public long[] cellArray() { return cells == null ? null : cells.toLongArray(); }

        /** How many real columns this zone claims (not its bounding box). */
        public int columns() {
            return cells != null ? cells.size()
                    : (max.m_123341_() - min.m_123341_() + 1) * (max.m_123343_() - min.m_123343_() + 1);
        }

        // ---- cell-AWARE editing: clipping and merging can carve holes ----

        private void toCells() {
            if (cells != null) return;
            cells = new LongOpenHashSet();
            for (int x = min.m_123341_(); x <= max.m_123341_(); x++)
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) cells.add(col(x, z));
        }

        /** Recompute min/max from the cells. Empty keeps old bounds. */
        private void fitBounds() {
            // An emptied set keeps its old bounds, so isEmpty() is what tells callers the zone is
            // gone.
            if (cells == null || cells.isEmpty()) return;
            int x0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE, x1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
            for (long k : cells) { int x = (int) (k >> 32), z = (int) k;
                x0 = Math.min(x0, x); x1 = Math.max(x1, x); z0 = Math.min(z0, z); z1 = Math.max(z1, z); }
            min = new BlockPos(x0, min.m_123342_(), z0);
            max = new BlockPos(x1, max.m_123342_(), z1);
            // A set that fills its bounding box is stored as null again, e.g. 6 cells over a 3x2
            // box. has() and columns() then use the rectangle.
            if (cells.size() == (x1 - x0 + 1) * (z1 - z0 + 1)) cells = null; // became solid again → plain rect
        }

        /** Claim a rectangle, minus everything {@code blocked} (usually: columns of other zones). */
        boolean addRect(BlockPos corner1, BlockPos corner2) { return addRect(corner1, corner2, b -> false); }

        boolean addRect(BlockPos corner1, BlockPos corner2, java.util.function.LongPredicate blocked) {
            int rx0 = Math.min(corner1.m_123341_(), corner2.m_123341_()), rx1 = Math.max(corner1.m_123341_(), corner2.m_123341_());
            int rz0 = Math.min(corner1.m_123343_(), corner2.m_123343_()), rz1 = Math.max(corner1.m_123343_(), corner2.m_123343_());
            // keep the zone within maxSize of its current bounds
            int lim = type.maxSize();
            // Clip the stroke so the zone's total extent stays within maxSize. For a SOW zone
            // spanning x 10..20, lim 48 accepts x from -27 to 57, and either end gives a 48-wide
            // union.
            rx0 = Math.max(rx0, max.m_123341_() - lim + 1); rx1 = Math.min(rx1, min.m_123341_() + lim - 1);
            rz0 = Math.max(rz0, max.m_123343_() - lim + 1); rz1 = Math.min(rz1, min.m_123343_() + lim - 1);
            if (rx0 > rx1 || rz0 > rz1) return false;
            toCells();
            boolean any = false;
            for (int x = rx0; x <= rx1; x++) for (int z = rz0; z <= rz1; z++) {
                long k = col(x, z);
                if (blocked.test(k)) continue;
                any |= cells.add(k);
            }
            // fitBounds still runs here because toCells may have just expanded a rectangle into
            // cells; it turns a full set back into a plain rectangle.
            if (!any) { fitBounds(); return false; }
            min = new BlockPos(Math.min(min.m_123341_(), rx0), Math.min(min.m_123342_(), Math.min(corner1.m_123342_(), corner2.m_123342_())), Math.min(min.m_123343_(), rz0));
            max = new BlockPos(Math.max(max.m_123341_(), rx1), Math.max(max.m_123342_(), Math.max(corner1.m_123342_(), corner2.m_123342_())), Math.max(max.m_123343_(), rz1));
            fitBounds();
            return true;
        }

        /** Un-claim a rectangle. */
        boolean removeRect(BlockPos corner1, BlockPos corner2) {
            int rx0 = Math.max(min.m_123341_(), Math.min(corner1.m_123341_(), corner2.m_123341_())), rx1 = Math.min(max.m_123341_(), Math.max(corner1.m_123341_(), corner2.m_123341_()));
            int rz0 = Math.max(min.m_123343_(), Math.min(corner1.m_123343_(), corner2.m_123343_())), rz1 = Math.min(max.m_123343_(), Math.max(corner1.m_123343_(), corner2.m_123343_()));
            if (rx0 > rx1 || rz0 > rz1) return false;
            toCells();
            boolean any = false;
            for (int x = rx0; x <= rx1; x++)
                for (int z = rz0; z <= rz1; z++) any |= cells.remove(col(x, z));
            fitBounds();
            return any;
        }

        /**
         * A plain rectangle (cells == null) always has at least one column, so only an explicit
         * empty set counts as empty.
         */
        boolean isEmpty() { return cells != null && cells.isEmpty(); }

        /**
         * Does the rectangle, grown by one column on each side, reach a column of
         * this zone? So overlapping and directly neighbouring strokes both count.
         */
        boolean touches(BlockPos corner1, BlockPos corner2) {
            // Growing by one on every side also reaches diagonal neighbours at the corners.
            int rx0 = Math.min(corner1.m_123341_(), corner2.m_123341_()) - 1, rx1 = Math.max(corner1.m_123341_(), corner2.m_123341_()) + 1;
            int rz0 = Math.min(corner1.m_123343_(), corner2.m_123343_()) - 1, rz1 = Math.max(corner1.m_123343_(), corner2.m_123343_()) + 1;
            if (rx1 < min.m_123341_() || rx0 > max.m_123341_() || rz1 < min.m_123343_() || rz0 > max.m_123343_()) return false;
            for (int x = Math.max(rx0, min.m_123341_()); x <= Math.min(rx1, max.m_123341_()); x++)
                for (int z = Math.max(rz0, min.m_123343_()); z <= Math.min(rz1, max.m_123343_()); z++)
                    if (has(x, z)) return true;
            return false;
        }

        /** Inside the footprint? (3D) */
        public boolean contains(BlockPos p) {
            return p.m_123342_() >= min.m_123342_() && p.m_123342_() <= max.m_123342_()
                    && has(p.m_123341_(), p.m_123343_());
        }

        /**
         * Is the block's column claimed, within 2 blocks below and 4 above the
         * zone's height range?
         */
        public boolean containsColumn(BlockPos p) {
            // The column test allows 2 blocks below and 4 above the zone's Y range.
            return has(p.m_123341_(), p.m_123343_())
                    && p.m_123342_() >= min.m_123342_() - 2 && p.m_123342_() <= max.m_123342_() + 4;
        }

        public BlockPos center() {
            // Integer division truncates toward zero, e.g. x from -3 to 0 gives -1.
            return new BlockPos((min.m_123341_() + max.m_123341_()) / 2, (min.m_123342_() + max.m_123342_()) / 2, (min.m_123343_() + max.m_123343_()) / 2);
        }

        public AABB box() {
            // AABB far faces are exclusive, so +1 covers the whole max block.
            return new AABB(min.m_123341_(), min.m_123342_(), min.m_123343_(), max.m_123341_() + 1, max.m_123342_() + 1, max.m_123343_() + 1);
        }

        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128405_("id", id);
            t.m_128359_("type", type.name());
            t.m_128356_("min", min.m_121878_());
            t.m_128356_("max", max.m_121878_());
            t.m_128359_("crop", crop.id());
            if (!sapling.isEmpty()) t.m_128359_("sapling", sapling);
            // Only explicit cells are stored; a missing tag loads back as a plain rectangle.
            if (cells != null) t.m_128388_("cells", cells.toLongArray());
            return t;
        }

        @Nullable
        static Zone load(CompoundTag t) {
            try {
                Zone z = new Zone(t.m_128451_("id"), Type.valueOf(t.m_128461_("type")),
                        BlockPos.m_122022_(t.m_128454_("min")), BlockPos.m_122022_(t.m_128454_("max")),
                        Crop.byId(t.m_128461_("crop")));
                if (t.m_128441_("cells")) z.cells = new LongOpenHashSet(t.m_128467_("cells"));
                z.sapling = t.m_128461_("sapling");
                return z;
            } catch (IllegalArgumentException missing) { return null; }
        }
    }

    // ---- drawing API: ALL overlap policy is here, per type ----

    /** Is this column already claimed by any non-home zone except {@code exceptId}? */
    public boolean taken(long column, int exceptId) {
        int x = (int) (column >> 32), z = (int) column;
        // HOME-type zones never block; home ground is kept in the separate column map.
        for (Zone o : zones) if (o.id != exceptId && o.type != Type.HOME && o.has(x, z)) return true;
        return false;
    }

    /** Create on ground no other zone claims; null if nothing is left to claim. */
    @Nullable
    public Zone create(Type type, BlockPos corner1, BlockPos corner2, Crop crop, String sapling) {
        // Only the far corner is clamped; corner1 stays as the anchor.
        int x2 = clamp(corner1.m_123341_(), corner2.m_123341_(), type.maxSize());
        int z2 = clamp(corner1.m_123343_(), corner2.m_123343_(), type.maxSize());
        Zone z = new Zone(nextId, type, corner1, new BlockPos(x2, corner2.m_123342_(), z2), crop);
        z.sapling = sapling == null ? "" : sapling;
        // Start from an explicit empty set so only unclaimed columns enter, and fitBounds can turn
        // it back into a rectangle if the whole area was free.
        z.cells = new LongOpenHashSet();
        for (int x = z.min.m_123341_(); x <= z.max.m_123341_(); x++)
            for (int zz = z.min.m_123343_(); zz <= z.max.m_123343_(); zz++) {
                long k = col(x, zz);
                // An id of -1 excludes no zone, since ids start at 1 and load keeps nextId at 1 or
                // more.
                if (!taken(k, -1)) z.cells.add(k);
            }
        // Return before nextId is advanced, so a failed create does not use up an id.
        if (z.cells.isEmpty()) return null;
        z.fitBounds();
        nextId++;
        zones.add(z);
        m_77762_();
        return z;
    }

    /** GROW: claim a rectangle into this zone, minus columns other zones claim. */
    @Nullable
    public Zone grow(int id, BlockPos corner1, BlockPos corner2) {
        Zone z = byId(id);
        // Passing this zone's id lets its own columns be added again instead of counting as taken.
        if (z == null || !z.addRect(corner1, corner2, k -> taken(k, id))) return null;
        m_77762_();
        return z;
    }

    /** Un-claim a rectangle; a zone that empties itself dissolves. */
    public boolean shrink(int id, BlockPos corner1, BlockPos corner2) {
        Zone z = byId(id);
        if (z == null || !z.removeRect(corner1, corner2)) return false;
        if (z.isEmpty()) zones.remove(z);
        m_77762_();
        return true;
    }

    /** Set the sapling of a felling zone. */
    @Nullable
    public Zone setSapling(int id, String sapling) {
        Zone z = byId(id);
        if (z == null || z.type != Type.CHOP) return null;
        z.sapling = sapling == null ? "" : sapling;
        m_77762_();
        return z;
    }

    /**
     * What a draw lands with: the first same-kind zone it touches grows by the
     * rectangle, further touched zones are merged into that one if the size allows;
     * touch none → add a new zone under the stroke.
     */
    @Nullable
    public Zone addTo(Type type, BlockPos corner1, BlockPos corner2, Crop crop) {
        Zone into = null;
        // Iterate a copy, because merged zones are removed from the list inside the loop.
        for (Zone z : new ArrayList<>(zones)) {
            if (z.type != type || !z.touches(corner1, corner2)) continue;
            if (into == null) {
                // Unlike grow, this path does not exclude columns that other zones claim.
                z.addRect(corner1, corner2); into = z;
            } else if (into.columns() + z.columns() <= type.maxSize() * type.maxSize()) {
                // merge column by column
                boolean all = true;
                for (int x = z.min.m_123341_(); x <= z.max.m_123341_(); x++) for (int zz = z.min.m_123343_(); zz <= z.max.m_123343_(); zz++)
                    if (z.has(x, zz)) {
                        BlockPos c = new BlockPos(x, z.min.m_123342_(), zz);
                        // Each column is claimed as a one-column rectangle spanning z's Y range,
                        // so into's height grows to cover z. addRect can still refuse a column
                        // that lies beyond into's maxSize reach.
                        if (!into.has(x, zz) && !into.addRect(c, new BlockPos(x, z.max.m_123342_(), zz))) all = false;
                    }
                // z is removed only when every one of its columns went into into.
                if (all) zones.remove(z); // fully absorbed (otherwise the sliver stays)
            }
        }
        // With nothing touched, the new zone is a plain rectangle that also does not check other
        // zones' columns.
        if (into == null) into = add(type, corner1, corner2, crop);
        m_77762_();
        return into;
    }

    /** Eraser: clip this rectangle out of every zone of the type (empties dissolve). */
    public int removeFrom(Type type, BlockPos corner1, BlockPos corner2) {
        int n = 0;
        for (Zone z : new ArrayList<>(zones)) {
            if (z.type != type || !z.removeRect(corner1, corner2)) continue;
            n++;
            if (z.isEmpty()) zones.remove(z);
        }
        if (n > 0) m_77762_();
        return n;
    }

    // ----

    private final List<Zone> zones = new ArrayList<>();
    private int nextId = 1;

    public static ColonyZones get(ServerLevel level) {
        return level.m_8895_().m_164861_(ColonyZones::load, ColonyZones::new, NAME);
    }

    public List<Zone> all() { return zones; }

    public List<Zone> of(Type type) {
        List<Zone> out = new ArrayList<>();
        for (Zone z : zones) if (z.type == type) out.add(z);
        return out;
    }

    public List<Zone> near(Type type, BlockPos at, double dist) {
        List<Zone> out = new ArrayList<>();
        // Squared distances are compared against dist squared, so no square root is needed;
        // results are nearest first.
        for (Zone z : zones) if (z.type == type && z.center().m_123331_(at) <= dist * dist) out.add(z);
        out.sort((a, b) -> Double.compare(a.center().m_123331_(at), b.center().m_123331_(at)));
        return out;
    }

    @Nullable
    public Zone at(Type type, BlockPos p) {
        // The first match in list order wins.
        for (Zone z : zones) if (z.type == type && z.containsColumn(p)) return z;
        return null;
    }

    public Zone add(Type type, BlockPos corner1, BlockPos corner2, Crop crop) {
        int x2 = clamp(corner1.m_123341_(), corner2.m_123341_(), type.maxSize());
        int z2 = clamp(corner1.m_123343_(), corner2.m_123343_(), type.maxSize());
        Zone z = new Zone(nextId++, type, corner1, new BlockPos(x2, corner2.m_123342_(), z2), crop);
        zones.add(z);
        m_77762_();
        return z;
    }

    /** Clamp the FAR corner toward the accepted corner1 (anchor); caps at maxSize. */
    private static int clamp(int from, int to, int max) {
        // A far corner beyond maxSize is pulled back toward the anchor, e.g. from 10 to 100 with
        // max 48 gives 57, and from 10 to -100 gives -37.
        return to > from ? Math.min(to, from + max - 1) : Math.max(to, from - max + 1);
    }

    @Nullable
    public Zone byId(int id) {
        for (Zone z : zones) if (z.id == id) return z;
        return null;
    }

    public boolean remove(int id) {
        boolean any = zones.removeIf(z -> z.id == id);
        if (any) m_77762_();
        return any;
    }

    /**
     * Redraw a zone's area: the clamped rectangle replaces its columns, minus other
     * zones' ground. A zone left with no columns is removed. Unlike {@link #grow},
     * a resize can shrink.
     */
    @Nullable
    public Zone resize(int id, BlockPos corner1, BlockPos corner2) {
        Zone z = byId(id);
        if (z == null) return null;
        int x2 = clamp(corner1.m_123341_(), corner2.m_123341_(), z.type.maxSize());
        int z2 = clamp(corner1.m_123343_(), corner2.m_123343_(), z.type.maxSize());
        z.setBounds(corner1, new BlockPos(x2, corner2.m_123342_(), z2));
        // Dropping cells first makes toCells rebuild exactly the new rectangle, so columns outside
        // it are released.
        z.cells = null;                    // the drawn rect becomes truth...
        z.toCells();
        z.cells.removeIf(k -> taken(k, id)); // ...minus every OTHER zone's ground
        // A zone with no columns left is removed from the list but still returned.
        if (z.cells.isEmpty()) zones.remove(z);
        else z.fitBounds();
        m_77762_();
        return z;
    }

    @Nullable
    public Zone setCrop(int id, Crop crop) {
        Zone z = byId(id);
        if (z == null || z.type != Type.SOW) return null;
        z.crop = crop;
        m_77762_();
        return z;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Zone z : zones) list.add(z.save());
        tag.m_128365_("zones", list);
        tag.m_128405_("next", nextId);
        // keys and home_y are filled in the same pass, so index i pairs a column with its floor.
        long[] keys = new long[home.size()]; int[] ys = new int[home.size()]; int i = 0;
        for (var e : home.long2IntEntrySet()) { keys[i] = e.getLongKey(); ys[i++] = e.getIntValue(); }
        tag.m_128388_("home", keys); tag.m_128385_("home_y", ys);
        return tag;
    }

    private static ColonyZones load(CompoundTag tag) {
        ColonyZones s = new ColonyZones();
        // Type 10 is the NBT compound tag, so only compound entries are read.
        for (Tag t : tag.m_128437_("zones", 10)) {
            Zone z = Zone.load((CompoundTag) t);
            if (z == null) continue; // e.g. an unknown zone type
            // Legacy migration: HOME zones are merged into the home mass.
            if (z.type == Type.HOME) s.addHome(z.min, z.max, z.min.m_123342_() + 6);
            else s.zones.add(z);
        }
        long[] keys = tag.m_128467_("home"); int[] ys = tag.m_128465_("home_y");
        // Stored floors overwrite any columns migrated above. A column with no matching home_y
        // entry gets 64.
        for (int i = 0; i < keys.length; i++) s.home.put(keys[i], i < ys.length ? ys[i] : 64);
        // A missing "next" reads as 0, so ids restart at 1.
        s.nextId = Math.max(1, tag.m_128451_("next"));
        return s;
    }
}
