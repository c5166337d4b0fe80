// Stand-in for net.minecraft.client.resources.model.BakedModel (with Forge's extensions): a baked model's quads, particle sprite and overrides.
package net.minecraft.client.resources.model;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
	/** getQuads */
	List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random);

	/** getParticleIcon */
	TextureAtlasSprite m_6160_();

	/** getOverrides */
	ItemOverrides m_7343_();

	default List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData data, @Nullable RenderType renderType) {
		return m_213637_(state, side, random);
	}

	default TextureAtlasSprite getParticleIcon(ModelData data) {
		return m_6160_();
	}

	/** Applies the display transform for the context; no transforms are baked, so the pose stays. */
	default BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
		return this;
	}
}
