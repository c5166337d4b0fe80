// Stand-in for net.minecraft.server.packs.resources.Resource: one resource file, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
	private final String sourcePackId;
	private final URL url;

	public Resource(String sourcePackId, URL url) {
		this.sourcePackId = sourcePackId;
		this.url = url;
	}

	/** sourcePackId: the classpath root the file comes from. */
	public String m_215506_() {
		return sourcePackId;
	}

	/** open */
	public InputStream m_215507_() throws IOException {
		return url.openStream();
	}

	/** openAsReader */
	public BufferedReader m_215508_() throws IOException {
		return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
	}
}
