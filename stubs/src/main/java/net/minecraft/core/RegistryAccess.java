// Stand-in for net.minecraft.core.RegistryAccess: access to the game's registries by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
	/** The one access: the built-in registries. */
	RegistryAccess BUILTIN = new RegistryAccess() {};

	/** registryOrThrow */
	@SuppressWarnings("unchecked")
	default <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
		Registry<?> r = BuiltInRegistries.f_257047_.m_7745_(key.m_135782_());
		if (r == null) throw new IllegalStateException("Missing registry: " + key);
		return (Registry<T>) r;
	}

	/** lookupOrThrow */
	default <T> HolderLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
		return this.<T>m_175515_(key).m_255303_();
	}
}
