// Stand-in for net.minecraft.world.Container: a fixed number of item stack slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface Container {
	/** getContainerSize */
	int m_6643_();

	/** isEmpty */
	boolean m_7983_();

	/** getItem */
	ItemStack m_8020_(int slot);

	/** removeItem: takes up to count from the slot. */
	ItemStack m_7407_(int slot, int count);

	/** removeItemNoUpdate: takes the whole slot. */
	ItemStack m_8016_(int slot);

	/** setItem */
	void m_6836_(int slot, ItemStack stack);

	/** getMaxStackSize */
	default int m_6893_() {
		return 64;
	}

	/** setChanged */
	void m_6596_();

	/** stillValid */
	boolean m_6542_(Player player);

	/** startOpen */
	default void m_5856_(Player player) {}

	/** stopOpen */
	default void m_5785_(Player player) {}

	/** canPlaceItem */
	default boolean m_7013_(int slot, ItemStack stack) {
		return true;
	}

	/** clearContent */
	void m_6211_();

	/** countItem */
	default int m_18947_(Item item) {
		int n = 0;
		for (int i = 0; i < m_6643_(); i++) {
			ItemStack s = m_8020_(i);
			if (s.m_41720_() == item) n += s.m_41613_();
		}
		return n;
	}

	/** stillValidBlockEntity: the block entity is still in place and the player within 8 blocks. */
	static boolean m_272074_(BlockEntity be, Player player) {
		return m_271806_(be, player, 8);
	}

	/** stillValidBlockEntity with a reach. */
	static boolean m_271806_(BlockEntity be, Player player, int reach) {
		var level = be.m_58904_();
		var pos = be.m_58899_();
		if (level == null || level.m_7702_(pos) != be) return false;
		return player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= (double) reach * reach;
	}
}
