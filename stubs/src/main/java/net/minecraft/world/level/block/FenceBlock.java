// Stand-in for net.minecraft.world.level.block.FenceBlock: a fence: a post joined to its neighbours, too tall to jump.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceBlock extends CrossCollisionBlock {
	public FenceBlock(BlockBehaviour.Properties properties) {
		super(6, 24, properties);
	}

	@Override
	protected boolean joins(Block other) {
		return other instanceof FenceBlock || other instanceof FenceGateBlock;
	}
}
