// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment: the side this game runs as (the one-JVM game is a client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
	/** Dist.CLIENT unless the system property rimcraft.dist names DEDICATED_SERVER. */
	public static Dist dist = Dist.valueOf(System.getProperty("rimcraft.dist", Dist.CLIENT.name()));
}
