// Stand-in for net.minecraft.world.level.block.FallingBlock: a block that would fall (gravity is not simulated for blocks).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FallingBlock extends Block {
	public FallingBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
