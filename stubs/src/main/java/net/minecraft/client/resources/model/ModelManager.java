// Stand-in for net.minecraft.client.resources.model.ModelManager: model baking is inert, so every model is the missing model.
package net.minecraft.client.resources.model;

import java.util.List;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
	private final BakedModel missing = new SimpleBakedModel(List.of(), new TextureAtlasSprite(
			new SpriteContents(new ResourceLocation("missingno"), new NativeImage(16, 16)), 16, 16, 0, 0));
	private final BlockModelShaper blockModelShaper = new BlockModelShaper(this);

	/** getMissingModel */
	public BakedModel m_119409_() {
		return missing;
	}

	/** getBlockModelShaper */
	public BlockModelShaper m_119430_() {
		return blockModelShaper;
	}
}
