// Stand-in for net.minecraftforge.registries.ForgeRegistry: an IForgeRegistry over a BuiltInRegistries registry.
package net.minecraftforge.registries;

import java.util.Iterator;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagManager;
import net.minecraftforge.registries.tags.ITag;
import net.minecraftforge.registries.tags.ITagManager;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
	private final Registry<V> registry;
	@Nullable
	private final ResourceLocation defaultKey;
	private final ITagManager<V> tags = Tag::new;

	/** defaultKey: the entry getValue falls back to for unknown ids (minecraft:air for items and blocks), or null. */
	public ForgeRegistry(Registry<V> registry, @Nullable ResourceLocation defaultKey) {
		this.registry = registry;
		this.defaultKey = defaultKey;
	}

	public Registry<V> vanilla() {
		return registry;
	}

	@Override
	public boolean containsKey(ResourceLocation key) {
		return registry.m_7804_(key);
	}

	@Override
	@Nullable
	public V getValue(ResourceLocation key) {
		V value = registry.m_7745_(key);
		return value == null && defaultKey != null ? registry.m_7745_(defaultKey) : value;
	}

	@Override
	@Nullable
	public ResourceLocation getKey(V value) {
		return registry.m_7981_(value);
	}

	@Override
	public Iterator<V> iterator() {
		return registry.iterator();
	}

	@Override
	public ITagManager<V> tags() {
		return tags;
	}

	/** A tag's members, looked up afresh in TagManager on each use (tags may reload). */
	private record Tag<V>(TagKey<V> key) implements ITag<V> {
		@Override
		public Iterator<V> iterator() {
			return TagManager.values(key).iterator();
		}
	}
}
