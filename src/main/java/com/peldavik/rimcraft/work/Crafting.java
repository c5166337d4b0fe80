package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.block.CarpentryTableBlockEntity;
import com.peldavik.rimcraft.colony.ColonyBase;
import com.peldavik.rimcraft.combat.Gear;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.items.IItemHandler;

/**
 * Plans how a colonist makes an item: a chain of crafting, smelting and carpentry steps drawn from
 * its bag, nearby containers and flowers, plus the tables, furnace and fuel those steps need.
 */
public final class Crafting {

    private static final int MAX_DEPTH = 5;
    private static final int MAX_CALLS = 4000;   // keeps one planner cheap
    public static final int TABLE_RADIUS = 16;   // how far to look for a table nearby
    private static final double SOURCE_RADIUS = 40.0;
    /** Burn time budgeted per smelted item. */
    public static final int SMELT_TICKS = 200;

    /** Crafting recipes by result item. */
    private static final Map<Item, List<CraftingRecipe>> BY_RESULT = new HashMap<>();
    private static final Map<Item, List<SmeltingRecipe>> BY_SMELT = new HashMap<>();
    private static final Map<Item, List<CraftingRecipe>> BY_CARPENTRY = new HashMap<>();
    /** Longest plan the batch loop will grow to. */
    private static final int MAX_STEPS = 48;
    private static RecipeManager indexedFor;

    private Crafting() {}

    private static void index(Level level) {
        RecipeManager rm = level.m_7465_();
        // The index is rebuilt only when the level hands out a different recipe manager. It is set
        // last, so an exception while building leaves it stale and the next call rebuilds.
        if (rm == indexedFor) return;
        BY_RESULT.clear();
        BY_SMELT.clear();
        BY_CARPENTRY.clear();
        RegistryAccess reg = level.m_9598_();
        for (CraftingRecipe r : rm.m_44013_(RecipeType.f_44107_)) {
            if (r.m_5598_()) continue;
            ItemStack out = r.m_8043_(reg);
            // Recipes with no ingredients are dropped here, which the smelting planner relies on.
            if (out.m_41619_() || r.m_7527_().isEmpty()) continue;
            BY_RESULT.computeIfAbsent(out.m_41720_(), k -> new ArrayList<>()).add(r);
        }
        for (SmeltingRecipe r : rm.m_44013_(RecipeType.f_44108_)) {
            ItemStack out = r.m_8043_(reg);
            if (out.m_41619_() || r.m_7527_().isEmpty()) continue;
            BY_SMELT.computeIfAbsent(out.m_41720_(), k -> new ArrayList<>()).add(r);
        }
        for (PrepRecipes.Prep p : CarpentryRecipes.allFurniture()) {
            // One ingredient entry per unit each need consumes.
            NonNullList<Ingredient> ings = NonNullList.m_122779_();
            // Each need expands to count copies of its ingredient, e.g. a need of 3 planks becomes
            // three entries, since the planner takes one unit per entry.
            for (PrepRecipes.Need n : p.needs())
                for (int i = 0; i < n.count(); i++) ings.add(n.what());
            BY_CARPENTRY.computeIfAbsent(p.result().m_41720_(), k -> new ArrayList<>())
                    .add(new ShapelessRecipe(
                            p.id(), "", CraftingBookCategory.MISC,
                            p.result().m_41777_(), ings));
        }
        indexedFor = rm;
    }

    private static List<CraftingRecipe> recipesFor(Level level, Item item) {
        index(level);
        return BY_RESULT.getOrDefault(item, List.of());
    }

    private static List<SmeltingRecipe> smeltsFor(Level level, Item item) {
        index(level);
        return BY_SMELT.getOrDefault(item, List.of());
    }

    private static List<CraftingRecipe> carpentryFor(Level level, Item item) {
        index(level);
        return BY_CARPENTRY.getOrDefault(item, List.of());
    }

    /** Could this be built at all, by any way of making it? */
    public static boolean makeable(Level level, Item item) {
        return !recipesFor(level, item).isEmpty()
                || !smeltsFor(level, item).isEmpty()
                || !carpentryFor(level, item).isEmpty();
    }

    /** Every item that has a crafting, smelting or carpentry recipe. */
    public static Set<Item> allMakeable(Level level) {
        index(level);
        Set<Item> out = new HashSet<>(BY_RESULT.keySet());
        out.addAll(BY_SMELT.keySet());
        out.addAll(BY_CARPENTRY.keySet());
        return out;
    }

    /** One craft. Some results come from a furnace or a carpentry table, not a crafting grid. */
    public record Step(Recipe<?> recipe, ItemStack result, boolean needsTable, boolean smelt, boolean carpentry) {
        Step(CraftingRecipe recipe, ItemStack result, boolean needsTable) {
            this(recipe, result, needsTable, false, false);
        }

        Step(Recipe<?> recipe, ItemStack result, boolean needsTable, boolean smelt) {
            this(recipe, result, needsTable, smelt, false);
        }
    }

    /** How much to take out of one container. */
    public record Take(BlockPos container, ItemStack stack) {}

