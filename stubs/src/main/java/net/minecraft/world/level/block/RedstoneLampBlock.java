// Stand-in for net.minecraft.world.level.block.RedstoneLampBlock: a redstone lamp (no redstone here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class RedstoneLampBlock extends Block {
	public RedstoneLampBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}
}
