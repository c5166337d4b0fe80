// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener: something reloaded from the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
	/** reload: loads this listener's data from the resources (the staged reload, done at once). */
	void reload(ResourceManager manager);
}