    /** The steps that make one goal, and what they need besides. */
    public static final class Plan {
        public final ItemStack goal;
        /** Last step is the goal. */
        public final List<Step> steps = new ArrayList<>();
        /** Materials to take out of containers, grouped by container. */
        public final List<Take> takes = new ArrayList<>();
        /** Steps that make a crafting table when none was found. */
        public final List<Step> tableSteps = new ArrayList<>();
        /** The crafting table to use. */
        @Nullable public BlockPos table;
        public boolean placeTable;
        /** The furnace to smelt in. */
        @Nullable public BlockPos furnace;
        /** Steps that make a furnace when none was found. */
        public final List<Step> furnaceSteps = new ArrayList<>();
        public boolean placeFurnace;
        /** Fuel for all smelted steps. */
        public final List<ItemStack> fuel = new ArrayList<>();
        /** The carpentry table for furniture steps. */
        @Nullable public BlockPos carpentry;
        public boolean placeGoal;
        public boolean deliver;
        @Nullable public UUID deliverTo;
        @Nullable public Consumer<ColonistEntity> onDone;

        /** Does any step need a carpentry table? */
        public boolean usesCarpentry() {
            for (Step s : steps) if (s.carpentry()) return true;
            return false;
        }

        /** Does any step smelt? */
        public boolean smelts() {
            for (Step s : steps) if (s.smelt()) return true;
            return false;
        }
        Plan(ItemStack goal) { this.goal = goal; }

        public boolean needsTable() {
            for (Step s : steps) if (s.needsTable()) return true;
            // Steps that make the furnace count too; tableSteps are left out since they make the
            // table itself.
            for (Step s : furnaceSteps) if (s.needsTable()) return true;
            return false;
        }
    }

    /**
     * Materials one planner run may draw from. Everything a step consumes goes through
     * {@code take}; a branch works on a copy, and the copy is only adopted when the branch
     * fully succeeds.
     */
    private static final class Pool {
        /**
         * stacks, sources and used are parallel lists kept in step by index; add is the only place
         * new slots appear.
         */
        final List<ItemStack> stacks = new ArrayList<>();
        /** Where each stack came from, or null for the bag and crafted results. */
        final List<BlockPos> sources = new ArrayList<>();
        /** Units drawn from each slot. */
        final List<Integer> used = new ArrayList<>();

        void add(ItemStack s, @Nullable BlockPos src) {
            stacks.add(s.m_41777_()); sources.add(src); used.add(0);
        }

        Pool copy() {
            Pool p = new Pool();
            for (int i = 0; i < stacks.size(); i++) {
                // Non-empty stacks are copied so draws in a trial branch do not shrink the
                // original pool's stacks.
                p.stacks.add(stacks.get(i).m_41619_() ? stacks.get(i) : stacks.get(i).m_41777_()); p.sources.add(sources.get(i)); p.used.add(used.get(i));
            }
            return p;
        }

        /**
         * Takes over the other pool's stack objects without copying them, so the other pool must
         * not be used afterwards.
         */
        void adopt(Pool o) {
            stacks.clear(); sources.clear(); used.clear();
            stacks.addAll(o.stacks); sources.addAll(o.sources); used.addAll(o.used);
        }

        /** Remove one unit that satisfies the ingredient, preferring stacks that have no source. */
        boolean take(Ingredient ing) {
            int best = -1;
            for (int i = 0; i < stacks.size(); i++) {
                ItemStack s = stacks.get(i);
                if (s.m_41619_() || !ing.test(s)) continue;
                // A sourceless stack (bag or crafted result) wins over a container or flower
                // stack, so intermediates just made are used up before anything that would have to
                // be fetched.
                if (best < 0 || (sources.get(best) != null && sources.get(i) == null)) best = i;
                if (sources.get(i) == null) break; // a sourceless stack ends the search
            }
            if (best < 0) return false;
            stacks.get(best).m_41774_(1);
            used.set(best, used.get(best) + 1);
            return true;
        }
    }

    /** One planner run: its recursion guards and its way to the recipes. */
    private static final class Search {
        final Level level;
        final RegistryAccess reg;
        int calls;
        /** Items on the current recursion path only; removed on the way out. */
        final Set<Item> making = new HashSet<>();
        /** When set, this item is made only by {@link #exactRecipe}. */
        @Nullable Item exactItem;
        @Nullable CraftingRecipe exactRecipe;
        Search(Level level) { this.level = level; reg = level.m_9598_(); }

