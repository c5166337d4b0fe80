// Stand-in for net.minecraft.world.item.DyeItem: a dye of one colour.
package net.minecraft.world.item;

public class DyeItem extends Item {
	private final DyeColor dyeColor;

	public DyeItem(DyeColor color, Properties properties) {
		super(properties);
		this.dyeColor = color;
	}

	/** getDyeColor */
	public DyeColor m_41089_() {
		return dyeColor;
	}
}
