package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.block.BigFurnitureBlockEntity;
import com.peldavik.rimcraft.rooms.RoomScanner;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.DispenserBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/**
 * Finds containers that serve one work station — the chests that touch the
 * station, and the chests sitting in the same room as it.
 *
 * <p>A storage belongs to a station if it is a container standing on a face of
 * that station, or inside or against the walls of the room the station stands in.
 */
public final class LinkedStorage {

    /** How large a room a station is allowed to claim as its own. */
    private static final int ROOM_CELLS = 2048;

    /** Recompute no sooner than this many ticks. */
    private static final int REFRESH = 100;

    private LinkedStorage() {}

    private record Found(long at, List<BlockPos> chests) {}

    private static final Map<Long, Found> CACHE = new HashMap<>();

    /** The chests on every face of the station at {@code pos}. */
    public static List<BlockPos> touching(Level level, BlockPos pos, BlockPos... self) {
        Set<BlockPos> own = new HashSet<>(Arrays.asList(self));
        List<BlockPos> out = new ArrayList<>();
        for (Direction d : Direction.values()) {
            BlockPos n = pos.m_121945_(d);
            if (own.contains(n) || !isChest(level, n)) continue;
            // skip the second half of a double so it is not counted twice
            BlockState st = level.m_8055_(n);
            if (st.m_60734_() instanceof ChestBlock
                    && st.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE
                    && out.contains(n.m_121945_(ChestBlock.m_51584_(st)))) continue;
            out.add(n.m_7949_());
        }
        return out;
    }

    /**
     * Every storage that serves a station made of {@code parts}.
     *
     * <p>Covers the chests touching the parts and the chests in and around the room
     * the station stands in. The result is cached per station for a short while.
     */
    public static List<BlockPos> chests(Level level, BlockPos... parts) {
        // Client levels and empty part lists get an empty list, and nothing is cached for them.
        if (!(level instanceof ServerLevel sl) || parts.length == 0) return List.of();
        // Keyed by the first part only, so the same station passed with a different first part
        // gets its own entry.
        long key = parts[0].m_121878_();
        Found cached = CACHE.get(key);
        // A result is fresh for REFRESH ticks: one stored at 1000 is reused through 1099 and
        // rebuilt at 1100. A game time earlier than the stored one also forces a rebuild.
        if (cached != null && sl.m_46467_() - cached.at < REFRESH && sl.m_46467_() >= cached.at) {
            // This is the unmodifiable copy stored below. A freshly built result is a plain list,
            // so callers must not modify either.
            return cached.chests;
        }
        // Keeps discovery order and drops repeats: touching chests come before room chests.
        Set<BlockPos> out = new LinkedHashSet<>();
        Set<BlockPos> self = new HashSet<>(Arrays.asList(parts));
        LongOpenHashSet room = null;

        for (BlockPos p : parts) {
            for (Direction d : Direction.values()) {
                BlockPos n = p.m_121945_(d);
                if (!self.contains(n) && isChest(sl, n)) out.add(n.m_7949_());
                // The first open horizontal neighbour decides the room.
                if (room == null && d.m_122434_().m_122479_()
                        && !RoomScanner.isBoundary(sl, n, sl.m_8055_(n))) {
                    room = RoomScanner.enclosedCells(sl, n, ROOM_CELLS);
                }
            }
        }

        // No open side: look for the room from the block above the first part.
        if (room == null) {
            // Only the first part's upper block is tried.
            BlockPos up = parts[0].m_7494_();
            if (!RoomScanner.isBoundary(sl, up, sl.m_8055_(up))) {
                room = RoomScanner.enclosedCells(sl, up, ROOM_CELLS);
            }
        }

        if (room != null) {
            // Shared by cells and their neighbours, so each position is tested at most once even
            // where rooms have many adjacent cells.
            Set<Long> looked = new HashSet<>();
            for (long c : room) {
                BlockPos cell = BlockPos.m_122022_(c);
                if (looked.add(c) && isChest(sl, cell)) out.add(cell);
                // storage against the walls of the room is still in the room
                for (Direction d : Direction.values()) {
                    BlockPos n = cell.m_121945_(d);
                    // The station's own parts are excluded here as well as on its faces.
                    if (looked.add(n.m_121878_()) && !self.contains(n) && isChest(sl, n)) out.add(n.m_7949_());
                }
            }
        }

        // Doubles: take each once, by the half with the lower position.
        List<BlockPos> list = new ArrayList<>();
        for (BlockPos p : out) {
            BlockState st = sl.m_8055_(p);
            if (st.m_60734_() instanceof ChestBlock && st.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                BlockPos other = p.m_121945_(ChestBlock.m_51584_(st));
                // Both halves must have been found to drop one. A half whose partner was missed is
                // kept on its own.
                if (out.contains(other) && other.m_121878_() < p.m_121878_()) continue;
            }
            list.add(p);
        }

        // Entries are not evicted one by one: past 512 the whole cache is dropped.
        if (CACHE.size() > 512) CACHE.clear();
        CACHE.put(key, new Found(sl.m_46467_(), List.copyOf(list)));
        return list;
    }

