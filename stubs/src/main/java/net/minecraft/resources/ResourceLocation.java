// Stand-in for net.minecraft.resources.ResourceLocation: a namespaced id "namespace:path".
package net.minecraft.resources;

import javax.annotation.Nullable;

public class ResourceLocation implements Comparable<ResourceLocation> {
	private final String namespace;
	private final String path;

	public ResourceLocation(String namespace, String path) {
		this.namespace = namespace;
		this.path = path;
	}

	/**
	 * Neither constructor validates the text here, whereas Minecraft throws for characters outside
	 * its allowed sets.
	 */
	public ResourceLocation(String id) {
		int i = id.indexOf(':');
		this.namespace = i < 0 ? "minecraft" : id.substring(0, i);
		this.path = i < 0 ? id : id.substring(i + 1);
	}

	/** tryParse: null when the text is no valid id. */
	@Nullable
	public static ResourceLocation m_135820_(String id) {
		if (id == null || id.isEmpty() || !id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) return null;
		return new ResourceLocation(id);
	}

	@Nullable
	public static ResourceLocation tryParse(String id) {
		return m_135820_(id);
	}

	/** getPath */
	public String m_135815_() {
		return path;
	}

	/** getNamespace */
	public String m_135827_() {
		return namespace;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
	}

	@Override
	public int hashCode() {
		return 31 * namespace.hashCode() + path.hashCode();
	}

	@Override
	public String toString() {
		return namespace + ":" + path;
	}

	@Override
	public int compareTo(ResourceLocation o) {
		return toString().compareTo(o.toString());
	}
}
