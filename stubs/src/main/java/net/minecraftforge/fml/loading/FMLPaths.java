// Stand-in for net.minecraftforge.fml.loading.FMLPaths: the game directory (system property rimcraft.gamedir, else ./run).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
	GAMEDIR;

	public Path get() {
		return Paths.get(System.getProperty("rimcraft.gamedir", "run")).toAbsolutePath().normalize();
	}
}
