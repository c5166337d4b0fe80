// Stand-in for net.minecraft.tags.ItemTags: the vanilla item tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
	/** LEAVES */
	public static final TagKey<Item> f_13143_ = bind("leaves");
	/** BEDS */
	public static final TagKey<Item> f_13146_ = bind("beds");
	/** FLOWERS */
	public static final TagKey<Item> f_13149_ = bind("flowers");
	/** FISHES */
	public static final TagKey<Item> f_13156_ = bind("fishes");
	/** MUSIC_DISCS */
	public static final TagKey<Item> f_13158_ = bind("music_discs");
	/** COALS */
	public static final TagKey<Item> f_13160_ = bind("coals");
	/** ARROWS */
	public static final TagKey<Item> f_13161_ = bind("arrows");
	/** STONE_CRAFTING_MATERIALS */
	public static final TagKey<Item> f_13165_ = bind("stone_crafting_materials");
	/** WOOL */
	public static final TagKey<Item> f_13167_ = bind("wool");
	/** PLANKS */
	public static final TagKey<Item> f_13168_ = bind("planks");
	/** SAPLINGS */
	public static final TagKey<Item> f_13180_ = bind("saplings");
	/** LOGS */
	public static final TagKey<Item> f_13182_ = bind("logs");
	/** SWORDS */
	public static final TagKey<Item> f_271388_ = bind("swords");
	/** COALS, by its mapped name */
	public static final TagKey<Item> COALS = f_13160_;

	private ItemTags() {}

	private static TagKey<Item> bind(String name) {
		return TagKey.m_203882_(Registries.ITEM, new ResourceLocation(name));
	}

	/** Forge: a tag key of any namespace. */
	public static TagKey<Item> create(ResourceLocation name) {
		return TagKey.m_203882_(Registries.ITEM, name);
	}
}
