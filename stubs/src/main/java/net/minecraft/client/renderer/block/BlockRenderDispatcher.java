// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher: block models and block drawing; drawing is inert.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * renderSingleBlock draws nothing here; in Minecraft it renders the state's model into the
 * buffers.
 */
public class BlockRenderDispatcher {
	private final BlockModelShaper blockModelShaper;
	private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

	public BlockRenderDispatcher(BlockModelShaper blockModelShaper) {
		this.blockModelShaper = blockModelShaper;
	}

	/** getBlockModel */
	public BakedModel m_110910_(BlockState state) {
		return blockModelShaper.m_110893_(state);
	}

	/** getModelRenderer */
	public ModelBlockRenderer m_110937_() {
		return modelRenderer;
	}

	/** renderSingleBlock: inert. */
	public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
	}
}
