// Stand-in for net.minecraft.server.packs.resources.ResourceManager: finds resource files by namespaced path.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
	/** listResources: the topmost file of every id under the folder that the filter accepts. */
	Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);

	/** listResourceStacks: every copy (one per root, in classpath order) of every id under the folder. */
	Map<ResourceLocation, List<Resource>> m_214160_(String folder, Predicate<ResourceLocation> filter);
}
