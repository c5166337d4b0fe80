package com.peldavik.rimcraft.block;

import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.menu.BarrelMenu;
import com.peldavik.rimcraft.registry.RimBlocks;
import com.peldavik.rimcraft.registry.RimItems;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;

/** Horizontal wooden brewing barrel. Stores up to 10 buckets of water, turns
 *  ingredients (5 per bucket) plus an optional additive into brew over time,
 *  and bottles the finished brew. */
public class BrewingBarrelBlockEntity extends BaseContainerBlockEntity {

  // ---- Slots -----------------------------------------------------------
  public static final int SLOT_INGREDIENT = 0;
  public static final int SLOT_BUCKET_IN = 1;
  public static final int SLOT_BUCKET_OUT = 2;
  /** Glass bottle in → fill from the finished-brew stock. */
  public static final int SLOT_BOTTLE_IN = 3;
  /** Finished-drink out. */
  public static final int SLOT_DRINK_OUT = 4;
  /** Process modifier: yeast or sugar. */
  public static final int SLOT_ADDITIVE = 5;
  public static final int SLOTS = 6;

  // ---- Fluid -----------------------------------------------------------
  public static final int BUCKET = 1000;
  /** One drinkable bottle = 250 mB of brew (4 per bucket of brew). */
  public static final int BOTTLE = 250;
  /**
   * 10000 mB.
   */
  public static final int MAX = 10 * BUCKET;
  /** Ingredients consumed per bucket of brew. */
  public static final int PER_BUCKET = 5;
  /** Ticks per bucket of brew ≈ 3 minutes. */
  public static final int BREW_TICKS_PER_BUCKET = 20 * 60 * 3;
  /**
   * Must equal the number of indices (0 to 8) that data reports.
   */
  public static final int DATA_COUNT = 9;
  public static final int BUTTON_START = 0;
  public static final int BUTTON_INSTANT = 1;

  private NonNullList<ItemStack> items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
  private int water;
  private int brew;
  /** Index into {@link RimItems#drinks()}; -1 = empty. */
  private int brewType = -1;
  /** Amount of brew in progress. */
  private int brewing;
  /** Reserved drink type for an in-progress brew. */
  private int brewingType = -1;
  /** Brewing countdown. */
  private int timer;
  /** Total length of the current brew. */
  private int timerTotal;
  /** Namespaced item id of the ingredient in {@link #brew}; empty when none. */
  private String brewFruit = "";
  /** Ingredient id reserved for an in-progress run; empty when none. */
  private String brewingFruit = "";

  public BrewingBarrelBlockEntity(BlockPos pos, BlockState state) {
    super(RimBlocks.BARREL_BE.get(), pos, state);
  }

  // ---- Ingredient typing -----------------------------------------------

  /** Ingredient types for {@link #typeOf}. The listed fruits and anything
   *  tagged {@code forge:fruits} or {@code c:fruits} count as type 0. */
  private static final Item[] INGREDIENTS = {
      Items.f_42410_, Items.f_42533_, Items.f_42405_
  };

  /**
   * f_42410_ is in both FRUITS and INGREDIENTS[0], so it is type 0 either way.
   */
  private static final Set<Item> FRUITS = Set.of(
      Items.f_42410_, Items.f_42780_, Items.f_151079_, Items.f_42575_);
  private static final TagKey<Item> FORGE_FRUITS =
      ItemTags.create(new ResourceLocation("forge", "fruits"));
  private static final TagKey<Item> C_FRUITS =
      ItemTags.create(new ResourceLocation("c", "fruits"));

  /**
   * Returns 0, 1, 2 or -1. The fruit test runs first, so a fruit-tagged item listed at index 1 or
   * 2 still yields 0. Empty gives -1.
   */
  public static int typeOf(ItemStack s) {
    if (s.m_41619_()) return -1;
    if (FRUITS.contains(s.m_41720_())
        || s.m_204117_(FORGE_FRUITS) || s.m_204117_(C_FRUITS)) return 0;
    for (int i = 0; i < INGREDIENTS.length; i++) if (s.m_150930_(INGREDIENTS[i])) return i;
    return -1;
  }

