/*
 * Chooses a cooking job for a colonist and provides the checks used around campfires, ovens and
 * stoves. plan looks at campfires first, then ovens, and hands the chosen station to withRaw,
 * which checks that raw food is carried or can be fetched. planStove works separately: it totals
 * the food points in a stove's store, the colonist's inventory and reservable containers in range.
 * It then tries meal tiers through stovePlanFor and falls back to stockUp. Every station and
 * container must be within RADIUS and reservable through Reservations.
 */
package com.peldavik.rimcraft.work;

import com.peldavik.rimcraft.ai.Reservations;
import com.peldavik.rimcraft.ai.jobs.FetchDriver;
import com.peldavik.rimcraft.block.StoveBlockEntity;
import com.peldavik.rimcraft.entity.ColonistEntity;
import com.peldavik.rimcraft.entity.Skills;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.perception.FoodPrefs;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlastFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.entity.SmokerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Plans cooking jobs for colonists at campfires, smokers, furnaces and stoves.
 */
public final class Cooking {

    /**
     * Distances are compared squared against RADIUS * RADIUS, so a position 24 blocks away counts
     * and one 25 away does not.
     */
    public static final int RADIUS = 24;

    private Cooking() {}

    /**
     * Stoves have no Station entry; they are planned through planStove and StovePlan instead.
     */
    public enum Station { CAMPFIRE, SMOKER, FURNACE }

    /**
     * rawFrom is null when the colonist already carries raw food. count is the campfire's free
     * slots, or 8 for either oven.
     */
    public record Plan(Station station, BlockPos at, @Nullable BlockPos rawFrom, int count) {}

    /**
     * True only for a non-empty stack whose FoodPrefs tier is RAW_BAD and that matches a recipe of
     * the station's type. The recipe lookup tests a single item in a throwaway container.
     */
    public static boolean cookable(Level level, ItemStack s, Station st) {
        if (s.m_41619_() || FoodPrefs.tierOf(s) != FoodPrefs.Tier.RAW_BAD) return false;
        SimpleContainer c = new SimpleContainer(s.m_255036_(1));
        return switch (st) {
            case CAMPFIRE -> level.m_7465_().m_44015_(RecipeType.f_44111_, c, level).isPresent();
            case SMOKER -> level.m_7465_().m_44015_(RecipeType.f_44110_, c, level).isPresent();
            case FURNACE -> level.m_7465_().m_44015_(RecipeType.f_44108_, c, level).isPresent();
        };
    }

    /**
     * Predicate form of cookable, used by withRaw on the inventory and passed to
     * FetchDriver.findIn.
     */
    public static Predicate<ItemStack> raw(Level level, Station st) {
        return s -> cookable(level, s, st);
    }

    /**
     * True if the item is in any one of the three checked item tags; used as the stove fuel test.
     */
    public static boolean fuel(ItemStack s) {
        return s.m_204117_(ItemTags.f_13160_) || s.m_204117_(ItemTags.f_13168_) || s.m_204117_(ItemTags.f_13182_);
    }

    /** Free slots on a lit campfire; 0 for anything else. */
    public static int campfireRoom(Level level, BlockPos p) {
        BlockState st = level.m_8055_(p);
        // An unlit campfire, or a block that is not a campfire, reports 0, so plan never picks it.
        if (!(st.m_60734_() instanceof CampfireBlock) || !st.m_61143_(CampfireBlock.f_51227_)) return 0;
        if (!(level.m_7702_(p) instanceof CampfireBlockEntity fire)) return 0;
        int free = 0;
        // Counts the empty item slots; a campfire holding two items out of four slots gives 2.
        for (ItemStack s : fire.m_59065_()) if (s.m_41619_()) free++;
        return free;
    }

    /**
     * Only the input slot is checked; fuel and output slots do not affect the answer.
     */
    public static boolean ovenFree(Level level, BlockPos p) {
        return level.m_7702_(p) instanceof AbstractFurnaceBlockEntity f && f.m_8020_(0).m_41619_();
    }
    @Nullable public static Station ovenKind(BlockEntity be) {
        if (be instanceof SmokerBlockEntity) return Station.SMOKER;
        // Checked before the general furnace case because a blast furnace is also a furnace block
        // entity; returning null keeps plan from using it.
        if (be instanceof BlastFurnaceBlockEntity) return null;
        return be instanceof AbstractFurnaceBlockEntity ? Station.FURNACE : null;
    }

