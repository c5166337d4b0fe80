// Stand-in for net.minecraft.world.item.Items: the vanilla items the mod names, each registered as minecraft:<name>; block items bind to the registered block of the same id.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Only some vanilla items are registered here, while Minecraft's Items registers them all. Shovels
 * and hoes are plain DiggerItem objects rather than ShovelItem and HoeItem, so they make no paths
 * or farmland. Raw chicken and golden apple carry none of their status effects.
 */
public class Items {
	/** The blocks exist before their items. */
	private static final Block AIR_BLOCK = Blocks.f_50016_;
	/** AIR */
	public static final Item f_41852_ = register("air", item());
	/**
	 * This field is package-private here, whereas BOWL in Minecraft is public.
	 */
	static final Item BOWL = register("bowl", item());
	/** SAND */
	public static final Item f_41830_ = register("sand", block("sand"));
	/** GRAVEL */
	public static final Item f_41832_ = register("gravel", block("gravel"));
	/** DIRT */
	public static final Item f_42329_ = register("dirt", block("dirt"));
	/** COBBLESTONE */
	public static final Item f_42594_ = register("cobblestone", block("cobblestone"));
	/** OAK_LOG */
	public static final Item f_41837_ = register("oak_log", block("oak_log"));
	/** SPRUCE_LOG */
	public static final Item f_41838_ = register("spruce_log", block("spruce_log"));
	/** BIRCH_LOG */
	public static final Item f_41839_ = register("birch_log", block("birch_log"));
	/** JUNGLE_LOG */
	public static final Item f_41840_ = register("jungle_log", block("jungle_log"));
	/** ACACIA_LOG */
	public static final Item f_41841_ = register("acacia_log", block("acacia_log"));
	/** DARK_OAK_LOG */
	public static final Item f_41842_ = register("dark_oak_log", block("dark_oak_log"));
	/** MANGROVE_LOG */
	public static final Item f_220179_ = register("mangrove_log", block("mangrove_log"));
	/** CHERRY_LOG */
	public static final Item f_271090_ = register("cherry_log", block("cherry_log"));
	/** BAMBOO_BLOCK */
	public static final Item f_256933_ = register("bamboo_block", block("bamboo_block"));
	/** CRIMSON_STEM */
	public static final Item f_41843_ = register("crimson_stem", block("crimson_stem"));
	/** WARPED_STEM */
	public static final Item f_41844_ = register("warped_stem", block("warped_stem"));
	/** OAK_PLANKS */
	public static final Item f_42647_ = register("oak_planks", block("oak_planks"));
	/** SPRUCE_PLANKS */
	public static final Item f_42700_ = register("spruce_planks", block("spruce_planks"));
	/** BIRCH_PLANKS */
	public static final Item f_42753_ = register("birch_planks", block("birch_planks"));
	/** JUNGLE_PLANKS */
	public static final Item f_42794_ = register("jungle_planks", block("jungle_planks"));
	/** ACACIA_PLANKS */
	public static final Item f_42795_ = register("acacia_planks", block("acacia_planks"));
	/** DARK_OAK_PLANKS */
	public static final Item f_42796_ = register("dark_oak_planks", block("dark_oak_planks"));
	/** MANGROVE_PLANKS */
	public static final Item f_220174_ = register("mangrove_planks", block("mangrove_planks"));
	/** CHERRY_PLANKS */
	public static final Item f_271154_ = register("cherry_planks", block("cherry_planks"));
	/** BAMBOO_PLANKS */
	public static final Item f_243694_ = register("bamboo_planks", block("bamboo_planks"));
	/** CRIMSON_PLANKS */
	public static final Item f_42797_ = register("crimson_planks", block("crimson_planks"));
	/** WARPED_PLANKS */
	public static final Item f_42798_ = register("warped_planks", block("warped_planks"));
	/** OAK_SLAB */
	public static final Item f_41914_ = register("oak_slab", block("oak_slab"));
	/** SPRUCE_SLAB */
	public static final Item f_41915_ = register("spruce_slab", block("spruce_slab"));
	/** BIRCH_SLAB */
	public static final Item f_41916_ = register("birch_slab", block("birch_slab"));
	/** JUNGLE_SLAB */
	public static final Item f_41917_ = register("jungle_slab", block("jungle_slab"));
	/** ACACIA_SLAB */
	public static final Item f_41918_ = register("acacia_slab", block("acacia_slab"));
	/** DARK_OAK_SLAB */
	public static final Item f_41919_ = register("dark_oak_slab", block("dark_oak_slab"));
	/** MANGROVE_SLAB */
	public static final Item f_220183_ = register("mangrove_slab", block("mangrove_slab"));
	/** CHERRY_SLAB */
	public static final Item f_271349_ = register("cherry_slab", block("cherry_slab"));
	/** BAMBOO_SLAB */
	public static final Item f_243860_ = register("bamboo_slab", block("bamboo_slab"));
	/** CRIMSON_SLAB */
	public static final Item f_41920_ = register("crimson_slab", block("crimson_slab"));
	/** WARPED_SLAB */
	public static final Item f_41921_ = register("warped_slab", block("warped_slab"));
	static { register("stone", block("stone")); }
	static { register("mossy_cobblestone", block("mossy_cobblestone")); }
	static { register("smooth_stone", block("smooth_stone")); }
	static { register("stone_bricks", block("stone_bricks")); }
	static { register("granite", block("granite")); }
	static { register("polished_granite", block("polished_granite")); }
	static { register("diorite", block("diorite")); }
	static { register("polished_diorite", block("polished_diorite")); }
	static { register("andesite", block("andesite")); }
	static { register("polished_andesite", block("polished_andesite")); }
	static { register("cobbled_deepslate", block("cobbled_deepslate")); }
	static { register("polished_deepslate", block("polished_deepslate")); }
	static { register("deepslate_bricks", block("deepslate_bricks")); }
	static { register("tuff", block("tuff")); }
	static { register("calcite", block("calcite")); }
	static { register("blackstone", block("blackstone")); }
	static { register("polished_blackstone", block("polished_blackstone")); }
	static { register("sandstone", block("sandstone")); }
	static { register("smooth_sandstone", block("smooth_sandstone")); }
	static { register("red_sandstone", block("red_sandstone")); }
	static { register("mud_bricks", block("mud_bricks")); }
	static { register("prismarine", block("prismarine")); }
	static { register("end_stone_bricks", block("end_stone_bricks")); }
	static { register("purpur_block", block("purpur_block")); }
	static { register("quartz_block", block("quartz_block")); }
	static { register("smooth_quartz", block("smooth_quartz")); }
	static { register("quartz_bricks", block("quartz_bricks")); }
	static { register("stone_slab", block("stone_slab")); }
	static { register("cobblestone_slab", block("cobblestone_slab")); }
	static { register("mossy_cobblestone_slab", block("mossy_cobblestone_slab")); }
	static { register("smooth_stone_slab", block("smooth_stone_slab")); }
	static { register("stone_brick_slab", block("stone_brick_slab")); }
	static { register("granite_slab", block("granite_slab")); }
	static { register("polished_granite_slab", block("polished_granite_slab")); }
	static { register("diorite_slab", block("diorite_slab")); }
	static { register("polished_diorite_slab", block("polished_diorite_slab")); }
	static { register("andesite_slab", block("andesite_slab")); }
	static { register("polished_andesite_slab", block("polished_andesite_slab")); }
	static { register("cobbled_deepslate_slab", block("cobbled_deepslate_slab")); }
	static { register("polished_deepslate_slab", block("polished_deepslate_slab")); }
	static { register("deepslate_brick_slab", block("deepslate_brick_slab")); }
	static { register("blackstone_slab", block("blackstone_slab")); }
	static { register("polished_blackstone_slab", block("polished_blackstone_slab")); }
	static { register("sandstone_slab", block("sandstone_slab")); }
	static { register("smooth_sandstone_slab", block("smooth_sandstone_slab")); }
	static { register("red_sandstone_slab", block("red_sandstone_slab")); }
	static { register("brick_slab", block("brick_slab")); }
	static { register("mud_brick_slab", block("mud_brick_slab")); }
	static { register("prismarine_slab", block("prismarine_slab")); }
	static { register("end_stone_brick_slab", block("end_stone_brick_slab")); }
	static { register("purpur_slab", block("purpur_slab")); }
	static { register("quartz_slab", block("quartz_slab")); }
	static { register("smooth_quartz_slab", block("smooth_quartz_slab")); }
	/** OAK_SAPLING */
	public static final Item f_42799_ = register("oak_sapling", block("oak_sapling"));
	/** BAMBOO */
	public static final Item f_41911_ = register("bamboo", block("bamboo"));
	/** WHITE_WOOL */
	public static final Item f_41870_ = register("white_wool", block("white_wool"));
	/** BLUE_WOOL */
	public static final Item f_41934_ = register("blue_wool", block("blue_wool"));
	/** GREEN_WOOL */
	public static final Item f_41936_ = register("green_wool", block("green_wool"));
	/** RED_WOOL */
	public static final Item f_41937_ = register("red_wool", block("red_wool"));
	/** BRICKS */
	public static final Item f_41995_ = register("bricks", block("bricks"));
	/** BOOKSHELF */
	public static final Item f_41997_ = register("bookshelf", block("bookshelf"));
	/** TORCH */
	public static final Item f_42000_ = register("torch", block("torch"));
	/** OAK_STAIRS */
	public static final Item f_42008_ = register("oak_stairs", block("oak_stairs"));
	/** CHEST */
	public static final Item f_42009_ = register("chest", block("chest"));
	/** CRAFTING_TABLE */
	public static final Item f_41960_ = register("crafting_table", block("crafting_table"));
	/** FURNACE */
	public static final Item f_41962_ = register("furnace", block("furnace"));
	/** LADDER */
	public static final Item f_41963_ = register("ladder", block("ladder"));
	/** COBBLESTONE_STAIRS */
	public static final Item f_41965_ = register("cobblestone_stairs", block("cobblestone_stairs"));
	/** SNOW_BLOCK */
	public static final Item f_41981_ = register("snow_block", block("snow_block"));
	/** JUKEBOX */
	public static final Item f_41984_ = register("jukebox", block("jukebox"));
	/** NOTE_BLOCK */
	public static final Item f_41859_ = register("note_block", block("note_block"));
	/** GLASS_PANE */
	public static final Item f_42027_ = register("glass_pane", block("glass_pane"));
	/** CARVED_PUMPKIN */
	public static final Item f_42047_ = register("carved_pumpkin", block("carved_pumpkin"));
	/** OAK_TRAPDOOR */
	public static final Item f_42056_ = register("oak_trapdoor", block("oak_trapdoor"));
	/** BRICK_STAIRS */
	public static final Item f_42092_ = register("brick_stairs", block("brick_stairs"));
	/** BARRIER */
	public static final Item f_42127_ = register("barrier", block("barrier"));
	/** WHITE_CARPET */
	public static final Item f_42130_ = register("white_carpet", block("white_carpet"));
	/** ANVIL */
	public static final Item f_42146_ = register("anvil", block("anvil"));
	/** COAL_BLOCK */
	public static final Item f_42200_ = register("coal_block", block("coal_block"));
	/** OAK_DOOR */
	public static final Item f_42342_ = register("oak_door", block("oak_door"));
	/** CHISELED_BOOKSHELF */
	public static final Item f_244640_ = register("chiseled_bookshelf", block("chiseled_bookshelf"));
	/** LECTERN */
	public static final Item f_42774_ = register("lectern", block("lectern"));
	/** BARREL */
	public static final Item f_42768_ = register("barrel", block("barrel"));
	/** SMOKER */
	public static final Item f_42769_ = register("smoker", block("smoker"));
	/** CARTOGRAPHY_TABLE */
	public static final Item f_42771_ = register("cartography_table", block("cartography_table"));
	/** FLETCHING_TABLE */
	public static final Item f_42772_ = register("fletching_table", block("fletching_table"));
	/** LOOM */
	public static final Item f_42719_ = register("loom", block("loom"));
	/** COMPOSTER */
	public static final Item f_42726_ = register("composter", block("composter"));
	/** FLOWER_POT */
	public static final Item f_42618_ = register("flower_pot", block("flower_pot"));
	/** LANTERN */
	public static final Item f_42778_ = register("lantern", block("lantern"));
	/** CAMPFIRE */
	public static final Item f_42781_ = register("campfire", block("campfire"));
	/** BREWING_STAND */
	public static final Item f_42543_ = register("brewing_stand", block("brewing_stand"));
	/** CAULDRON */
	public static final Item f_42544_ = register("cauldron", block("cauldron"));
	/** LIGHTNING_ROD */
	public static final Item f_151041_ = register("lightning_rod", block("lightning_rod"));
	static { register("glass", block("glass")); }
	static { register("snow", block("snow")); }
	static { register("dandelion", block("dandelion")); }
	static { register("poppy", block("poppy")); }
	static { register("music_disc_13", new Item(new Item.Properties().m_41487_(1))); }
	static { register("sugar_cane", block("sugar_cane")); }
	static { register("orange_wool", block("orange_wool")); }
	static { register("magenta_wool", block("magenta_wool")); }
	static { register("light_blue_wool", block("light_blue_wool")); }
	static { register("yellow_wool", block("yellow_wool")); }
	static { register("lime_wool", block("lime_wool")); }
	static { register("pink_wool", block("pink_wool")); }
	static { register("gray_wool", block("gray_wool")); }
	static { register("light_gray_wool", block("light_gray_wool")); }
	static { register("cyan_wool", block("cyan_wool")); }
	static { register("purple_wool", block("purple_wool")); }
	static { register("brown_wool", block("brown_wool")); }
	static { register("black_wool", block("black_wool")); }
	/** WHITE_BED */
	public static final Item f_42503_ = register("white_bed", block("white_bed", new Item.Properties().m_41487_(1)));
	/** RED_BED */
	public static final Item f_42570_ = register("red_bed", block("red_bed", new Item.Properties().m_41487_(1)));
	/** WHITE_BANNER */
	public static final Item f_42660_ = register("white_banner", block("white_banner", new Item.Properties().m_41487_(16)));
	/** CAKE */
	public static final Item f_42502_ = register("cake", block("cake", new Item.Properties().m_41487_(1)));
	/** WHEAT_SEEDS */
	public static final Item f_42404_ = register("wheat_seeds", named("wheat", new Item.Properties()));
	/** BEETROOT_SEEDS */
	public static final Item f_42733_ = register("beetroot_seeds", named("beetroots", new Item.Properties()));
	/** PUMPKIN_SEEDS */
	public static final Item f_42577_ = register("pumpkin_seeds", named("pumpkin_stem", new Item.Properties()));
	/** MELON_SEEDS */
	public static final Item f_42578_ = register("melon_seeds", named("melon_stem", new Item.Properties()));
	/** TORCHFLOWER_SEEDS */
	public static final Item f_271133_ = register("torchflower_seeds", named("torchflower_crop", new Item.Properties()));
	/** PITCHER_POD */
	public static final Item f_276594_ = register("pitcher_pod", named("pitcher_crop", new Item.Properties()));
	/** COCOA_BEANS */
	public static final Item f_42533_ = register("cocoa_beans", named("cocoa", new Item.Properties()));
	/** REDSTONE */
	public static final Item f_42451_ = register("redstone", named("redstone_wire", new Item.Properties()));
	/** STRING */
	public static final Item f_42401_ = register("string", named("tripwire", new Item.Properties()));
	/** CARROT */
	public static final Item f_42619_ = register("carrot", named("carrots", food(3, 0.6F)));
	static { register("potato", named("potatoes", food(1, 0.3F))); }
	/** SWEET_BERRIES */
	public static final Item f_42780_ = register("sweet_berries", named("sweet_berry_bush", food(2, 0.1F)));
	/** GLOW_BERRIES */
	public static final Item f_151079_ = register("glow_berries", named("cave_vines", food(2, 0.1F)));
	/** STICK */
	public static final Item f_42398_ = register("stick", item());
	/** WHEAT */
	public static final Item f_42405_ = register("wheat", item());
	/** SUGAR */
	public static final Item f_42501_ = register("sugar", item());
	/** BONE */
	public static final Item f_42500_ = register("bone", item());
	/** COAL */
	public static final Item f_42413_ = register("coal", item());
	/** DIAMOND */
	public static final Item f_42415_ = register("diamond", item());
	/** IRON_INGOT */
	public static final Item f_42416_ = register("iron_ingot", item());
	/** GOLD_INGOT */
	public static final Item f_42417_ = register("gold_ingot", item());
	/** NETHERITE_INGOT */
	public static final Item f_42418_ = register("netherite_ingot", item());
	/** NETHERITE_SCRAP */
	public static final Item f_42419_ = register("netherite_scrap", item());
	/** EMERALD */
	public static final Item f_42616_ = register("emerald", item());
	/** LAPIS_LAZULI */
	public static final Item f_42534_ = register("lapis_lazuli", item());
	/** QUARTZ */
	public static final Item f_42692_ = register("quartz", item());
	/** AMETHYST_SHARD */
	public static final Item f_151049_ = register("amethyst_shard", item());
	/** RAW_IRON */
	public static final Item f_151050_ = register("raw_iron", item());
	/** RAW_COPPER */
	public static final Item f_151051_ = register("raw_copper", item());
	/** COPPER_INGOT */
	public static final Item f_151052_ = register("copper_ingot", item());
	/** RAW_GOLD */
	public static final Item f_151053_ = register("raw_gold", item());
	/** GOLD_NUGGET */
	public static final Item f_42587_ = register("gold_nugget", item());
	/** BOOK */
	public static final Item f_42517_ = register("book", item());
	/** GLASS_BOTTLE */
	public static final Item f_42590_ = register("glass_bottle", item());
	/** EXPERIENCE_BOTTLE */
	public static final Item f_42612_ = register("experience_bottle", item());
	/** NAME_TAG */
	public static final Item f_42656_ = register("name_tag", item());
	/** MAP */
	public static final Item f_42676_ = register("map", item());
	/** COMPASS */
	public static final Item f_42522_ = register("compass", item());
	/** LEAD */
	public static final Item f_42655_ = register("lead", item());
	/** ITEM_FRAME */
	public static final Item f_42617_ = register("item_frame", item());
	/** PAINTING */
	public static final Item f_42487_ = register("painting", item());
	/** ARROW */
	public static final Item f_42412_ = register("arrow", item());
	/** SPECTRAL_ARROW */
	public static final Item f_42737_ = register("spectral_arrow", item());
	/** SKELETON_SKULL */
	public static final Item f_42678_ = register("skeleton_skull", item());
	static { register("charcoal", item()); }
	static { register("paper", item()); }
	static { register("leather", item()); }
	static { register("feather", item()); }
	static { register("flint", item()); }
	static { register("beetroot", item()); }

