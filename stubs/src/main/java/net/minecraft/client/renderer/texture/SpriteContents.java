// Stand-in for net.minecraft.client.renderer.texture.SpriteContents: a sprite's name and its image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds one image only: no animation frames or metadata.
 */
public class SpriteContents {
	private final ResourceLocation name;
	private final NativeImage image;

	public SpriteContents(ResourceLocation name, NativeImage image) {
		this.name = name;
		this.image = image;
	}

	/** name */
	public ResourceLocation m_246162_() {
		return name;
	}

	public NativeImage getOriginalImage() {
		return image;
	}
}
