// Stand-in for net.minecraft.world.level.pathfinder.PathComputationType: by land, water or air.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
	LAND, WATER, AIR
}