        /** Make {@code item} into the pool. On failure {@code pool} and {@code steps} are as they
         * were. */
        boolean craft(Item item, Pool pool, List<Step> steps, int depth) {
            // The call budget counts every attempt, including ones rejected here, and is shared by
            // the whole search until a caller resets it. Depths 0 through 5 are allowed.
            if (depth > MAX_DEPTH || ++calls > MAX_CALLS || !making.add(item)) return false;
            // Only the recipe held in exactRecipe can make exactItem, at any depth; crafting and
            // smelting recipes for that item are skipped entirely.
            boolean exact = item == exactItem && exactRecipe != null;
            try {
                for (CraftingRecipe r : exact ? List.<CraftingRecipe>of() : recipesFor(level, item)) {
                    Pool trial = pool.copy();
                    List<Step> trialSteps = new ArrayList<>(steps);
                    boolean ok = true;
                    for (Ingredient ing : r.m_7527_()) {
                        if (ing.m_43947_()) continue;
                        if (!obtain(ing, trial, trialSteps, depth + 1)) { ok = false; break; }
                    }
                    if (ok) {
                        ItemStack out = r.m_8043_(reg).m_41777_();
                        trialSteps.add(new Step(r, out, !r.m_8004_(2, 2)));
                        // The result goes back in the pool unsourced so later steps and the
                        // caller's take can draw it.
                        trial.add(out, null);
                        pool.adopt(trial); steps.clear(); steps.addAll(trialSteps);
                        return true;
                    }
                }
                for (SmeltingRecipe r : exact ? List.<SmeltingRecipe>of() : smeltsFor(level, item)) {
                    Pool trial = pool.copy();
                    List<Step> trialSteps = new ArrayList<>(steps);
                    // Indexing dropped smelting recipes with no ingredients, so get(0) always has
                    // an entry; only the first ingredient is ever planned for.
                    if (!obtain(r.m_7527_().get(0), trial, trialSteps, depth + 1)) continue;
                    ItemStack out = r.m_8043_(reg).m_41777_();
                    trialSteps.add(new Step(r, out, false, true));
                    trial.add(out, null);
                    pool.adopt(trial); steps.clear(); steps.addAll(trialSteps);
                    return true;
                }
                for (CraftingRecipe r : exact ? List.of(exactRecipe) : carpentryFor(level, item)) {
                    Pool trial = pool.copy();
                    List<Step> trialSteps = new ArrayList<>(steps);
                    boolean ok = true;
                    for (Ingredient ing : r.m_7527_())
                        if (!obtain(ing, trial, trialSteps, depth + 1)) { ok = false; break; }
                    if (ok) {
                        ItemStack out = r.m_8043_(reg).m_41777_();
                        trialSteps.add(new Step(r, out, false, false, true));
                        trial.add(out, null);
                        pool.adopt(trial); steps.clear(); steps.addAll(trialSteps);
                        return true;
                    }
                }
                return false;
            } finally {
                // Leaving the item on the path only while it is being made stops cycles such as A
                // needing B needing A, yet lets sibling branches make the same item again.
                making.remove(item);
            }
        }

        /** Take the ingredient from the pool, crafting one of its options first if needed. */
        boolean obtain(Ingredient ing, Pool pool, List<Step> steps, int depth) {
            if (pool.take(ing)) return true;
            Set<Item> tried = new HashSet<>();
            for (ItemStack option : ing.m_43908_()) {
                Item it = option.m_41720_();
                // An ingredient may list the same item more than once; each item is crafted at
                // most once per call. After a successful craft the result sits in the pool with no
                // source, so the take right after it draws that result.
                if (tried.add(it) && craft(it, pool, steps, depth) && pool.take(ing)) return true;
            }
            return false;
        }
    }

    /** How many to make in one go: up to a stack for stackable items. */
    public static int batchSize(ColonistEntity pawn, Item item, int wanted) {
        int stack = new ItemStack(item).m_41741_();
        // Stackable items clamp to 1 through one stack, e.g. 100 wanted with a stack of 64 gives
        // 64, and 0 wanted gives 1.
        if (stack > 1) return Math.max(1, Math.min(stack, wanted));
        // Unstackable (tools): at most six, and leave a bag slot free.
        return Math.max(1, Math.min(Math.min(wanted, 6), Storage.freeSlots(pawn) - 1));
    }

    /** The plan for one of {@code goal}, or null if it cannot be made. */
    @Nullable
    public static Plan plan(ColonistEntity pawn, Item goal) {
        return plan(pawn, goal, 1);
    }

    /** The plan for up to {@code count} of {@code goal}, or null if it cannot be made. */
    @Nullable
    public static Plan plan(ColonistEntity pawn, Item goal, int count) {
        return plan(pawn, new ItemStack(goal), count);
    }