  /** Namespaced item id of a brewable ingredient stack, or empty when it is
   *  not brewable or of type 1. */
  public static String fruitOf(ItemStack s) {
    // Type 2 ingredients do carry an id; only type 1 and non-brewables give "".
    if (s.m_41619_() || typeOf(s) < 0 || typeOf(s) == 1) return "";
    ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
    return id == null ? "" : id.toString();
  }

  /** True for the process modifiers — yeast and sugar. */
  public static boolean isAdditive(ItemStack s) {
    return s.m_150930_(RimItems.YEAST.get()) || s.m_150930_(Items.f_42501_);
  }

  /** Drink type this ingredient+additive brews into, or -1 (not brewable). */
  public static int drinkType(ItemStack ingredient, ItemStack additive) {
    int t = typeOf(ingredient);
    if (t < 0) return -1;
    // Type 1 always brews drink 1, whatever the additive. Types 0 and 2 brew by additive: yeast
    // gives 2, f_42501_ gives 0, anything else gives 4.
    if (t == 1) return 1;
    if (additive.m_150930_(RimItems.YEAST.get())) return 2;
    if (additive.m_150930_(Items.f_42501_)) return 0;
    return 4;
  }

  @Nullable
  public static Item drinkOf(int type) {
    // Null for -1 and any index past the drinks list.
    return type < 0 || type >= RimItems.drinks().size() ? null : RimItems.drinks().get(type).get();
  }

  // ---- Fluid/state accessors -------------------------------------------

  public int water() { return water; }
  public int brew() { return brew; }

  /** Whether a brew is running. */
  public boolean isBrewing() { return brewing > 0; }

  /** @return milli-buckets accepted */
  public int addWater(int amount, boolean simulate) {
    // Returns 0 for a negative amount, or when water already exceeds MAX (for example after a
    // load), since nothing is added unless n > 0.
    int n = Math.min(amount, MAX - water);
    if (!simulate && n > 0) { water += n; m_6596_(); }
    return Math.max(0, n);
  }

  public boolean takeBucket() {
    if (water < BUCKET) return false;
    water -= BUCKET; m_6596_(); return true;
  }

  /** Start a brew from the loaded ingredients: each bucket of brew takes
   *  5 ingredients and one bucket of stored water. Ingredients are consumed
   *  immediately; the result joins {@code brew} when the timer runs out. */
  public boolean startBrewing() {
    if (brewing > 0) return false;
    ItemStack s = items.get(SLOT_INGREDIENT);
    ItemStack add = items.get(SLOT_ADDITIVE);
    int type = drinkType(s, add);
    if (type < 0) return false;
    String fruit = fruitOf(s);
    // stored brew must match the new type and ingredient
    if (brew > 0 && (brewType != type || !brewFruit.equals(fruit))) return false;
    // Buckets = min(water, ingredients / 5, free brew room). For example 3500 mB water, 12
    // ingredients and 7000 mB brew give min(3, 2, 3) = 2. That uses 2000 mB and 10 ingredients,
    // and the timer is 7200.
    int n = Math.min(water / BUCKET, Math.min(s.m_41613_() / PER_BUCKET,
        (MAX - brew) / BUCKET));
    // yeast and sugar brews use one additive per bucket
    boolean usesAdditive = (type == 0 || type == 2);
    // Additives are checked only for types 0 and 2; type 4 starts with no additive.
    if (usesAdditive) n = Math.min(n, add.m_41613_());
    if (n < 1) return false;
    water -= n * BUCKET;
    s.m_41774_(n * PER_BUCKET);
    if (usesAdditive) add.m_41774_(n);
    // brewing is capped by free room, so brew + brewing stays within MAX when it completes.
    brewing = n * BUCKET;
    brewingType = type;
    brewingFruit = fruit;
    timer = timerTotal = n * BREW_TICKS_PER_BUCKET;
    m_6596_();
    return true;
  }

