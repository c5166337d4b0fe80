// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSet: a kind of loot roll.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
	private final String name;

	/**
	 * Holds only a name; Minecraft's set also lists required and allowed parameters.
	 */
	LootContextParamSet(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
