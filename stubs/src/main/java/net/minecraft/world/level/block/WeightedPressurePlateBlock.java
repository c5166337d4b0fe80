// Stand-in for net.minecraft.world.level.block.WeightedPressurePlateBlock: a weighted pressure plate (never pressed here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class WeightedPressurePlateBlock extends BasePressurePlateBlock {
	public WeightedPressurePlateBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
