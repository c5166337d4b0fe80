// Stand-in for net.minecraft.core.particles.SimpleParticleType: a particle kind without options (inert).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
}
