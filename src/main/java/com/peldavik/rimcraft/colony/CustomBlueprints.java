package com.peldavik.rimcraft.colony;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.BasePressurePlateBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Player-made blueprints. The box between two corners is snapshotted into
 * &lt;game dir&gt;/rimcraft/blueprints/&lt;id&gt;.nbt and can later be laid out
 * in the world again.
 *
 * One rule at capture time: plants don't count. They are saved as air, so
 * the saved shape doesn't include whatever happened to be growing there.
 */
public final class CustomBlueprints {
    /**
     * Static helpers only; never instantiated.
     */
    private CustomBlueprints() {}

    /**
     * Limit per axis, so one blueprint holds at most 32 × 32 × 32 = 32768 cells.
     */
    public static final int MAX_SIZE = 32;
    public static final String PREFIX = "custom/";

    /**
     * A loaded blueprint. states must hold exactly w * h * l entries, laid out as at() reads them.
     */
    public static final class Data {
        public final String id;
        public final String name;
        public final int w, h, l;
        /** Indexed (y*l + z)*w + x; null = cell not part of the blueprint. */
        public final BlockState[] states;

        public Data(String id, String name, int w, int h, int l, BlockState[] states) {
            this.id = id;
            this.name = name;
            this.w = w;
            this.h = h;
            this.l = l;
            this.states = states;
        }

        /** @return the state at a blueprint coordinate, or null if that cell is left untouched. */
        @Nullable
        public BlockState at(int x, int y, int z) {
            // No bounds check, so callers must keep 0 ≤ x < w, 0 ≤ y < h and 0 ≤ z < l. For
            // example, with w = 3 and l = 4, the cell (1, 2, 3) sits at (2*4 + 3)*3 + 1 = 34.
            return states[(y * l + z) * w + x];
        }

        public int blockCount() {
            int n = 0;
            // Null cells are skipped, so untouched cells never count.
            for (BlockState s : states)
                if (s != null && !s.m_60795_()) n++;
            return n;
        }
    }

    // ── Paths & listing ──────────────────────────────────────────────

    private static Path dir() {
        return FMLPaths.GAMEDIR.get().resolve("rimcraft").resolve("blueprints");
    }

