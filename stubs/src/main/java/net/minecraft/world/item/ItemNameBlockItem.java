// Stand-in for net.minecraft.world.item.ItemNameBlockItem: a block item named as an item (seeds planting their crop).
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemNameBlockItem extends BlockItem {
	public ItemNameBlockItem(Block block, Properties properties) {
		super(block, properties);
	}

	@Override
	public String m_5524_() {
		return m_41467_();
	}
}
