// Stand-in for net.minecraft.core.particles.ParticleOptions: what a particle spawn names (inert).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
