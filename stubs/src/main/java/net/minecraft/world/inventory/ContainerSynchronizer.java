// Stand-in for net.minecraft.world.inventory.ContainerSynchronizer: carries a server menu's changes to the player's client.
package net.minecraft.world.inventory;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
	/** sendInitialData */
	void m_142589_(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data);

	/** sendSlotChange */
	void m_142074_(AbstractContainerMenu menu, int slot, ItemStack stack);

	/** sendCarriedChange */
	void m_142529_(AbstractContainerMenu menu, ItemStack stack);

	/** sendDataChange */
	void m_142145_(AbstractContainerMenu menu, int id, int value);
}
