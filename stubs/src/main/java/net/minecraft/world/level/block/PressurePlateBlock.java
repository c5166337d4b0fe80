// Stand-in for net.minecraft.world.level.block.PressurePlateBlock: a pressure plate (never pressed here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class PressurePlateBlock extends BasePressurePlateBlock {
	public PressurePlateBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
