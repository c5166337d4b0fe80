// Stand-in for net.minecraft.client.color.item.ItemColors: where items register tints (tints are not drawn here).
package net.minecraft.client.color.item;

import net.minecraft.world.level.ItemLike;

public class ItemColors {
	/** register */
	public void m_92689_(ItemColor color, ItemLike... items) {
	}
}
