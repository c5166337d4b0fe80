// Stand-in for net.minecraft.core.particles.DustParticleOptions: coloured dust particles (inert).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
	/**
	 * Colour and scale are dropped; Minecraft keeps them.
	 */
	public DustParticleOptions(Vector3f color, float scale) {
	}
}
