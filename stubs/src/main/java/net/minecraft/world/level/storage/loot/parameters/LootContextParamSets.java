// Stand-in for net.minecraft.world.level.storage.loot.parameters.LootContextParamSets: the loot roll kinds used here.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
	/** FISHING */
	public static final LootContextParamSet f_81414_ = new LootContextParamSet("fishing");
	public static final LootContextParamSet BLOCK = new LootContextParamSet("block");
}
