// Stand-in for net.minecraft.client.renderer.RenderType: a named way of drawing (format, mode, state); inert.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
	private static final RenderType LINES = m_173215_("lines", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 256, false, false, CompositeState.m_110628_().m_110691_(false));
	private static final RenderType TRANSLUCENT = m_173215_("translucent", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 2097152, true, true, CompositeState.m_110628_().m_110691_(true));
	private static final Map<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = new HashMap<>();

	/**
	 * Only the name is kept. Format, mode, buffer size, crumbling and sorting flags and the setup
	 * and clear actions are all ignored, unlike Minecraft's RenderType, which stores them for
	 * drawing.
	 */
	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
		super(name);
	}

	/** create */
	public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, () -> {}, () -> {});
	}

	/** lines */
	public static RenderType m_110504_() {
		return LINES;
	}

	/** translucent */
	public static RenderType m_110466_() {
		return TRANSLUCENT;
	}

	/** entityCutoutNoCull */
	public static RenderType m_110458_(ResourceLocation texture) {
		return ENTITY_CUTOUT_NO_CULL.computeIfAbsent(texture, t -> m_173215_("entity_cutout_no_cull", DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, true, false, CompositeState.m_110628_().m_110691_(true)));
	}

	public static final class CompositeState {
		/** builder */
		public static CompositeStateBuilder m_110628_() {
			return new CompositeStateBuilder();
		}
	}

	/** Collects render state; inert. */
	public static final class CompositeStateBuilder {
		/** setShaderState */
		public CompositeStateBuilder m_173292_(RenderStateShard s) {
			return this;
		}

		/** setLineState */
		public CompositeStateBuilder m_110673_(RenderStateShard s) {
			return this;
		}

		/** setLayeringState */
		public CompositeStateBuilder m_110669_(RenderStateShard s) {
			return this;
		}

		/** setTransparencyState */
		public CompositeStateBuilder m_110685_(RenderStateShard s) {
			return this;
		}

		/** setOutputState */
		public CompositeStateBuilder m_110675_(RenderStateShard s) {
			return this;
		}

		/** setWriteMaskState */
		public CompositeStateBuilder m_110687_(RenderStateShard s) {
			return this;
		}

		/** setCullState */
		public CompositeStateBuilder m_110661_(RenderStateShard s) {
			return this;
		}

		/** setDepthTestState */
		public CompositeStateBuilder m_110663_(RenderStateShard s) {
			return this;
		}

		/** createCompositeState */
		public CompositeState m_110691_(boolean outline) {
			// Returns an empty state whatever the builder was given, unlike Minecraft, which
			// builds the state from the shards set on the builder.
			return new CompositeState();
		}
	}
}
