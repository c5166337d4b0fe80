// Stand-in for net.minecraft.world.level.block.TargetBlock: a target block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TargetBlock extends Block {
	public TargetBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
