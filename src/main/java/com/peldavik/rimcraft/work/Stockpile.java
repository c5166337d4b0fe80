package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.colony.ColonyZones;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.registry.RimEntities;
import com.peldavik.rimcraft.rooms.RoomMemory;
import com.peldavik.rimcraft.social.WildSettlers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The colony storehouse ledger. Rooms are keyed either by exact item id
 * ("minecraft:cooked_beef") or by a group key ("#wood", "#fish", "#meals"). Each target carries
 * an upper bound and a refill threshold — a room refills once it drops below the
 * threshold and tops up to the bound; the gap between them is the no-thrash band. Rooms
 * without a target default to five stacks' worth, capped at 128, with refill at 70%.
 */
public class Stockpile extends SavedData {

    private static final String NAME = "rimcraft_stockpile";
    private static final int RECOUNT = 200;

    public static final String WOOD = "#wood";
    public static final String FISH = "#fish";
    public static final String MEALS = "#meals";

    /** Category rooms: group key, icon item id, and the job that serves it. */
    private static final List<String[]> GROUPS = List.of(
        new String[]{WOOD, "minecraft:oak_log", "chop"},
        new String[]{FISH, "minecraft:cod", "fish"},
        new String[]{MEALS, "minecraft:cooked_beef", "cook"});

    public record Target(int upTo, int refill) {}

    private final Map<String, Target> targets = new HashMap<>();
    private final Map<String, Boolean> collecting = new HashMap<>();
    private final Set<BlockPos> colonyContainers = new HashSet<>();
    /** Marked field chests: packed position to the game time they were marked. */
    private final Map<Long, Long> fieldChests = new HashMap<>();
    private final Map<String, Integer> counts = new LinkedHashMap<>();
    /**
     * Starting at minus RECOUNT makes the first refresh always recount, even at game time 0,
     * because 0 - (-200) = 200 is not below 200.
     */
    private long countedAt = -RECOUNT;

    /** @return whether this container was counted as colony storage (the other half of a double chest counts too), recounting if stale. */
    public boolean isColonyContainer(ServerLevel level, BlockPos pos) {
        refresh(level);
        // For a double chest, it is enough that the other half was counted.
        if (colonyContainers.contains(pos)) return true;
        BlockState st = level.m_8055_(pos);
        if (st.m_60734_() instanceof ChestBlock && st.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            return colonyContainers.contains(pos.m_121945_(ChestBlock.m_51584_(st)));
        }
        return false;
    }

    public Set<BlockPos> colonyContainers(ServerLevel level) {
        refresh(level);
        return colonyContainers;
    }

    /** Marks a chest as a field chest unless it is colony storage or a wild chest. */
    public void markField(ServerLevel level, BlockPos pos) {
        if (isColonyContainer(level, pos) || WildSettlers.isWildChest(level, pos)) return;
        fieldChests.put(pos.m_121878_(), level.m_46467_());
        m_77762_();
    }

    /** Forgets a field chest mark. */
    public void unmarkField(BlockPos pos) {
        if (fieldChests.remove(pos.m_121878_()) != null) m_77762_();
    }

    public Map<Long, Long> fieldChests() { return fieldChests; }

    public static Stockpile get(ServerLevel level) {
        return level.m_8895_().m_164861_(Stockpile::load, Stockpile::new, NAME);
    }

    public Target target(String key) {
        Target t = targets.get(key);
        if (t != null) return t;
        // Example: a stack size of 64 gives min(128, 320) = 128 and refill 90. A stack size of 16
        // gives 80 and refill 56. A stack size of 1 gives 5 and refill 4.
        int upTo = Math.min(128, stackSize(key) * 5);
        // Refill stays at least 1, so a room that empties can always start collecting again.
        return new Target(upTo, Math.max(1, Math.round(upTo * 0.7f)));
    }

