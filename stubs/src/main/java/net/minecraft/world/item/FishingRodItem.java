// Stand-in for net.minecraft.world.item.FishingRodItem: the fishing rod (colonists fish through the mod's own job).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
	public FishingRodItem(Properties properties) {
		super(properties);
	}

	@Override
	public int m_6473_() {
		return 1;
	}
}
