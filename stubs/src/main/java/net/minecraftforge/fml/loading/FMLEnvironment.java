// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment: the side this game runs as (the one-JVM game is a client).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
	public static Dist dist = Dist.CLIENT;
}
