// Stand-in for net.minecraftforge.client.model.BakedModelWrapper: a baked model that passes everything to the model it wraps.
package net.minecraftforge.client.model;

import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

/**
 * Only these six calls are forwarded here, while Forge's wrapper also forwards the rest of
 * BakedModel, such as ambient occlusion and transforms.
 */
public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
	protected final T originalModel;

	public BakedModelWrapper(T originalModel) {
		this.originalModel = originalModel;
	}

	@Override
	public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
		return originalModel.m_213637_(state, side, random);
	}

	@Override
	public TextureAtlasSprite m_6160_() {
		return originalModel.m_6160_();
	}

	@Override
	public ItemOverrides m_7343_() {
		return originalModel.m_7343_();
	}

	@Override
	public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random, ModelData data, @Nullable RenderType renderType) {
		return originalModel.getQuads(state, side, random, data, renderType);
	}

	@Override
	public TextureAtlasSprite getParticleIcon(ModelData data) {
		return originalModel.getParticleIcon(data);
	}

	@Override
	public BakedModel applyTransform(ItemDisplayContext context, PoseStack pose, boolean leftHand) {
		return originalModel.applyTransform(context, pose, leftHand);
	}
}
