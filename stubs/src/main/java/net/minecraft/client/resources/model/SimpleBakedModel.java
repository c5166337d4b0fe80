// Stand-in for net.minecraft.client.resources.model.SimpleBakedModel: a fixed list of unculled quads and a particle sprite.
package net.minecraft.client.resources.model;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
	private final List<BakedQuad> quads;
	private final TextureAtlasSprite particle;

	public SimpleBakedModel(List<BakedQuad> quads, TextureAtlasSprite particle) {
		this.quads = quads;
		this.particle = particle;
	}

	@Override
	public List<BakedQuad> m_213637_(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
		// Any non-null side gives an empty list here, unlike the real class, which returns the
		// quads culled against that face.
		return side == null ? quads : List.of();
	}

	@Override
	public TextureAtlasSprite m_6160_() {
		return particle;
	}

	@Override
	public ItemOverrides m_7343_() {
		return ItemOverrides.f_111734_;
	}
}
