// Stand-in for net.minecraft.tags.BlockTags: the vanilla block tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Declares only some of vanilla's block tags, so any other tag has to be made through create.
 */
public final class BlockTags {
	/** SAND */
	public static final TagKey<Block> f_13029_ = bind("sand");
	/** ANVIL */
	public static final TagKey<Block> f_13033_ = bind("anvil");
	/** LEAVES */
	public static final TagKey<Block> f_13035_ = bind("leaves");
	/** SMALL_FLOWERS */
	public static final TagKey<Block> f_13037_ = bind("small_flowers");
	/** TALL_FLOWERS */
	public static final TagKey<Block> f_13040_ = bind("tall_flowers");
	/** FLOWERS */
	public static final TagKey<Block> f_13041_ = bind("flowers");
	/** FLOWER_POTS */
	public static final TagKey<Block> f_13045_ = bind("flower_pots");
	/** BASE_STONE_OVERWORLD */
	public static final TagKey<Block> f_13061_ = bind("base_stone_overworld");
	/** BASE_STONE_NETHER */
	public static final TagKey<Block> f_13062_ = bind("base_stone_nether");
	/** FIRE */
	public static final TagKey<Block> f_13076_ = bind("fire");
	/** NYLIUM */
	public static final TagKey<Block> f_13077_ = bind("nylium");
	/** CLIMBABLE */
	public static final TagKey<Block> f_13082_ = bind("climbable");
	/** PLANKS */
	public static final TagKey<Block> f_13090_ = bind("planks");
	/** SAPLINGS */
	public static final TagKey<Block> f_13104_ = bind("saplings");
	/** LOGS */
	public static final TagKey<Block> f_13106_ = bind("logs");
	/** CANDLES */
	public static final TagKey<Block> f_144265_ = bind("candles");
	/** DIRT */
	public static final TagKey<Block> f_144274_ = bind("dirt");
	/** SNOW */
	public static final TagKey<Block> f_144279_ = bind("snow");
	/** MINEABLE_WITH_AXE */
	public static final TagKey<Block> f_144280_ = bind("mineable/axe");
	/** MINEABLE_WITH_HOE */
	public static final TagKey<Block> f_144281_ = bind("mineable/hoe");
	/** MINEABLE_WITH_PICKAXE */
	public static final TagKey<Block> f_144282_ = bind("mineable/pickaxe");
	/** MINEABLE_WITH_SHOVEL */
	public static final TagKey<Block> f_144283_ = bind("mineable/shovel");
	/** TERRACOTTA */
	public static final TagKey<Block> f_198156_ = bind("terracotta");
	/** REPLACEABLE */
	public static final TagKey<Block> f_278394_ = bind("replaceable");

	private BlockTags() {}

	private static TagKey<Block> bind(String name) {
		return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation(name));
	}

	/** Forge: a tag key of any namespace. */
	public static TagKey<Block> create(ResourceLocation name) {
		return TagKey.m_203882_(Registries.BLOCK, name);
	}
}
