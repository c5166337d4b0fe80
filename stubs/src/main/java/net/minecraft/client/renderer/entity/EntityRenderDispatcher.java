// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher: the renderer of each entity type, and entity drawing relative to the camera.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
	private final Camera camera;
	private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();

	public EntityRenderDispatcher(Camera camera) {
		this.camera = camera;
	}

	/** onResourceManagerReload: one renderer per entity type, made by its registered provider. */
	public void reload(ModelManager models, Font font) {
		renderers = EntityRenderers.m_174049_(new EntityRendererProvider.Context(this, models, font));
	}

	/** getRenderer: the renderer of the entity's type (only the registered types have one here). */
	@Nullable
	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
		return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
	}

	/** render: the entity's renderer draws it at its offset from the camera. */
	public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
		pose.m_85836_();
		pose.m_85837_(x, y, z);
		m_114382_(entity).m_7392_(entity, yaw, partialTick, pose, buffers, light);
		pose.m_85849_();
	}

	/** distanceToSqr: from the camera */
	public double m_114471_(Entity entity) {
		return camera.m_90583_().m_82531_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
	}

	/** cameraOrientation */
	public Quaternionf m_253208_() {
		return camera.m_253121_();
	}
}