    /** Whether the oven has something in its input slot and is lit. */
    public static boolean ovenBusy(Level level, BlockPos p) {
        if (!(level.m_7702_(p) instanceof AbstractFurnaceBlockEntity f) || f.m_8020_(0).m_41619_()) return false;
        BlockState st = level.m_8055_(p);
        // The property is checked for presence before it is read, so a block state without it
        // yields false instead of failing.
        return st.m_61138_(AbstractFurnaceBlock.f_48684_) && st.m_61143_(AbstractFurnaceBlock.f_48684_);
    }

    /** Take the output, and the input unless it is to be kept, out of an oven. */
    public static java.util.List<ItemStack> emptyOven(Level level, BlockPos p, Predicate<ItemStack> keepInput) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        if (!(level.m_7702_(p) instanceof AbstractFurnaceBlockEntity f)) return out;
        // The input is copied out and cleared only when keepInput rejects it. The output slot is
        // always emptied, and the returned list holds input before output.
        if (!f.m_8020_(0).m_41619_() && !keepInput.test(f.m_8020_(0))) { out.add(f.m_8020_(0).m_41777_()); f.m_6836_(0, ItemStack.f_41583_); }
        if (!f.m_8020_(2).m_41619_()) { out.add(f.m_8020_(2).m_41777_()); f.m_6836_(2, ItemStack.f_41583_); }
        // Marks the block entity changed after the slots are cleared.
        f.m_6596_();
        return out;
    }

    /** The item handler a block entity exposes on the given side. */
    @Nullable public static IItemHandler side(Level level, BlockPos p, Direction d) {
        BlockEntity be = level.m_7702_(p);
        // Null when there is no block entity or it offers no item handler on that side.
        return be == null ? null : be.getCapability(ForgeCapabilities.ITEM_HANDLER, d).resolve().orElse(null);
    }
    public static int fuelIn(Level level, BlockPos p) {
        // Reads the count in slot 1 of any Container block entity; anything else gives 0.
        return level.m_7702_(p) instanceof Container c ? c.m_8020_(1).m_41613_() : 0;
    }

    @Nullable
    public static Plan plan(ColonistEntity pawn) {
        Level level = pawn.m_9236_();
        // Campfires first: the first one with room decides. While a lit campfire is in
        // range, no stove or oven is used.
        boolean fireAround = false;
        // The loop stops at the first hearth out of range, so hearths listed after it are skipped.
        for (BlockPos p : pawn.surroundings.hearths()) {
            if (p.m_123331_(pawn.m_20183_()) > RADIUS * RADIUS) break;
            BlockState st = level.m_8055_(p);
            // fireAround is set before the room and reservation checks, so a full or reserved lit
            // campfire still rules out stoves and ovens.
            if (st.m_60734_() instanceof CampfireBlock && st.m_61143_(CampfireBlock.f_51227_)) fireAround = true;
            int room = campfireRoom(level, p);
            if (room <= 0 || !Reservations.canReserve(pawn, p)) continue;
            return withRaw(pawn, Station.CAMPFIRE, p, room);
        }
        if (fireAround) return null;
        // A stove in range takes over from the ovens.
        for (BlockPos p : pawn.surroundings.stoves()) if (p.m_123331_(pawn.m_20183_()) <= RADIUS * RADIUS) return null;
        // Smokers before furnaces; any smoker in range rules the furnaces out.
        BlockPos smoker = null, furnace = null;
        boolean anySmoker = false;
        for (BlockPos p : pawn.surroundings.ovens()) {
            // As with hearths, the first oven out of range ends the scan.
            if (p.m_123331_(pawn.m_20183_()) > RADIUS * RADIUS) break;
            Station k = ovenKind(level.m_7702_(p));
            // anySmoker is set before the free and reservation tests, so a busy smoker still bars
            // every furnace.
            if (k == Station.SMOKER) anySmoker = true;
            if (k == null || !ovenFree(level, p) || !Reservations.canReserve(pawn, p)) continue;
            // Only the first free, reservable oven of each kind is kept.
            if (k == Station.SMOKER && smoker == null) smoker = p;
            if (k == Station.FURNACE && furnace == null) furnace = p;
        }
        if (smoker != null) return withRaw(pawn, Station.SMOKER, smoker, 8);
        if (anySmoker) return null;
        if (furnace != null) return withRaw(pawn, Station.FURNACE, furnace, 8);
        return null;
    }

    /**
     * item is a registry id, or "#fuel" for the fuel step; a null from means the colonist's own
     * inventory.
     */
    public record Take(@Nullable BlockPos from, String item, int count) {}

    /**
     * A stove job: what goes into the pot, from where, and the fuel to fetch if the
     * stove is dry. With 0 meals the job only stocks the stove's store.
     */
    public record StovePlan(BlockPos stove, MealItem.Tier tier, int meals,
                            java.util.List<Take> takes, @Nullable Take fuel, int requestId) {}

    /** Plan a stove meal of the wanted tier, or of the best tier the cook's skill allows. */
    @Nullable
    public static StovePlan planStove(ColonistEntity pawn, @Nullable MealItem.Tier wanted, int requestId) {
        Level level = pawn.m_9236_();
        for (BlockPos p : pawn.surroundings.stoves()) {
            // The first stove out of range ends the search; any stove that yields no plan passes
            // the turn to the next one.
            if (p.m_123331_(pawn.m_20183_()) > RADIUS * RADIUS) break;
            if (!(level.m_7702_(p) instanceof StoveBlockEntity stove)) continue;
            if (!Reservations.canReserve(pawn, p) || !stove.outputRoom()) continue;
            // What is at hand, by name and from where.
            java.util.Map<String, Float> points = new java.util.LinkedHashMap<>(stove.storeView());
            java.util.Map<String, java.util.List<Take>> where = new java.util.HashMap<>();
            addFood(new InvWrapper(pawn.inventory), null, points, where);
            for (BlockPos c : pawn.surroundings.containers()) {
                // Unlike stoves, a container out of range is only skipped, and the scan goes on.
                if (c.m_123331_(pawn.m_20183_()) > RADIUS * RADIUS || !Reservations.canReserve(pawn, c)) continue;
                var box = Storage.handler(pawn, c);
                if (box != null) addFood(box, c, points, where);
            }
            java.util.List<MealItem.Tier> order = java.util.List.of(MealItem.Tier.LAVISH, MealItem.Tier.FINE, MealItem.Tier.SIMPLE);
            int skill = pawn.skills.level(Skills.Skill.COOKING);
            for (MealItem.Tier tier : order) {
                if (wanted != null && tier != wanted) continue;
                // With no wanted tier, skill gates the tiers: skill 7 skips LAVISH and tries FINE,
                // then SIMPLE; skill 4 tries only SIMPLE.
                if (wanted == null && ((tier == MealItem.Tier.LAVISH && skill < 10)
                        || (tier == MealItem.Tier.FINE && skill < 5))) continue;
                StovePlan plan = stovePlanFor(pawn, p, stove, tier, points, where, requestId);
                if (plan != null) return plan;
            }
            // Nothing to cook: stock the stove with the most plentiful food instead.
            if (wanted == null) {
                StovePlan top = stockUp(pawn, p, stove, where);
                if (top != null) return top;
            }
        }
        return null;
    }

    /** Stock the stove with as much of the most plentiful food as its store has room for. */
    @Nullable
    private static StovePlan stockUp(ColonistEntity pawn, BlockPos at, StoveBlockEntity stove,
                                     java.util.Map<String, java.util.List<Take>> where) {
        float stored = 0; for (float v : stove.storeView().values()) stored += v;
        // Room is MAX_STORE minus the points already stored, not an item count.
        float room = StoveBlockEntity.MAX_STORE - stored;
        String best = null; int bestCount = 0;
        for (var e : where.entrySet()) {
            int n = 0; for (Take t : e.getValue()) n += t.count();
            // The winner is the id with the most items across all sources; ties keep whichever
            // HashMap iteration reached first.
            if (n > bestCount) { best = e.getKey(); bestCount = n; }
        }
        if (best == null) return null;
        Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(best));
        if (it == null) return null;
        float each = StoveBlockEntity.points(new ItemStack(it));
        // Each item's points are floored at 0.5, so with room 10 and 2 points an item, at most 5
        // items are taken, and never more than are available.
        int count = Math.min(bestCount, (int) Math.floor(room / Math.max(0.5f, each)));
        if (count <= 0) return null;
        java.util.List<Take> takes = new java.util.ArrayList<>();
        for (Take t : where.get(best)) {
            if (count <= 0) break;
            int n = Math.min(count, t.count());
            takes.add(new Take(t.from(), best, n));
            count -= n;
        }
        // A plan with 0 meals, no fuel and request id -1 only fills the store.
        return new StovePlan(at, MealItem.Tier.SIMPLE, 0, takes, null, -1);
    }

    private static void addFood(net.minecraftforge.items.IItemHandler box, @Nullable BlockPos at,
                                java.util.Map<String, Float> points, java.util.Map<String, java.util.List<Take>> where) {
        for (int i = 0; i < box.getSlots(); i++) {
            ItemStack s = box.getStackInSlot(i);
            float pt = StoveBlockEntity.points(s);
            // Items worth no stove points are ignored.
            if (pt <= 0) continue;
            var t = FoodPrefs.tierOf(s);
            // A null FoodPrefs tier passes this check.
            if (t != null && t.ordinal() > FoodPrefs.Tier.MEAL_SIMPLE.ordinal()) continue; // finer meals stay out of the pot
            String id = String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()));
            // Points add up per id as points times count. where gets one Take per slot, so one id
            // spread over three slots yields three Takes.
            points.merge(id, pt * s.m_41613_(), Float::sum);
            where.computeIfAbsent(id, k -> new java.util.ArrayList<>()).add(new Take(at, id, s.m_41613_()));
        }
    }

    /** Finer tiers need more kinds of food; without enough kinds there is no meal. */
    @Nullable
    private static StovePlan stovePlanFor(ColonistEntity pawn, BlockPos at, StoveBlockEntity stove,
                                          MealItem.Tier tier, java.util.Map<String, Float> points,
                                          java.util.Map<String, java.util.List<Take>> where, int requestId) {
        java.util.List<java.util.Map.Entry<String, Float>> kinds = new java.util.ArrayList<>(points.entrySet());
        // Kinds are sorted by points, highest first, so a FINE meal always uses the two richest
        // kinds, taking 60 and 40 percent.
        kinds.sort((a, b) -> Float.compare(b.getValue(), a.getValue()));
        float m = StoveBlockEntity.MEAL_COST;
        float[] share = switch (tier) {
            case SIMPLE -> new float[]{ 1f };
            case FINE -> new float[]{ 0.6f, 0.4f };
            case LAVISH -> new float[]{ 0.25f, 0.25f, 0.25f, 0.25f };
        };
        if (kinds.size() < share.length) return null;
        // At most two meals, as far as the scarcest kind allows.
        int meals = 2;
        // Example with a cost of 10 and a FINE meal: the top kinds hold 14 and 6 points, giving
        // floor(14/6) = 2 and floor(6/4) = 1, so 1 meal. The 0.001 keeps a float quotient just
        // under a whole number from losing a meal.
        for (int i = 0; i < share.length; i++) meals = Math.min(meals, (int) Math.floor(kinds.get(i).getValue() / (m * share[i]) + 0.001));
        if (meals < 1) return null;
        java.util.List<Take> takes = new java.util.ArrayList<>();
        for (int i = 0; i < share.length; i++) {
            String id = kinds.get(i).getKey();
            // Points already in the store are subtracted, so a well-stocked pot may need nothing
            // carried for a kind.
            float need = m * share[i] * meals - stove.storeView().getOrDefault(id, 0f);
            Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
            if (it == null) return null;
            float each = StoveBlockEntity.points(new ItemStack(it));
            // Rounded up to whole items: a need of 5 points at 2 points an item takes 3 items.
            int count = need <= 0 ? 0 : (int) Math.ceil(need / each);
            for (Take t : where.getOrDefault(id, java.util.List.of())) {
                if (count <= 0) break;
                int n = Math.min(count, t.count());
                takes.add(new Take(t.from(), id, n));
                count -= n;
            }
            // The sources in where could not cover this kind, so the whole tier fails.
            if (count > 0) return null;      // not enough of this kind
        }
        // A dry, cold stove needs fuel, carried or fetched.
        Take fuel = null;
        // Fuel is planned only when the fuel slot is empty and the stove is not burning.
        if (stove.m_8020_(StoveBlockEntity.SLOT_FUEL).m_41619_() && !stove.burning()) {
            boolean carried = false;
            for (int i = 0; i < pawn.inventory.m_6643_(); i++) carried |= fuel(pawn.inventory.m_8020_(i));
            // Carried fuel leaves from null. Otherwise a source is searched for within RADIUS, and
            // if there is none the plan fails.
            BlockPos from = carried ? null : com.peldavik.rimcraft.ai.jobs.FetchDriver.findIn(pawn, Cooking::fuel, RADIUS);
            if (!carried && from == null) return null;
            fuel = new Take(from, "#fuel", 4);
        }
        return new StovePlan(at, tier, meals, takes, fuel, requestId);
    }

    @Nullable
    private static Plan withRaw(ColonistEntity pawn, Station st, BlockPos at, int count) {
        Predicate<ItemStack> raw = Cooking.raw(pawn.m_9236_(), st);
        for (int i = 0; i < pawn.inventory.m_6643_(); i++)
            if (raw.test(pawn.inventory.m_8020_(i))) return new Plan(st, at, null, count);
        BlockPos from = FetchDriver.findIn(pawn, raw, RADIUS);
        return from == null ? null : new Plan(st, at, from, count);
    }
}
