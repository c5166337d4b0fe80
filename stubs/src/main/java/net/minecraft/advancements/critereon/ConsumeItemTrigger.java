// Stand-in for net.minecraft.advancements.critereon.ConsumeItemTrigger: notified when a player consumes an item (inert).
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger {
	/** trigger */
	public void m_23682_(ServerPlayer player, ItemStack stack) {
	}
}