  /** "Brew now" convenience: start (if idle) and finish next server tick,
   *  preserving the reserved type/fruit data. */
  public boolean brewNow() {
    if (brewing <= 0 && !startBrewing()) return false;
    // timer 1 finishes on the next serverTick. timerTotal keeps its length, so the progress jumps
    // to done.
    timer = 1; m_6596_(); return true;
  }

  /** Why {@link #startBrewing()} would refuse — client mirror of its
   *  conditions for the GUI tooltip. {@code brewBase} is the synced registry
   *  id of the stored brew's ingredient, -1 when none; only its low 16 bits
   *  are compared. Brewing is diagnosed first. */
  @Nullable
  public static String cannotStart(int water, int brew, int brewType, int brewing, ItemStack s,
      ItemStack add, int brewBase) {
    if (brewing > 0) return "rimcraft.barrel.why.brewing";
    int type = drinkType(s, add);
    if (type < 0) return "rimcraft.barrel.why.no_ingredient";
    // -1 masks to 0xFFFF, which shownDrink also treats as no ingredient.
    int base = fruitOf(s).isEmpty() ? -1
        : BuiltInRegistries.f_257033_.m_7447_(s.m_41720_());
    if (brew > 0 && (brewType != type
        || (brewBase & 0xFFFF) != (base & 0xFFFF))) return "rimcraft.barrel.why.other_brew";
    // These checks mirror n >= 1 in startBrewing, one limit per line; the additive count needs no
    // check, because an empty additive makes the type 4.
    if (water < BUCKET) return "rimcraft.barrel.why.no_water";
    if (s.m_41613_() < PER_BUCKET) return "rimcraft.barrel.why.few";
    if (MAX - brew < BUCKET) return "rimcraft.barrel.why.full";
    return null;   // brewable
  }

  public int brewType() { return brewType; }
  public String brewFruit() { return brewFruit; }

  /** Withdraw up to {@code max} mB of brew. A remainder below one bottle is
   *  discarded together with the brew type. */
  public int takeBrew(int max) {
    int n = Math.min(max, brew);
    if (n <= 0) return 0;
    brew -= n;
    // For example, 1100 mB with 1000 taken leaves 100, which is dropped along with the type and
    // ingredient.
    if (brew < BOTTLE) { brew = 0; brewType = -1; brewFruit = ""; }
    m_6596_();
    return n;
  }

  /** Bottle the current brew: ≥ 250 mB yields one drink carrying the brew's
   *  ingredient and consumes 250 mB.
   *  @return the drink, or an empty stack if unavailable. */
  public ItemStack takeBottle() {
    Item drink = drinkOf(brewType);
    if (brew < BOTTLE || drink == null) return ItemStack.f_41583_;
    ItemStack out = DrinkItem.withFruit(new ItemStack(drink), brewFruit);
    brew -= BOTTLE;
    // 1000 mB gives 4 bottles. 1100 mB gives 4 as well, since the last 100 mB are discarded.
    if (brew < BOTTLE) { brew = 0; brewType = -1; brewFruit = ""; }
    m_6596_();
    return out;
  }

  // ---- Tick ------------------------------------------------------------

