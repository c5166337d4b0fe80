// Stand-in for net.minecraft.client.model.geom.ModelPart: one part of an entity model, with its scale; geometry is inert.
package net.minecraft.client.model.geom;

public class ModelPart {
	/** xScale */
	public float f_233553_ = 1f;
	/** yScale */
	public float f_233554_ = 1f;
	/** zScale */
	public float f_233555_ = 1f;
}
