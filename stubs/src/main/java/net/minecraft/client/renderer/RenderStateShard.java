// Stand-in for net.minecraft.client.renderer.RenderStateShard: a named piece of render state; the named shards are inert markers.
package net.minecraft.client.renderer;

import java.util.OptionalDouble;

public class RenderStateShard {
	/** RENDERTYPE_LINES_SHADER */
	protected static final RenderStateShard f_173095_ = new RenderStateShard("rendertype_lines_shader");
	/** POSITION_COLOR_SHADER */
	protected static final RenderStateShard f_173104_ = new RenderStateShard("position_color_shader");
	/** NO_CULL */
	public static final RenderStateShard f_110110_ = new RenderStateShard("no_cull");
	/** NO_DEPTH_TEST */
	public static final RenderStateShard f_110111_ = new RenderStateShard("no_depth_test");
	/** COLOR_WRITE */
	public static final RenderStateShard f_110115_ = new RenderStateShard("color_write");
	/** VIEW_OFFSET_Z_LAYERING */
	public static final RenderStateShard f_110119_ = new RenderStateShard("view_offset_z_layering");
	/** ITEM_ENTITY_TARGET */
	public static final RenderStateShard f_110129_ = new RenderStateShard("item_entity_target");
	/** TRANSLUCENT_TRANSPARENCY */
	public static final RenderStateShard f_110139_ = new RenderStateShard("translucent_transparency");

	protected final String name;

	/**
	 * Takes only a name, unlike Minecraft's RenderStateShard, whose constructor also takes the
	 * setup and clear actions that apply the state.
	 */
	public RenderStateShard(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static class LineStateShard extends RenderStateShard {
		/**
		 * The width is dropped, unlike Minecraft, where the shard keeps it and sets the line width
		 * when applied.
		 */
		public LineStateShard(OptionalDouble width) {
			super("line_width");
		}
	}
}
