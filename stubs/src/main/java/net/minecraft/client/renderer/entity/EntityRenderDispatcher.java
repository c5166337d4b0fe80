// Stand-in for net.minecraft.client.renderer.entity.EntityRenderDispatcher: entity drawing relative to the camera.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
	private final Camera camera;

	public EntityRenderDispatcher(Camera camera) {
		this.camera = camera;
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