  public static void serverTick(Level level, BlockPos pos, BlockState state,
      BrewingBarrelBlockEntity be) {
    boolean changed = false;
    ItemStack in = be.items.get(SLOT_BUCKET_IN);
    ItemStack out = be.items.get(SLOT_BUCKET_OUT);
    // Fills only when a full 1000 mB fits and the output can take one more empty bucket.
    if (in.m_150930_(Items.f_42447_) && be.addWater(BUCKET, true) == BUCKET
        && (out.m_41619_() || (out.m_150930_(Items.f_42446_) && out.m_41613_() < out.m_41741_()))) {
      be.addWater(BUCKET, false);
      in.m_41774_(1);
      if (out.m_41619_()) be.items.set(SLOT_BUCKET_OUT, new ItemStack(Items.f_42446_));
      else out.m_41769_(1);
      changed = true;
    } else if (in.m_150930_(Items.f_42446_) && out.m_41619_() && be.water >= BUCKET
        && level.m_46467_() % 10L == 0L) {
      be.takeBucket();
      in.m_41774_(1);
      be.items.set(SLOT_BUCKET_OUT, new ItemStack(Items.f_42447_));
      changed = true;
    }

    // count down the running brew; when done it joins the stored brew
    if (be.brewing > 0 && --be.timer <= 0) {
      be.brew += be.brewing;
      be.brewType = be.brewingType;
      be.brewFruit = be.brewingFruit;
      be.brewing = 0;
      be.brewingType = -1;
      be.brewingFruit = "";
      changed = true;
    }

    // Bottling runs at most once every 10 game ticks.
    if (level.m_46467_() % 10L == 0L) {
      ItemStack bottles = be.items.get(SLOT_BOTTLE_IN);
      ItemStack drinks = be.items.get(SLOT_DRINK_OUT);
      Item drink = drinkOf(be.brewType);
      // next exists only to check that the output stack matches; takeBottle builds the stack
      // actually placed.
      ItemStack next = drink == null ? ItemStack.f_41583_
          : DrinkItem.withFruit(new ItemStack(drink), be.brewFruit);
      if (bottles.m_150930_(Items.f_42590_) && drink != null && be.brew >= BOTTLE
          && (drinks.m_41619_() || (ItemStack.m_150942_(drinks, next)
          && drinks.m_41613_() < drinks.m_41741_()))) {
        ItemStack made = be.takeBottle();
        bottles.m_41774_(1);
        if (drinks.m_41619_()) be.items.set(SLOT_DRINK_OUT, made);
        else drinks.m_41769_(1);
        changed = true;
      }
    }
    if (changed) be.m_6596_();
  }

  // ---- Container menu sync ---------------------------------------------

  public final ContainerData data = new ContainerData() {
    @Override public int m_6413_(int i) {
      return switch (i) {
        case 0 -> water;
        case 1 -> brew;
        case 2 -> brewType;
        case 3 -> brewing;
        case 4 -> brewingType;
        // Clamped: timer is never reported below 0, and timerTotal at least 1 even when idle.
        case 5 -> Math.max(0, timer);
        case 6 -> baseId(brewFruit);
        case 7 -> baseId(brewingFruit);
        case 8 -> Math.max(1, timerTotal);
        default -> 0;
      };
    }
    // Writes from the client are ignored.
    @Override public void m_8050_(int i, int v) { /* server-authoritative */ }
    @Override public int m_6499_() { return DATA_COUNT; }
  };