	public static final Item f_42546_ = register("glistering_melon_slice", item());
	/** ARMOR_STAND */
	public static final Item f_42650_ = register("armor_stand", new Item(new Item.Properties().m_41487_(16)));
	/** BUCKET */
	public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
	/** WATER_BUCKET */
	public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
	/** LAVA_BUCKET */
	public static final Item f_42448_ = register("lava_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
	/** MILK_BUCKET */
	public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
	/** MINECART */
	public static final Item f_42449_ = register("minecart", new Item(new Item.Properties().m_41487_(1)));
	/** ENCHANTED_BOOK */
	public static final Item f_42690_ = register("enchanted_book", new Item(new Item.Properties().m_41487_(1)));
	/** APPLE */
	public static final Item f_42410_ = register("apple", new Item(food(4, 0.3F, false)));
	/** BREAD */
	public static final Item f_42406_ = register("bread", new Item(food(5, 0.6F, false)));
	/** COOKED_PORKCHOP */
	public static final Item f_42486_ = register("cooked_porkchop", new Item(food(8, 0.8F, true)));
	/** COOKED_BEEF */
	public static final Item f_42580_ = register("cooked_beef", new Item(food(8, 0.8F, true)));
	/** COOKED_CHICKEN */
	public static final Item f_42582_ = register("cooked_chicken", new Item(food(6, 0.6F, true)));
	/** COOKED_MUTTON */
	public static final Item f_42659_ = register("cooked_mutton", new Item(food(6, 0.8F, true)));
	/** COOKED_RABBIT */
	public static final Item f_42698_ = register("cooked_rabbit", new Item(food(5, 0.6F, true)));
	/** COOKED_COD */
	public static final Item f_42530_ = register("cooked_cod", new Item(food(5, 0.6F, false)));
	/** COOKED_SALMON */
	public static final Item f_42531_ = register("cooked_salmon", new Item(food(6, 0.8F, false)));
	/** COOKIE */
	public static final Item f_42572_ = register("cookie", new Item(food(2, 0.1F, false)));
	/** MELON_SLICE */
	public static final Item f_42575_ = register("melon_slice", new Item(food(2, 0.3F, false)));
	/** BAKED_POTATO */
	public static final Item f_42674_ = register("baked_potato", new Item(food(5, 0.6F, false)));
	/** PUMPKIN_PIE */
	public static final Item f_42687_ = register("pumpkin_pie", new Item(food(8, 0.3F, false)));
	static { register("beef", new Item(food(3, 0.3F, true))); }
	static { register("porkchop", new Item(food(3, 0.3F, true))); }
	static { register("chicken", new Item(food(2, 0.3F, true))); }
	static { register("mutton", new Item(food(2, 0.3F, true))); }
	static { register("rabbit", new Item(food(3, 0.3F, true))); }
	static { register("cod", new Item(food(2, 0.1F, false))); }
	static { register("salmon", new Item(food(2, 0.1F, false))); }
	/** GOLDEN_APPLE */
	public static final Item f_42436_ = register("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(1.2F).m_38765_().m_38767_())));
	/** MUSHROOM_STEW */
	public static final Item f_42400_ = register("mushroom_stew", new BowlFoodItem(food(6, 0.6F, false).m_41487_(1)));
	/** RABBIT_STEW */
	public static final Item f_42699_ = register("rabbit_stew", new BowlFoodItem(food(10, 0.6F, false).m_41487_(1)));
	/** BEETROOT_SOUP */
	public static final Item f_42734_ = register("beetroot_soup", new BowlFoodItem(food(6, 0.6F, false).m_41487_(1)));
	/** HONEY_BOTTLE */
	public static final Item f_42787_ = register("honey_bottle", new Item(food(6, 0.1F, false).m_41495_(f_42590_).m_41487_(16)));
	/** SNOWBALL */
	public static final Item f_42452_ = register("snowball", new SnowballItem(new Item.Properties().m_41487_(16)));
	/** BOW */
	public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
	static { register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465))); }
	/** FISHING_ROD */
	public static final Item f_42523_ = register("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
	/** SHEARS */
	public static final Item f_42574_ = register("shears", new ShearsItem(new Item.Properties().m_41503_(238)));
	static { register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties())); }
	/** WOODEN_SHOVEL */
	public static final Item f_42421_ = register("wooden_shovel", new DiggerItem(1.5F, -3.0F, Tiers.WOOD, BlockTags.f_144283_, new Item.Properties()));
	/** WOODEN_PICKAXE */
	public static final Item f_42422_ = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));
	/** WOODEN_AXE */
	public static final Item f_42423_ = register("wooden_axe", new AxeItem(Tiers.WOOD, 6.0F, -3.2F, new Item.Properties()));
	/** WOODEN_HOE */
	public static final Item f_42424_ = register("wooden_hoe", new DiggerItem(0.0F, -3.0F, Tiers.WOOD, BlockTags.f_144281_, new Item.Properties()));
	static { register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties())); }
	/** STONE_SHOVEL */
	public static final Item f_42426_ = register("stone_shovel", new DiggerItem(1.5F, -3.0F, Tiers.STONE, BlockTags.f_144283_, new Item.Properties()));
	/** STONE_PICKAXE */
	public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
	/** STONE_AXE */
	public static final Item f_42428_ = register("stone_axe", new AxeItem(Tiers.STONE, 7.0F, -3.2F, new Item.Properties()));
	/** STONE_HOE */
	public static final Item f_42429_ = register("stone_hoe", new DiggerItem(-1.0F, -2.0F, Tiers.STONE, BlockTags.f_144281_, new Item.Properties()));
	/** IRON_SWORD */
	public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
	static { register("iron_shovel", new DiggerItem(1.5F, -3.0F, Tiers.IRON, BlockTags.f_144283_, new Item.Properties())); }
	/** IRON_PICKAXE */
	public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
	/** IRON_AXE */
	public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
	/** IRON_HOE */
	public static final Item f_42387_ = register("iron_hoe", new DiggerItem(-2.0F, -1.0F, Tiers.IRON, BlockTags.f_144281_, new Item.Properties()));
	/** DIAMOND_SWORD */
	public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
	static { register("diamond_shovel", new DiggerItem(1.5F, -3.0F, Tiers.DIAMOND, BlockTags.f_144283_, new Item.Properties())); }
	/** DIAMOND_PICKAXE */
	public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
	static { register("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties())); }
	static { register("diamond_hoe", new DiggerItem(-3.0F, 0.0F, Tiers.DIAMOND, BlockTags.f_144281_, new Item.Properties())); }

	static {
		// Dyes get ids of the form <color>_dye from DyeColor's names but no fields in this class,
		// unlike Minecraft's WHITE_DYE and the rest. Code can reach them only through the item
		// registry.
		for (DyeColor c : DyeColor.values()) register(c.m_41065_() + "_dye", new DyeItem(c, new Item.Properties()));
	}

	private Items() {}

	private static <T extends Item> T register(String name, T item) {
		// This only adds the item to the item registry. Minecraft's item registration also records
		// each BlockItem in Item.BY_BLOCK, and this method does not.
		return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("minecraft", name), item);
	}

	private static Item item() {
		return new Item(new Item.Properties());
	}

	private static Item block(String blockId) {
		return block(blockId, new Item.Properties());
	}

	/** The block item of the block registered under the id; a plain item when no such block exists. */
	private static Item block(String blockId, Item.Properties properties) {
		Block b = registeredBlock(blockId);
		// When no such block is registered, this gives a plain Item. Minecraft always builds a
		// BlockItem, or a subclass of it, from its Blocks field.
		return b == null ? new Item(properties) : new BlockItem(b, properties);
	}

	/** An item of its own name placing a block of another id (seeds planting their crop). */
	private static Item named(String blockId, Item.Properties properties) {
		Block b = registeredBlock(blockId);
		// This has the same fallback to a plain Item. In Minecraft, the seeds and crop items here
		// are always ItemNameBlockItem.
		return b == null ? new Item(properties) : new ItemNameBlockItem(b, properties);
	}

	private static Block registeredBlock(String id) {
		Block b = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id));
		return b == AIR_BLOCK ? null : b;
	}

	private static Item.Properties food(int nutrition, float saturation, boolean meat) {
		FoodProperties.Builder food = new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation);
		// Only nutrition, saturation and the meat flag are set, so no food built here has a status
		// effect. Minecraft's raw chicken, for one, may give Hunger.
		return new Item.Properties().m_41489_((meat ? food.m_38757_() : food).m_38767_());
	}

	private static Item.Properties food(int nutrition, float saturation) {
		return food(nutrition, saturation, false);
	}
}
