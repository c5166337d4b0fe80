// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer: receives vertex data (position, colour, uv, light, normal).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
	/** vertex */
	VertexConsumer m_5483_(double x, double y, double z);

	/** color */
	VertexConsumer m_6122_(int r, int g, int b, int a);

	/** uv */
	VertexConsumer m_7421_(float u, float v);

	/** overlayCoords */
	VertexConsumer m_7122_(int u, int v);

	/** uv2 */
	VertexConsumer m_7120_(int u, int v);

	/** normal */
	VertexConsumer m_5601_(float x, float y, float z);

	/** endVertex */
	void m_5752_();

	/** defaultColor */
	void m_7404_(int r, int g, int b, int a);

	/** unsetDefaultColor */
	void m_141991_();

	/** vertex, transformed by a pose matrix */
	default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) {
		Vector4f v = m.transform(new Vector4f(x, y, z, 1f));
		return m_5483_(v.x(), v.y(), v.z());
	}

	/** color */
	default VertexConsumer m_85950_(float r, float g, float b, float a) {
		return m_6122_((int) (r * 255f), (int) (g * 255f), (int) (b * 255f), (int) (a * 255f));
	}

	/** normal, transformed by a normal matrix */
	default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) {
		Vector3f n = m.transform(new Vector3f(x, y, z));
		return m_5601_(n.x(), n.y(), n.z());
	}
}
