// Stand-in for net.minecraft.world.level.block.InfestedBlock: an infested block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class InfestedBlock extends Block {
	public InfestedBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
