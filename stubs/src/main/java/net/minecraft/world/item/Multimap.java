// Stand-in for the multimap of attribute modifiers that items hand out (Guava's Multimap in the host): keys to lists of values.
package net.minecraft.world.item;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Multimap<K, V> {
	private final Map<K, List<V>> map = new LinkedHashMap<>();

	public Multimap() {}

	public Multimap(Multimap<K, V> from) {
		from.map.forEach((k, vs) -> map.put(k, new ArrayList<>(vs)));
	}

	/** The values under the key; empty, never null. */
	public Collection<V> get(K key) {
		List<V> vs = map.get(key);
		// Unlike Guava's live view, this is a read-only copy; adding to it throws.
		return vs == null ? List.of() : List.copyOf(vs);
	}

	public boolean put(K key, V value) {
		return map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public boolean remove(K key, V value) {
		List<V> vs = map.get(key);
		return vs != null && vs.remove(value);
	}

	public Collection<V> removeAll(K key) {
		List<V> vs = map.remove(key);
		return vs == null ? List.of() : vs;
	}

	public void clear() {
		map.clear();
	}

	public boolean isEmpty() {
		return entries().isEmpty();
	}

	public Collection<Map.Entry<K, V>> entries() {
		List<Map.Entry<K, V>> out = new ArrayList<>();
		map.forEach((k, vs) -> vs.forEach(v -> out.add(new AbstractMap.SimpleImmutableEntry<>(k, v))));
		return out;
	}
}
