package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.entity.PlayerSkills;
import com.peldavik.rimcraft.entity.SkillEffects;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.menu.StoveMenu;
import com.peldavik.rimcraft.perception.FoodPrefs;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimItems;
import com.peldavik.rimcraft.work.LinkedStorage;
import com.peldavik.rimcraft.work.PrepRecipes;
import com.peldavik.rimcraft.work.StoveRecipes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A stove with an attached prep table. Food put into the food slots is
 * absorbed into four bars of points (at most two kinds per bar); meals of the
 * chosen tier draw their points from the bars. Alternatively a
 * {@link StoveRecipes} recipe can be cooked from whole ingredients.
 *
 * <p>Linked storage: chests touching the stove or its prep table can feed it,
 * and the {@linkplain PrepRecipes prep recipe} draws from them too.
 */
public class StoveBlockEntity extends BaseContainerBlockEntity {

    /** slot layout: 9 prep inputs, the prep output, fuel, 4 outputs, 9 food slots */
    public static final int PREP_IN = 0, PREP_SLOTS = 9, PREP_OUT = 9, SLOT_FUEL = 10, SLOT_OUT = 11,
            OUT_SLOTS = 4, FOOD = 15, FOOD_SLOTS = 9, SLOTS = 24;
    public static final int BARS = 4;
    public static final float BAR_MAX = 50f;
    /** the points one meal draws from the bars */
    public static final float MEAL_COST = 16f;
    public static final float MAX_STORE = 200f;

    /** the cooking UI's ContainerData size — see {@link #data} for the layout */
    public static final int DATA_COUNT = 40, MAX_TO_COOK = 64;

    public static final int TIERS = 3;

    private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
    /** the four meal bars: the points stored in each, kind by kind */
    private final Map<String, Float>[] bars = new Map[]{
            new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>(), new LinkedHashMap<>()};
    private int litTime, litDuration;
    private float progress;
    /** simple / fine / lavish — used when no {@link #recipe} is set */
    private MealItem.Tier mode = MealItem.Tier.SIMPLE;
    /** index into {@link StoveRecipes} when cooking follows a recipe
      * instead of the four-bar meal; -1 = bar cooking */
    private int recipe = -1;
    /** how many meals to make (capped at {@link #MAX_TO_COOK}). Zero = idle. */
    private int toCook;
    /** the {@link PrepRecipes} recipe this stove makes; -1 = nothing */
    private int prepRecipe = -1;
    /** game time until which a colonist counts as being at the stove */
    private long attendedUntil;
    /** the cooking skill of the colonist currently at the stove — see {@link #attend} */
    private int attendSkill = 4;
    /** players with this stove's screen open; their best cooking skill applies */
    private final Set<UUID> openers = new HashSet<>();
    /** the skill of the last cook to work here, used when nobody attends */
    private int lastSkill = 4;
    /** pull ingredients from linked chests — on by default */
    private boolean useChests = true;
    /** move finished output into touching chests — off by default */
    private boolean outputToChests;
    /** synced read-outs for the screen, refreshed by {@link #countForWindow}
      * only while a window is open */
    private int linkedCount, outCount;
    /**
     * Sized to match data indices 28-32 (prep) and 36-39 (recipe). Needs beyond these counts are
     * not shown.
     */
    private final int[] prepHave = new int[5], recipeHave = new int[4];

    public StoveBlockEntity(BlockPos pos, BlockState state) {
        super(RimBlocks.STOVE_BE.get(), pos, state);
    }

    // ---- what goes in ----

    /** the bar points a food is worth. Meals, drinks, candy and jam give none;
      * one special item counts a flat 2; other food counts its nutrition only
      * if it has a preference tier other than desperate-only. */
    public static float points(ItemStack s) {
        if (s.m_41619_() || s.m_41720_() instanceof MealItem
                || s.m_41720_() instanceof DrinkItem)
            return 0;
        if (s.m_150930_(RimItems.CANDY.get())
                || s.m_150930_(RimItems.JAM.get())) return 0;
        if (s.m_150930_(Items.f_42405_)) return 2;
        FoodPrefs.Tier st = FoodPrefs.tierOf(s);
        if (st == null || st == FoodPrefs.Tier.DESPERATE_ONLY)
            return 0;
        FoodProperties f = s.getFoodProperties(null);
        // Food without food properties is worth nothing.
        return f == null ? 0 : f.m_38744_();
    }

    public static boolean isIngredient(ItemStack s) {
        // which BAR it goes to is barFor()'s job; this answers only "is this cookable food"
        return points(s) > 0;
    }

    /** may this go in the FOOD slots? Anything worth bar points, or any
      * stove recipe ingredient. */
    public static boolean fitsFoodSlot(ItemStack s) {
        return isIngredient(s) || StoveRecipes.isIngredient(s);
    }

    public static boolean isFuel(ItemStack s) {
        return ForgeHooks.getBurnTime(s, RecipeType.f_44108_) > 0;
    }

