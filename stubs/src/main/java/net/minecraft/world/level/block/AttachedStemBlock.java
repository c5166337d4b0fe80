// Stand-in for net.minecraft.world.level.block.AttachedStemBlock: a stem attached to its fruit.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AttachedStemBlock extends BushBlock {
	public AttachedStemBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