  /** Raw registry id of the item named by {@code fruit}; empty → -1. */
  private static int baseId(String fruit) {
    // Gives -1 for an empty or unknown id.
    if (fruit.isEmpty()) return -1;
    Item it = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(fruit));
    return it == null ? -1 : BuiltInRegistries.f_257033_.m_7447_(it);
  }

  /** The drink a menu shows for a synced drink type and ingredient id, or an
   *  empty stack when the type has no drink. */
  public static ItemStack shownDrink(int type, int baseRaw) {
    Item drink = drinkOf(type);
    if (drink == null) return ItemStack.f_41583_;
    ItemStack s = new ItemStack(drink);
    // Both -1 and any value whose low 16 bits are all set mean no ingredient; only the low 16 bits
    // are looked up.
    if (baseRaw != -1 && (baseRaw & 0xFFFF) != 0xFFFF) {
      Item base = BuiltInRegistries.f_257033_.m_7942_(baseRaw & 0xFFFF);
      ResourceLocation id = ForgeRegistries.ITEMS.getKey(base);
      if (id != null && base != Items.f_41852_) DrinkItem.withFruit(s, id.toString());
    }
    return s;
  }

  // ---- Fluid capability ------------------------------------------------

  private final IFluidHandler tank = new IFluidHandler() {
    @Override public int getTanks() { return 1; }
    @Override public FluidStack getFluidInTank(int t) {
      return water > 0 ? new FluidStack(Fluids.f_76193_, water) : FluidStack.EMPTY;
    }
    @Override public int getTankCapacity(int t) { return MAX; }
    @Override public boolean isFluidValid(int t, FluidStack f) { return f.getFluid() == Fluids.f_76193_; }
    @Override public int fill(FluidStack res, FluidAction action) {
      if (res.isEmpty() || res.getFluid() != Fluids.f_76193_) return 0;
      // Only water is accepted, in any amount up to the free room. Both drains return nothing, so
      // water leaves only by bucket or by brewing.
      return addWater(res.getAmount(), action.simulate());
    }
    @Override public FluidStack drain(FluidStack res, FluidAction action) { return FluidStack.EMPTY; }
    @Override public FluidStack drain(int amount, FluidAction action) { return FluidStack.EMPTY; }
  };
  private final LazyOptional<IFluidHandler> tankCap = LazyOptional.of(() -> tank);

  @Override
  public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
    if (cap == ForgeCapabilities.FLUID_HANDLER) return tankCap.cast();
    return super.getCapability(cap, side);
  }

  @Override
  public void invalidateCaps() {
    super.invalidateCaps();
    // Releases the handler that getCapability hands out.
    tankCap.invalidate();
  }

  // ---- Container + NBT -------------------------------------------------

  @Override
  protected Component m_6820_() {
    return Component.m_237115_("block.rimcraft.brewing_barrel");
  }

  @Override
  protected AbstractContainerMenu m_6555_(int id, Inventory inv) {
    return new BarrelMenu(id, inv, this, data);
  }

  @Override public int m_6643_() { return SLOTS; }
  @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
  @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
  @Override public ItemStack m_7407_(int slot, int amount) { return ContainerHelper.m_18969_(items, slot, amount); }
  @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }
  @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); m_6596_(); }
  @Override
  public boolean m_7013_(int slot, ItemStack stack) {
    return switch (slot) {
      case SLOT_INGREDIENT -> typeOf(stack) >= 0;          // brewable ingredient
      case SLOT_BUCKET_IN -> stack.m_150930_(Items.f_42447_) || stack.m_150930_(Items.f_42446_);
      case SLOT_BOTTLE_IN -> stack.m_150930_(Items.f_42590_);
      case SLOT_ADDITIVE -> isAdditive(stack);
      // Slots 2 and 4 are outputs and accept nothing from outside.
      default -> false;   // outputs
    };
  }
  @Override public boolean m_6542_(Player player) { return Container.m_272074_(this, player); }
  @Override public void m_6211_() { items.clear(); }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);
    ContainerHelper.m_18973_(tag, items);
    tag.m_128405_("water", water);
    tag.m_128405_("brew", brew);
    tag.m_128405_("brew_type", brewType);
    tag.m_128405_("brewing", brewing);
    tag.m_128405_("brewing_type", brewingType);
    tag.m_128405_("timer", timer);
    tag.m_128405_("timer_total", timerTotal);
    tag.m_128359_("brew_fruit", brewFruit);
    tag.m_128359_("brewing_fruit", brewingFruit);
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);
    // A fresh list, so slots missing from the tag load as empty instead of keeping old stacks.
    items = NonNullList.m_122780_(SLOTS, ItemStack.f_41583_);
    ContainerHelper.m_18980_(tag, items);
    water = tag.m_128451_("water");
    brew = tag.m_128451_("brew");
    brewType = tag.m_128441_("brew_type") ? tag.m_128451_("brew_type") : -1;
    brewing = tag.m_128451_("brewing");
    brewingType = tag.m_128441_("brewing_type") ? tag.m_128451_("brewing_type") : -1;
    // When the tag has no total, it is rebuilt from brewing. For example, 2000 mB gives 7200
    // ticks.
    timerTotal = tag.m_128441_("timer_total") ? tag.m_128451_("timer_total")
        : (brewing / BUCKET) * BREW_TICKS_PER_BUCKET;
    // timer never exceeds the total, so progress stays within its range.
    timer = Math.min(tag.m_128451_("timer"), Math.max(1, timerTotal));
    brewFruit = tag.m_128461_("brew_fruit");
    brewingFruit = tag.m_128461_("brewing_fruit");
  }
}