    /** Lowercase, safe file id derived from the display name. */
    public static String idFor(String name) {
        // Keeps only a-z, 0-9, '_' and '-'. A space becomes '_' unless it would lead or repeat, so
        // "My  Hut 2" gives "my_hut_2". The result is empty if no character survives. It is
        // unchanged when fed back in, which delete() and load() rely on.
        StringBuilder sb = new StringBuilder();
        for (char c : name.trim().toLowerCase().toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '-')
                sb.append(c);
            else if (c == ' ' && sb.length() > 0 && sb.charAt(sb.length() - 1) != '_')
                sb.append('_');
            // Checked after each append, so an id never exceeds 32 characters.
            if (sb.length() >= 32) break;
        }
        return sb.toString();
    }

    /** Strip control characters and cap the length at 32. */
    public static String cleanName(String name) {
        // The cap counts chars after trimming and stripping, so "  abc\n" gives "abc".
        String n = name.trim().replaceAll("[\\p{Cntrl}]", "");
        return n.length() > 32 ? n.substring(0, 32) : n;
    }

    /** id → pretty name, sorted by name. */
    public static List<String[]> list() {
        List<String[]> out = new ArrayList<>();
        Path d = dir();
        // A missing directory simply means no blueprints yet.
        if (!Files.isDirectory(d)) return out;
        try (Stream<Path> files = Files.list(d)) {
            files.filter(p -> p.getFileName().toString().endsWith(".nbt"))
                    .forEach(p -> {
                        String id = p.getFileName().toString().replaceFirst("\\.nbt$", "");
                        // Each file is read at most once. The fallback id is cached too when the
                        // name can't be read.
                        String name = NAMES.computeIfAbsent(id, k -> readName(p, k));
                        out.add(new String[]{id, name});
                    });
        } catch (IOException ignored) {
        }
        // Case-insensitive sort by display name, not by id.
        out.sort((a, b) -> a[1].compareToIgnoreCase(b[1]));
        return out;
    }

    /**
     * Keyed by id. save() and delete() update it, so list() matches the files without rereading
     * them.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    private static String readName(Path p, String fallback) {
        try {
            CompoundTag t = NbtIo.m_128937_(p.toFile());
            return t.m_128441_("name") ? t.m_128461_("name") : fallback;
        } catch (IOException e) {
            return fallback;
        }
    }

    // ── Save ─────────────────────────────────────────────────────────

    /**
     * Snapshot the box spanned by two corners (any order, each axis up to
     * MAX_SIZE).
     *
     * @return blocks saved, or -1 on oversized / empty box / bad name / IO error
     */
    public static int save(ServerLevel level, BlockPos a, BlockPos b, String name) {
        String id = idFor(name);
        // Rejected before any world access, so a bad name costs nothing.
        if (id.isEmpty()) return -1;
        // Normalising to min/max lets the corners come in any order.
        BlockPos min = new BlockPos(Math.min(a.m_123341_(), b.m_123341_()),
                Math.min(a.m_123342_(), b.m_123342_()),
                Math.min(a.m_123343_(), b.m_123343_()));
        BlockPos max = new BlockPos(Math.max(a.m_123341_(), b.m_123341_()),
                Math.max(a.m_123342_(), b.m_123342_()),
                Math.max(a.m_123343_(), b.m_123343_()));
        // Both corners are inclusive: x from 10 to 12 gives w = 3. Sizes are therefore always at
        // least 1.
        int w = max.m_123341_() - min.m_123341_() + 1;
        int h = max.m_123342_() - min.m_123342_() + 1;
        int l = max.m_123343_() - min.m_123343_() + 1;
        if (w > MAX_SIZE || h > MAX_SIZE || l > MAX_SIZE) return -1;

        // Each distinct state is stored once. blocks holds its palette index per cell, or -1 for a
        // cell left untouched.
        List<BlockState> palette = new ArrayList<>();
        Map<BlockState, Integer> index = new HashMap<>();
        int[] blocks = new int[w * h * l];
        int kept = 0;
        // The y, z, x loop order matches the (y*l + z)*w + x layout that Data.at() reads.
        for (int y = 0; y < h; y++)
            for (int z = 0; z < l; z++)
                for (int x = 0; x < w; x++) {
                    BlockState st = level.m_8055_(min.m_7918_(x, y, z));
                    int i = (y * l + z) * w + x;
                    // Plants don't define a building: they are saved as air.
                    if (isPlant(st)) st = Blocks.f_50016_.m_49966_();
                    // These cells go into the palette but not into kept, so placing the blueprint
                    // writes them and clears the spot.
                    if (st.m_60795_()) {
                        blocks[i] = index.computeIfAbsent(st, s -> {
                            palette.add(s);
                            return palette.size() - 1;
                        });
                    } else if (st.m_60734_().m_5456_() == Items.f_41852_) {
                        // -1 becomes null on load, so place() skips this cell.
                        blocks[i] = -1;                  // no item form: leave the cell untouched
                    } else {
                        kept++;
                        blocks[i] = index.computeIfAbsent(st, s -> {
                            palette.add(s);
                            return palette.size() - 1;
                        });
                    }
                }
        // A box holding nothing but cells excluded from kept is not saved at all.
        if (kept == 0) return -1;

        CompoundTag t = new CompoundTag();
        // The stored name is cleaned, but the id comes from the raw name. Different names that
        // reduce to the same id share one file.
        t.m_128359_("name", cleanName(name));
        t.m_128405_("w", w);
        t.m_128405_("h", h);
        t.m_128405_("l", l);
        ListTag pal = new ListTag();
        for (BlockState s : palette) pal.add(NbtUtils.m_129202_(s));
        t.m_128365_("palette", pal);
        t.m_128385_("blocks", blocks);
        try {
            Files.createDirectories(dir());
            NbtIo.m_128944_(t, dir().resolve(id + ".nbt").toFile());
        } catch (IOException e) {
            return -1;
        }
        // The cached Data is dropped so the next load() rereads the new file.
        NAMES.put(id, cleanName(name));
        CACHE.remove(id);
        return kept;
    }

    /** Plant-like, non-fluid blocks that are left out of a saved shape. */
    private static boolean isPlant(BlockState st) {
        // Fluid-bearing states never count as plants, so they are kept.
        if (st.m_60795_() || !st.m_60819_().m_76178_()) return false;
        return st.m_60734_() instanceof BushBlock
                || st.m_204336_(BlockTags.f_13041_)
                || st.m_204336_(BlockTags.f_13104_)
                || st.m_247087_();
    }

    /** Delete a blueprint. The id must already be in canonical form, so no traversal like "..". */
    public static boolean delete(String id) {
        // Any id that idFor would change (containing '.', '/' or uppercase) is refused, so the
        // path stays inside the blueprint directory.
        if (!id.equals(idFor(id))) return false;
        // Both caches are cleared even if the file delete then fails.
        NAMES.remove(id);
        CACHE.remove(id);
        try {
            return Files.deleteIfExists(dir().resolve(id + ".nbt"));
        } catch (IOException e) {
            return false;
        }
    }

    // ── Load ─────────────────────────────────────────────────────────

    private static final Map<String, Data> CACHE = new HashMap<>();

    /** Null if the id is malformed, unknown, or the file is corrupt. */
    @Nullable
    public static Data load(ServerLevel level, String id) {
        if (!id.equals(idFor(id))) return null;   // traversal like "../x" can never become a path
        Data cached = CACHE.get(id);
        // Cached entries stay until save() or delete() touches that id.
        if (cached != null) return cached;
        Path p = dir().resolve(id + ".nbt");
        if (!Files.isRegularFile(p)) return null;
        try {
            CompoundTag t = NbtIo.m_128937_(p.toFile());
            // Missing size keys read as 0. The length check below then rejects the file unless
            // "blocks" is empty too.
            int w = t.m_128451_("w"), h = t.m_128451_("h"), l = t.m_128451_("l");
            HolderLookup<Block> blocks = level.m_246945_(Registries.f_256747_);
            List<BlockState> palette = new ArrayList<>();
            for (Tag e : t.m_128437_("palette", Tag.TAG_COMPOUND))
                palette.add(NbtUtils.m_247651_(blocks, (CompoundTag) e));
            int[] idx = t.m_128465_("blocks");
            // A mismatch would otherwise make at() index past the array or read the wrong cells.
            if (idx.length != w * h * l) return null;
            BlockState[] states = new BlockState[idx.length];
            for (int i = 0; i < idx.length; i++)
                states[i] = (idx[i] < 0 || idx[i] >= palette.size()) ? null : palette.get(idx[i]);
            Data d = new Data(id, t.m_128461_("name"), w, h, l, states);
            CACHE.put(id, d);
            return d;
        } catch (IOException | RuntimeException e) {
            return null;     // unreadable or corrupt file
        }
    }

    // ── Placement ────────────────────────────────────────────────────

    /**
     * Lay a blueprint out in the world: centred on its footprint around
     * {@code origin}, rotated by {@code turns} quarter turns. Cells that are
     * not part of the blueprint are skipped.
     */
    public static List<Blueprints.Placed> place(Data d, BlockPos origin, int turns) {
        Rotation r = Blueprints.rotation(turns);
        List<Blueprints.Placed> out = new ArrayList<>();
        // Integer halves: w = 5 gives cx = 2 and x from -2 to 2, while w = 4 gives x from -2 to 1.
        int cx = d.w / 2, cz = d.l / 2;
        for (int y = 0; y < d.h; y++)
            for (int z = 0; z < d.l; z++)
                for (int x = 0; x < d.w; x++) {
                    BlockState st = d.at(x, y, z);
                    if (st == null) continue;
                    // The offset is rotated around the origin and only then added. y is left as
                    // is, so layers stay in order.
                    BlockPos pos = origin.m_121955_(
                            new BlockPos(x - cx, y, z - cz).m_7954_(r));
                    // The state is rotated as well, so facings turn with the footprint.
                    BlockState s = st.m_60717_(r);
                    out.add(new Blueprints.Placed(pos, s, phaseOf(s, y), optional(s), null));
                }
        return Blueprints.clearDoorways(out);
    }

    /**
     * Phase of a placed state: 0 for air, 1 + y for plain blocks layer by
     * layer, and fixed late phases for doors, gates and trapdoors (50), beds
     * (51), non-solid light sources (52), and block entities and small
     * fittings (54).
     */
    private static int phaseOf(BlockState s, int y) {
        // Check order matters. A door that emits light stays a door, and a light source is never
        // treated as a bed or a fitting.
        if (s.m_60795_()) return 0;
        Block b = s.m_60734_();
        if (b instanceof DoorBlock || b instanceof FenceGateBlock || b instanceof TrapDoorBlock)
            return Blueprints.PHASE_DOOR;
        if (s.m_60791_() > 0 && !s.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_))
            return Blueprints.PHASE_LIGHT;           // non-solid light sources
        if (b instanceof BedBlock) return Blueprints.PHASE_BEDS;
        if (s.m_155947_() || b instanceof CarpetBlock || b instanceof BasePressurePlateBlock
                || b instanceof FlowerPotBlock || b instanceof ButtonBlock
                || b instanceof LadderBlock || b instanceof BushBlock)
            return 54;                               // block entities and small fittings
        // Since y < MAX_SIZE, this is at most 32 and always lands before the fixed late phases.
        return 1 + y;                                // walls and floors, bottom to top
    }

    /**
     * Non-solid pieces the structure can do without. Air, doors, beds, full
     * solid blocks, stairs, slabs, fences, walls and bars are never optional.
     */
    private static boolean optional(BlockState s) {
        Block b = s.m_60734_();
        // Doors and beds are never optional, even though they are not full solid blocks.
        if (s.m_60795_() || b instanceof DoorBlock || b instanceof BedBlock) return false;
        if (s.m_60838_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_)) return false;  // full solid blocks stay
        return !(b instanceof StairBlock || b instanceof SlabBlock || b instanceof FenceBlock
                || b instanceof WallBlock || b instanceof IronBarsBlock);
    }
}
