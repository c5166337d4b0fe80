// Stand-in for net.minecraft.client.resources.model.ModelManager: model baking is inert: every block state and item bakes to the missing model, which mods may wrap.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
	private final BakedModel missing = new SimpleBakedModel(List.of(), new TextureAtlasSprite(
			new SpriteContents(new ResourceLocation("missingno"), new NativeImage(16, 16)), 16, 16, 0, 0));
	private final BlockModelShaper blockModelShaper = new BlockModelShaper(this);
	private final Map<ResourceLocation, BakedModel> baked = new HashMap<>();

	/** Bakes the model of every block state and item (the missing model); returns the map, which the caller may change. */
	public Map<ResourceLocation, BakedModel> bake() {
		baked.clear();
		for (Block b : BuiltInRegistries.f_256975_) for (BlockState s : b.m_49965_().m_61056_()) baked.put(BlockModelShaper.m_110895_(s), missing);
		for (Item i : BuiltInRegistries.f_257033_) baked.put(new ModelResourceLocation(BuiltInRegistries.f_257033_.m_7981_(i), "inventory"), missing);
		return baked;
	}

	/** getModel: the baked model at the id, else the missing model. */
	public BakedModel m_119422_(ModelResourceLocation id) {
		return baked.getOrDefault(id, missing);
	}

	/** getMissingModel */
	public BakedModel m_119409_() {
		return missing;
	}

	/** getBlockModelShaper */
	public BlockModelShaper m_119430_() {
		return blockModelShaper;
	}
}
