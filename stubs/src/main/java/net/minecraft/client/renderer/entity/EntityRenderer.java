// Stand-in for net.minecraft.client.renderer.entity.EntityRenderer: draws one kind of entity; drawing is inert.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * render draws nothing here; Minecraft's base render draws the entity's name tag when shown.
 */
public abstract class EntityRenderer<T extends Entity> {
	/** entityRenderDispatcher */
	protected final EntityRenderDispatcher f_114476_;
	private final Font font;
	/** shadowRadius */
	protected float f_114477_;

	protected EntityRenderer(EntityRendererProvider.Context context) {
		this.f_114476_ = context.dispatcher;
		this.font = context.font;
	}

	/** getTextureLocation */
	public abstract ResourceLocation m_5478_(T entity);

	/** render: inert. */
	public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
	}

	/** getFont */
	public Font m_114481_() {
		return font;
	}
}
