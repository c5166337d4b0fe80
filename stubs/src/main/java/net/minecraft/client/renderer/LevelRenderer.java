// Stand-in for net.minecraft.client.renderer.LevelRenderer: the world drawing helpers the mod uses; inert.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

public class LevelRenderer {
	/** renderLineBox: inert. */
	public static void m_109646_(PoseStack pose, VertexConsumer consumer, AABB box, float r, float g, float b, float a) {
	}
}
