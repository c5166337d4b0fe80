// Stand-in for net.minecraft.server.packs.resources.MultiPackResourceManager: the resources of one pack type, found on the classpath.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class MultiPackResourceManager implements ResourceManager {
	private final Map<ResourceLocation, List<Resource>> files = new TreeMap<>();

	/** Indexes every file under &lt;root&gt;/&lt;type dir&gt;/&lt;namespace&gt;/ of every classpath root (directories and jars). */
	public MultiPackResourceManager(PackType type) {
		// The real constructor takes the list of packs to read, but this one finds its packs
		// itself by scanning the classpath roots.
		String dir = type.m_10305_();
		try {
			for (File root : roots(dir)) {
				if (root.isDirectory()) indexDirectory(root, dir);
				else if (root.isFile()) indexJar(root, dir);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static Set<File> roots(String dir) throws IOException {
		Set<File> roots = new LinkedHashSet<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = MultiPackResourceManager.class.getClassLoader();
		Enumeration<URL> urls = loader.getResources(dir);
		while (urls.hasMoreElements()) {
			URL url = urls.nextElement();
			if (url.getProtocol().equals("file")) {
				roots.add(new File(URI.create(url.toString())).getParentFile().getCanonicalFile());
			} else if (url.getProtocol().equals("jar")) {
				roots.add(new File(URI.create(((JarURLConnection) url.openConnection()).getJarFileURL().toString()))
						.getCanonicalFile());
			}
		}
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
			if (!entry.isEmpty()) roots.add(new File(entry).getCanonicalFile());
		}
		return roots;
	}

	private void indexDirectory(File root, String dir) throws IOException {
		Path base = root.toPath().resolve(dir);
		if (!Files.isDirectory(base)) return;
		try (Stream<Path> walk = Files.walk(base)) {
			for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
				add(root.getName(), base.relativize(p).toString().replace(File.separatorChar, '/'), p.toUri().toURL());
			}
		}
	}

	private void indexJar(File root, String dir) throws IOException {
		if (!root.getName().endsWith(".jar")) return;
		try (JarFile jar = new JarFile(root)) {
			for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
				JarEntry entry = e.nextElement();
				if (entry.isDirectory() || !entry.getName().startsWith(dir + "/")) continue;
				add(root.getName(), entry.getName().substring(dir.length() + 1),
						new URL("jar:" + root.toURI() + "!/" + entry.getName()));
			}
		}
	}

	/** Adds namespace/path as namespace:path. */
	private void add(String pack, String relative, URL url) {
		int slash = relative.indexOf('/');
		if (slash <= 0) return;
		ResourceLocation id;
		try {
			id = new ResourceLocation(relative.substring(0, slash), relative.substring(slash + 1));
		} catch (RuntimeException invalidName) {
			return;
		}
		files.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack, url));
	}

	@Override
	public Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
		// The first file found in classpath order wins here, while the real manager returns the
		// resource from the highest-priority pack.
		m_214160_(folder, filter).forEach((id, stack) -> out.put(id, stack.get(0)));
		return out;
	}

	@Override
	public Map<ResourceLocation, List<Resource>> m_214160_(String folder, Predicate<ResourceLocation> filter) {
		Map<ResourceLocation, List<Resource>> out = new LinkedHashMap<>();
		String prefix = folder + "/";
		files.forEach((id, stack) -> {
			if (id.m_135815_().startsWith(prefix) && filter.test(id)) out.put(id, stack);
		});
		return out;
	}
}
