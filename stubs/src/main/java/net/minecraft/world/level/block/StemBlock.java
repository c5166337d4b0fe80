// Stand-in for net.minecraft.world.level.block.StemBlock: a pumpkin or melon stem.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StemBlock extends BushBlock {
	public StemBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
