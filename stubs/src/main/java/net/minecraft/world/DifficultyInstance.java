// Stand-in for net.minecraft.world.DifficultyInstance: the difficulty in force at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
	private final Difficulty base;

	public DifficultyInstance(Difficulty base) {
		this.base = base;
	}
}
