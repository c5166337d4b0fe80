// Stand-in for net.minecraft.core.particles.ParticleType: a kind of particle (inert).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
}
