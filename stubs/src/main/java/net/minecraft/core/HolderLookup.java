// Stand-in for net.minecraft.core.HolderLookup: looks values of one registry up by key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> {
	/** get: the holder of the value with that key, if registered. */
	Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