    /**
     * The plan for a stack, not just its kind: tagged furniture is planned from exactly the
     * materials its tag names. Null if it cannot be made.
     */
    @Nullable
    public static Plan plan(ColonistEntity pawn, ItemStack goalStack, int count) {
        Item goal = goalStack.m_41720_();
        if (!pawn.work.craft && ItemQuality.applies(goalStack)) return null;
        Level level = pawn.m_9236_();
        Pool pool = materials(pawn);

        Search search = new Search(level);
        if (goal instanceof FurnitureItem fi && goalStack.m_41782_()) {
            // Tagged furniture is made only by the recipe for its exact materials.
            PrepRecipes.Prep p = exactFurniture(fi, goalStack, pool);
            NonNullList<Ingredient> ings = NonNullList.m_122779_();
            for (PrepRecipes.Need n : p.needs())
                for (int i = 0; i < n.count(); i++) ings.add(n.what());
            search.exactItem = goal;
            search.exactRecipe = new ShapelessRecipe(
                    p.id(), "", CraftingBookCategory.MISC,
                    p.result().m_41777_(), ings);
        }
        // Starts at one and is set to the amount actually made once the batch loop ends.
        Plan plan = new Plan(goalStack.m_255036_(1));
        if (!search.craft(goal, pool, plan.steps, 0)) return null;

        // Repeat the craft until enough is made, the plan grows too long, or materials run out.
        int made = plan.steps.get(plan.steps.size() - 1).result().m_41613_();
        // The size cap is checked before each batch, so the finished plan can pass MAX_STEPS by
        // one batch's steps. Made can pass count too: wanting 5 of a recipe that yields 4 gives
        // two batches and made 8.
        while (made < count && plan.steps.size() < MAX_STEPS) {
            search.calls = 0; // each batch gets its own call budget
            int before = plan.steps.size();
            // A successful craft that adds no step would repeat forever; it ends the loop instead.
            if (!search.craft(goal, pool, plan.steps, 0) || plan.steps.size() == before) break;
            made += plan.steps.get(plan.steps.size() - 1).result().m_41613_();
        }
        plan.goal.m_41764_(made);

        // Smelted steps need a furnace and enough fuel for all of them.
        int smelted = 0;
        for (Step s : plan.steps) if (s.smelt()) smelted++;
        if (smelted > 0) {
            plan.furnace = findFurnace(pawn);
            if (plan.furnace == null) {
                // No free furnace: take one from the materials, or craft one from them.
                Ingredient furnace = Ingredient.m_43929_(Items.f_41962_);
                if (!pool.take(furnace)) {
                    search.calls = 0;
                    if (!search.craft(Items.f_41962_, pool, plan.furnaceSteps, 0)
                            || !pool.take(furnace)) return null;
                }
                plan.placeFurnace = true;
            }
            // Fuel units are drawn until their burn time covers the budget, e.g. 3 smelts need 600
            // ticks, which two 300-tick units cover. takeFuel never returns fuel with no burn
            // time, so the loop always ends or returns null.
            int ticks = smelted * SMELT_TICKS;
            while (ticks > 0) {
                ItemStack f = takeFuel(pool);
                if (f == null) return null;
                ticks -= ForgeHooks.getBurnTime(f, RecipeType.f_44108_);
                addTo(plan.fuel, f);
            }
        }

        // Furniture steps need a carpentry table nearby.
        if (plan.usesCarpentry()) {
            plan.carpentry = findCarpentry(pawn);
            // A carpentry table is never crafted or placed by a plan; with none nearby the plan
            // fails.
            if (plan.carpentry == null) return null;
        }

        // Runs after the furnace block because needsTable also looks at furnaceSteps; a furnace
        // crafted here may be what needs the table.
        if (plan.needsTable()) {
            plan.table = findTable(pawn, TABLE_RADIUS);
            if (plan.table == null) {
                // No table found: take one from the materials, or craft one from them.
                Ingredient tableItem = Ingredient.m_43929_(Items.f_41960_);
                if (!pool.take(tableItem)) {
                    // Built in a local list so plan.tableSteps stays empty if making the table
                    // fails.
                    List<Step> tableSteps = new ArrayList<>();
                    search.calls = 0;
                    if (!search.craft(Items.f_41960_, pool, tableSteps, 0)
                            || !pool.take(tableItem)) return null;
                    plan.tableSteps.addAll(tableSteps);
                }
                plan.placeTable = true;
            }
        }

        // What to take out of each container: exactly what the plan drew from it.
        Map<BlockPos, List<ItemStack>> byChest = new LinkedHashMap<>();
        for (int i = 0; i < pool.stacks.size(); i++) {
            BlockPos src = pool.sources.get(i);
            int n = pool.used.get(i);
            // Only sourced draws become takes; flowers carry their position as a source, so a
            // reserved flower shows up here as a take of one.
            if (src == null || n <= 0) continue;
            ItemStack s = pool.stacks.get(i);
            // Overwrites the pool stack's count with the units drawn; the pool is not used after
            // this.
            s.m_41764_(n);
            byChest.computeIfAbsent(src, k -> new ArrayList<>()).add(s);
        }
        byChest.forEach((pos, list) -> list.forEach(s -> plan.takes.add(new Take(pos, s))));
        return plan;
    }

    /**
     * The furniture prep this stack asks for: its material and wool, or for cushioned furniture
     * without a set wool, any wool judged by how much of it the pool holds.
     */
    private static PrepRecipes.Prep exactFurniture(FurnitureItem fi, ItemStack goalStack, Pool pool) {
        ResourceLocation material = FurnitureItem.materialOf(goalStack);
        if (FurnitureItem.hasWool(goalStack) || !fi.kind.cushioned())
            return CarpentryRecipes.furniture(fi.kind, material,
                    FurnitureItem.hasWool(goalStack) ? FurnitureItem.woolOf(goalStack) : null);
        return CarpentryRecipes.anyWool(fi.kind, material, ing -> {
            int n = 0;
            // The wool with the most units in the pool counts highest, across bag, containers and
            // made results alike.
            for (ItemStack s : pool.stacks) if (!s.m_41619_() && ing.test(s)) n += s.m_41613_();
            return n;
        });
    }

