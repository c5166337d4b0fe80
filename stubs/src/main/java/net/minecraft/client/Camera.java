// Stand-in for net.minecraft.client.Camera: the view from the camera entity's eyes, along its look direction.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
	private final Minecraft minecraft;

	public Camera(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	private Entity entity() {
		return minecraft.m_91288_();
	}

	/** getPosition */
	public Vec3 m_90583_() {
		Entity e = entity();
		return e == null ? Vec3.f_82478_ : e.m_146892_();
	}

	/** getXRot */
	public float m_90589_() {
		Entity e = entity();
		return e == null ? 0f : e.m_146909_();
	}

	/** getYRot */
	public float m_90590_() {
		Entity e = entity();
		return e == null ? 0f : e.m_146908_();
	}

	/** rotation: turns the view space to face along the camera. */
	public Quaternionf m_253121_() {
		return new Quaternionf().rotationYXZ((float) Math.toRadians(-m_90590_()), (float) Math.toRadians(m_90589_()), 0f);
	}

	/** getLookVector */
	public Vector3f m_253058_() {
		Vec3 v = Vec3.m_82498_(m_90589_(), m_90590_());
		return new Vector3f((float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_);
	}
}
