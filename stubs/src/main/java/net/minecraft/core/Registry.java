// Stand-in for net.minecraft.core.Registry: ids to values and back, in registration order.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
	private final Map<T, ResourceLocation> keys = new HashMap<>();
	private final List<T> byId = new ArrayList<>();
	private final Map<T, Integer> ids = new HashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	/** key: the key naming this registry. */
	public ResourceKey<? extends Registry<T>> m_123023_() {
		return key;
	}

	/** register: adds a value under its id and returns it. */
	public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
		registry.add(id, value);
		return value;
	}

	/** register by string id. */
	public static <V, T extends V> T m_122961_(Registry<V> registry, String id, T value) {
		return m_122965_(registry, new ResourceLocation(id), value);
	}

	public void add(ResourceLocation id, T value) {
		if (byKey.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key.m_135782_());
		byKey.put(id, value);
		keys.put(value, id);
		ids.put(value, byId.size());
		byId.add(value);
	}

	/** getKey */
	@Nullable
	public ResourceLocation m_7981_(T value) {
		return keys.get(value);
	}

	/** get by id */
	@Nullable
	public T m_7745_(@Nullable ResourceLocation id) {
		return id == null ? null : byKey.get(id);
	}

	/** getId: the numeric id, -1 if absent. */
	public int m_7447_(T value) {
		Integer i = ids.get(value);
		return i == null ? -1 : i;
	}

	/** byId */
	@Nullable
	public T m_7942_(int id) {
		return id >= 0 && id < byId.size() ? byId.get(id) : null;
	}

	/** containsKey */
	public boolean m_7804_(ResourceLocation id) {
		return byKey.containsKey(id);
	}

	/** entries by id */
	public Set<Map.Entry<ResourceLocation, T>> entries() {
		return byKey.entrySet();
	}

	/** asLookup: looks values up by their registry key. */
	public HolderLookup<T> m_255303_() {
		return key -> Optional.ofNullable(m_7745_(key.m_135782_())).map(Holder.Reference::new);
	}

	@Override
	public Iterator<T> iterator() {
		return byId.iterator();
	}
}