    /** What this pawn could craft from: its bag, containers in reach, and flowers it can reserve. */
    private static Pool materials(ColonistEntity pawn) {
        Level level = pawn.m_9236_();
        Pool pool = new Pool();
        for (int i = 0; i < pawn.inventory.m_6643_(); i++) {
            ItemStack s = pawn.inventory.m_8020_(i);
            if (!s.m_41619_()) pool.add(s, null);
        }
        // Containers the pawn knows of nearby, plus reachable loaded colony containers within 96 blocks.
        LinkedHashSet<BlockPos> sources = new LinkedHashSet<>();
        // The set drops positions listed both as nearby and as colony containers, so no container
        // is counted twice.
        for (BlockPos p : pawn.surroundings.containers())
            if (p.m_123331_(pawn.m_20183_()) <= SOURCE_RADIUS * SOURCE_RADIUS) sources.add(p);
        if (level instanceof ServerLevel sl) {
            for (BlockPos p : Stockpile.get(sl).colonyContainers(sl)) {
                if (p.m_123331_(pawn.m_20183_()) > Storage.COLONY_STORE_RANGE * Storage.COLONY_STORE_RANGE) continue;
                if (pawn.surroundings.isUnreachable(p) || !sl.m_46749_(p)) continue;
                BlockEntity be = sl.m_7702_(p);
                if (Storage.isBox(be)) sources.add(p);
            }
        }
        for (BlockPos p : sources) {
            // A double chest shares one inventory: count it once, under the half with the lower position.
            BlockState cs = level.m_8055_(p);
            if (cs.m_60734_() instanceof ChestBlock
                    && cs.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
                BlockPos other = p.m_121945_(ChestBlock.m_51584_(cs));
                if (sources.contains(other) && other.m_121878_() < p.m_121878_()) continue;
            }
            IItemHandler h = Storage.handler(pawn, p);
            if (h == null) continue;
            for (int i = 0; i < h.getSlots(); i++) {
                ItemStack s = h.getStackInSlot(i);
                if (!s.m_41619_()) pool.add(s, p);
            }
        }
        // Flowers the pawn can reserve count as one item each, sourced at their position.
        for (BlockPos f : pawn.surroundings.flowers()) {
            if (!Reservations.canReserve(pawn, f)) continue;
            Item flower = level.m_8055_(f).m_60734_().m_5456_();
            pool.add(new ItemStack(flower), f);
        }
        return pool;
    }

    /** What would still be lacking to make one {@code goal} from what this pawn can reach. */
    public static Map<Item, Integer> missing(ColonistEntity pawn, Item goal) {
        return missing(pawn, goal, 1, materials(pawn), new HashSet<>(), 0);
    }

    /**
     * As the item-goal version, but tagged furniture is judged by its exact recipe, and a missing
     * carpentry table counts as lacking too.
     */
    public static Map<Item, Integer> missing(ColonistEntity pawn, ItemStack goalStack) {
        if (goalStack.m_41720_() instanceof FurnitureItem fi && goalStack.m_41782_()) {
            Pool pool = materials(pawn);
            PrepRecipes.Prep p = exactFurniture(fi, goalStack, pool);
            Search search = new Search(pawn.m_9236_());
            Map<Item, Integer> lack = new LinkedHashMap<>();
            for (PrepRecipes.Need n : p.needs())
                for (int i = 0; i < n.count(); i++) {
                    // Units share one pool, so each unit found is drawn before the next is tried;
                    // a unit not found is counted under its first listed option.
                    search.calls = 0; // a fresh call budget per unit
                    if (!search.obtain(n.what(), pool, new ArrayList<>(), 1)) {
                        ItemStack[] options = n.what().m_43908_();
                        if (options.length > 0) lack.merge(options[0].m_41720_(), 1, Integer::sum);
                    }
                }
            if (findCarpentry(pawn) == null)
                lack.merge(RimItems.CARPENTRY_TABLE.get(), 1, Integer::sum);
            return lack;
        }
        return missing(pawn, goalStack.m_41720_());
    }

