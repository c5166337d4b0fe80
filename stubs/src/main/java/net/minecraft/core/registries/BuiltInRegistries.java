// Stand-in for net.minecraft.core.registries.BuiltInRegistries: the game's registries, filled at start.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * The root registry here lists only these seven registries, each keyed by its own location. The
 * game's root registry lists every built-in registry.
 */
public final class BuiltInRegistries {
	private BuiltInRegistries() {}

	/** ITEM */
	public static final Registry<net.minecraft.world.item.Item> f_257033_ = new Registry<>(Registries.ITEM);
	/** BLOCK */
	public static final Registry<net.minecraft.world.level.block.Block> f_256975_ = new Registry<>(Registries.BLOCK);
	/** ENTITY_TYPE */
	public static final Registry<net.minecraft.world.entity.EntityType<?>> f_256780_ = new Registry<>(Registries.ENTITY_TYPE);
	/** BLOCK_ENTITY_TYPE */
	public static final Registry<net.minecraft.world.level.block.entity.BlockEntityType<?>> f_257049_ = new Registry<>(Registries.BLOCK_ENTITY_TYPE);
	/** MENU */
	public static final Registry<net.minecraft.world.inventory.MenuType<?>> f_256818_ = new Registry<>(Registries.MENU);
	/** RECIPE_SERIALIZER */
	public static final Registry<net.minecraft.world.item.crafting.RecipeSerializer<?>> f_256769_ = new Registry<>(Registries.RECIPE_SERIALIZER);
	/** CREATIVE_MODE_TAB */
	public static final Registry<net.minecraft.world.item.CreativeModeTab> f_279662_ = new Registry<>(Registries.f_279569_);
	/** REGISTRY: every registry above, by its key's location. */
	public static final Registry<Registry<?>> f_257047_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("root")));

	static {
		for (Registry<?> r : List.of(f_257033_, f_256975_, f_256780_, f_257049_, f_256818_, f_256769_, f_279662_))
			f_257047_.add(r.m_123023_().m_135782_(), r);
	}
}