    /** Forget every cached result. */
    public static void clearAll() {
        CACHE.clear();
    }

    /**
     * Only removes an entry when given the same position that was passed first to chests.
     */
    public static void forget(BlockPos station) {
        CACHE.remove(station.m_121878_());
    }

    /**
     * Whether {@code p} is a container worth hauling from.
     *
     * <p>Hoppers and dispensers never count. Storage furniture counts when it has
     * slots, loot containers always, and other mods' block entities only when their
     * class name says storage and they expose an item handler.
     */
    public static boolean isChest(Level level, BlockPos p) {
        // Positions in unloaded chunks never count.
        if (!level.m_46749_(p)) return false;
        BlockEntity be = level.m_7702_(p);
        if (be == null || be instanceof HopperBlockEntity || be instanceof DispenserBlockEntity) return false;
        if (be instanceof BigFurnitureBlockEntity big) return big.m_6643_() > 0;
        if (be instanceof RandomizableContainerBlockEntity) return true;

        // Any other block entity from this mod or vanilla is not storage.
        String pkg = be.getClass().getName();
        // Compares the runtime class name, so a subclass from another package still reaches the
        // name check below.
        if (pkg.startsWith("com.peldavik.rimcraft") || pkg.startsWith("net.minecraft")) return false;

        // Modded: only a name that says storage, and only if it is a container.
        String n = be.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        // Lowercased with a fixed locale so the match does not depend on the server's language.
        // The item handler is asked for with no side.
        return (n.contains("chest") || n.contains("barrel") || n.contains("crate")
                || n.contains("drawer") || n.contains("storage"))
                && be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).isPresent();
    }

    /** Resolve positions to the handlers they expose, for one scan. */
    public static List<IItemHandler> handlers(Level level, List<BlockPos> chests) {
        // Positions with no block entity or no item handler are left out, so indexes need not line
        // up with the input.
        List<IItemHandler> out = new ArrayList<>();
        for (BlockPos p : chests) {
            BlockEntity be = level.m_7702_(p);
            if (be == null) continue;
            be.getCapability(ForgeCapabilities.ITEM_HANDLER, null)
                    .ifPresent(out::add);
        }
        return out;
    }

    /** How many items matching {@code what} the containers hold. */
    public static int count(List<IItemHandler> chests, Ingredient what) {
        int n = 0;
        for (IItemHandler h : chests) {
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStackInSlot(i);
                if (!s.m_41619_() && what.test(s)) n += s.m_41613_();
            }
        }
        return n;
    }

    /**
     * Pull up to {@code n} items matching {@code what} out of the containers.
     *
     * @param leftovers  receives one crafting remainder per item taken, if the item has one
     * @return how many items were taken
     */
    public static int take(List<IItemHandler> chests, Ingredient what, int n,
                           List<ItemStack> leftovers) {
        int got = 0;
        for (IItemHandler h : chests) {
            // Stops inside a container once n items are taken. With n of zero or less nothing is
            // extracted.
            for (int i = 0; i < h.getSlots() && got < n; i++) {
                ItemStack s = h.getStackInSlot(i);
                if (s.m_41619_() || !what.test(s)) continue;
                // This extraction is real, not simulated, and may return fewer than asked.
                ItemStack out = h.extractItem(i, n - got, false);
                if (out.m_41619_()) continue;
                got += out.m_41613_();
                if (out.hasCraftingRemainingItem()) {
                    // One remainder per item taken, not per stack.
                    ItemStack rest = out.getCraftingRemainingItem();
                    // Each remainder is a separate copy: taking 3 items with a remainder adds 3
                    // entries.
                    for (int k = 0; k < out.m_41613_(); k++) leftovers.add(rest.m_41777_());
                }
            }
        }
        return got;
    }

    /** Pull up to {@code n} of anything the same as {@code like}. */
    public static ItemStack takeStack(List<IItemHandler> chests, ItemStack like, int n) {
        // Starts as the shared empty stack. The first extraction replaces it rather than growing
        // it.
        ItemStack out = ItemStack.f_41583_;
        for (IItemHandler h : chests) {
            for (int i = 0; i < h.getSlots() && out.m_41613_() < n; i++) {
                ItemStack s = h.getStackInSlot(i);
                // Only stacks with the same item and the same tags as like are taken.
                if (s.m_41619_() || !ItemStack.m_150942_(s, like)) continue;
                ItemStack t = h.extractItem(i, n - out.m_41613_(), false);
                if (out.m_41619_()) out = t; else out.m_41769_(t.m_41613_());
            }
        }
        return out;
    }
}
