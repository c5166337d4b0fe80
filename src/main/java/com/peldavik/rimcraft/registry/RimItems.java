/*
 * Declares the mod's items and its two creative tabs through Forge deferred registers. Each item
 * or tab is built by its supplier only when the registry event fires, not when the class loads.
 * The drink and furniture helpers register families of items that share settings. Both tab
 * builders walk ITEMS.getEntries() at display time, so registering a new item here is enough to
 * place it in a tab. The main tab leaves out lamps and furniture. The furniture tab expands each
 * furniture item across every material and the lamp across every metal.
 */
package com.peldavik.rimcraft.registry;

import com.peldavik.rimcraft.block.FurnitureBlock;
import com.peldavik.rimcraft.item.BandageItem;
import com.peldavik.rimcraft.item.ColonyTabletItem;
import com.peldavik.rimcraft.item.DrinkItem;
import com.peldavik.rimcraft.item.FurnitureItem;
import com.peldavik.rimcraft.item.JamItem;
import com.peldavik.rimcraft.item.MealItem;
import com.peldavik.rimcraft.item.OilLampItem;
import com.peldavik.rimcraft.item.StoringBarrelItem;
import com.peldavik.rimcraft.item.TombItem;
import com.peldavik.rimcraft.work.CarpentryRecipes;
import com.peldavik.rimcraft.work.FurnitureMaterials;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Items and their creative tabs. */
public final class RimItems {

    private RimItems() {}

    /**
     * None of these entries exist until ITEMS is registered on the mod event bus; the "rimcraft"
     * namespace turns a name like "candy" into the id rimcraft:candy.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "rimcraft");

    /**
     * The two hex values are the egg's base and spot colours; the entity type is passed as its
     * RegistryObject, so it is resolved lazily rather than when the item is built.
     */
    public static final RegistryObject<Item> COLONIST_SPAWN_EGG = ITEMS.register("colonist_spawn_egg",
            () -> new ForgeSpawnEggItem(RimEntities.COLONIST, 0x8B6B4A, 0x3E8948,
                    new Item.Properties()));

    public static final RegistryObject<Item> COLONY_TABLET =
            ITEMS.register("colony_tablet", () -> new ColonyTabletItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> THROWING_STONE =
            ITEMS.register("throwing_stone", () -> new SnowballItem(new Item.Properties().m_41487_(16)));

    public static final int STONE_TINT = 0x8E8E8E;

    /** Registers a drink item with its tint and the effects it applies. */
    private static RegistryObject<Item> drink(String id, int color,
                                              Supplier<List<MobEffectInstance>> effects) {
        // The id is used twice, once as the registry name and once to build a string, so "cider"
        // yields "rimcraft:drank_cider"; the effect supplier is handed to DrinkItem unevaluated,
        // so MobEffects is not read here.
        return ITEMS.register(id, () -> new DrinkItem(new Item.Properties().m_41487_(16),
                "rimcraft:drank_" + id, color, effects));
    }
    /**
     * MobEffectInstance durations are in ticks at 20 per second, so 200 is 10 seconds, and
     * amplifier 0 is the first level.
     */
    public static final RegistryObject<Item> CIDER = drink("cider", 0xCD6627,
            () -> List.of(new MobEffectInstance(
                    MobEffects.f_19605_, 200, 0)));
    public static final RegistryObject<Item> HOT_COCOA = drink("hot_cocoa", 0x815938,
            () -> List.of(new MobEffectInstance(
                    MobEffects.f_19596_, 1200, 0)));
    /**
     * Beer applies two effects, one for 1200 ticks (60 s) and one for 100 ticks (5 s).
     */
    public static final RegistryObject<Item> BEER = drink("beer", 0xDBCE2D,
            () -> List.of(
                    new MobEffectInstance(
                            MobEffects.f_19600_, 1200, 0),
                    new MobEffectInstance(
                            MobEffects.f_19604_, 100, 0)));
    /**
     * List::of with no arguments supplies an empty list, so juice carries no effects.
     */
    public static final RegistryObject<Item> JUICE = drink("juice", 0xE8A040, List::of);

    /** All drinks; juice is listed twice. */
    public static List<RegistryObject<Item>> drinks() {
        return List.of(CIDER, HOT_COCOA, BEER, JUICE, JUICE);
    }

    public static final RegistryObject<Item> CANDY = ITEMS.register("candy",
            () -> new Item(new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(2).m_38758_(0.1F).m_38766_().m_38767_())));

