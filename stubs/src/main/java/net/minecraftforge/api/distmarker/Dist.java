// Stand-in for net.minecraftforge.api.distmarker.Dist: which side of the game a piece of code is for.
package net.minecraftforge.api.distmarker;

public enum Dist {
	CLIENT, DEDICATED_SERVER;

	public boolean isClient() {
		return this == CLIENT;
	}
}
