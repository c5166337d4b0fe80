// Stand-in for net.minecraftforge.fml.javafmlmod.FMLModContainer: finds the @Mod class named by META-INF/mods.toml, constructs it and registers its @Mod.EventBusSubscriber classes (bus and Dist honoured).
package net.minecraftforge.fml.javafmlmod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;

public final class FMLModContainer {
	private static final String MODS_TOML = "META-INF/mods.toml";

	private FMLModContainer() {}

	/** Loads the mod of the first mods.toml on the class path, for the given side. */
	public static FMLModContainer load(Dist dist) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			URL toml = loader.getResource(MODS_TOML);
			if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
			String modId;
			try (InputStream in = toml.openStream()) {
				// Forge parses mods.toml as TOML and loads every [[mods]] entry; this regex takes
				// only the first modId reached from a [[mods]] header without crossing another
				// '['.
				Matcher m = Pattern.compile("\\[\\[mods]][^\\[]*?modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				if (!m.find()) throw new IllegalStateException("No modId in " + toml);
				modId = m.group(1);
			}
			List<Class<?>> annotated = scan(loader, Mod.class, Mod.EventBusSubscriber.class);
			Class<?> modClass = null;
			for (Class<?> c : annotated) {
				Mod mod = c.getAnnotation(Mod.class);
				if (mod != null && mod.value().equals(modId)) modClass = c;
			}
			if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class");
			modClass.getDeclaredConstructor().newInstance();
			for (Class<?> c : annotated) {
				Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
				if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
				if (Arrays.asList(sub.value()).contains(dist)) sub.bus().bus().register(c);
			}
			return new FMLModContainer();
		} catch (IOException | URISyntaxException | ReflectiveOperationException e) {
			throw new IllegalStateException("Failed to load the mod", e);
		}
	}

	/** Every class carrying one of the annotations, loaded without initialising: on the roots holding a mods.toml and on the class path's directories. */
	@SafeVarargs
	public static List<Class<?>> scan(ClassLoader loader, Class<? extends Annotation>... annotations) throws IOException, URISyntaxException, ClassNotFoundException {
		Set<Path> roots = new LinkedHashSet<>();
		List<FileSystem> jars = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path p = Paths.get(entry);
			if (Files.isDirectory(p)) roots.add(p.toAbsolutePath().normalize());
		}
		for (URL url : Collections.list(loader.getResources(MODS_TOML))) {
			if (url.getProtocol().equals("jar")) {
				String s = url.toString();
				FileSystem jar = FileSystems.newFileSystem(Paths.get(new URI(s.substring(4, s.indexOf("!/")))));
				jars.add(jar);
				roots.add(jar.getPath("/"));
			} else {
				roots.add(Paths.get(url.toURI()).getParent().getParent().toAbsolutePath().normalize());
			}
		}
		Set<String> names = new TreeSet<>();
		try {
			for (Path root : roots) {
				try (Stream<Path> files = Files.walk(root)) {
					for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
						byte[] data = Files.readAllBytes(p);
						// Forge reads annotations with its own bytecode scan of mod files; here a
						// class file is a candidate when its bytes hold an annotation's internal
						// name, and isAnnotationPresent below then confirms it.
						if (Arrays.stream(annotations).noneMatch(a -> contains(data, a.getName().replace('.', '/').getBytes(StandardCharsets.UTF_8)))) continue;
						String rel = root.relativize(p).toString().replace('\\', '/');
						names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
					}
				}
			}
		} finally {
			for (FileSystem jar : jars) jar.close();
		}
		List<Class<?>> out = new ArrayList<>();
		for (String n : names) {
			Class<?> c = Class.forName(n, false, loader);
			if (Arrays.stream(annotations).anyMatch(c::isAnnotationPresent)) out.add(c);
		}
		return out;
	}

	private static boolean contains(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
			return true;
		}
		return false;
	}
}