    private static Map<Item, Integer> missing(ColonistEntity pawn, Item goal,
            int count, Pool base, Set<Item> making, int depth) {
        Level level = pawn.m_9236_();
        RegistryAccess reg = level.m_9598_();
        // Try every recipe for the goal and keep the one that leaves the fewest items lacking.
        Map<Item, Integer> best = null;
        int bestCount = Integer.MAX_VALUE;
        List<Recipe<?>> recipes = new ArrayList<>(recipesFor(level, goal));
        recipes.addAll(smeltsFor(level, goal));
        recipes.addAll(carpentryFor(level, goal));
        Set<Item> deeper = new HashSet<>(making);
        deeper.add(goal);
        for (Recipe<?> r : recipes) {
            Pool trial = base.copy();
            Search search = new Search(level);
            // Pre-filling the path stops inner searches from making the goal or any of its
            // ancestors.
            search.making.addAll(deeper);
            Map<Item, Integer> direct = new LinkedHashMap<>();
            List<Ingredient> ings = r instanceof SmeltingRecipe
                    ? List.of(r.m_7527_().get(0)) : r.m_7527_();
            // Rounds up, e.g. 5 wanted from a recipe yielding 4 is 2 crafts. The max(1) guards
            // against a yield of zero.
            int crafts = Math.max(1,
                    (count + Math.max(1, r.m_8043_(reg).m_41613_()) - 1)
                            / Math.max(1, r.m_8043_(reg).m_41613_()));
            for (int c = 0; c < crafts; c++)
                for (Ingredient ing : ings) {
                    if (ing.m_43947_()) continue;
                    search.calls = 0;
                    if (search.obtain(ing, trial, new ArrayList<>(), 1)) continue;
                    ItemStack[] options = ing.m_43908_();
                    // An ingredient with no listed options cannot be named, so it is left out of
                    // the count.
                    if (options.length == 0) continue;
                    direct.merge(options[0].m_41720_(), 1, Integer::sum);
                }
            // A lacking ingredient that can itself be made is replaced by what it lacks, when that
            // is no more items than the ingredient itself.
            Map<Item, Integer> lack = new LinkedHashMap<>();
            for (var e : direct.entrySet()) {
                Item need = e.getKey();
                // The lack of a makeable ingredient is looked up against this recipe's trial pool,
                // so it reflects only what this recipe left. Nesting stops below depth 3.
                Map<Item, Integer> raw = depth < 3 && !deeper.contains(need) && makeable(level, need)
                        ? missing(pawn, need, e.getValue(), trial, deeper, depth + 1)
                        : Map.of();
                // An empty answer keeps the ingredient itself in the list. So does a replacement
                // with more items than the ingredient count, e.g. 1 lacking plank replaced only if
                // its own lack is at most 1 item.
                if (raw.isEmpty() || raw.values().stream().mapToInt(Integer::intValue).sum() > e.getValue())
                    lack.merge(need, e.getValue(), Integer::sum);
                else raw.forEach((k, v) -> lack.merge(k, v, Integer::sum));
            }
            int n = lack.values().stream().mapToInt(Integer::intValue).sum();
            // Ties keep the earlier recipe; a recipe that lacks nothing ends the search.
            if (n < bestCount) { bestCount = n; best = lack; }
            if (n == 0) break;
        }
        // With no recipe at all, the result is an empty map, the same as when nothing is lacking.
        return best == null ? Map.of() : best;
    }

    public static Component listOf(Map<Item, Integer> items) {
        MutableComponent out = Component.m_237119_();
        boolean first = true;
        for (var e : items.entrySet()) {
            if (!first) out.m_130946_(", ");
            first = false;
            // Each entry reads as count then name, joined by commas, e.g. "2 X, 1 Y".
            out.m_130946_(e.getValue() + " ").m_7220_(new ItemStack(e.getKey()).m_41786_());
        }
        return out;
    }

