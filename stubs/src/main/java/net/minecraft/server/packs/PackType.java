// Stand-in for net.minecraft.server.packs.PackType: the two resource roots, client assets and server data.
package net.minecraft.server.packs;

public enum PackType {
	CLIENT_RESOURCES("assets"),
	SERVER_DATA("data");

	private final String directory;

	PackType(String directory) {
		this.directory = directory;
	}

	/** getDirectory */
	public String m_10305_() {
		return directory;
	}
}