    public static final RegistryObject<Item> YEAST = ITEMS.register("yeast", () -> new Item(new Item.Properties()));

    /**
     * RimBlocks.FUEL_STOVE.get() must stay inside the supplier; the block exists only after block
     * registration, which Forge runs before item registration, so calling it at field
     * initialisation would fail.
     */
    public static final RegistryObject<Item> FUEL_STOVE = ITEMS.register("fuel_stove",
            () -> new BlockItem(RimBlocks.FUEL_STOVE.get(), new Item.Properties()));
    public static final RegistryObject<Item> BREWING_BARREL = ITEMS.register("brewing_barrel",
            () -> new BlockItem(RimBlocks.BREWING_BARREL.get(), new Item.Properties()));
    public static final RegistryObject<Item> CARPENTRY_TABLE = ITEMS.register("carpentry_table",
            () -> new BlockItem(RimBlocks.CARPENTRY_TABLE.get(), new Item.Properties()));

    /** Registers a furniture item under its block's name. */
    private static RegistryObject<Item> furniture(RegistryObject<Block> block,
                                                  FurnitureBlock.Kind kind) {
        // A block's RegistryObject knows its id before registration runs, so each furniture item
        // takes its block's path as its own name, with no separate string to keep in sync.
        return ITEMS.register(block.getId().m_135815_(),
                () -> new FurnitureItem(block.get(), kind,
                        // big pieces don't stack
                        new Item.Properties().m_41487_(kind.big() ? 1 : 64)));
    }
    public static final RegistryObject<Item> CHAIR = furniture(RimBlocks.CHAIR, FurnitureBlock.Kind.CHAIR);
    public static final RegistryObject<Item> STOOL = furniture(RimBlocks.STOOL, FurnitureBlock.Kind.STOOL);
    public static final RegistryObject<Item> ARMCHAIR = furniture(RimBlocks.ARMCHAIR, FurnitureBlock.Kind.ARMCHAIR);
    public static final RegistryObject<Item> BENCH = furniture(RimBlocks.BENCH, FurnitureBlock.Kind.BENCH);
    public static final RegistryObject<Item> TABLE = furniture(RimBlocks.TABLE, FurnitureBlock.Kind.TABLE);
    public static final RegistryObject<Item> END_TABLE = furniture(RimBlocks.END_TABLE, FurnitureBlock.Kind.END_TABLE);
    public static final RegistryObject<Item> DRESSER = furniture(RimBlocks.DRESSER, FurnitureBlock.Kind.DRESSER);
    public static final RegistryObject<Item> NIGHTSTAND = furniture(RimBlocks.NIGHTSTAND, FurnitureBlock.Kind.NIGHTSTAND);
    public static final RegistryObject<Item> CLOSET = furniture(RimBlocks.CLOSET, FurnitureBlock.Kind.CLOSET);
    public static final RegistryObject<Item> RACK = furniture(RimBlocks.RACK, FurnitureBlock.Kind.RACK);
    public static final RegistryObject<Item> DOUBLE_BED = furniture(RimBlocks.DOUBLE_BED, FurnitureBlock.Kind.DOUBLE_BED);
    /**
     * The storing barrel, lamp and tomb are registered directly rather than through furniture(),
     * so each keeps its own item class and properties.
     */
    public static final RegistryObject<Item> STORING_BARREL = ITEMS.register("storing_barrel",
            () -> new StoringBarrelItem(RimBlocks.STORING_BARREL.get(), new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> OIL_LAMP = ITEMS.register("oil_lamp",
            () -> new OilLampItem(RimBlocks.OIL_LAMP.get(), new Item.Properties()));

    public static final RegistryObject<Item> TOMB = ITEMS.register("tomb",
            () -> new TombItem(RimBlocks.TOMB.get(), new Item.Properties().m_41487_(1)));

    /**
     * Plain and fried meals of the same tier differ only by the extra true argument passed to
     * MealItem; the lavish tier also gets UNCOMMON rarity.
     */
    public static final RegistryObject<Item> SIMPLE_MEAL = ITEMS.register("simple_meal",
            () -> new MealItem(MealItem.Tier.SIMPLE, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FINE_MEAL = ITEMS.register("fine_meal",
            () -> new MealItem(MealItem.Tier.FINE, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> LAVISH_MEAL = ITEMS.register("lavish_meal",
            () -> new MealItem(MealItem.Tier.LAVISH,
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));
    public static final RegistryObject<Item> FRIED_SIMPLE_MEAL = ITEMS.register("fried_simple_meal",
            () -> new MealItem(MealItem.Tier.SIMPLE, true, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FRIED_FINE_MEAL = ITEMS.register("fried_fine_meal",
            () -> new MealItem(MealItem.Tier.FINE, true, new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> FRIED_LAVISH_MEAL = ITEMS.register("fried_lavish_meal",
            () -> new MealItem(MealItem.Tier.LAVISH, true,
                    new Item.Properties().m_41487_(16).m_41497_(Rarity.UNCOMMON)));

    public static final RegistryObject<Item> JAM = ITEMS.register("jam", () -> new JamItem(new Item.Properties()));
    public static final RegistryObject<Item> BANDAGE = ITEMS.register("bandage",
            () -> new BandageItem(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> COOKING_OIL = ITEMS.register("cooking_oil",
            () -> new Item(new Item.Properties().m_41487_(16).m_41495_(Items.f_42590_)));

    /**
     * TABS is a separate deferred register and must be registered on the mod event bus alongside
     * ITEMS, or neither tab appears.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "rimcraft");

    /**
     * The main tab uses the colony tablet as its icon, and withTabsBefore places it after the
     * vanilla tab named there in the tab order.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("rimcraft", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.rimcraft"))
                    .m_257737_(() -> new ItemStack(COLONY_TABLET.get()))
                    .withTabsBefore(CreativeModeTabs.f_256731_)
                    .m_257501_((params, out) -> {
                        // Entries are visited in the order they were registered above, which sets
                        // their order in the tab.
                        for (var entry : ITEMS.getEntries()) {
                            // lamps and furniture are listed in the furniture tab
                            if (entry.get() instanceof OilLampItem || entry.get() instanceof FurnitureItem) continue;
                            out.m_246326_(entry.get());
                        }
                    })
                    .m_257652_());

    /** Furniture pieces in every material and oil lamps in every metal. */
    public static final RegistryObject<CreativeModeTab> FURNITURE_TAB = TABS.register("rimcraft_furniture", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.rimcraft_furniture"))
                    .m_257737_(() -> new ItemStack(CHAIR.get()))
                    .withTabsBefore(TAB.getKey())
                    .m_257501_((params, out) -> {
                        // The material list is fetched once per tab build and reused for every
                        // furniture item.
                        List<ResourceLocation> materials =
                                FurnitureMaterials.all();
                        for (var entry : ITEMS.getEntries()) {
                            // Each furniture entry yields one stack per material, so with 3
                            // materials a chair appears three times; the total is furniture items
                            // times materials.
                            if (entry.get() instanceof FurnitureItem fi) {
                                for (var m : materials) out.m_246342_(fi.of(m));
                            }
                        }
                        // one oil lamp per metal
                        for (var metal : CarpentryRecipes.metals()) {
                            // Lamps are added after the furniture loop, so they come last in the
                            // tab, one stack for each metal that CarpentryRecipes.metals()
                            // returns.
                            out.m_246342_(OilLampItem.of(OIL_LAMP.get(), metal));
                        }
                    })
                    .m_257652_());
}
