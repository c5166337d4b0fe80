// Stand-in for net.minecraft.world.level.storage.loot.BuiltInLootTables: ids of the vanilla loot tables the mod rolls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
	/** FISHING */
	public static final ResourceLocation f_78720_ = new ResourceLocation("gameplay/fishing");
	/** FISHING_TREASURE */
	public static final ResourceLocation f_78722_ = new ResourceLocation("gameplay/fishing/treasure");
}
