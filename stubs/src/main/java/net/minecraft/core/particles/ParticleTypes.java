// Stand-in for net.minecraft.core.particles.ParticleTypes: the particle kinds the mod spawns (inert).
package net.minecraft.core.particles;

/**
 * Each field is a fresh instance that is never registered and carries no behaviour, whereas the
 * game's particle kinds are entries in its particle type registry.
 */
public final class ParticleTypes {
	private ParticleTypes() {}

	/** ANGRY_VILLAGER */
	public static final SimpleParticleType f_123744_ = new SimpleParticleType();
	/** HAPPY_VILLAGER */
	public static final SimpleParticleType f_123748_ = new SimpleParticleType();
	/** HEART */
	public static final SimpleParticleType f_123750_ = new SimpleParticleType();
	/** ITEM */
	public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>();
	/** LARGE_SMOKE */
	public static final SimpleParticleType f_123755_ = new SimpleParticleType();
	/** NOTE */
	public static final SimpleParticleType f_123758_ = new SimpleParticleType();
	/** SMOKE */
	public static final SimpleParticleType f_123762_ = new SimpleParticleType();
	/** SPLASH */
	public static final SimpleParticleType f_123769_ = new SimpleParticleType();
	/** FISHING */
	public static final SimpleParticleType f_123816_ = new SimpleParticleType();
	/** SMALL_FLAME */
	public static final SimpleParticleType f_175834_ = new SimpleParticleType();
}
