// Stand-in for net.minecraft.tags.DamageTypeTags: the vanilla damage type tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * Declares only a few of vanilla's damage type tags.
 */
public final class DamageTypeTags {
	private static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

	/** IS_EXPLOSION */
	public static final TagKey<DamageType> f_268415_ = bind("is_explosion");
	/** IS_PROJECTILE */
	public static final TagKey<DamageType> f_268524_ = bind("is_projectile");
	/** IS_FALL */
	public static final TagKey<DamageType> f_268549_ = bind("is_fall");
	/** IS_DROWNING */
	public static final TagKey<DamageType> f_268581_ = bind("is_drowning");
	/** BYPASSES_INVULNERABILITY */
	public static final TagKey<DamageType> f_268738_ = bind("bypasses_invulnerability");
	/** IS_FIRE */
	public static final TagKey<DamageType> f_268745_ = bind("is_fire");

	private DamageTypeTags() {}

	private static TagKey<DamageType> bind(String name) {
		return TagKey.m_203882_(REGISTRY, new ResourceLocation(name));
	}
}
