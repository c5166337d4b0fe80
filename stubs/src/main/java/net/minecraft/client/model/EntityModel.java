// Stand-in for net.minecraft.client.model.EntityModel: an entity's model; drawing is inert.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/**
 * young starts false here; the game's EntityModel starts it true.
 */
public abstract class EntityModel<T extends Entity> {
	/** young */
	public boolean f_102610_;

	/** renderToBuffer: inert. */
	public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
	}
}
