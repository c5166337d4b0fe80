// Stand-in for net.minecraft.client.renderer.MultiBufferSource: hands out a vertex consumer per render type; drawing is inert.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	/** getBuffer */
	VertexConsumer m_6299_(RenderType type);

	class BufferSource implements MultiBufferSource {
		private static final VertexConsumer DISCARD = new VertexConsumer() {
			@Override
			public VertexConsumer m_5483_(double x, double y, double z) {
				return this;
			}

			@Override
			public VertexConsumer m_6122_(int r, int g, int b, int a) {
				return this;
			}

			@Override
			public VertexConsumer m_7421_(float u, float v) {
				return this;
			}

			@Override
			public VertexConsumer m_7122_(int u, int v) {
				return this;
			}

			@Override
			public VertexConsumer m_7120_(int u, int v) {
				return this;
			}

			@Override
			public VertexConsumer m_5601_(float x, float y, float z) {
				return this;
			}

			@Override
			public void m_5752_() {
			}

			@Override
			public void m_7404_(int r, int g, int b, int a) {
			}

			@Override
			public void m_141991_() {
			}
		};

		/** getBuffer: a consumer that discards what it is given (nothing is drawn headless). */
		@Override
		public VertexConsumer m_6299_(RenderType type) {
			return DISCARD;
		}

		/** endBatch */
		public void m_109912_(RenderType type) {
		}

		/** endBatch */
		public void m_109911_() {
		}
	}
}
