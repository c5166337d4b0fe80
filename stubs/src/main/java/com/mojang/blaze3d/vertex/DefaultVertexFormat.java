// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod names.
package com.mojang.blaze3d.vertex;

/**
 * These formats carry only a name and no vertex elements, unlike the real ones.
 */
public class DefaultVertexFormat {
	/** POSITION_COLOR */
	public static final VertexFormat f_85815_ = new VertexFormat("position_color");
	/** POSITION_COLOR_NORMAL */
	public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal");
}
