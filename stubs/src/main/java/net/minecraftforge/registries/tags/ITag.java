// Stand-in for net.minecraftforge.registries.tags.ITag: the members of one tag of a registry.
package net.minecraftforge.registries.tags;

public interface ITag<V> extends Iterable<V> {
}
