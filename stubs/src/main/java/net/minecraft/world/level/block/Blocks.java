// Stand-in for net.minecraft.world.level.block.Blocks: the vanilla blocks the mod names, registered as minecraft:<name>.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers a small subset of vanilla blocks under minecraft ids as the class loads, in field
 * order, while Minecraft's class registers every vanilla block. Many entries are a plain Block
 * where Minecraft uses a dedicated class, such as the logs (so no axis), grass block, farmland,
 * ice, fire, cauldron, composter and stonecutter, so they lack that class's behaviour. Drop items
 * and counts come from a drops call on the properties, which Minecraft's properties do not have,
 * since Minecraft takes drops from loot tables. Blocks registered in static blocks, such as
 * mangrove planks or carrots, get no field, unlike Minecraft's public constants.
 */
public class Blocks {
	/** AIR */
	public static final Block f_50016_ = register("air", new AirBlock(of().m_60910_().air().m_278166_().m_222994_()));
	/** OAK_PLANKS */
	public static final Block f_50705_ = register("oak_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** SPRUCE_PLANKS */
	public static final Block f_50741_ = register("spruce_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** BIRCH_PLANKS */
	public static final Block f_50742_ = register("birch_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** JUNGLE_PLANKS */
	public static final Block f_50743_ = register("jungle_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** ACACIA_PLANKS */
	public static final Block f_50744_ = register("acacia_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** DARK_OAK_PLANKS */
	public static final Block f_50745_ = register("dark_oak_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	static { register("mangrove_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("cherry_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("bamboo_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("crimson_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("warped_planks", new Block(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	/** WATER */
	public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, of().m_60910_().m_60978_(100F).m_278166_().m_222994_()));
	/** LAVA */
	public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, of().m_60910_().m_60978_(100F).m_278166_().m_222994_().m_60953_(s -> 15)));
	/** GRAVEL */
	public static final Block f_49994_ = register("gravel", new FallingBlock(of().m_60978_(0.6F).m_60918_(SoundType.GRAVEL)));
	/** IRON_ORE */
	public static final Block f_49996_ = register("iron_ore", new Block(of().m_60999_().m_60913_(3.0F, 3.0F).drops("raw_iron", 1, 1)));
	/** COAL_ORE */
	public static final Block f_49997_ = register("coal_ore", new Block(of().m_60999_().m_60913_(3.0F, 3.0F).drops("coal", 1, 1)));
	/** OAK_LOG */
	public static final Block f_49999_ = register("oak_log", new Block(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
	static { register("oak_leaves", new LeavesBlock("oak_sapling", of().m_60978_(0.2F).m_60918_(SoundType.GRASS).m_60955_())); }
	static { register("oak_sapling", new BushBlock(of().m_60910_().instabreak().m_60918_(SoundType.GRASS))); }
	/** SPRUCE_LOG */
	public static final Block f_50000_ = register("spruce_log", new Block(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
	/** BIRCH_LOG */
	public static final Block f_50001_ = register("birch_log", new Block(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
	/** JUNGLE_LOG */
	public static final Block f_50002_ = register("jungle_log", new Block(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
	/** ACACIA_LOG */
	public static final Block f_50003_ = register("acacia_log", new Block(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
	/** DARK_OAK_LOG */
	public static final Block f_50004_ = register("dark_oak_log", new Block(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
	/** RED_BED */
	public static final Block f_50028_ = register("red_bed", new BedBlock(DyeColor.RED, of().m_60978_(0.2F).m_60918_(SoundType.f_56736_).m_60955_()));
	/** GRASS */
	public static final Block f_50034_ = register("grass", new TallGrassBlock(of().m_60910_().instabreak().m_278166_().m_60918_(SoundType.GRASS)));
	/** FERN */
	public static final Block f_50035_ = register("fern", new TallGrassBlock(of().m_60910_().instabreak().m_278166_().m_60918_(SoundType.GRASS)));
	/** WHITE_WOOL */
	public static final Block f_50041_ = register("white_wool", new Block(of().m_60978_(0.8F).m_60918_(SoundType.WOOL)));
	/** SANDSTONE */
	public static final Block f_50062_ = register("sandstone", new Block(of().m_60999_().m_60913_(0.8F, 0.8F)));
	/** NOTE_BLOCK */
	public static final Block f_50065_ = register("note_block", new NoteBlock(of().m_60978_(0.8F).m_60918_(SoundType.f_56736_)));
	/** WHITE_BED */
	public static final Block f_50066_ = register("white_bed", new BedBlock(DyeColor.WHITE, of().m_60978_(0.2F).m_60918_(SoundType.f_56736_).m_60955_()));
	/** STONE */
	public static final Block f_50069_ = register("stone", new Block(of().m_60999_().m_60913_(1.5F, 6.0F).drops("cobblestone", 1, 1)));
	/** BRICKS */
	public static final Block f_50076_ = register("bricks", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** BOOKSHELF */
	public static final Block f_50078_ = register("bookshelf", new Block(of().m_60978_(1.5F).m_60918_(SoundType.f_56736_).drops("book", 3, 3)));
	/** MOSSY_COBBLESTONE */
	public static final Block f_50079_ = register("mossy_cobblestone", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** OBSIDIAN */
	public static final Block f_50080_ = register("obsidian", new Block(of().m_60999_().m_60913_(50.0F, 1200.0F)));
	/** TORCH */
	public static final Block f_50081_ = register("torch", new TorchBlock(of().m_60910_().instabreak().m_60953_(s -> 14).m_60918_(SoundType.f_56736_)));
	/** WALL_TORCH */
	public static final Block f_50082_ = register("wall_torch", new WallTorchBlock(of().m_60910_().instabreak().m_60953_(s -> 14).m_60918_(SoundType.f_56736_).drops("torch", 1, 1)));
	/** FIRE */
	public static final Block f_50083_ = register("fire", new Block(of().m_60910_().instabreak().m_278166_().m_60953_(s -> 15).m_222994_()));
	/** OAK_STAIRS */
	public static final Block f_50086_ = register("oak_stairs", new StairBlock(f_50705_.m_49966_(), of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** CHEST */
	public static final Block f_50087_ = register("chest", new ChestBlock(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** DIAMOND_ORE */
	public static final Block f_50089_ = register("diamond_ore", new Block(of().m_60999_().m_60913_(3.0F, 3.0F).drops("diamond", 1, 1)));
	/** CRAFTING_TABLE */
	public static final Block f_50091_ = register("crafting_table", new CraftingTableBlock(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** WHEAT */
	public static final Block f_50092_ = register("wheat", new CropBlock(of().m_60910_().m_60977_().instabreak().m_60918_(SoundType.GRASS)));
	static { register("carrots", new CropBlock(of().m_60910_().m_60977_().instabreak().m_60918_(SoundType.GRASS), "carrot", "carrot")); }
	static { register("potatoes", new CropBlock(of().m_60910_().m_60977_().instabreak().m_60918_(SoundType.GRASS), "potato", "potato")); }
	/** FARMLAND */
	public static final Block f_50093_ = register("farmland", new Block(of().m_60978_(0.6F).m_60918_(SoundType.GRAVEL).drops("dirt", 1, 1)));
	/** FURNACE */
	public static final Block f_50094_ = register("furnace", new FurnaceBlock(of().m_60999_().m_60913_(3.5F, 3.5F).m_60953_(s -> s.m_61143_(AbstractFurnaceBlock.f_48684_) ? 13 : 0)));
	/** RED_WOOL */
	public static final Block f_50108_ = register("red_wool", new Block(of().m_60978_(0.8F).m_60918_(SoundType.WOOL)));
	/** GRANITE */
	public static final Block f_50122_ = register("granite", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** ICE */
	public static final Block f_50126_ = register("ice", new Block(of().m_60978_(0.5F).m_60918_(SoundType.GLASS).m_60955_().m_222994_()));
	/** SNOW_BLOCK */
	public static final Block f_50127_ = register("snow_block", new Block(of().m_60999_().m_60978_(0.2F).m_60918_(SoundType.SNOW).drops("snowball", 4, 4)));
	/** CLAY */
	public static final Block f_50129_ = register("clay", new Block(of().m_60978_(0.6F).m_60918_(SoundType.GRAVEL).drops("clay_ball", 4, 4)));
	/** JUKEBOX */
	public static final Block f_50131_ = register("jukebox", new JukeboxBlock(of().m_60913_(2.0F, 6.0F).m_60918_(SoundType.f_56736_)));
	/** OAK_FENCE */
	public static final Block f_50132_ = register("oak_fence", new FenceBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** PUMPKIN */
	public static final Block f_50133_ = register("pumpkin", new Block(of().m_60978_(1.0F).m_60918_(SoundType.f_56736_)));
	/** NETHERRACK */
	public static final Block f_50134_ = register("netherrack", new Block(of().m_60999_().m_60913_(0.4F, 0.4F)));
	/** SOUL_SAND */
	public static final Block f_50135_ = register("soul_sand", new Block(of().m_60978_(0.5F).m_60918_(SoundType.SAND)));
	/** SOUL_SOIL */
	public static final Block f_50136_ = register("soul_soil", new Block(of().m_60978_(0.5F).m_60918_(SoundType.SAND)));
	/** CARVED_PUMPKIN */
	public static final Block f_50143_ = register("carved_pumpkin", new CarvedPumpkinBlock(of().m_60978_(1.0F).m_60918_(SoundType.f_56736_)));
	/** OAK_DOOR */
	public static final Block f_50154_ = register("oak_door", new DoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** LADDER */
	public static final Block f_50155_ = register("ladder", new LadderBlock(of().m_60978_(0.4F).m_60918_(SoundType.f_56736_).m_60955_()));
	/** OAK_PRESSURE_PLATE */
	public static final Block f_50167_ = register("oak_pressure_plate", new PressurePlateBlock(of().m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_)));
	/** SPRUCE_PRESSURE_PLATE */
	public static final Block f_50168_ = register("spruce_pressure_plate", new PressurePlateBlock(of().m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_)));
	/** BIRCH_PRESSURE_PLATE */
	public static final Block f_50169_ = register("birch_pressure_plate", new PressurePlateBlock(of().m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_)));
	/** JUNGLE_PRESSURE_PLATE */
	public static final Block f_50170_ = register("jungle_pressure_plate", new PressurePlateBlock(of().m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_)));
	/** ACACIA_PRESSURE_PLATE */
	public static final Block f_50171_ = register("acacia_pressure_plate", new PressurePlateBlock(of().m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_)));
	/** DARK_OAK_PRESSURE_PLATE */
	public static final Block f_50172_ = register("dark_oak_pressure_plate", new PressurePlateBlock(of().m_60910_().m_60978_(0.5F).m_60918_(SoundType.f_56736_)));
	/** POLISHED_GRANITE */
	public static final Block f_50175_ = register("polished_granite", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** GLASS_PANE */
	public static final Block f_50185_ = register("glass_pane", new IronBarsBlock(of().m_60978_(0.3F).m_60918_(SoundType.GLASS).m_60955_().m_222994_()));
	/** MELON */
	public static final Block f_50186_ = register("melon", new Block(of().m_60978_(1.0F).m_60918_(SoundType.f_56736_).drops("melon_slice", 3, 7)));
	/** OAK_TRAPDOOR */
	public static final Block f_50216_ = register("oak_trapdoor", new TrapDoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** SPRUCE_TRAPDOOR */
	public static final Block f_50217_ = register("spruce_trapdoor", new TrapDoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** BIRCH_TRAPDOOR */
	public static final Block f_50218_ = register("birch_trapdoor", new TrapDoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** JUNGLE_TRAPDOOR */
	public static final Block f_50219_ = register("jungle_trapdoor", new TrapDoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** ACACIA_TRAPDOOR */
	public static final Block f_50220_ = register("acacia_trapdoor", new TrapDoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** DARK_OAK_TRAPDOOR */
	public static final Block f_50221_ = register("dark_oak_trapdoor", new TrapDoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** STONE_BRICKS */
	public static final Block f_50222_ = register("stone_bricks", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** DIORITE */
	public static final Block f_50228_ = register("diorite", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** BREWING_STAND */
	public static final Block f_50255_ = register("brewing_stand", new BrewingStandBlock(of().m_60999_().m_60913_(0.5F, 0.5F).m_60953_(s -> 1).m_60955_()));
	/** CAULDRON */
	public static final Block f_50256_ = register("cauldron", new Block(of().m_60999_().m_60913_(2.0F, 2.0F).m_60955_()));
	/** SPRUCE_STAIRS */
	public static final Block f_50269_ = register("spruce_stairs", new StairBlock(f_50741_.m_49966_(), of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** BIRCH_STAIRS */
	public static final Block f_50270_ = register("birch_stairs", new StairBlock(f_50742_.m_49966_(), of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** JUNGLE_STAIRS */
	public static final Block f_50271_ = register("jungle_stairs", new StairBlock(f_50743_.m_49966_(), of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** FLOWER_POT */
	public static final Block f_50276_ = register("flower_pot", new FlowerPotBlock(of().instabreak().m_60955_()));
	/** POLISHED_DIORITE */
	public static final Block f_50281_ = register("polished_diorite", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** QUARTZ_BLOCK */
	public static final Block f_50333_ = register("quartz_block", new Block(of().m_60999_().m_60913_(0.8F, 0.8F)));
	/** ANDESITE */
	public static final Block f_50334_ = register("andesite", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** HAY_BLOCK */
	public static final Block f_50335_ = register("hay_block", new Block(of().m_60978_(0.5F).m_60918_(SoundType.GRASS)));
	/** WHITE_CARPET */
	public static final Block f_50336_ = register("white_carpet", new CarpetBlock(of().m_60978_(0.1F).m_60918_(SoundType.WOOL)));
	/** TERRACOTTA */
	public static final Block f_50352_ = register("terracotta", new Block(of().m_60999_().m_60913_(1.25F, 4.2F)));
	/** PACKED_ICE */
	public static final Block f_50354_ = register("packed_ice", new Block(of().m_60978_(0.5F).m_60918_(SoundType.GLASS).m_222994_()));
	/** TALL_GRASS */
	public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(of().m_60910_().instabreak().m_278166_().m_60918_(SoundType.GRASS).m_222994_()));
	/** ACACIA_STAIRS */
	public static final Block f_50372_ = register("acacia_stairs", new StairBlock(f_50744_.m_49966_(), of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** DARK_OAK_STAIRS */
	public static final Block f_50373_ = register("dark_oak_stairs", new StairBlock(f_50745_.m_49966_(), of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** BARRIER */
	public static final Block f_50375_ = register("barrier", new Block(of().m_60913_(-1F, 3600000.8F).m_222994_().m_60955_()));
	/** IRON_TRAPDOOR */
	public static final Block f_50376_ = register("iron_trapdoor", new TrapDoorBlock(of().m_60999_().m_60913_(5.0F, 5.0F).m_60918_(SoundType.METAL).m_60955_(), false));
	/** PRISMARINE */
	public static final Block f_50377_ = register("prismarine", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** POLISHED_ANDESITE */
	public static final Block f_50387_ = register("polished_andesite", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** RED_SANDSTONE */
	public static final Block f_50394_ = register("red_sandstone", new Block(of().m_60999_().m_60913_(0.8F, 0.8F)));
	/** OAK_SLAB */
	public static final Block f_50398_ = register("oak_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** SPRUCE_SLAB */
	public static final Block f_50399_ = register("spruce_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** BIRCH_SLAB */
	public static final Block f_50400_ = register("birch_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** JUNGLE_SLAB */
	public static final Block f_50401_ = register("jungle_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** ACACIA_SLAB */
	public static final Block f_50402_ = register("acacia_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** DARK_OAK_SLAB */
	public static final Block f_50403_ = register("dark_oak_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	static { register("mangrove_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("cherry_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("bamboo_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("crimson_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("warped_slab", new SlabBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_))); }
	static { register("stone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("cobblestone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("mossy_cobblestone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("smooth_stone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("stone_brick_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("granite_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("polished_granite_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("diorite_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("polished_diorite_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("andesite_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("polished_andesite_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("cobbled_deepslate_slab", new SlabBlock(of().m_60999_().m_60913_(3.5F, 6.0F))); }
	static { register("polished_deepslate_slab", new SlabBlock(of().m_60999_().m_60913_(3.5F, 6.0F))); }
	static { register("deepslate_brick_slab", new SlabBlock(of().m_60999_().m_60913_(3.5F, 6.0F))); }
	static { register("blackstone_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("polished_blackstone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("sandstone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("smooth_sandstone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("red_sandstone_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("brick_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("mud_brick_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 3.0F))); }
	static { register("prismarine_slab", new SlabBlock(of().m_60999_().m_60913_(1.5F, 6.0F))); }
	static { register("end_stone_brick_slab", new SlabBlock(of().m_60999_().m_60913_(3.0F, 9.0F))); }
	static { register("purpur_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("quartz_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	static { register("smooth_quartz_slab", new SlabBlock(of().m_60999_().m_60913_(2.0F, 6.0F))); }
	/** GRASS_BLOCK */
	public static final Block f_50440_ = register("grass_block", new Block(of().m_60978_(0.6F).m_60918_(SoundType.GRASS).drops("dirt", 1, 1)));
	/** END_STONE_BRICKS */
	public static final Block f_50443_ = register("end_stone_bricks", new Block(of().m_60999_().m_60913_(3.0F, 9.0F)));
	/** MAGMA_BLOCK */
	public static final Block f_50450_ = register("magma_block", new MagmaBlock(of().m_60999_().m_60913_(0.5F, 0.5F).m_60953_(s -> 3)));
	/** SMOOTH_STONE */
	public static final Block f_50470_ = register("smooth_stone", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** SMOOTH_SANDSTONE */
	public static final Block f_50471_ = register("smooth_sandstone", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** SMOOTH_QUARTZ */
	public static final Block f_50472_ = register("smooth_quartz", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** SPRUCE_FENCE */
	public static final Block f_50479_ = register("spruce_fence", new FenceBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** BIRCH_FENCE */
	public static final Block f_50480_ = register("birch_fence", new FenceBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** JUNGLE_FENCE */
	public static final Block f_50481_ = register("jungle_fence", new FenceBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** ACACIA_FENCE */
	public static final Block f_50482_ = register("acacia_fence", new FenceBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** DARK_OAK_FENCE */
	public static final Block f_50483_ = register("dark_oak_fence", new FenceBlock(of().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_)));
	/** SPRUCE_DOOR */
	public static final Block f_50484_ = register("spruce_door", new DoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** BIRCH_DOOR */
	public static final Block f_50485_ = register("birch_door", new DoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** JUNGLE_DOOR */
	public static final Block f_50486_ = register("jungle_door", new DoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** ACACIA_DOOR */
	public static final Block f_50487_ = register("acacia_door", new DoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** DARK_OAK_DOOR */
	public static final Block f_50488_ = register("dark_oak_door", new DoorBlock(of().m_60978_(3.0F).m_60918_(SoundType.f_56736_).m_60955_(), true));
	/** PURPUR_BLOCK */
	public static final Block f_50492_ = register("purpur_block", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** DIRT */
	public static final Block f_50493_ = register("dirt", new Block(of().m_60978_(0.5F).m_60918_(SoundType.GRAVEL)));
	/** GRAY_CONCRETE_POWDER */
	public static final Block f_50513_ = register("gray_concrete_powder", new FallingBlock(of().m_60978_(0.5F).m_60918_(SoundType.SAND)));
	/** COARSE_DIRT */
	public static final Block f_50546_ = register("coarse_dirt", new Block(of().m_60978_(0.5F).m_60918_(SoundType.GRAVEL)));
	/** LOOM */
	public static final Block f_50617_ = register("loom", new LoomBlock(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** BARREL */
	public static final Block f_50618_ = register("barrel", new BarrelBlock(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** SMOKER */
	public static final Block f_50619_ = register("smoker", new SmokerBlock(of().m_60999_().m_60913_(3.5F, 3.5F).m_60953_(s -> s.m_61143_(AbstractFurnaceBlock.f_48684_) ? 13 : 0)));
	/** CARTOGRAPHY_TABLE */
	public static final Block f_50621_ = register("cartography_table", new Block(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** FLETCHING_TABLE */
	public static final Block f_50622_ = register("fletching_table", new Block(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** GRINDSTONE */
	public static final Block f_50623_ = register("grindstone", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** LECTERN */
	public static final Block f_50624_ = register("lectern", new LecternBlock(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** SMITHING_TABLE */
	public static final Block f_50625_ = register("smithing_table", new Block(of().m_60978_(2.5F).m_60918_(SoundType.f_56736_)));
	/** COBBLESTONE */
	public static final Block f_50652_ = register("cobblestone", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** STONECUTTER */
	public static final Block f_50679_ = register("stonecutter", new Block(of().m_60999_().m_60913_(3.5F, 3.5F)));
	/** LANTERN */
	public static final Block f_50681_ = register("lantern", new LanternBlock(of().m_60999_().m_60913_(3.5F, 3.5F).m_60918_(SoundType.f_56762_).m_60953_(s -> 15).m_60955_()));
	/** CAMPFIRE */
	public static final Block f_50683_ = register("campfire", new CampfireBlock(of().m_60978_(2.0F).m_60918_(SoundType.f_56736_).m_60953_(s -> s.m_61143_(CampfireBlock.f_51227_) ? 15 : 0).m_60955_()));
	/** QUARTZ_BRICKS */
	public static final Block f_50714_ = register("quartz_bricks", new Block(of().m_60999_().m_60913_(0.8F, 0.8F)));
	/** COMPOSTER */
	public static final Block f_50715_ = register("composter", new Block(of().m_60978_(0.6F).m_60918_(SoundType.f_56736_)));
	/** BLACKSTONE */
	public static final Block f_50730_ = register("blackstone", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** POLISHED_BLACKSTONE */
	public static final Block f_50734_ = register("polished_blackstone", new Block(of().m_60999_().m_60913_(2.0F, 6.0F)));
	/** BEDROCK */
	public static final Block f_50752_ = register("bedrock", new Block(of().m_60913_(-1F, 3600000F).m_222994_()));
	/** DIRT_PATH */
	public static final Block f_152481_ = register("dirt_path", new Block(of().m_60978_(0.65F).m_60918_(SoundType.GRASS).drops("dirt", 1, 1)));
	/** TUFF */
	public static final Block f_152496_ = register("tuff", new Block(of().m_60999_().m_60913_(1.5F, 6.0F)));
	/** CALCITE */
	public static final Block f_152497_ = register("calcite", new Block(of().m_60999_().m_60913_(0.75F, 0.75F)));
	/** MOSS_BLOCK */
	public static final Block f_152544_ = register("moss_block", new Block(of().m_60978_(0.1F).m_60918_(SoundType.GRASS)));
	/** COBBLED_DEEPSLATE */
	public static final Block f_152551_ = register("cobbled_deepslate", new Block(of().m_60999_().m_60913_(3.5F, 6.0F)));
	/** POLISHED_DEEPSLATE */
	public static final Block f_152555_ = register("polished_deepslate", new Block(of().m_60999_().m_60913_(3.5F, 6.0F)));
	/** DEEPSLATE_TILES */
	public static final Block f_152559_ = register("deepslate_tiles", new Block(of().m_60999_().m_60913_(3.5F, 6.0F)));
	/** LIGHTNING_ROD */
	public static final Block f_152587_ = register("lightning_rod", new Block(of().m_60999_().m_60913_(3.0F, 6.0F).m_60955_()));
	static { register("snow", new SnowLayerBlock(of().m_60978_(0.1F).m_60918_(SoundType.SNOW).drops("snowball", 1, 1))); }
	static { register("dandelion", new BushBlock(of().m_60910_().instabreak().m_60918_(SoundType.GRASS))); }
	static { register("poppy", new BushBlock(of().m_60910_().instabreak().m_60918_(SoundType.GRASS))); }
	/** DEEPSLATE_BRICKS */
	public static final Block f_152589_ = register("deepslate_bricks", new Block(of().m_60999_().m_60913_(3.5F, 6.0F)));
	/** MUD_BRICKS */
	public static final Block f_220844_ = register("mud_bricks", new Block(of().m_60999_().m_60913_(1.5F, 3.0F)));
	/** MUD */
	public static final Block f_220864_ = register("mud", new Block(of().m_60978_(0.5F).m_60918_(SoundType.GRAVEL)));
	/** CHISELED_BOOKSHELF */
	public static final Block f_244299_ = register("chiseled_bookshelf", new Block(of().m_60978_(1.5F).m_60918_(SoundType.f_56736_)));
	/**
	 * Second name for the same brewing stand object held in f_50255_, whereas Minecraft's class
	 * holds each block in one field only.
	 */
	public static final Block BREWING_STAND = f_50255_;

	private static BlockBehaviour.Properties of() {
		return BlockBehaviour.Properties.m_284310_();
	}

	private static Block register(String id, Block block) {
		return Registry.m_122961_(BuiltInRegistries.f_256975_, id, block);
	}
}