    private static String idOf(ItemStack s) {
        return String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()));
    }

    // ---- the bars themselves ----

    public float stored() {
        float t = 0;
        // The total of every kind in every bar.
        for (Map<String, Float> b : bars) for (float v : b.values()) t += v;
        return t;
    }

    public static float total(Map<String, Float> bar) {
        float t = 0;
        for (float v : bar.values()) t += v;
        return t;
    }

    /** every kind across all bars, summed */
    public Map<String, Float> storeView() {
        Map<String, Float> out = new LinkedHashMap<>();
        for (Map<String, Float> b : bars) b.forEach((k, v) -> out.merge(k, v, Float::sum));
        return out;
    }

    public Map<String, Float> bar(int i) { return bars[i]; }
    public int barOf(String kind) {
        for (int i = 0; i < BARS; i++) if (bars[i].containsKey(kind)) return i;
        return -1;
    }

    /** would bar i take this food: a kind lives in one bar, a bar holds at
      * most two kinds, and never more than {@link #BAR_MAX} points */
    public boolean barTakes(int i, ItemStack s) {
        float p = points(s);
        if (p <= 0) return false;
        String kind = idOf(s);
        int in = barOf(kind);
        if (in >= 0 && in != i) return false; // a kind lives in ONE bar
        Map<String, Float> b = bars[i];
        // A kind already in this bar always passes this check, even when the bar has two kinds.
        if (!b.containsKey(kind) && b.size() >= 2) return false; // two kinds per bar
        // The 0.001 slack keeps float sums like 49.9999 + 0.0001 from being refused.
        return total(b) + p <= BAR_MAX + 0.001f;
    }

    /** which bar takes this food: its kind's own bar (if it has room), else an
      * empty bar, else any bar that takes it, else -1 */
    public int barFor(ItemStack s) {
        if (points(s) <= 0) return -1;
        int in = barOf(idOf(s));
        // A kind never spills into a second bar. If its own bar is full, the food waits.
        if (in >= 0) return barTakes(in, s) ? in : -1;
        for (int i = 0; i < BARS; i++)
            if (bars[i].isEmpty() && barTakes(i, s)) return i;
        for (int i = 0; i < BARS; i++) if (barTakes(i, s)) return i;
        return -1;
    }

    /** which FOOD slot takes this: its own stack with room, else an empty one, else -1 */
    public int slotFor(ItemStack s) {
        if (!fitsFoodSlot(s)) return -1;
        for (int i = FOOD; i < FOOD + FOOD_SLOTS; i++) {
            ItemStack in = items.get(i);
            // Only a slot holding the same item with matching components can be topped up.
            if (ItemStack.m_150942_(in, s) && in.m_41613_() < in.m_41741_()) return i;
        }
        for (int i = FOOD; i < FOOD + FOOD_SLOTS; i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    /** is there food in the slots that some bar would take */
    public boolean foodWaiting() {
        for (int i = FOOD; i < FOOD + FOOD_SLOTS; i++)
            if (!items.get(i).m_41619_() && barFor(items.get(i)) >= 0) return true;
        return false;
    }

    // ---- linked storage ----

    public boolean usesChests() { return useChests; }
    public void toggleChests() {
        useChests = !useChests;
        // the linked set changed: drop the cached scan
        LinkedStorage.forget(prepPos());
        m_6596_();
    }

    public void toggleOutput() {
        outputToChests = !outputToChests;
        m_6596_();
    }

    /** the other half of the multiblock if it is still there, else this position */
    private BlockPos prepPos() {
        BlockState st = m_58900_();
        if (f_58857_ != null && st.m_61138_(StoveBlock.PART)) {
            BlockPos other = StoveBlock.partner(f_58858_, st);
            // If the partner block is gone, this position stands in, so chest lookups keep working
            // for a lone half.
            return f_58857_.m_8055_(other).m_60713_(st.m_60734_()) ? other : f_58858_;
        }
        return f_58858_;
    }

    /** chests touching this multiblock: the stove AND its prep table */
    public List<BlockPos> outputChests() {
        if (f_58857_ == null) return List.of();
        return LinkedStorage.touching(f_58857_, f_58858_, prepPos());
    }

    /** Chests the cook may DRAW from — the output chests excluded, so finished
      * food doesn't come back in. */
    public List<IItemHandler> linked() {
        if (!useChests || f_58857_ == null) return List.of();
        List<BlockPos> all = new ArrayList<>(
                LinkedStorage.chests(f_58857_, prepPos(), f_58858_));
        // Output chests are removed from the draw set, so a chest touching both is only an output.
        all.removeAll(outputChests());
        return LinkedStorage.handlers(f_58857_, all);
    }

    // ---- the menu ----

    public MealItem.Tier mode() { return mode; }
    @Nullable
    public StoveRecipes.Recipe recipeFood() {
        return StoveRecipes.get(recipe);
    }
    /** the MENU's mode id: 0-2 = the bar tiers, 3+n = stove recipe n */
    public int menuMode() { return recipe >= 0 ? 3 + recipe : mode.ordinal(); }

    /** is fuel burning */
    public boolean burning() { return litTime > 0; }

    public void setMode(MealItem.Tier t) {
        // Re-picking the current tier while in bar mode keeps the progress.
        if (t == mode && recipe < 0) return;
        mode = t; recipe = -1; progress = 0;
        m_6596_();
    }

    /** 0-2: bar tier · 3+i: stove recipe i — written by {@link StoveMenu} */
    public void setMenuMode(int m) {
        // Negative ids clamp to the simple tier.
        if (m < 3) { setMode(MealItem.Tier.values()[Math.max(0, m)]); return; }
        if (StoveRecipes.get(m - 3) == null) return; // no such recipe
        if (recipe == m - 3) return; // re-picking the running recipe is a no-op
        recipe = m - 3; progress = 0; // switching dishes drops the half-done one
        m_6596_();
    }

    public int toCook() { return toCook; }
    public void addToCook(int n) {
        // Clamped to 0..MAX_TO_COOK, so negative n lowers the queue but never below zero.
        toCook = Math.max(0, Math.min(MAX_TO_COOK, toCook + n));
        m_6596_();
    }

    /** "at least this many" — never lowers what is already queued */
    public void cookAtLeast(int n) { if (toCook < n) addToCook(n - toCook); }
    public void stopCooking() { toCook = 0; progress = 0; m_6596_(); }

    /** a colonist with this cooking skill is at the stove for the next 40 ticks */
    public void attend(int skill) {
        if (f_58857_ == null) return;
        // Attendance lapses 40 ticks after the last call, so a colonist must call this more often
        // than that to stay counted.
        attendedUntil = f_58857_.m_46467_() + 40;
        attendSkill = skill;
        lastSkill = skill;
    }

    /** is a colonist at the stove right now */
    private boolean colonistAt() {
        return f_58857_ != null && f_58857_.m_46467_() < attendedUntil;
    }

    /** the players with the screen open who are still loaded */
    private List<Player> players() {
        List<Player> out = new ArrayList<>();
        if (f_58857_ == null || openers.isEmpty()) return out;
        for (UUID id : openers) {
            Player p = f_58857_.m_46003_(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    /** a colonist is at it or a player has the screen open */
    private boolean attended() { return colonistAt() || !openers.isEmpty(); }

    /** whose skill counts right now: a colonist at it, else the best skill
      * among players with the screen open, else the last cook to work here */
    private int cookSkill() {
        if (colonistAt()) return attendSkill;
        int best = -1;
        for (Player p : players())
            best = Math.max(best, PlayerSkills.cooking(p));
        // -1 marks "no loaded opener", so the last cook's skill applies.
        return best >= 0 ? best : lastSkill;
    }

    /** cooking progress per tick */
    public float speed() {
        if (!attended()) return 0.5f; // unattended stoves still cook, slowly
        // With skill 4, progress is 0.88 per tick, so a 200-tick simple meal needs 228 ticks. With
        // skill 0 it is 0.6; unattended it is 0.5.
        return 0.6f + 0.07f * cookSkill();
    }

    // ---- the work ----

    @Override public void onLoad() { super.onLoad(); LinkedStorage.forget(f_58858_); }

    @Override
    public void m_5856_(Player p) {
        // spectators don't count as cooks
        if (!p.m_5833_()) openers.add(p.m_20148_());
    }

    @Override
    public void m_5785_(Player p) {
        openers.remove(p.m_20148_());
    }

    /** food in the slots joins its bar, one item per slot per call — unless
      * the chosen stove recipe (one without a tier) needs it whole */
    private boolean absorb() {
        boolean any = false;
        StoveRecipes.Recipe r = recipeFood();
        for (int i = FOOD; i < FOOD + FOOD_SLOTS; i++) {
            ItemStack s = items.get(i);
            int b = s.m_41619_() ? -1 : barFor(s);
            // A recipe without a tier needs its ingredients as items, so they must not be turned
            // into points.
            if (b < 0 || (r != null && r.tier() == null && r.takes(s))) continue;
            bars[b].merge(idOf(s), points(s), Float::sum);
            // This shrinks the live slot stack, one item per slot per call.
            s.m_41774_(1);
            any = true;
        }
        return any;
    }

    /** Draw ingredients from linked chests into the food slots: first what a
      * chosen stove recipe still lacks, then food for the bars. One draw per call. */
    private boolean pullFromChests() {
        List<IItemHandler> chests = linked();
        if (chests.isEmpty()) return false;
        StoveRecipes.Recipe r = recipeFood();
        if (r != null) {
            SimpleContainer view = foodView();
            // 0-18 spans recipeView: food slots, then prep inputs.
            StoveRecipes.Recipe c = r.concrete(recipeView(), 0, 18, chests);
            if (c == null) return false;
            for (PrepRecipes.Need n : c.needs()) {
                // Indices 0-9 of foodView are the food slots only, so prep inputs don't count as
                // on hand for this check.
                int have = PrepRecipes.have(view, 0, 9, n.what());
                if (have >= n.count()) continue;
                for (var h : chests) for (int i = 0; i < h.getSlots(); i++) {
                    ItemStack s = h.getStackInSlot(i);
                    if (!s.m_41619_() && n.what().test(s) && slotFor(s) >= 0) {
                        // Only the shortfall is taken, and only from stacks that slotFor() can
                        // place.
                        ItemStack got = LinkedStorage.takeStack(chests, s.m_41777_(), n.count() - have);
                        if (got.m_41619_()) return false;
                        putInFoodSlot(got);
                        return true; // one need per call
                    }
                }
            }
            // A recipe with no tier doesn't use the bars, so nothing is drawn for them.
            if (r.tier() == null) return false; // no bars to fill for this recipe
        }
        // bar food: wait while food already sits in the slots for absorb()
        if (foodWaiting()) return false;
        MealItem.Tier tier = r != null && r.tier() != null ? r.tier() : mode;
        // Matches the bar counts recipe() requires: simple 1, fine 2, lavish 4.
        int needBars = tier == MealItem.Tier.SIMPLE ? 1 : tier == MealItem.Tier.FINE ? 2 : BARS;
        int withFood = 0;
        for (Map<String, Float> b : bars) if (total(b) > 0.01f) withFood++;
        boolean wantNew = withFood < needBars;
        ItemStack best = ItemStack.f_41583_; float bestScore = Float.MAX_VALUE;
        for (var h : chests) for (int i = 0; i < h.getSlots(); i++) {
            ItemStack s = h.getStackInSlot(i);
            if (isIngredient(s) && barFor(s) >= 0 && slotFor(s) >= 0) {
                int in = barOf(idOf(s));
                // lowest score wins: top up the emptiest bar, else open a new kind
                float score = in >= 0 ? total(bars[in]) : 51f - s.m_41613_() / 64f;
                // more bars needed: new kinds first, the largest stack first
                if (wantNew) score = in >= 0 ? 150f : -s.m_41613_();
                if (score < bestScore) { bestScore = score; best = s; }
            }
        }
        if (best.m_41619_()) return false;
        // enough for one meal plus one, at most 8
        int n = Math.min(8, (int) Math.ceil(MEAL_COST / points(best)) + 1);
        ItemStack got = LinkedStorage.takeStack(chests, best.m_41777_(), n);
        if (got.m_41619_()) return false;
        putInFoodSlot(got);
        return true;
    }

    /** put a stack into the food slots; with no slot free it is dropped above the stove */
    private void putInFoodSlot(ItemStack got) {
        int slot = slotFor(got);
        if (slot < 0) {
            if (f_58857_ != null)
                Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                        f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, got);
            return;
        }
        ItemStack in = items.get(slot);
        if (in.m_41619_()) items.set(slot, got);
        else in.m_41769_(got.m_41613_());
    }

    /** the food slots followed by the prep inputs, as a recipe sees them */
    private SimpleContainer recipeView() {
        SimpleContainer view = new SimpleContainer(18);
        for (int i = 0; i < FOOD_SLOTS; i++) view.m_6836_(i, items.get(FOOD + i));
        for (int i = 0; i < PREP_SLOTS; i++) view.m_6836_(9 + i, items.get(PREP_IN + i));
        return view;
    }

    /** the food slots alone */
    private SimpleContainer foodView() {
        SimpleContainer view = new SimpleContainer(FOOD_SLOTS);
        for (int i = 0; i < FOOD_SLOTS; i++) view.m_6836_(i, items.get(FOOD + i));
        return view;
    }

    /** the kinds and points a meal of this tier would draw from this stove's
      * bars, or null if it can't be made */
    @Nullable
    public Map<String, Float> recipe(MealItem.Tier tier) {
        return recipe(tier, bars);
    }

    /** The points a meal of this tier draws from the given bars, fullest first,
      * or null if it can't be made. Simple: {@link #MEAL_COST} from the fullest
      * bars. Fine: the two fullest bars, half and half or 60/40. Lavish: four
      * bars, each giving 20-30%. */
    @Nullable
    public static Map<String, Float> recipe(
            MealItem.Tier tier, Map<String, Float>[] bars) {
        List<Integer> order = new ArrayList<>();
        // Bars at or below 0.01 are treated as empty, the same threshold take() uses to drop a
        // kind.
        for (int i = 0; i < bars.length; i++) if (total(bars[i]) > 0.01f) order.add(i);
        order.sort((a, c) -> Float.compare(total(bars[c]), total(bars[a])));
        float m = MEAL_COST;
        // take[i] = points drawn from bar i
        float[] take = new float[bars.length];
        switch (tier) {
            case SIMPLE -> { float left = m;
                // Draws from the fullest bar first. Bars of 10 and 8 give 10 and 6. If all bars
                // together hold less than 16, no meal can be made.
                for (int i : order) { float t = Math.min(left, total(bars[i])); take[i] = t; left -= t; if (left <= 0.001f) break; }
                if (left > 0.001f) return null; }
            case FINE -> {
                if (order.size() < 2) return null;
                int a = order.get(0), b = order.get(1);
                float ta = total(bars[a]), tb = total(bars[b]);
                // Bars are sorted fullest first, so ta >= tb always holds. With MEAL_COST 16, a
                // second bar of at least 8 gives 8/8; otherwise it needs at least 6.4 while the
                // first bar gives 9.6 (60/40).
                if (tb >= m * 0.5f) { take[a] = take[b] = m * 0.5f; }
                else if (tb >= m * 0.4f && ta >= m * 0.6f) { take[a] = m * 0.6f; take[b] = m * 0.4f; }
                else return null; }
            case LAVISH -> { if (order.size() < 4) return null;
                // every bar gives at least a fifth, then tops up to at most 30%
                float lo = m * 0.2f, hi = m * 0.3f, left = m;
                for (int i : order) { if (total(bars[i]) < lo) return null; take[i] = lo; left -= lo; }
                // Top-ups go fullest bar first, each up to hi. With four full bars, the first two
                // get +1.6 each (4.8) and the last two stay at 3.2.
                for (int i : order) { float more = Math.min(left, Math.min(hi, total(bars[i])) - lo);
                    if (more > 0) { take[i] += more; left -= more; } }
                if (left > 0.001f) return null; }
        }
        // split each bar's take across its kinds pro rata
        Map<String, Float> use = new LinkedHashMap<>();
        // A bar's take is split in proportion to what each kind holds. With 6 of one kind and 2 of
        // another, a take of 4 draws 3 and 1.
        for (int i : order) {
            if (take[i] <= 0) continue;
            float t = total(bars[i]);
            for (var e : bars[i].entrySet())
                use.merge(e.getKey(), take[i] * e.getValue() / t, Float::sum);
        }
        return use;
    }

    /** ticks needed for one serving: a recipe without a tier declares its own;
      * bar meals take their tier's time, plus 60 when a recipe adds a tier */
    private int cookTicks() {
        StoveRecipes.Recipe r = recipeFood();
        if (r != null && r.tier() == null) return r.ticks();
        MealItem.Tier tier = r != null ? r.tier() : mode;
        return r != null ? mealTicks(tier) + 60 : mealTicks(tier);
    }

    private static int mealTicks(MealItem.Tier tier) {
        // Simple 200, fine 300 and lavish 400 ticks. A recipe that adds a tier makes a fine meal
        // take 360.
        return switch (tier) { case SIMPLE -> 10; case FINE -> 15; case LAVISH -> 20; } * 20;
    }

    private int outSlotFor(ItemStack s) {
        for (int i = SLOT_OUT; i < SLOT_OUT + OUT_SLOTS; i++) {
            ItemStack o = items.get(i);
            // An output slot needs room for the whole stack, unlike slotFor(), which accepts any
            // slot below max.
            if (ItemStack.m_150942_(o, s) && o.m_41613_() + s.m_41613_() <= o.m_41741_()) return i;
        }
        for (int i = SLOT_OUT; i < SLOT_OUT + OUT_SLOTS; i++) if (items.get(i).m_41619_()) return i;
        return -1;
    }

    /** is any output slot empty or not yet full */
    public boolean outputRoom() {
        for (int i = SLOT_OUT; i < SLOT_OUT + OUT_SLOTS; i++) {
            ItemStack o = items.get(i);
            if (o.m_41619_() || o.m_41613_() < o.m_41741_()) return true;
        }
        return false;
    }

    private void putOut(ItemStack s) {
        int slot = outSlotFor(s);
        if (slot < 0) { // nowhere to put it: it lands on the ground rather than vanishing
            if (f_58857_ != null) Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5,
                    f_58858_.m_123342_() + 1, f_58858_.m_123343_() + 0.5, s);
            return;
        }
        ItemStack o = items.get(slot);
        if (o.m_41619_()) items.set(slot, s); else o.m_41769_(s.m_41613_());
    }

    /** quality 0..4: skill sets the mean, luck sets the spread */
    public static int rollQuality(RandomSource r, int skill, boolean attended) {
        // Skill is clamped to 0..20, giving a mean of 0..4, and unattended cooking lowers it by
        // 0.9. Skill 10 attended has mean 2; skill 4 unattended has mean -0.1. Gaussian spread
        // 0.85, clamped to 0..4.
        double mean = Math.max(0, Math.min(20, skill)) / 5.0 - (attended ? 0 : 0.9);
        int q = (int) Math.round(mean + r.m_188583_() * 0.85);
        return Math.max(0, Math.min(4, q));
    }

    // ---- the prep table ----

    public int prepRecipe() { return prepRecipe; }
    public void setPrepRecipe(int i) { prepRecipe = i; m_6596_(); }

    /** one prep batch from the input slots and the linked chests. True if a batch ran. */
    public boolean prepare() {
        if (f_58857_ == null) return false;
        boolean ok = PrepRecipes.prepare(items, PREP_IN, PREP_SLOTS, PREP_OUT,
                PrepRecipes.get(f_58857_, prepRecipe), f_58857_, f_58858_, linked());
        if (ok) m_6596_();
        return ok;
    }

    /** the scan behind the screen's read-outs: the number of linked and output
      * chests, and how much of each prep and stove recipe need is available */
    private void countForWindow() {
        if (f_58857_ == null) return;
        List<IItemHandler> chests = linked();
        linkedCount = chests.size();
        outCount = outputChests().size();
        Arrays.fill(prepHave, 0);
        Arrays.fill(recipeHave, 0);
        PrepRecipes.Prep p = PrepRecipes.get(f_58857_, prepRecipe);
        if (p != null) {
            // the prep input slots count too
            SimpleContainer view = new SimpleContainer(PREP_SLOTS);
            for (int i = 0; i < PREP_SLOTS; i++) view.m_6836_(i, items.get(PREP_IN + i));
            for (int j = 0; j < Math.min(p.needs().size(), prepHave.length); j++)
                prepHave[j] = Math.min(32000,
                        PrepRecipes.available(view, 0, PREP_SLOTS, chests, p.needs().get(j).what()));
        }
        StoveRecipes.Recipe r = recipeFood();
        if (r != null) {
            SimpleContainer view = recipeView();
            StoveRecipes.Recipe c = r.concrete(view, 0, 18, chests); // grade the CONCRETE dish
            if (c != null) r = c;
            for (int j = 0; j < Math.min(r.needs().size(), recipeHave.length); j++)
                recipeHave[j] = Math.min(32000,
                        PrepRecipes.available(view, 0, 18, chests, r.needs().get(j).what()));
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState st, StoveBlockEntity be) {
        boolean changed = false;
        // Absorbing runs on ticks divisible by 10, and the screen read-outs on ticks ending in 5,
        // so the two never share a tick.
        if (level.m_46467_() % 10 == 0) changed |= be.absorb();
        // the multiblock grows its prep table if it is missing
        if (level.m_46467_() % 100 == 0) be.growPrepTable(level, pos, st);

        // pull from chests only while meals are wanted, there is output room,
        // and what is on hand can't make one yet
        StoveRecipes.Recipe food = be.recipeFood();
        MealItem.Tier barTier = food == null ? be.mode : food.tier();
        // This only looks at the slots (no chests), so chests are drawn from exactly when what is
        // on hand can't make the next serving.
        boolean canMake = (food == null || StoveRecipes.ready(be.recipeView(), 0, 18, List.of(), food))
                && (barTier == null || be.recipe(barTier) != null);
        // Chest draws run every 40 ticks, at most one stack per run.
        if (level.m_46467_() % 40 == 0 && be.useChests && be.toCook > 0 && be.outputRoom() && !canMake)
            changed |= be.pullFromChests();
        // auto-output: move finished food into the output chests
        if (level.m_46467_() % 20 == 0 && be.outputToChests) changed |= be.emptyIntoChests();

        // the screen's read-outs, only while someone has it open
        if (!be.openers.isEmpty() && level.m_46467_() % 10 == 5)
            be.countForWindow();

        // CAN it cook: the bars cover the tier's meal, and/or a recipe's ingredients are on hand
        boolean wanted = be.toCook > 0 && be.outputRoom();
        Map<String, Float> use = wanted && barTier != null ? be.recipe(barTier) : null;
        StoveRecipes.Recipe made = null;
        if (wanted && food != null) {
            List<IItemHandler> chests = be.linked();
            SimpleContainer view = be.recipeView();
            if (StoveRecipes.ready(view, 0, 18, chests, food))
                made = food.concrete(view, 0, 18, chests);
        }
        // With no stove recipe, the bars alone decide. With a recipe, its concrete dish must
        // resolve, and a recipe that also carries a tier needs the bars to cover that tier too.
        // Because of this, use is never null whenever barTier is set below.
        boolean cooking = food == null ? use != null : made != null && (barTier == null || use != null);
        boolean burning = false;

        if (cooking) {
            // light from the fuel slot, leaving a container item like a furnace does
            if (be.litTime <= 0) {
                ItemStack fuel = be.items.get(SLOT_FUEL);
                int burn = ForgeHooks.getBurnTime(fuel, RecipeType.f_44108_);
                if (burn > 0) {
                    be.litDuration = burn; be.litTime = burn;
                    // The container item is read before the fuel stack is shrunk. It is placed
                    // only when that empties the slot.
                    ItemStack rest = fuel.hasCraftingRemainingItem() ? fuel.getCraftingRemainingItem() : ItemStack.f_41583_;
                    fuel.m_41774_(1);
                    if (fuel.m_41619_() && !rest.m_41619_()) be.items.set(SLOT_FUEL, rest);
                    changed = true;
                }
            }
            if (be.litTime > 0) {
                be.litTime--;
                burning = true;
                be.progress += be.speed();
                // players watching learn cooking, unless a colonist is at the stove
                if (!be.colonistAt() && level.m_46467_() % 20 == 0)
                    for (var p : be.players()) PlayerSkills.learnCooking(p, 20f);
                if (be.progress >= be.cookTicks()) {
                    boolean attended = be.attended();
                    int skill = attended ? be.cookSkill() : be.lastSkill;
                    if (attended) be.lastSkill = skill;
                    ItemStack out = barTier != null
                            ? MealItem.make(barTier, food != null, new ArrayList<>(use.keySet()),
                                    rollQuality(level.f_46441_, skill, attended))
                            : made.result().m_41777_();
                    // Room is checked before anything is consumed, so a full output never eats
                    // ingredients. Extra servings that don't fit go on the ground through putOut.
                    if (be.outSlotFor(out) >= 0) {
                        be.progress = 0;
                        if (made != null) be.takeRecipe(made);
                        if (use != null) be.take(use);
                        be.putOut(out);
                        // extra servings only when attended
                        if (attended) {
                            for (int i = SkillEffects.extra(level.f_46441_, skill); i > 0; i--) be.putOut(out.m_41777_());
                        }
                        be.toCook--;
                        changed = true;
                        if (!be.colonistAt())
                            for (var p : be.players()) PlayerSkills.learnCooking(p, 80f);
                    } else {
                        // no room for the meal: hold progress at done
                        be.progress = be.cookTicks();
                    }
                }
            }
        } else if (be.progress != 0 && be.toCook <= 0) {
            be.progress = 0; // nothing asked, nothing to cook: drop a stale half-dish
        }

        // LIT shows whether fuel burned for cooking this tick
        BlockState nowState = level.m_8055_(pos);
        // The block may have been replaced this tick. LIT is only written on the stove itself, and
        // only when it differs, with flag 3 to notify neighbours and clients.
        if (nowState.m_60713_(st.m_60734_()) && nowState.m_61143_(StoveBlock.LIT) != burning) {
            level.m_7731_(pos, nowState.m_61124_(StoveBlock.LIT, burning), 3);
        }
        if (changed) be.m_6596_();
    }

    /** draw one serving's worth from the named bars, per the {@link #recipe} */
    private void take(Map<String, Float> use) {
        for (var e : use.entrySet()) {
            int b = barOf(e.getKey());
            if (b < 0) continue;
            // A kind left with 0.01 or less is removed outright, so float residue never holds a
            // bar's kind slot and blocks a new kind.
            bars[b].computeIfPresent(e.getKey(),
                    (k, old) -> old - e.getValue() <= 0.01f ? null : old - e.getValue());
        }
    }

    /** A stove recipe consuming its ingredients: food slots first, then prep
      * inputs, then linked chests. Container items left behind go to the outputs. */
    private void takeRecipe(StoveRecipes.Recipe r) {
        List<ItemStack> left = new ArrayList<>();
        List<IItemHandler> chests = linked();
        int[] slots = new int[18];
        // The same order as recipeView, so consumption takes food slots before prep inputs.
        for (int i = 0; i < FOOD_SLOTS; i++) slots[i] = FOOD + i;
        for (int i = 0; i < PREP_SLOTS; i++) slots[9 + i] = PREP_IN + i;
        for (var n : r.needs()) {
            int want = n.count();
            for (int k = 0; k < slots.length && want > 0; k++) {
                ItemStack s = items.get(slots[k]);
                if (s.m_41619_() || !n.what().test(s)) continue;
                while (want > 0 && !s.m_41619_()) {
                    if (s.hasCraftingRemainingItem()) left.add(s.getCraftingRemainingItem());
                    s.m_41774_(1); want--;
                }
            }
            if (want > 0) LinkedStorage.take(chests, n.what(), want, left); // across EVERY chest
        }
        for (ItemStack l : left) putOut(l);
    }

    /** Move the prep output and the output slots into the output chests. True if anything moved. */
    private boolean emptyIntoChests() {
        if (f_58857_ == null) return false;
        List<IItemHandler> outs = LinkedStorage.handlers(f_58857_, outputChests());
        if (outs.isEmpty()) return false;
        boolean moved = false;
        // Covers the prep output and the four outputs; 10 is the fuel slot and stays.
        for (int i = PREP_OUT; i < SLOT_OUT + OUT_SLOTS; i++) {
            if (i == SLOT_FUEL) continue;
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            ItemStack rest = s.m_41777_();
            for (var h : outs) {
                rest = ItemHandlerHelper.insertItemStacked(h, rest, false);
                if (rest.m_41619_()) break;
            }
            // Written back only when something was inserted, and the leftover replaces the slot.
            if (rest.m_41613_() != s.m_41613_()) { items.set(i, rest); moved = true; }
        }
        return moved;
    }

    /** A stove half places its prep table at the partner position if that
      * spot is air or replaceable. */
    private void growPrepTable(Level level, BlockPos pos, BlockState st) {
        // Only the stove half grows a table; the prep half never places a stove.
        if (!st.m_61138_(StoveBlock.PART)
                || st.m_61143_(StoveBlock.PART) != StoveBlock.Part.STOVE) return;
        BlockPos other = StoveBlock.partner(pos, st);
        BlockState os = level.m_8055_(other);
        if (os.m_60713_(st.m_60734_())) return;                 // already there
        // Only air or replaceable blocks are overwritten; anything else leaves the stove without
        // its table.
        if (!os.m_60795_() && !os.m_247087_()) return;          // something else is in the way
        level.m_7731_(other, st.m_61124_(StoveBlock.PART, StoveBlock.Part.PREP)
                        .m_61124_(StoveBlock.LIT, false), 3);
    }

    // ---- the cook screen ----

    /** 0 lit time, 1 lit duration, 2 progress, 3 cook ticks, 4 menu mode,
      * 5 meals queued, 6-13 item ids of each bar's two kinds, 14-21 their
      * points ×10, 22 prep recipe, 23 speed %, 24 attendance, 25 cook skill,
      * 26 use chests, 27 linked chests, 28-32 prep needs on hand,
      * 33 output to chests, 34 output chests, 36-39 recipe needs on hand */
    public final ContainerData data = new ContainerData() {
        @Override public int m_6413_(int i) {
            if (i >= 6 && i < 22) {
                // The ids in 6-13 and the points in 14-21 share one mapping: a bar every two
                // indices, wrapping every eight. For example, i = 9 gives (3 % 8) / 2 = bar 1,
                // kind 3 % 2 = 1, and i = 17 gives (11 % 8) / 2 = bar 1, kind 1 again, so id and
                // points line up.
                int b = (i - 6) % 8 / 2, k = (i - 6) % 2;
                List<Map.Entry<String, Float>> kinds =
                        new ArrayList<>(StoveBlockEntity.this.bars[b].entrySet());
                // A bar with fewer than two kinds reports -1 as the id and 0 as the points for its
                // empty kind slot.
                if (k >= kinds.size()) return i < 14 ? -1 : 0;
                var e = kinds.get(k);
                if (i < 14) {
                    // Kind keys are item ids stored as strings. An id no longer registered reads
                    // as -1.
                    Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(e.getKey()));
                    return it == null ? -1 : BuiltInRegistries.f_257033_.m_7447_(it);
                }
                // Points are sent as tenths, so a kind holding 12.34 points reads 123.
                return Math.round(e.getValue() * 10f);
            }
            return switch (i) {
                // Capped at 32000 so the value stays within a signed 16-bit range.
                case 0 -> Math.min(StoveBlockEntity.this.litTime, 32000);
                case 1 -> Math.min(StoveBlockEntity.this.litDuration, 32000);
                case 2 -> Math.round(StoveBlockEntity.this.progress);
                case 3 -> StoveBlockEntity.this.cookTicks();
                case 4 -> StoveBlockEntity.this.menuMode();
                case 5 -> StoveBlockEntity.this.toCook;
                case 22 -> StoveBlockEntity.this.prepRecipe;
                case 23 -> Math.round(StoveBlockEntity.this.speed() * 100);
                case 24 -> StoveBlockEntity.this.colonistAt() ? 1
                         : StoveBlockEntity.this.openers.isEmpty() ? 0 : 2;
                case 25 -> StoveBlockEntity.this.cookSkill();
                case 26 -> StoveBlockEntity.this.useChests ? 1 : 0;
                case 27 -> StoveBlockEntity.this.linkedCount;
                case 28, 29, 30, 31, 32 -> StoveBlockEntity.this.prepHave[i - 28];
                case 33 -> StoveBlockEntity.this.outputToChests ? 1 : 0;
                case 34 -> StoveBlockEntity.this.outCount;
                case 36, 37, 38, 39 -> StoveBlockEntity.this.recipeHave[i - 36];
                default -> 0;
            };
        }
        @Override public void m_8050_(int i, int v) {
            // only the menu mode is writable
            if (i == 4) StoveBlockEntity.this.setMenuMode(v);
        }
        @Override public int m_6499_() { return DATA_COUNT; }
    };

    @Override protected Component m_6820_() { return Component.m_237115_("block.rimcraft.fuel_stove"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory inv) { return new StoveMenu(id, inv, this, data); }

    // ---- Container plumbing ----

    @Override public int m_6643_() { return SLOTS; }
    @Override public boolean m_7983_() { for (var s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int i) { return items.get(i); }
    @Override public ItemStack m_7407_(int i, int n) { return ContainerHelper.m_18969_(items, i, n); }
    @Override public ItemStack m_8016_(int i) { return ContainerHelper.m_18966_(items, i); }
    @Override public void m_6836_(int i, ItemStack s) {
        items.set(i, s);
        // The stack is clamped to this container's stack limit after being stored.
        if (s.m_41613_() > m_6893_()) s.m_41764_(m_6893_());
        m_6596_();
    }
    @Override public boolean m_7013_(int i, ItemStack s) {
        if (i >= PREP_IN && i < PREP_IN + PREP_SLOTS) return true; // prep inputs take anything
        if (i >= FOOD && i < FOOD + FOOD_SLOTS) return fitsFoodSlot(s);
        if (i == SLOT_FUEL) return isFuel(s) && !isIngredient(s); // burnable food stays out of the fuel slot
        return false;                                // outputs are extract-only
    }
    @Override public boolean m_6542_(Player p) { return Container.m_272074_(this, p); }
    @Override public void m_6211_() { items.clear(); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        tag.m_128405_("layout", 4); // slot layout version; older layouts are migrated on load
        tag.m_128379_("use_chests", useChests);
        tag.m_128379_("output_to_chests", outputToChests);
        tag.m_128405_("lit", litTime);
        tag.m_128405_("lit_duration", litDuration);
        tag.m_128350_("progress", progress);
        tag.m_128359_("mode", mode.name());
        tag.m_128405_("recipe", recipe);
        tag.m_128405_("to_cook", toCook);
        tag.m_128405_("prep", prepRecipe);
        tag.m_128405_("last_skill", lastSkill);
        ListTag bl = new ListTag();
        // One compound per bar, saved in bar order and keyed by item id, which load reads back by
        // index.
        for (Map<String, Float> b : bars) { CompoundTag s = new CompoundTag(); b.forEach(s::m_128350_); bl.add(s); }
        tag.m_128365_("bars", bl);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A tag without "layout" reads 0 and takes the oldest-layout branch.
        int layout = tag.m_128451_("layout");
        // Sized to hold the largest stored layout. Older layouts use fewer indices, and the rest
        // stay empty.
        NonNullList<ItemStack> old = NonNullList.m_122780_(Math.max(SLOTS, 24), ItemStack.f_41583_);
        ContainerHelper.m_18980_(tag, old);
        items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
        litTime = tag.m_128451_("lit");
        litDuration = tag.m_128451_("lit_duration");
        progress = tag.m_128457_("progress");
        toCook = tag.m_128451_("to_cook");
        // Missing values fall back to -1 (nothing selected) and skill 4, the same as a new stove.
        prepRecipe = tag.m_128441_("prep") ? tag.m_128451_("prep") : -1;
        lastSkill = tag.m_128441_("last_skill") ? tag.m_128451_("last_skill") : 4;
        // absent = on
        useChests = !tag.m_128441_("use_chests") || tag.m_128471_("use_chests");
        // absent = off
        outputToChests = tag.m_128471_("output_to_chests");
        recipe = tag.m_128441_("recipe") ? tag.m_128451_("recipe") : -1;
        // An unknown mode name falls back to simple, not a failed load.
        try { mode = MealItem.Tier.valueOf(tag.m_128461_("mode")); }
        catch (IllegalArgumentException e) { mode = MealItem.Tier.SIMPLE; }
        for (Map<String, Float> b : bars) b.clear();
        // migrate older slot layouts to the current one
        if (layout >= 4)           for (int i = 0; i < SLOTS; i++) items.set(i, old.get(i));
        else if (layout == 3)      {
            for (int i = 0; i < 5; i++)  items.set(PREP_IN + i, old.get(i));
            items.set(PREP_OUT, old.get(5));
            items.set(SLOT_FUEL, old.get(6));
            items.set(SLOT_OUT, old.get(7));
            for (int i = 0; i < 9; i++)  items.set(FOOD + i, old.get(8 + i));
        }
        else if (layout == 2)      {
            for (int i = 0; i < 5; i++)  items.set(PREP_IN + i, old.get(i));
            items.set(PREP_OUT, old.get(5));
            for (int i = 0; i < 4; i++)  items.set(FOOD + i, old.get(6 + i));
            items.set(SLOT_FUEL, old.get(10));
            items.set(SLOT_OUT, old.get(11));
        }
        else {                     // oldest layout: 4 food slots, fuel, one output
            for (int i = 0; i < 4; i++) items.set(FOOD + i, old.get(i));
            items.set(SLOT_FUEL, old.get(4));
            items.set(SLOT_OUT, old.get(5));
            // spread the old single "store" across the bars, respecting the
            // two-kind cap and BAR_MAX
            CompoundTag s = tag.m_128469_("store");
            int b = 0;
            // Each kind fills the current bar up to BAR_MAX, then moves on. For example, 70 points
            // of one kind puts 50 in bar 0 and 20 in bar 1. A bar already holding two other kinds
            // is skipped.
            for (String k : s.m_128431_()) {
                float v = s.m_128457_(k);
                while (v > 0.01f && b < BARS) {
                    float put = Math.min(v, BAR_MAX - total(bars[b]));
                    if (put > 0.01f && (bars[b].size() < 2 || bars[b].containsKey(k)))
                        { bars[b].merge(k, put, Float::sum); v -= put; }
                    if (v > 0.01f) b++;
                }
            }
            // The bars were just built from "store", so the "bars" list read below must not run.
            return; // this layout has no "bars" list
        }
        // Type 10 reads only compound entries. Extra bars beyond BARS are ignored.
        ListTag bl = tag.m_128437_("bars", 10);
        for (int i = 0; i < Math.min(BARS, bl.size()); i++) {
            CompoundTag s = bl.m_128728_(i);
            for (String k : s.m_128431_()) bars[i].put(k, s.m_128457_(k));
        }
    }
}