    /** Take one unit of fuel from the pool, best-ranked first. Lava buckets and damaged items are
     * never used. */
    @Nullable
    private static ItemStack takeFuel(Pool pool) {
        int best = -1;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < pool.stacks.size(); i++) {
            ItemStack s = pool.stacks.get(i);
            if (s.m_41619_()) continue;
            int burn = ForgeHooks.getBurnTime(s, RecipeType.f_44108_);
            if (burn <= 0 || s.m_150930_(Items.f_42448_) || s.m_41763_()) continue;
            // Block items only when they carry one of the accepted tags or are the accepted block.
            if (s.m_41720_() instanceof BlockItem
                    && !s.m_204117_(ItemTags.f_13182_)
                    && !s.m_204117_(ItemTags.f_13168_)
                    && !s.m_150930_(Items.f_42200_)) continue;
            int rank = s.m_204117_(ItemTags.f_13160_) ? 0
                    : s.m_204117_(ItemTags.f_13182_) ? 1
                    : s.m_204117_(ItemTags.f_13168_) ? 2 : 3;
            // Strictly lower rank wins, so among equal ranks the first slot found is used.
            if (rank < bestRank) { bestRank = rank; best = i; }
        }
        if (best < 0) return null;
        // One unit is taken and counted as drawn, so fuel from a container shows up in the plan's
        // takes.
        ItemStack one = pool.stacks.get(best).m_255036_(1);
        pool.stacks.get(best).m_41774_(1);
        pool.used.set(best, pool.used.get(best) + 1);
        return one;
    }

    /** A furnace within 40 blocks that this pawn can reserve and that is not busy. */
    @Nullable
    public static BlockPos findFurnace(ColonistEntity pawn) {
        Level level = pawn.m_9236_();
        for (BlockPos p : pawn.surroundings.ovens()) {
            // The loop stops at the first oven beyond 40 blocks, so ovens listed after it are
            // never checked.
            if (p.m_123331_(pawn.m_20183_()) > 40.0 * 40.0) break;
            if (Cooking.ovenKind(level.m_7702_(p)) != Cooking.Station.FURNACE) continue;
            if (Reservations.canReserve(pawn, p)
                    && !Cooking.ovenBusy(level, p)) return p;
        }
        return null;
    }

    /** The nearest carpentry table within 64 blocks, searched in loaded chunks around the pawn. */
    @Nullable
    public static BlockPos findCarpentry(ColonistEntity pawn) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        BlockPos best = null;
        double bestD = 64.0 * 64.0;
        int cx0 = at.m_123341_() >> 4;
        int cz0 = at.m_123343_() >> 4;
        // A 9 by 9 chunk square, reaching at least 64 blocks in every direction from the pawn's
        // chunk, so the distance limit decides what counts.
        for (int cx = cx0 - 4; cx <= cx0 + 4; cx++)
            for (int cz = cz0 - 4; cz <= cz0 + 4; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.m_62954_().values()) {
                    if (!(be instanceof CarpentryTableBlockEntity)) continue;
                    double d = be.m_58899_().m_123331_(at);
                    if (d < bestD) { bestD = d; best = be.m_58899_().m_7949_(); }
                }
            }
        return best;
    }

    /** Crafting tables seen so far, per dimension. */
    private static final Map<ResourceKey<Level>, Set<BlockPos>> KNOWN_TABLES
            = new HashMap<>();
    /** Known tables farther than this are not used. */
    private static final int KNOWN_TABLE_DISTANCE = 64;

    public static void rememberTable(Level level, BlockPos p) {
        KNOWN_TABLES.computeIfAbsent(level.m_46472_(), k -> new HashSet<>()).add(p.m_7949_());
    }

    /**
     * A crafting table for this pawn: the nearest known one it has not marked unreachable, else
     * one found by scanning around the pawn and then around the colony base.
     */
    @Nullable
    public static BlockPos findTable(ColonistEntity pawn, int radius) {
        Level level = pawn.m_9236_();
        BlockPos at = pawn.m_20183_();
        Set<BlockPos> known = KNOWN_TABLES.computeIfAbsent(level.m_46472_(), k -> new HashSet<>());
        // Entries in unloaded chunks cannot be checked and are kept; loaded ones no longer holding
        // the table block are dropped.
        known.removeIf(p -> level.m_46749_(p) && !level.m_8055_(p).m_60713_(Blocks.f_50091_));
        Map<BlockPos, Integer> bad = BAD_TABLES.computeIfAbsent(
                pawn.m_19879_(), k -> new HashMap<>());
        // An unreachable mark expires once the pawn's tick count reaches its stored tick.
        bad.values().removeIf(until -> until <= pawn.f_19797_);
        Set<BlockPos> usable = new HashSet<>(known);
        usable.removeAll(bad.keySet());
        BlockPos best = nearest(usable, at, KNOWN_TABLE_DISTANCE);
        // A known table more than 16 blocks away loses to one a short scan finds closer.
        if (best != null && best.m_123331_(at) > 16.0 * 16.0) {
            // The short scan skips tables this pawn marked unreachable; a table it finds is
            // remembered for later lookups.
            BlockPos close = scanForTable(level, at, 12, bad.keySet());
            if (close != null) { known.add(close); return close; }
        }
        if (best != null) return best;
        // Do not rescan within 200 ticks of a scan that found nothing.
        Integer lastEmpty = EMPTY_SCAN.get(pawn.m_19879_());
        // A tick count below the stored one, as after the counter restarts, does not block a new
        // scan.
        if (lastEmpty != null && pawn.f_19797_ - lastEmpty < 200 && pawn.f_19797_ >= lastEmpty)
            return null;
        // Never scans fewer than 24 blocks out; at 24 that is 49 by 49 columns, 13 blocks high,
        // about 31,000 positions.
        BlockPos found = scanForTable(level, at, Math.max(radius, 24), bad.keySet());
        if (found == null && level instanceof ServerLevel sl) {
            // Also scan around the colony base, when it is neither close nor too far.
            BlockPos home = ColonyBase.point(sl);
            if (home != null && home.m_123331_(at) > 16.0 * 16 && home.m_123331_(at) < 64.0 * 64)
                found = scanForTable(level, home, 20, bad.keySet());
        }
        if (found != null) known.add(found);
        else EMPTY_SCAN.put(pawn.m_19879_(), pawn.f_19797_);
        return found;
    }

    /** When this pawn last scanned and came up with nothing. */
    private static final Map<Integer, Integer> EMPTY_SCAN = new HashMap<>();

    /** Tables each pawn could not reach, with the tick until which they are skipped. */
    private static final Map<Integer, Map<BlockPos, Integer>> BAD_TABLES
            = new HashMap<>();

    /** Record that this pawn could not get to a table; it skips it for 6000 ticks. */
    public static void markTableUnreachable(ColonistEntity pawn, BlockPos table) {
        BAD_TABLES.computeIfAbsent(pawn.m_19879_(), k -> new HashMap<>())
                .put(table.m_7949_(), pawn.f_19797_ + 6000);
        // The table just marked is skipped by the next scan, so the wait for an empty scan no
        // longer applies.
        EMPTY_SCAN.remove(pawn.m_19879_()); // allow the next lookup to scan again
    }

    @Nullable
    private static BlockPos nearest(Set<BlockPos> set, BlockPos at, int max) {
        BlockPos best = null;
        // A position exactly at max is excluded; an empty set gives null.
        double bestD = (double) max * max;
        for (BlockPos p : set) {
            double d = p.m_123331_(at);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }

    @Nullable
    private static BlockPos scanForTable(Level level, BlockPos at, int radius, Set<BlockPos> skip) {
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        var m = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = -6; dy <= 6; dy++) {
                    // m is reused for every position, so the best found is stored as its own copy,
                    // not as m.
                    m.m_122178_(at.m_123341_() + dx, at.m_123342_() + dy, at.m_123343_() + dz);
                    if (!level.m_46749_(m)) continue;
                    if (level.m_8055_(m).m_60713_(Blocks.f_50091_) && !skip.contains(m)) {
                        double d = m.m_123331_(at);
                        if (d < bestD) { bestD = d; best = m.m_7949_(); }
                    }
                }
        return best;
    }

    /** Do one step from the pawn's bag and put the results back in it, dropping what does not fit. */
    public static boolean doStep(ColonistEntity pawn, Step step) {
        List<ItemStack> hands = new ArrayList<>();
        if (!doStep(pawn, step, hands)) return false;
        for (ItemStack s : hands) give(pawn, s);
        return true;
    }

    /**
     * Do one step, drawing from {@code hands} first and then the bag, and leave what came out in
     * {@code hands}. Returns false, changing nothing, if an ingredient is not there.
     */
    public static boolean doStep(ColonistEntity pawn, Step step,
            List<ItemStack> hands) {
        SimpleContainer bag = pawn.inventory;
        // Hands come first in this list, so their stacks are drawn before the bag's.
        List<ItemStack> from = new ArrayList<>(hands);
        for (int i = 0; i < bag.m_6643_(); i++) from.add(bag.m_8020_(i));
        // Draws are counted here first and applied only once every ingredient is found, so a
        // missing ingredient returns false with nothing changed.
        int[] taken = new int[from.size()];
        for (Ingredient ing : step.recipe().m_7527_()) {
            if (ing.m_43947_()) continue;
            boolean found = false;
            for (int i = 0; i < from.size(); i++) {
                ItemStack s = from.get(i);
                if (s.m_41613_() - taken[i] > 0 && ing.test(s)) { taken[i]++; found = true; break; }
            }
            if (!found) return false;
        }
        List<ItemStack> made = new ArrayList<>();
        for (int i = 0; i < from.size(); i++) {
            if (taken[i] == 0) continue;
            ItemStack s = from.get(i);
            // Crafting remainders (such as empty buckets) come back with the result.
            ItemStack remainder = s.hasCraftingRemainingItem() ? s.getCraftingRemainingItem() : ItemStack.f_41583_;
            // Bag stacks in this list are the bag's own, so shrinking them empties the bag slots
            // directly.
            s.m_41774_(taken[i]);
            if (!remainder.m_41619_()) made.add(remainder);
        }
        // Hand stacks used up by the step are removed before the results are added.
        hands.removeIf(ItemStack::m_41619_);
        made.add(step.result().m_41777_());
        for (ItemStack m : made) addTo(hands, m);
        bag.m_6596_();
        return true;
    }

    /** Merge one stack into what the hands hold; what does not fit becomes a new entry. */
    public static void addTo(List<ItemStack> hands, ItemStack s) {
        for (ItemStack h : hands) {
            if (s.m_41619_()) return;
            // Merges only into stacks of the same item and tag that still have room, e.g. 10 added
            // to a stack at 60 of 64 fills it to 64 and adds a new entry of 6. The stack passed in
            // is shrunk by what was merged.
            if (ItemStack.m_150942_(h, s) && h.m_41613_() < h.m_41741_()) {
                int n = Math.min(s.m_41613_(), h.m_41741_() - h.m_41613_());
                h.m_41769_(n); s.m_41774_(n);
            }
        }
        if (!s.m_41619_()) hands.add(s);
    }

    /** Put a stack in the pawn's bag, dropping what does not fit. */
    public static void give(ColonistEntity pawn, ItemStack s) {
        ItemStack rest = pawn.inventory.m_19173_(s);
        // What the bag cannot hold is dropped at the pawn, so nothing is lost.
        if (!rest.m_41619_()) pawn.m_19983_(rest);
    }

    /** The tools that serve this kind, in order of preference. */
    public static List<Item> toolOptions(Gear.ToolKind kind) {
        return switch (kind) {
            case AXE -> List.of(Items.f_42428_, Items.f_42423_);
            case PICKAXE -> List.of(Items.f_42427_, Items.f_42422_);
            case SHOVEL -> List.of(Items.f_42426_, Items.f_42421_);
            case HOE -> List.of(Items.f_42429_, Items.f_42424_);
            case SHEARS -> List.of(Items.f_42574_);
        };
    }

    /** A plan for the first tool of this kind that can be made, or null if none can. */
    @Nullable
    public static Plan planTool(ColonistEntity pawn, Gear.ToolKind kind) {
        for (Item tool : toolOptions(kind)) {
            // The first makeable tool wins even when a later option would take fewer steps.
            Plan p = plan(pawn, tool);
            if (p != null) return p;
        }
        return null;
    }
}
