// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer: a living entity's model and layers, posed by setupRotations and scale.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
	/** model */
	protected M f_115290_;
	private final List<RenderLayer<T, M>> layers = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.f_115290_ = model;
		this.f_114477_ = shadowRadius;
	}

	/** addLayer */
	public final boolean m_115326_(RenderLayer<T, M> layer) {
		return layers.add(layer);
	}

	/** render: poses the model (setupRotations, scale) and runs the layers; the drawing itself is inert. */
	@Override
	public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
		pose.m_85836_();
		float bob = entity.f_19797_ + partialTick;
		m_7523_(entity, pose, bob, entity.f_20883_, partialTick);
		pose.m_85841_(-1f, -1f, 1f);
		m_7546_(entity, pose, partialTick);
		for (RenderLayer<T, M> layer : layers) layer.m_6494_(pose, buffers, light, entity, 0f, 0f, partialTick, bob, 0f, 0f);
		pose.m_85849_();
		super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
	}

	/** setupRotations: turns the model to the body's heading. */
	protected void m_7523_(T entity, PoseStack pose, float bob, float bodyRot, float partialTick) {
		pose.m_252781_(Axis.f_252436_.m_252977_(180f - bodyRot));
	}

	/** scale */
	protected void m_7546_(T entity, PoseStack pose, float partialTick) {
	}
}