    private static int stackSize(String key) {
        if (key.startsWith("#")) return 64;
        var item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(key));
        // An unknown id is treated as a 64 stack.
        return item == null ? 64 : Math.max(1, new ItemStack(item).m_41741_());
    }

    public void setTarget(String key, int upTo, int refill) {
        // A negative upTo drops the custom target, and the room falls back to the stack-based
        // default.
        if (upTo < 0) targets.remove(key);
        else {
            upTo = Math.min(upTo, 1_000_000);
            // A negative refill means 70% of upTo. A refill above upTo is lowered to upTo. An upTo
            // of 0 makes the room never collect.
            refill = refill < 0 ? Math.round(upTo * 0.7f) : Math.min(refill, upTo);
            targets.put(key, new Target(upTo, refill));
        }
        // This forces the next refresh to recount, so the new target changes the collecting state
        // right away.
        countedAt = -RECOUNT;
        m_77762_();
    }

    /** @return whether the room is below its target and the colonists should keep hauling there. */
    public boolean wants(ServerLevel level, String key) {
        refresh(level);
        // A key never updated by refresh defaults to wanted.
        return collecting.getOrDefault(key, true);
    }

    public int count(ServerLevel level, String key) {
        refresh(level);
        return counts.getOrDefault(key, 0);
    }

    /** Item ids in stock that are blocks, biggest piles first, at most {@code max} of them. */
    public Map<String, Integer> blocksInStock(ServerLevel level, int max) {
        refresh(level);
        Map<String, Integer> out = new LinkedHashMap<>();
        counts.entrySet().stream().filter(e -> !e.getKey().startsWith("#"))
            .sorted((a, b) -> b.getValue() - a.getValue())
            .forEach(e -> {
                // forEach cannot stop early, so entries past max are just skipped. A max of 0 or
                // less returns an empty map.
                if (out.size() >= max) return;
                var item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(e.getKey()));
                if (item instanceof BlockItem) out.put(e.getKey(), e.getValue());
            });
        return out;
    }

    /** Re-counts at most every RECOUNT ticks (about 10 s), not every tick. */
    public void refresh(ServerLevel level) {
        long now = level.m_46467_();
        if (now - countedAt < RECOUNT) return;
        countedAt = now;
        counts.clear();
        // This set is shared by the room pass and the home-chunk pass, so a box found by both is
        // counted only once.
        Set<BlockPos> seenContainers = new HashSet<>();
        Set<BlockPos> seenRooms = new HashSet<>();
        List<ColonistEntity> colonists = new ArrayList<>(level.m_143280_(RimEntities.COLONIST.get(),
            c -> c.m_6084_() && c.isColonist()));
        // Every container inside a room the colonists remember, each room counted once.
        for (ColonistEntity c : colonists) {
            for (RoomMemory.Room r : c.roomMemory.rooms()) {
                var cells = r.cells();
                // Rooms are deduplicated by door, so a room that several colonists remember is
                // counted once.
                if (cells == null || !seenRooms.add(r.door)) continue;
                BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                for (long k : cells) {
                    m.m_122188_(k);
                    if (!level.m_46749_(m)) continue;
                    var be = level.m_7702_(m);
                    if (be != null && seenContainers.add(m.m_7949_())) countContainer(be);
                }
            }
        }
        // Every storage box in the loaded home chunks within 12 blocks of the home ground level.
        ColonyZones zones = ColonyZones.get(level);
        for (long ck : zones.homeChunks()) {
            int cx = ChunkPos.m_45592_(ck), cz = ChunkPos.m_45602_(ck);
            if (!level.m_7232_(cx, cz)) continue;
            for (BlockEntity be : level.m_6325_(cx, cz).m_62954_().values()) {
                BlockPos p = be.m_58899_();
                if (!Storage.isBox(be)) continue;
                int ground = zones.homeGround(p);
                // Positions with no home ground, or more than 12 blocks above or below it, are
                // skipped.
                if (ground == Integer.MIN_VALUE || Math.abs(p.m_123342_() - ground) > 12) continue;
                if (seenContainers.add(p.m_7949_())) countContainer(be);
            }
        }
        // The set handed out by colonyContainers is this same object, so it changes on every
        // recount.
        colonyContainers.clear();
        colonyContainers.addAll(seenContainers);
        // wood the colonists carry counts toward the wood room
        int carried = 0;
        // Carried wood feeds only the wood room's collecting state. count and rows still show only
        // the wood stored in boxes.
        for (ColonistEntity c : colonists) carried += Storage.carriedWood(c);
        // per-room collecting state (hysteresis between refill and upTo)
        int wood = counts.getOrDefault(WOOD, 0);
        updateState(WOOD, wood + carried);
        // This covers every counted key, both item ids and the fish and meal groups. Wood was
        // already updated above with the carried amount.
        for (String key : new HashSet<>(counts.keySet())) {
            if (!key.equals(WOOD)) updateState(key, counts.get(key));
        }
        // Targeted keys with nothing in stock are updated with 0, so they start collecting.
        for (String key : targets.keySet()) if (!counts.containsKey(key)) updateState(key, 0);
        // WOOD is left out here because it was updated above even when none is stored.
        for (String[] g : GROUPS) if (!counts.containsKey(g[0]) && !g[0].equals(WOOD)) updateState(g[0], 0);
    }

    private void countContainer(BlockEntity be) {
        if (be instanceof Container c) {
            for (int i = 0; i < c.m_6643_(); i++) add(c.m_8020_(i));
        } else {
            be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).ifPresent(h -> {
                for (int i = 0; i < h.getSlots(); i++) add(h.getStackInSlot(i));
            });
        }
    }

    private void add(ItemStack s) {
        if (s.m_41619_()) return;
        var id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        if (id == null) return;
        counts.merge(id.toString(), s.m_41613_(), Integer::sum);
        // One stack can add to its own id and to several groups, so group totals overlap the id
        // totals.
        if (s.m_204117_(ItemTags.f_13182_)) counts.merge(WOOD, s.m_41613_(), Integer::sum);
        if (s.m_204117_(ItemTags.f_13156_)) counts.merge(FISH, s.m_41613_(), Integer::sum);
        // MEALS = food at tier MEAL_AWFUL or better
        FoodPrefs.Tier tier = FoodPrefs.tierOf(s);
        // This depends on the order of the Tier constants. Reordering them changes which foods
        // count as meals.
        if (tier != null && tier.ordinal() >= FoodPrefs.Tier.MEAL_AWFUL.ordinal()) counts.merge(MEALS, s.m_41613_(), Integer::sum);
    }

    private static boolean isGroup(String key) {
        for (String[] g : GROUPS) if (g[0].equals(key)) return true;
        return false;
    }

    private void updateState(String key, int count) {
        Target t = target(key);
        boolean was = collecting.getOrDefault(key, true);
        // The room stops collecting at or above upTo and starts again only below refill. In
        // between it keeps its last state. With upTo 128 and refill 90, a room at 100 keeps
        // collecting up to 128, then stays idle until it falls to 89.
        boolean now = count >= t.upTo() ? false : count < t.refill() ? true : was;
        // The state is saved and marked changed only when it flips, so the hysteresis survives a
        // reload.
        if (now != was) { collecting.put(key, now); m_77762_(); }
    }

    /** One row per room for the UI table — groups first, then ids, at most 120 rows. */
    public List<Row> rows(ServerLevel level) {
        refresh(level);
        List<String> keys = new ArrayList<>();
        // Groups are left out here because every group is added first as a fixed row.
        for (String k : counts.keySet()) if (!isGroup(k)) keys.add(k);
        for (String k : targets.keySet()) if (!keys.contains(k) && !isGroup(k)) keys.add(k);
        // keys with a target first, then the biggest counts
        keys.sort(Comparator.comparingInt((String k) -> targets.containsKey(k) ? 0 : 1)
            .thenComparingInt(k -> -counts.getOrDefault(k, 0)));
        List<Row> out = new ArrayList<>();
        for (String[] g : GROUPS) {
            Target t = target(g[0]);
            out.add(new Row(g[0], g[1], counts.getOrDefault(g[0], 0), t.upTo(), t.refill(),
                targets.containsKey(g[0]), collecting.getOrDefault(g[0], true), g[2]));
        }
        for (String k : keys) {
            // The 120-row cap includes the three group rows.
            if (out.size() >= 120) break;
            Target t = target(k);
            out.add(new Row(k, k, counts.getOrDefault(k, 0), t.upTo(), t.refill(),
                targets.containsKey(k), collecting.getOrDefault(k, true), ""));
        }
        return out;
    }

    public record Row(String key, String icon, int count, int upTo, int refill, boolean custom, boolean collecting, String job) {}

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag ts = new CompoundTag();
        targets.forEach((k, t) -> {
            CompoundTag e = new CompoundTag();
            e.m_128405_("up_to", t.upTo()); e.m_128405_("refill", t.refill());
            ts.m_128365_(k, e);
        });
        tag.m_128365_("targets", ts);
        CompoundTag cs = new CompoundTag();
        collecting.forEach(cs::m_128379_);
        tag.m_128365_("collecting", cs);
        ListTag fc = new ListTag();
        fieldChests.forEach((p, t) -> { CompoundTag e = new CompoundTag(); e.m_128356_("pos", p); e.m_128356_("at", t); fc.add(e); });
        tag.m_128365_("field_chests", fc);
        return tag;
    }

    private static Stockpile load(CompoundTag tag) {
        Stockpile s = new Stockpile();
        CompoundTag ts = tag.m_128469_("targets");
        for (String k : ts.m_128431_()) {
            CompoundTag e = ts.m_128469_(k);
            s.targets.put(k, new Target(e.m_128451_("up_to"), e.m_128451_("refill")));
        }
        CompoundTag cs = tag.m_128469_("collecting");
        for (String k : cs.m_128431_()) s.collecting.put(k, cs.m_128471_(k));
        for (var t : tag.m_128437_("field_chests", 10)) {
            CompoundTag e = (CompoundTag) t;
            s.fieldChests.put(e.m_128454_("pos"), e.m_128454_("at"));
        }
        return s;
    }
}
